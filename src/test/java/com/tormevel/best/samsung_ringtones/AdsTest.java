/*
 * Drives the app's banner and interstitial logic under Robolectric with ad networks that never
 * fill, checking which network each style picks and what happens when one fails. Each test selects
 * a style in the preferences before launching, then reads the banner containers of the list pages
 * or the app's interstitial fields. The network's absence and return are simulated through the
 * connectivity shadow, and previews through a fixed MediaPlayer duration.
 */
package com.tormevel.best.samsung_ringtones;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Banners and interstitials through the ad stand-ins, which never fill. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() {
        // Queued tasks from the previous test run out first, so none of them writes into static
        // state after it has been reset.
        Device.drainTasks();
        Device.freshProcess();
    }

    private static void useStyle(String style) {
        TPRFRES.getInstance().putValue("STYLE_ADS", style);
        // Runs after the style is stored, so the next choice reads the new style and not a network
        // picked under the old one.
        TPRFRES.getInstance().clearCurrentAdMod();
    }

    /** The banner area of the page holding the given list: {AdMob shown, Facebook banners added}. */
    private static int[] banners(MainActivity main, int listId) {
        // The list sits two levels below the page view that holds both banner containers.
        View page = (View) Device.find(main, listId).getParent().getParent();
        ViewGroup facebook = page.findViewById(R.id.adViewContainer);
        // AdMob counts as shown only when its layout is VISIBLE; Facebook counts by the number of
        // AdViews added to its container.
        int admob = page.findViewById(R.id.layout_gms_ads).getVisibility() == View.VISIBLE ? 1 : 0;
        return new int[]{admob, facebook.getChildCount()};
    }

    @Test
    public void onlyAdmobFallsBackToFacebookWhenAdmobFails() {
        useStyle("only_abmob");
        MainActivity main = Device.launch(null);
        int[] list = banners(main, R.id.listview_ringtone);
        // AdMob failed, so its layout is hidden and exactly one Facebook banner took its place.
        assertEquals(0, list[0]);
        assertEquals(1, list[1]);
        assertTrue(((ViewGroup) ((View) Device.find(main, R.id.listview_ringtone).getParent().getParent())
                .findViewById(R.id.adViewContainer)).getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void randomAlternatesAndFacebookFallsBackToAdmob() {
        useStyle("random");
        MainActivity main = Device.launch(null);
        int[] list = banners(main, R.id.listview_ringtone);
        int[] search = banners(main, R.id.listsearch_ringtone);
        // both pages end on AdMob; exactly one of them tried Facebook first
        assertEquals(1, list[0]);
        assertEquals(1, search[0]);
        // Each page added at most one Facebook banner, so a sum of 1 means exactly one page tried
        // Facebook.
        assertEquals(1, list[1] + search[1]);
    }

    /** A resume offline hides the banner area; a resume with the network back shows it again. */
    @Test
    public void bannerAreaComesBackWithTheNetwork() {
        ActivityController<MainActivity> screen = Device.start(MainActivity.class, new Intent(Device.app(), MainActivity.class));
        View area = (View) Device.find(screen.get(), R.id.listview_ringtone).getParent().getParent();
        ConnectivityManager connectivity = Device.connectivity(Device.app());
        ShadowConnectivityManager network = shadowOf(connectivity);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is how the shadow reports offline; the original info is kept so it
        // can be restored.
        network.setActiveNetworkInfo(null);
        // The banner area is checked on resume, so a pause and resume are needed for the app to
        // see each change.
        screen.pause().resume();
        assertEquals(View.GONE, area.findViewById(R.id.layout_add).getVisibility());
        network.setActiveNetworkInfo(online);
        screen.pause().resume();
        assertEquals(View.VISIBLE, area.findViewById(R.id.layout_add).getVisibility());
    }

    /** Closing a shown AdMob interstitial reloads it; a reload that fails shows no other ad unasked. */
    @Test
    public void failedReloadAfterAClosedInterstitialShowsNoOtherAd() {
        useStyle("only_abmob");
        MainApplication app = MainApplication.get();
        app.showMInterstitialAd();
        Device.settle();
        // showAdmod is TRUE once the AdMob interstitial was asked for under only_abmob.
        assertEquals(Boolean.TRUE, app.showAdmod);
        // the network reports that the user closed the ad it showed
        ReflectionHelpers.<com.google.android.gms.ads.InterstitialAd>getField(app, "mInterstitialAd").getAdListener().onAdClosed();
        Device.settle();
        // No Facebook interstitial object was built as a fallback, so no other ad could be shown.
        assertNull(ReflectionHelpers.getField(app, "fbInterstitialAd"));
    }

    @Test
    public void interstitialIsAskedForAtTheSixthStartedPreview() {
        // Every preview reports a 30000 ms duration, so each tap starts a real playback.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        MainActivity main = Device.launch(null);
        // Set after launch, so the value read during startup does not replace it.
        TPLER.getInstances().setSupportInter(true);
        ListView list = Device.find(main, R.id.listview_ringtone);
        // Row 0 is tapped twice; the sixth started preview counts even when it repeats a row.
        int[] rows = {0, 1, 2, 3, 4, 0};
        for (int i = 0; i < rows.length; i++) {
            // Checked before every tap, so the request is proven to come on the sixth tap and not
            // earlier.
            assertNull("before preview " + (i + 1), MainApplication.get().showAdmod);
            list.getChildAt(rows[i]).findViewById(R.id.ringtone_list_name).performClick();
            Device.settle();
        }
        assertNotNull(MainApplication.get().showAdmod);
    }

    @Test
    public void showAdmodAlternatesInRandomAndHoldsForOnlyAdmob() {
        TPRFRES prefs = TPRFRES.getInstance();
        useStyle("random");
        boolean first = prefs.isShowAdmod();
        // Under random each call flips the answer: first, then its opposite, then first again.
        assertNotEquals(first, prefs.isShowAdmod());
        assertEquals(first, prefs.isShowAdmod());
        useStyle("only_abmob");
        assertTrue(prefs.isShowAdmod());
        assertTrue(prefs.isShowAdmod());
        useStyle("facebook");
        // The facebook style always answers false.
        assertEquals(false, prefs.isShowAdmod());
    }
}
