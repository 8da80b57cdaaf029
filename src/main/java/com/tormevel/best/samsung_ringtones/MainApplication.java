/*
 * Sets up app-wide state when the process starts and runs the interstitial ads. onCreate stores
 * the singleton, creates the helpers and reads the device ANDROID_ID. It then starts a background
 * task that, when online, resolves the country and fetches server settings. When the server's
 * stamp is newer than the cached one, the task also fetches the default ringtone list. Everything
 * is saved to TPRFRES before URLBuilder is created. Interstitials come from AdMob or Facebook,
 * chosen on each show; showAdmod records that choice, and the ad listeners read it to decide
 * whether to fall back to the other network.
 */
package com.tormevel.best.samsung_ringtones;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.tormevel.apprater.RateUtils;
import org.json.JSONObject;

public class MainApplication extends Application {

    /**
     * Set in onCreate; get() returns null before that.
     */
    private static MainApplication _instance;

    /**
     * A public static default, replaced in onCreate by the device's Settings.Secure.ANDROID_ID
     * before the settings task receives it as params[0].
     */
    public static String ANDROID_ID = "08A3885D9463AE365B56C859AF40041A";
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private InterstitialAd fbInterstitialAd;
    /**
     * Three states: null while no show is pending, TRUE when the pending show chose AdMob, FALSE
     * when it chose Facebook. Set on the main thread in showMInterstitialAd and cleared in the
     * AdMob onAdClosed.
     */
    Boolean showAdmod = null;


    public static MainApplication get() {
        return _instance;
    }

