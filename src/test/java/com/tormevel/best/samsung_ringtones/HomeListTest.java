/*
 * Checks the home list: the order of its rows, the play, pause and resume cycle of a row's
 * preview, and how a reload after an UpdateListView broadcast inserts downloads and keeps the
 * scroll position. Downloads are written into the cached_data_down preference set in the form of
 * Ringtone's toString, each with an existing file. Row icons are compared by the drawable resource
 * they were created from, and playing state is read from the player singleton.
 */
package com.tormevel.best.samsung_ringtones;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home list and its previews. */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

    @Before
    public void setUp() {
        Device.drainTasks();
        Device.freshProcess();
    }

    private static int iconOf(View row) {
        ImageView icon = row.findViewById(R.id.icon_list_ringtone_status);
        // The shadow keeps the resource id the drawable came from, so icons compare by id rather
        // than by image.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void activeServerListsDownloadsThenDefaultsAndRowsPlayPauseResume() throws Exception {
        // Set before launch, so startup asks for the full server data.
        TPRFRES.getInstance().putBoolean("getfulldata", true);
        String preview = "http://storage.example//ringstorage/ring/summer_breeze.mp3";
        // Only this exact data source gets a 30000 ms duration, so only this row's preview can
        // play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preview), new ShadowMediaPlayer.MediaInfo(30000, 0));

        MainActivity main = Device.launch(null);
        ListView list = Device.find(main, R.id.listview_ringtone);
        // This server's defaults come in this order; no download exists yet.
        assertEquals(Arrays.asList("Summer Breeze", "Night Drive", "Galaxy Chime"), Device.rows(list));

        final View row = list.getChildAt(0);
        row.findViewById(R.id.ringtone_list_name).performClick();
        // The icon switches to playing only after the player starts, so it is polled.
        Device.waitUntil("the preview plays", () -> iconOf(row) == R.drawable.icon_playing);
        assertTrue(TPLER.getInstances().isPlayerPlaying());
        assertEquals(View.VISIBLE, row.findViewById(R.id.progressBarTimeRingDetail).getVisibility());

        // A second tap on the playing row pauses it and shows the pause icon.
        row.findViewById(R.id.ringtone_list_name).performClick();
        assertFalse(TPLER.getInstances().isPlayerPlaying());
        assertEquals(R.drawable.icon_pause, iconOf(row));
        // A third tap resumes the same preview.
        row.findViewById(R.id.ringtone_list_name).performClick();
        assertTrue(TPLER.getInstances().isPlayerPlaying());

        // a download appears first once UpdateListView names ListFRG
        File file = new File(main.getCacheDir(), "down_mine.mp3");
        // An empty file is created, since the entry names an existing file path.
        new FileOutputStream(file).close();
        TPRFRES.getInstance().putStringSet("cached_data_down", new HashSet<>(Collections.singleton(
                Ringtone.newRingtone("301", "Mine", "ring/mine.mp3").file(file.getPath()).online(false).toString())));
        // Cleared so the reload reads the download set again instead of a cached list.
        UTS.listDownloads = null;
        Intent update = new Intent("UpdateListView");
        update.putStringArrayListExtra("keyNotGetBroadCast", new ArrayList<>(Collections.singletonList("ListFRG")));
        main.sendBroadcast(update);
        Device.settle();
        List<String> rows = Device.rows(list);
        // The download now comes before the three server rows.
        assertEquals(Arrays.asList("Mine", "Summer Breeze", "Night Drive", "Galaxy Chime"), rows);
    }

    /** A reload after the user scrolled down keeps the list at the row they were on. */
    @Test
    public void reloadKeepsTheRowTheUserScrolledTo() throws Exception {
        Set<String> downloads = new HashSet<>();
        // Twenty rows make the list long enough to scroll to row 10.
        for (int i = 0; i < 20; i++) {
            File file = new File(Device.app().getCacheDir(), "down_" + i + ".mp3");
            new FileOutputStream(file).close();
            downloads.add(Ringtone.newRingtone(String.valueOf(400 + i), "Mine " + i, "ring/mine" + i + ".mp3")
                    .file(file.getPath()).online(false).toString());
        }
        TPRFRES.getInstance().putStringSet("cached_data_down", downloads);
        MainActivity main = Device.launch(null);
        ListView list = Device.find(main, R.id.listview_ringtone);
        list.setSelection(10);
        Device.settle();
        // Row 10 is now the first one visible.
        assertEquals(10, list.getFirstVisiblePosition());

        Intent update = new Intent("UpdateListView");
        update.putStringArrayListExtra("keyNotGetBroadCast", new ArrayList<>(Collections.singletonList("ListFRG")));
        main.sendBroadcast(update);
        Device.settle();
        // After the reload the first visible row is still 10, not 0.
        assertEquals(10, list.getFirstVisiblePosition());
    }
}
