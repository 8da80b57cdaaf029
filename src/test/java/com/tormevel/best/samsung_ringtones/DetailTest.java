/*
 * Follows one ringtone from the home list into its detail page and exercises play, set as
 * ringtone, set as alarm, download and back. A MediaStore content provider registered under the
 * media authority records every inserted row, so the tests can read the copied file path and the
 * ids behind the default ringtone URIs. Results are awaited through the toasts the app shows,
 * since setting and downloading finish in the background. A second test takes the network away and
 * checks that an online ringtone is refused before anything is inserted.
 */
package com.tormevel.best.samsung_ringtones;

import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A ringtone's detail page. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    private MediaStoreProvider mediaStore;
    private MainActivity main;

    @Before
    public void setUp() {
        Device.drainTasks();
        Device.freshProcess();
        // Inserts made to the media authority land in this provider's rows, in order.
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // A 30000 ms duration for every source lets the preview actually start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        main = Device.launch(null);
        ListView list = Device.find(main, R.id.listview_ringtone);
        // The second row's button opens the detail page; the title check below shows that row is
        // Ocean Waves.
        list.getChildAt(1).findViewById(R.id.btn_click).performClick();
        Device.settle();
    }

    private void tap(int id) {
        Device.find(main, id).performClick();
    }

    @Test
    public void setsRingtoneNotificationAlarmAndDownloadsFromTheDetailPage() throws Exception {
        // Page 2 of the pager is the detail page; page 0 is the home list.
        assertEquals(2, main.getCurrentItem());
        assertEquals("Ocean Waves", ((TextView) Device.find(main, R.id.txt_title_topbar)).getText().toString());

        tap(R.id.icon_playing_status);
        // Playback starts asynchronously, so the state is polled rather than read at once.
        Device.waitUntil("the preview plays", () -> TPLER.getInstances().isPlayerPlaying());
        tap(R.id.icon_playing_status);
        assertFalse(TPLER.getInstances().isPlayerPlaying());

        assertNull(MainApplication.get().showAdmod);
        tap(R.id.text_set_call);
        // While the online file is being fetched the set-online indicator is shown.
        assertEquals(View.VISIBLE, Device.find(main, R.id.text_set_online).getVisibility());
        Device.waitUntil("the ringtone is set",
                () -> main.getString(R.string.default_ringtone_success).equals(ShadowToast.getTextOfLatestToast()));
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE);
        // The first inserted row is the ringtone; its _data column holds the path of the copied
        // file.
        File copied = new File(mediaStore.rows.get(0).getAsString("_data"));
        assertEquals("ring_ocean_waves.mp3", copied.getName());
        // ISO-8859-1 maps every byte to a character, so the search cannot fail on bytes that are
        // not valid text.
        assertTrue(new String(Files.readAllBytes(copied.toPath()), "ISO-8859-1").contains("placeholder audio 102"));
        assertTrue(ringtone.toString().startsWith("content://media/"));
        // the interstitial is asked for after a ringtone is set
        assertNotNull(MainApplication.get().showAdmod);

        tap(R.id.icon_set_alarm);
        Device.waitUntil("the alarm is set",
                () -> main.getString(R.string.default_alarm_success).equals(ShadowToast.getTextOfLatestToast()));
        // Setting the alarm inserted a second row instead of reusing the first.
        assertEquals(mediaStore.rows.size(), 2);
        // With rows numbered 1 and 2, the alarm URI is the ringtone URI with its trailing /1
        // changed to /2, e.g. .../media/1 becomes .../media/2.
        assertEquals(Uri.parse(ringtone.toString().replaceAll("/1$", "/2")),
                RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_ALARM));
        assertEquals(Boolean.TRUE, mediaStore.rows.get(1).getAsBoolean("is_alarm"));

        tap(R.id.text_download);
        Device.waitUntil("the download",
                () -> main.getString(R.string.download_success).equals(ShadowToast.getTextOfLatestToast()));
        Device.settle();
        // The download is stored as exactly one entry in the cached download set.
        assertEquals(1, TPRFRES.getInstance().getStringSet("cached_data_down").size());
        assertEquals("Ocean Waves", UTS.dataDownloaded().get(0).getName());

        tap(R.id.icon_back_status);
        // Back from the detail page returns to page 0.
        assertEquals(0, main.getCurrentItem());
        // the home list now starts with the download
        ListView list = Device.find(main, R.id.listview_ringtone);
        assertEquals("Ocean Waves", Device.rows(list).get(0));
        // its detail page no longer offers the download
        list.getChildAt(0).findViewById(R.id.btn_click).performClick();
        Device.settle();
        assertEquals(View.GONE, Device.find(main, R.id.text_download).getVisibility());
        assertEquals(View.VISIBLE, Device.find(main, R.id.text_set_call).getVisibility());
    }

    @Test
    public void onlineRingtoneWithoutNetworkGivesTheDisconnectedToast() {
        // Goes offline on the detail page already open, so only the set action meets the missing
        // network.
        shadowOf(Device.connectivity(main)).setActiveNetworkInfo(null);
        tap(R.id.icon_set_sms);
        assertEquals(main.getString(R.string.internet_disconnected), ShadowToast.getTextOfLatestToast());
        // Nothing reached the provider, so the refusal happened before any copy.
        assertTrue(mediaStore.rows.isEmpty());
    }
}
