/*
 * Tests how MainApplication.onCreate refreshes the settings. restart stores a country and a
 * last-update time, empties the default list, reruns onCreate, drains tasks and rereads
 * TPRFRES.getInstance. The checks cover the stored settings, the twenty-minute delay before the
 * stored server becomes active, and the list other countries fall back to. They also cover the
 * newer-file rule for fetching the default list, a retry at the next start after a failed fetch,
 * and the getfulldata gate on prefs.getServer.
 */
package com.tormevel.best.samsung_ringtones;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainApplication.onCreate refreshes the settings from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRefreshTest {
    private TPRFRES prefs;

    @Before
    public void setUp() {
        Device.drainTasks();
        Device.freshProcess();
        prefs = TPRFRES.getInstance();
    }

    /** Runs the start-up refresh again over the preferences the test has set. */
    private void restart(String country, long lastUpdate) {
        prefs.putValue("data10", country);
        prefs.putValue("setting_last_update", lastUpdate);
        // Emptied so that each restart shows whether onCreate fetched the list again.
        prefs.putStringSet("DEFAULT_ONLINE_CACHE_DATA", new HashSet<String>());
        MainApplication.get().onCreate();
        Device.drainTasks();
        // Taken again after the refresh, so later reads go through the instance in use now.
        prefs = TPRFRES.getInstance();
    }

    private List<String> defaultNames() {
        List<Ringtone> list = UTS.stringToItems(prefs.getStringSet("DEFAULT_ONLINE_CACHE_DATA").toString(), null,
                Ringtone.getListType());
        // The stored set has no order, so the names are sorted with UTS.ComparatorRingtone before
        // comparing.
        Collections.sort(list, new UTS.ComparatorRingtone(true));
        List<String> names = new ArrayList<>();
        for (Ringtone ringtone : list) {
            names.add(ringtone.getName());
        }
        return names;
    }

    @Test
    public void startStoresSettingsAndActivatesServerTwentyMinutesLater() {
        // Starting from country OT with a last update of 0, the refresh stores US as data10 along
        // with the server settings.
        restart("OT", 0L);
        assertEquals("US", prefs.getString("data10"));
        assertEquals("http://api.example/minringtone/rest/", prefs.getString("setting_server"));
        assertEquals("http://storage.example/", prefs.getString("android.permission-group.STORAGE"));
        assertEquals("random", prefs.getString("STYLE_ADS"));
        assertTrue(prefs.getBoolean("supportInter"));
        assertTrue(prefs.getBoolean("supportNative"));
        assertEquals(30, prefs.getInteger("await_send", 0));
        // The stored last update is the same value that defaultListIsFetchedOnlyWhenTheFileIsNewer
        // uses as its boundary.
        assertEquals(1765843200000L, prefs.getLong("setting_last_update", 0L));
        assertEquals(Boolean.FALSE, prefs.getValue("getfulldata"));
        assertEquals(Arrays.asList("Summer Breeze", "Night Drive", "Galaxy Chime"), defaultNames());
        // not active yet: the default server, the stored storage
        assertEquals(URLBuilder.DEFAULT_SERVER, URLBuilder.getInstance().getServer());
        assertEquals("http://storage.example//ringstorage/", URLBuilder.getInstance().getStorage());
        assertTrue(URLBuilder.getInstance().search().with("x").url().contains("lang=en_US"));

        shadowOf(MainApplication.get()).clearBroadcastIntents();
        // Clearing the broadcasts first makes index 0 the activation's broadcast. The twenty
        // minutes activate the server, switch URLBuilder to the stored server and send
        // UpdateListView, whose extra names ListFRG.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        assertTrue(prefs.isActiveServer());
        assertEquals("http://api.example/minringtone/rest/", URLBuilder.getInstance().getServer());
        Intent update = shadowOf(MainApplication.get()).getBroadcastIntents().get(0);
        assertEquals("UpdateListView", update.getAction());
        assertEquals(Collections.singletonList("ListFRG"), update.getStringArrayListExtra("keyNotGetBroadCast"));
    }

    @Test
    public void countryWithoutEntryOrWithEmptyListTakesTheOtList() {
        // FR has no entry and VN has an empty list; both get the OT list.
        restart("FR", 0L);
        assertEquals(Arrays.asList("Rain Drops", "Happy Whistle"), defaultNames());

        restart("VN", 0L);
        assertEquals(Arrays.asList("Rain Drops", "Happy Whistle"), defaultNames());
    }

    @Test
    public void defaultListIsFetchedOnlyWhenTheFileIsNewer() {
        // An equal time fetches nothing, so the set stays empty; one millisecond older fetches the
        // 3-entry list.
        restart("US", 1765843200000L);
        assertTrue(prefs.getStringSet("DEFAULT_ONLINE_CACHE_DATA").isEmpty());
        restart("US", 1765843199999L);
        assertEquals(3, defaultNames().size());
    }

    /** A default list that failed to come is fetched at the next start. */
    @Test
    public void defaultListThatFailedIsFetchedAtTheNextStart() throws Exception {
        // Moving the default file aside makes the first fetch fail; finally puts it back even if
        // restart throws, so later tests still find it.
        Path list = Paths.get("stubs/server/data/wallstorage/default/samsungringtonesv2_dev2gz_data.json");
        Path away = list.resolveSibling("away.json");
        Files.move(list, away);
        try {
            restart("US", 0L);
        } finally {
            Files.move(away, list);
        }
        assertTrue(prefs.getStringSet("DEFAULT_ONLINE_CACHE_DATA").isEmpty());
        // The cache is cleared before the second start, which calls onCreate directly, so the
        // stored last update from the failed start is kept.
        HTRQ.cleanCache();
        MainApplication.get().onCreate();
        Device.drainTasks();
        prefs = TPRFRES.getInstance();
        assertEquals(3, defaultNames().size());
    }

    @Test
    public void storedServerIsUsedOnlyWhileGetfulldataIsTrue() {
        prefs.putValue("setting_server", "http://other.example/rest/");
        // While getfulldata is not true, getServer answers DEFAULT_SERVER even though another
        // server is stored.
        assertEquals(URLBuilder.DEFAULT_SERVER, prefs.getServer());
        prefs.putBoolean("getfulldata", true);
        assertEquals("http://other.example/rest/", prefs.getServer());
        assertFalse(URLBuilder.DEFAULT_SERVER.isEmpty());
    }
}