    /**
     * Builds an ad request with the emulator registered as a test device.
     */
    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so get() works for everything that runs after it.
        _instance = this;
        UTS.initPrivateKey(null);
        // TPRFRES is created here from the application context, and later code reaches it only
        // through getInstance(), so this call has to come before the settings task and the ad
        // code.
        TPRFRES.newInstance(getApplicationContext());
        TPLER.getInstances();
        // Read before intilizationApplication, because that method passes ANDROID_ID to the task's
        // execute call.
        ANDROID_ID = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // With a null stream, the reading step is skipped and only the background settings task
        // starts.
        intilizationApplication(null);
        // Creates the AdMob interstitial and starts its first load.
        intilizationMInterstitialAd();
    }

    private void intilizationApplication(InputStream inp) {
        BufferedReader in;
        if (inp != null) {
            in = new BufferedReader(new InputStreamReader(inp));
            try {
                @SuppressWarnings("unused")
                String line = in.readLine();
            } catch (IOException e) {
                UTS.LOG(e, "Exception");
            } finally {
                try {
                    inp.close();
                } catch (IOException e) {
                    UTS.LOG(e, "Exception");
                }
            }
        }

        // Final so that the anonymous task and the delayed job can both use it; the application
        // context is not tied to any activity.
        final Context context = getApplicationContext();
        try {
            // The network work runs off the main thread; onPostExecute then runs on the main
            // thread.
            new AsyncTask<String, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    Boolean off = null;
                    String android_id = params[0];
                    String lang = Locale.getDefault().getLanguage();

                    TPRFRES tprfres = TPRFRES.getInstance();
                    String server = tprfres.getServer();
                    // OT is the fallback country code. While OT is still stored, the online path
                    // asks the country service again on every start.
                    String country = tprfres.getString("data10", "OT");
                    String serverNtf = tprfres.getString("notify_domain", URLBuilder.DEFAULT_SERVER);
                    String storage = tprfres.getString("android.permission-group.STORAGE", URLBuilder.DEFAULT_STORAGE);
                    // When nothing is stored yet, this fixed stamp is the baseline that the
                    // server's lastUpdate must exceed.
                    Long lastUpdate = tprfres.getLong("setting_last_update", 1457836462781L);

                    CommonInfo commonInfo;
                    // Offline, the URL builder is made from the values cached by an earlier online
                    // start, or their defaults, and off stays null.
                    if (!RateUtils.isNetworkConnected(context)) {
                        commonInfo = new CommonInfo().setServer(server).setStorage(storage).setServerNtf(serverNtf);
                        URLBuilder.newInstance(commonInfo, lang, country, android_id);
                    } else {
                        // try to update country information
                        if ("OT".equalsIgnoreCase(country)) {
                            try {
                                String info = HTRQ.sendGet(DLService.urlCountry);
                                JSONObject json = new JSONObject(info);
                                // The code is upper-cased and saved, so later starts skip this
                                // request. On any failure, country stays OT.
                                country = json.getString("country").toUpperCase();
                                tprfres.putValue("data10", country);
                            } catch (Exception e) {
                                UTS.LOG(e, getClass().getName());
                            }
                        }

                        // Both variables start as the same new Settings for the country and keep
                        // it unless the downloaded list has matching entries.
                        Settings settings = new Settings(country), otSetting = settings;
                        // If the request fails or returns blank, this fresh CommonInfo is passed
                        // on with only the server set below.
                        commonInfo = new CommonInfo();

                        // update information from server
                        try {
                            String info = HTRQ.sendGet(DLService.urlServerInfo);
                            if (info != null && !info.trim().isEmpty()) {
                                // Gson maps the JSON onto JsonSetting, and its CommonInfo values
                                // are copied into preferences one key at a time.
                                JsonSetting jsonSetting = new Gson().fromJson(info, JsonSetting.getType());
                                commonInfo = jsonSetting.getCommonInfo();
                                tprfres.putValue("setting_server", commonInfo.getServer());
                                tprfres.putValue("android.permission-group.STORAGE", commonInfo.getStorage());
                                tprfres.putValue("notify_domain", commonInfo.getServerNtf());
                                tprfres.putValue("await_send", commonInfo.getAwaitSend());
                                tprfres.putValue("STYLE_ADS", commonInfo.getTypeAds());
                                tprfres.putValue("supportNative", commonInfo.isSupportNative());
                                tprfres.putValue("supportInter", commonInfo.isSupportInter());
                                tprfres.putValue("supportOpenWeb", commonInfo.getSupportOpenWeb());
                                tprfres.putValue("getfulldata", commonInfo.isActiveServer());
                                tprfres.clearCurrentAdMod();
                            }
                        } catch (Exception e) {
                            UTS.LOG(e, getClass().getName());
                        }
                        // The server given to URLBuilder is always read back from preferences, not
                        // taken straight from the parsed response.
                        commonInfo.setServer(TPRFRES.getInstance().getServer());
                        URLBuilder.newInstance(commonInfo, lang, country, android_id);
                        // The default list is downloaded only when the server stamp is newer. For
                        // example, a stored 1457836462781 against a server value of 1457836462782
                        // triggers a refresh, while equal stamps do not.
                        if (commonInfo.getLastUpdate() > lastUpdate) {
                            try {
                                String info = HTRQ.sendGet(DLService.urlDefaultInfo);
                                if (info != null && !info.trim().isEmpty()) {
                                    JsonSetting jsonSetting = new Gson().fromJson(info, JsonSetting.getType());
                                    boolean seted = false;
                                    // The whole list is scanned, so with duplicate entries for a
                                    // country the last match wins. The "ot" entry, matched
                                    // case-insensitively, is kept as the fallback.
                                    for (Settings set : jsonSetting.getServerInfo()) {
                                        if (set.getCountry().equalsIgnoreCase(country)) {
                                            settings = set;
                                            seted = true;
                                        }
                                        if (set.getCountry().equalsIgnoreCase("ot")) {
                                            otSetting = set;
                                        }
                                    }
                                    // With no entry for the country, the ot entry is used, or the
                                    // initial Settings if the list has no ot entry either.
                                    if (!seted) {
                                        settings = otSetting;
                                    }

                                    List<Ring> rings = settings.getRingtones();
                                    // An empty ringtone list for the country falls back to the ot
                                    // entry's list.
                                    if (rings.isEmpty()) {
                                        rings = otSetting.getRingtones();
                                    }
                                    Set<String> ringtones = new HashSet<>();
                                    // Indices count up from 1000 in list order, so three rings get
                                    // 1000, 1001 and 1002. Each ring is stored as its toString
                                    // text in a HashSet, which does not keep list order.
                                    Integer i = 1000;
                                    for (Ring ring : rings) {
                                        ringtones.add(Ringtone.newRingtone(ring.getId(), ring.getName(), ring.getPath()).setIndex(i).toString());
                                        i++;
                                    }

                                    // Overwrites the whole cached default list. The stamp is kept
                                    // only now, so a failed download is tried again at the next start.
                                    tprfres.putStringSet("DEFAULT_ONLINE_CACHE_DATA", ringtones);
                                    tprfres.putValue("setting_last_update", commonInfo.getLastUpdate());
                                }
                            } catch (Exception e) {
                                UTS.LOG(e, getClass().getName(), "Get info error ");
                            }
                        }
                        UTS.LOG("INFO: ", "Setting OK");
                        off = true;
                    }
                    // off is null after the offline path and true after the online path, even when
                    // the online requests failed.
                    return off;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    final TPRFRES preferences = TPRFRES.getInstance();
                    // This runs on the main thread in both cases, so supportInter is whatever
                    // preferences hold: fresh from the server, or left from an earlier start.
                    TPLER.getInstances().setSupportInter(preferences.getBoolean("supportInter"));
                    // When the server is not marked active, a one-off job runs 1,200,000 ms (20
                    // minutes) later. It turns getfulldata on, points URLBuilder at the stored
                    // server, drops the cached online list, and broadcasts UpdateListView with
                    // ListFRG's simple name under keyNotGetBroadCast. The Handler is bound to the
                    // main looper because onPostExecute runs there.
                    if (!preferences.isActiveServer()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UTS.LOG("Set active server............");
                                preferences.putBoolean("getfulldata", true);
                                URLBuilder.getInstance().setServer(preferences.getServer());
                                UTS.defaultOnlineRingtones = null;
                                Intent intent = new Intent("UpdateListView");
                                ArrayList<String> keys = new ArrayList<>();
                                keys.add(ListFRG.class.getSimpleName());
                                intent.putStringArrayListExtra("keyNotGetBroadCast", keys);
                                context.sendBroadcast(intent);
                            }
                        }, 1200000L);
                    }
                }
            }.execute(ANDROID_ID);
        } catch (Exception e) {
            UTS.LOG(e, getClass().getName());
        }
    }

    /**
     * Builds a new AdMob interstitial. This also runs from showInterAdmob after
     * removeInterstitialAd has dropped the old one.
     */
    private void intilizationMInterstitialAd() {
        // Create the interstitial.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getString(R.string.admod_ads_inter_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After the ad closes, pauseResume is called only if the player reports that it is
                // playing.
                if (TPLER.getInstances().isPlaying()) {
                    TPLER.getInstances().pauseResume();
                }
                // The shown ad is done: the reload that follows is no show request.
                showAdmod = null;
                // Starts loading the next ad right away, so the next show has one on the way.
                requestNewInterstitial();
            }


            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Falls back to Facebook only when the current attempt chose AdMob. Null (no
                // show pending) or FALSE skips it, so a failed preload shows nothing.
                if (Boolean.TRUE.equals(showAdmod)) {
                    showInterFacebook();
                }
            }
        });
        requestNewInterstitial();

    }

    /**
     * The Facebook interstitial is created on its first show and reused afterwards. Each show
     * loads a new ad, and onAdLoaded displays it.
     */
    private void initInterFacebook() {

        fbInterstitialAd = new InterstitialAd(this, getString(R.string.fb_ad_inter_unit_id));

        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Same playback handling as the AdMob close, but showAdmod is not cleared and
                // nothing is reloaded.
                if (TPLER.getInstances().isPlaying()) {
                    TPLER.getInstances().pauseResume();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                UTS.LOG(adError, "load inter facebook error: ");
                // Falls back to AdMob only when Facebook was chosen. Together with the check in
                // the AdMob listener's onAdFailedToLoad, this keeps the two from bouncing.
                if (!showAdmod) {
                    showInterAdmob();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                // Show the ad
                fbInterstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }
        });
    }


    /**
     * Request a new interstitial ad.
     */
    private void requestNewInterstitial() {
        // If loadAd throws, both ad objects are dropped, and the next show rebuilds whichever
        // network it picks.
        try {
            // Create ad request.
            mInterstitialAd.loadAd(buildAdRequest());
        } catch (Exception e) {
            removeInterstitialAd();
        }

    }

    public void showMInterstitialAd() {
        // The play counter is reset and the player paused before the ad appears.
        TPLER.getInstances().setPlayConter(0).pause();
        // Posting to the main looper lets callers on any thread request a show. The network choice
        // is read when the job runs, not when this method is called.
        Handler mainHandler = new Handler(getApplicationContext().getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    showAdmod = TPRFRES.getInstance().isShowAdmod();
                    if (showAdmod) {
                        showInterAdmob();
                    } else {
                        showInterFacebook();
                    }
                } catch (Exception e) {
                    UTS.LOG(e, "error: ");
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * When the ad was dropped, a new one is built and its load requested before show is called on
     * it.
     */
    private void showInterAdmob() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show();
        } else {
            intilizationMInterstitialAd();
            if (mInterstitialAd != null) {
                mInterstitialAd.show();
            }
        }
    }

    private void showInterFacebook() {
        // The Facebook ad is not preloaded: loadAd here leads to onAdLoaded, which shows it. When
        // the ad is missing, it is built first, and the second call takes the load branch.
        if (fbInterstitialAd != null) {
            fbInterstitialAd.loadAd();
        } else {
            initInterFacebook();
            showInterFacebook();
        }
    }

    /**
     * Both references are dropped, and each is rebuilt on its next show.
     */
    public void removeInterstitialAd() {
        mInterstitialAd = null;
        fbInterstitialAd = null;
    }

}
