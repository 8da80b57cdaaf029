/*
 * Lets the user ask for a new ringtone, or an update, by name, singer and email, and sends the
 * request as a GET URL built by URLBuilder. Tapping a label focuses its field. Submitting checks
 * the name and email first, then runs the request in an AsyncTask and clears part of the form. On
 * every resume, a banner is chosen from the stored ad preference, AdMob or Facebook, and STYLE_ADS
 * decides whether a failed banner hands over to the other network. Ad views are paused and
 * destroyed along with the activity.
 */
package com.tormevel.best.samsung_ringtones;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import org.tormevel.apprater.RateUtils;

public class RequestRingtoneActivity extends Activity implements View.OnClickListener {
    private EditText mEdtName;
    private EditText mEdtSiger;
    private EditText mEdtMail;
    private RadioGroup radioGroup;

    /**
     * mLayoutAdd is the whole ad area, shown or hidden in onResume. mLayoutAdmob holds the AdMob
     * banner, and mLayoutContain receives the Facebook banners added at run time.
     */
    protected LinearLayout mLayoutContain;
    protected AdView mAdView = null;
    protected View mLayoutAdmob = null, mLayoutAdd = null;
    protected com.facebook.ads.AdView mAdviewFace = null;
    protected AdSize adSize = null;
    /**
     * Becomes true once a Facebook banner has been given its listener.
     */
    protected boolean isAddFb = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_request_new_ring);
        init();
        // initAds only looks up the ad views. Banners are loaded in onResume, which follows
        // onCreate.
        initAds();
    }

    private void init() {
        // Typeface.createFromAsset throws a RuntimeException if this font asset is missing.
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/MYRIADPRO-BOLDSEMICN_0.OTF");
        //radioGroup
        RadioButton rbNew = (RadioButton) findViewById(R.id.radioButton_newring);
        rbNew.setTypeface(type);
        RadioButton rbUpdate = (RadioButton) findViewById(R.id.radioButton_update);
        rbUpdate.setTypeface(type);

        mEdtName = (EditText) findViewById(R.id.edt_name);
        mEdtSiger = (EditText) findViewById(R.id.edt_siger);
        mEdtMail = (EditText) findViewById(R.id.edt_mail);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup_seclect);

        TextView tvName = (TextView) findViewById(R.id.tv_name);
        TextView tvSinger = (TextView) findViewById(R.id.tv_singer);
        TextView tvMail = (TextView) findViewById(R.id.tv_mail);

        // The labels focus their fields through onClick below.
        tvName.setOnClickListener(this);
        tvSinger.setOnClickListener(this);
        tvMail.setOnClickListener(this);
    }

    /*
    * =====================================> Admod
    * */

    //#### Method Ads

    protected void initAds() {
        mLayoutAdd = findViewById(R.id.layout_add);
        mLayoutAdmob = findViewById(R.id.layout_gms_ads);
        mLayoutContain = (LinearLayout) findViewById(R.id.adViewContainer);
        // Registers a device hash as a Facebook test device.
        AdSettings.addTestDevice("04e1214f1bfb8c1b8b174aa03c1c9553");
    }

    /**
     * Shows the AdMob block, hides the Facebook container and loads a new banner on each call. The
     * listener is attached only when none is set, so repeated resumes do not stack listeners.
     */
    private void initAdViewAdmob() {
        if (mLayoutContain != null) {
            mLayoutContain.setVisibility(View.GONE);
        }
        UTS.LOG("initAdViewAdmob .............." + mLayoutAdmob);
        if (mLayoutAdmob != null) {
            mLayoutAdmob.setVisibility(View.VISIBLE);
            mAdView = (AdView) mLayoutAdmob.findViewById(R.id.ad_detail);

            if (mAdView.getAdListener() == null) {

                mAdView.setAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(int arg0) {
                        super.onAdFailedToLoad(arg0);
                        // Falls back to Facebook only when STYLE_ADS is "only_abmob". With
                        // "random", the Facebook banner's onError falls back the other way.
                        if ("only_abmob".equals(TPRFRES.getInstance().getString("STYLE_ADS", ""))) {
                            initAdViewFacebook();
                        }
                    }
                });
            }
            // Uses the same emulator-test request that the app's interstitials use.
            mAdView.loadAd(MainApplication.buildAdRequest());
        }
    }

    /**
     * Hides the AdMob block, then builds a new Facebook banner in the container on every call and
     * loads it right away.
     */
    private void initAdViewFacebook() {
        if (mLayoutAdmob != null) {
            mLayoutAdmob.setVisibility(View.GONE);
        }
        if (mLayoutContain != null) {
            mAdviewFace = new com.facebook.ads.AdView(this, getString(R.string.fb_ad_banner_unit_id), getFbAdSize());
            // The listener is attached only while isAddFb is false, which is the case only for the
            // first Facebook banner this activity builds.
            if (!isAddFb) {
                isAddFb = true;
                mAdviewFace.setAdListener(new com.facebook.ads.AdListener() {

                    @Override
                    public void onError(Ad arg0, AdError arg1) {
                        if ("random".equals(TPRFRES.getInstance().getString("STYLE_ADS", ""))) {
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
            mLayoutContain.addView(mAdviewFace);
            mLayoutContain.setVisibility(View.VISIBLE);
            mAdviewFace.loadAd();
        }
    }

    private AdSize getFbAdSize() {

        if (adSize == null) {
            float density = getResources().getDisplayMetrics().density;
            float height = getResources().getDisplayMetrics().heightPixels / density;
            if (height <= 640) {
                adSize = AdSize.BANNER_HEIGHT_50;
            } else {
                adSize = AdSize.BANNER_HEIGHT_90;
            }
        }

        return AdSize.BANNER_HEIGHT_50;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Offline, the whole ad area is hidden until a resume with the network back.
        if (RateUtils.isNetworkConnected(this)) {
            mLayoutAdd.setVisibility(View.VISIBLE);
            // The network is chosen on every resume, so each return to the screen loads a banner
            // again.
            if (TPRFRES.getInstance().isShowAdmod()) {
                initAdViewAdmob();
            } else {
                initAdViewFacebook();
            }
        } else {
            mLayoutAdd.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Releases both banners; either one may still be null if its network was never chosen.
        if (mAdView != null) {
            mAdView.destroy();
        }

        if (mAdviewFace != null) {
            mAdviewFace.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Only the AdMob banner gets a pause call. The player is paused after super, so playback
        // stops when the screen is left.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        TPLER.getInstances().pause();
    }

    public void clickBack(View view) {
        // Goes through super.onBackPressed, the same path as the system back key.
        super.onBackPressed();
    }

    /**
     * Requires a non-empty name and a valid email, while the singer may be empty. The request is
     * sent in the background; the confirmation toast appears once the server has answered, and
     * an error toast when the request failed.
     */
    public void clickSubmit(View view) {
        // When offline, no field is checked and only the disconnected toast is shown.
        if (RateUtils.isNetworkConnected(getApplicationContext())) {
            if (RateUtils.isEmpty(mEdtName.getText().toString())) {
                Toast.makeText(getApplicationContext(), getString(R.string.msg_name_empty), Toast.LENGTH_SHORT).show();
                mEdtName.requestFocus();
                return;
            }
            // check email ...
            if (!UTS.isEmailValid(mEdtMail.getText().toString())) {
                Toast.makeText(getApplicationContext(), getString(R.string.msg_email_invalid), Toast.LENGTH_SHORT).show();
                mEdtMail.requestFocus();
                return;
            }
            // The raw Editable texts are passed in; ModelRequest copies them to Strings, and its
            // getters encode them for the URL.
            ModelRequest model = new ModelRequest(getRequestType(), mEdtName.getText(),
                    mEdtSiger.getText(), mEdtMail.getText());

            // The URL is built before resest clears the fields, so clearing them does not change
            // what is sent.
            final String url = URLBuilder.getInstance().getRequetUrl(model).url();

            AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    try {
                        // A failed fetch gives "" (or null), never an exception.
                        return !TextUtils.isEmpty(HTRQ.sendGetServer(params[0]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean sent) {
                    super.onPostExecute(sent);
                    // onPostExecute runs on the main thread. The application context is used, so
                    // the toast is not tied to this activity.
                    Toast.makeText(getApplicationContext(), getString(sent ? R.string.msg_after_request : R.string.msg_request_failed), Toast.LENGTH_LONG).show();
                }
            };

            task.execute(url);
            // Name and singer are cleared as soon as the request starts, before the answer
            // arrives.
            resest();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.internet_disconnected), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The email and the radio choice stay as they are, and focus returns to the name field.
     */
    private void resest() {
        mEdtName.setText("");
        mEdtSiger.setText("");
        mEdtName.requestFocus();
    }

    private String getRequestType() {
        // getCheckedRadioButtonId gives -1 when nothing is checked, which also yields "update".
        int id = radioGroup.getCheckedRadioButtonId();
        return id == R.id.radioButton_newring ? "new" : "update";
    }

    @Override
    public void onClick(View v) {
        // Maps each label to its field; any other view id is ignored.
        final int id = v.getId();
        switch (id) {
            case R.id.tv_name:
                mEdtName.requestFocus();
                break;

            case R.id.tv_singer:
                mEdtSiger.requestFocus();
                break;
            case R.id.tv_mail:
                mEdtMail.requestFocus();
                break;
            default:
                break;
        }
    }
}
