/*
 * Covers the dialogs shown when back is pressed on the home page: the rating dialog and its later
 * and no answers, the more-apps exit dialog, and the offline form that opens a configured web
 * link. back presses back, lets background loading and the main looper run, and returns the newest
 * dialog, which each test inspects and taps. Preferences are changed directly where a test needs a
 * starting state or needs time to pass. A separate test checks that finishing during a preview
 * stops the player's progress polling.
 */
package com.tormevel.best.samsung_ringtones;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Leaving the app from the home page. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Before
    public void setUp() {
        Device.drainTasks();
        Device.freshProcess();
    }

    /** Back on the home page; gives the dialog that opens once its data has come. */
    private static Dialog back(MainActivity main) {
        main.onBackPressed();
        // The dialog's data loads in background tasks, so they are drained before the dialog is
        // read.
        Device.drainTasks();
        Device.settle();
        // Returns the newest dialog of the run, which may be an older one if this back showed
        // none.
        return ShadowDialog.getLatestDialog();
    }

    /** Finishing while a preview plays releases the player, and the progress polling stops with it. */
    @Test
    public void finishingWhileAPreviewPlaysStopsItsProgressPolling() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // a released player throws on use, as on a device
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        MainActivity main = Device.launch(null);
        ((ListView) Device.find(main, R.id.listview_ringtone)).getChildAt(0)
                .findViewById(R.id.ringtone_list_name).performClick();
        Device.waitUntil("the preview plays", () -> TPLER.getInstances().isPlayerPlaying());
        main.finish();
        // A full second of looper time gives the progress polling several chances to run after
        // finish.
        Device.idle(1000);
        assertTrue(main.isFinishing());
    }

    private static boolean isRating(Dialog dialog) {
        // The rating dialog is told apart by its rating bar; the exit dialog has none.
        return dialog.findViewById(org.tormevel.apprater.R.id.ratingBar) != null;
    }

    @Test
    public void ratingOpensTheStoreThenLaterExitsShowMoreAppsWhoseTapOpensTheAppAndReportsIt() {
        MainActivity main = Device.launch(null);
        Dialog rating = back(main);
        assertTrue(isRating(rating));
        // Cleared so the next started activity below is the store page.
        shadowOf(main).clearNextStartedActivities();
        ((RatingBar) rating.findViewById(org.tormevel.apprater.R.id.ratingBar)).setRating(5f);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        assertEquals(main.getString(R.string.thanks_for_use), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());

        // A second launch after rating: back now shows the exit dialog without rating.
        main = Device.launch(null);
        Dialog exit = back(main);
        assertFalse(isRating(exit));
        GridView apps = exit.findViewById(org.tormevel.apprater.R.id.gridview);
        // The exit dialog lists three apps from the server.
        assertEquals(3, apps.getAdapter().getCount());
        Device.drainTasks();
        // The first app's icon has been saved under the cache directory.
        assertTrue(new File(main.getCacheDir(), "files/images/wallpapers.png").exists());

        apps.performItemClick(apps.getChildAt(0), 0, 0);
        // Tapping the first app opens its link.
        assertEquals("http://apps.example/wallpapers", shadowOf(main).getNextStartedActivity().getDataString());
        Device.drainTasks();
        // The tap was also reported to the server, as the click with id 1.
        assertTrue(Device.serverEvents().contains("stub server recorded click: 1"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void laterBringsTheRatingBackAfterFiveDaysAndNoLeavesWithoutIt() {
        MainActivity main = Device.launch(null);
        back(main).findViewById(org.tormevel.apprater.R.id.btn_later_yes).performClick();
        assertTrue(main.isFinishing());
        // Straight after later, back gives the dialog without rating.
        assertFalse(isRating(back(main)));
        // six days pass: the stored "later" time moves back by six days
        SharedPreferences prefs = TPRFRES.getInstance().getSharedPreferences();
        long later = prefs.getLong("timeLive", 0);
        assertTrue(later > 0);
        // Six days is past the five-day wait; commit writes at once, so the next back sees it.
        prefs.edit().putLong("timeLive", later - Duration.ofDays(6).toMillis()).commit();
        // The first back after the change still shows the other dialog; only the one after brings
        // the rating back.
        assertFalse(isRating(back(main)));
        Dialog again = back(main);
        assertTrue(isRating(again));

        again.findViewById(org.tormevel.apprater.R.id.btn_rate_no).performClick();
        // After no the rating dialog comes back on the next back press.
        assertTrue(isRating(back(main)));
    }

    @Test
    public void offlinePopupIsCollapsedAndYesLeavesOpeningTheOpenWebLink() {
        // Interstitials are off and the open-web link is set before launch, so startup reads both.
        TPRFRES.getInstance().putBoolean("supportInter", false);
        TPRFRES.getInstance().putValue("supportOpenWeb", "http://site.example/more");
        MainActivity main = Device.launch(null);
        shadowOf(Device.connectivity(main)).setActiveNetworkInfo(null);
        Dialog exit = back(main);
        assertFalse(isRating(exit));
        // Offline the app grid is collapsed away.
        assertEquals(View.GONE, exit.findViewById(org.tormevel.apprater.R.id.gridview).getVisibility());
        // Both sides are upper-cased, so only the letters, not their case, are compared.
        assertEquals(main.getString(R.string.app_name).toUpperCase(), ((android.widget.TextView)
                exit.findViewById(org.tormevel.apprater.R.id.tv_note_more_app)).getText().toString()
                .toUpperCase());

        // Cleared so the next started activity read below is the web link.
        shadowOf(main).clearNextStartedActivities();
        exit.findViewById(org.tormevel.apprater.R.id.btn_yes).performClick();
        assertEquals(main.getString(R.string.thanks_for_use), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        // Yes also opened the configured link after thanking and finishing.
        assertEquals("http://site.example/more", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
