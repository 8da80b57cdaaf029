/*
 * Base fragment that builds its view through subclass hooks and shows a banner ad from either
 * AdMob or Facebook in it. onCreateView inflates the root and finds the ad containers, then hands
 * off to processCreateView and registerReceiver. onResume picks the provider from a TPRFRES flag
 * and loads a fresh ad each time. Each loader can switch to the other when a load fails, depending
 * on the configured ads type string. Ad views are paused in onPause and destroyed in both
 * onDestroyView and onDestroy, and onDestroy also runs unregisterReceiver.
 */
package com.tormevel.best.samsung_ringtones;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import org.tormevel.apprater.RateUtils;

public abstract class AdsBaseFragment extends BFRGM<MainActivity> {
    /**
     * Kept across onCreateView calls so an earlier root can be detached from its parent before a
     * new one is inflated.
     */
    protected View rootView = null;
    protected AdView mAdView=null;
    protected View mLayoutAdmob=null;
    protected View mLayoutAdd=null;
    protected com.facebook.ads.AdView mAdviewFace=null;
    protected RelativeLayout mLayoutContain;
    /**
     * Set once the Facebook listener has been attached, so Facebook views created later load
     * without a listener.
     */
    protected boolean isAddFb=false;
    /**
     * Chosen once from screen height by getFbAdSize and then reused for this fragment instance.
     */
    private AdSize adSize=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Detach a previously inflated root from its parent; a failure here is only printed.
        if(rootView!=null){
            try {
                ViewGroup viewGroup = (ViewGroup) rootView.getParent();
                if (viewGroup != null){
                    viewGroup.removeView(rootView);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        rootView = getRootView(inflater, null);
        // All three steps share one try block, so if initAds throws, processCreateView and
        // registerReceiver are skipped, but the view is still returned.
        try{
            initAds(rootView);
            processCreateView(rootView);
            registerReceiver();
        }catch (Exception e){
            UTS.LOG(e, "Error: ");
        }
        return rootView;
    }
    protected void registerReceiver() {
    }
    protected void unregisterReceiver() {
    }
    protected abstract View getRootView(LayoutInflater inflater, ViewGroup container);
    protected abstract void processCreateView(View rootView);

    protected void initAds(View rootView) {
        mLayoutAdd = rootView.findViewById(R.id.layout_add);
        mLayoutAdmob = rootView.findViewById(R.id.layout_gms_ads);
        mLayoutContain = ((RelativeLayout) rootView.findViewById(R.id.adViewContainer));
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
    }

    private void initAdViewAdmob() {
        // AdMob and Facebook share the ad area, so the Facebook container is hidden first.
        if(mLayoutContain!=null)mLayoutContain.setVisibility(View.GONE);
        if(mLayoutAdmob!=null){
            mLayoutAdmob.setVisibility(View.VISIBLE);
            mAdView = (AdView) mLayoutAdmob.findViewById(R.id.ad_detail);
            // The listener is set only once per AdView, so repeated resumes do not stack
            // listeners.
            if(mAdView.getAdListener()==null){
                mAdView.setAdListener(new AdListener(){
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // On a failed AdMob load, switches to Facebook only when the ads type is
                        // "only_abmob".
                        if("only_abmob".equals(TPRFRES.getInstance().getAdsType())){
                            initAdViewFacebook();
                        }
                    }
                });
            }
            mAdView.loadAd(MainApplication.buildAdRequest());
        }
    }
    private void initAdViewFacebook() {
        if(mLayoutAdmob!=null)mLayoutAdmob.setVisibility(View.GONE);
        if(mLayoutContain!=null ){
            // A new Facebook AdView is created and added to the container on every call.
            mAdviewFace = new com.facebook.ads.AdView(getActivity(), getString(R.string.fb_ad_banner_unit_id), getFbAdSize());
            mLayoutContain.addView(mAdviewFace);
            mLayoutContain.setVisibility(View.VISIBLE);
            if(!isAddFb){
                isAddFb=true;
                mAdviewFace.setAdListener(new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // On a Facebook error, switches to AdMob only when the ads type is
                        // "random".
                        if("random".equals(TPRFRES.getInstance().getAdsType())){
                            initAdViewAdmob();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }
                });
            }
            mAdviewFace.loadAd();
        }
    }
    private AdSize getFbAdSize(){
        if(adSize==null){
            float density = getResources().getDisplayMetrics().density;
            int heightPixels = getResources().getDisplayMetrics().heightPixels;
            // Height is compared in dp: 1920 px at density 3 gives 640 dp, so BANNER_HEIGHT_50;
            // 2560 px at density 3.5 gives about 731 dp, so BANNER_HEIGHT_90.
            if(heightPixels/density<=640){
                adSize=AdSize.BANNER_HEIGHT_50;
            }else{
                adSize=AdSize.BANNER_HEIGHT_90;
            }
        }
        return adSize;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Ads are loaded again on every resume. With no network, the whole ad area is hidden
        // instead, and shown again on a resume with the network back.
        if(RateUtils.isNetworkConnected(getActivity())){
            mLayoutAdd.setVisibility(View.VISIBLE);
            // The provider is decided by the TPRFRES flag each time, not by which one loaded last.
            if (TPRFRES.getInstance().isShowAdmod()){
                initAdViewAdmob();
            }else{
                initAdViewFacebook();
            }
        }else{
            mLayoutAdd.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (mAdviewFace != null) {
            mAdviewFace.destroy();
        }
        super.onDestroyView();
    }
    @Override
    public void onDestroy() {
        // Repeats the destroy calls from onDestroyView and also releases whatever registerReceiver
        // set up in onCreateView.
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (mAdviewFace != null) {
            mAdviewFace.destroy();
        }
        unregisterReceiver();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Only the AdMob view is paused; the Facebook view has no pause step here.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }
}
