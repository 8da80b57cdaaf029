/*
 * Tests NTFService.createNotification against the device's hour. hourIs moves the default time
 * zone instead of the clock, and @After restores the zone. Posted notifications are read from the
 * shadow NotificationManager. The tests cover the boot receiver starting the service, a daytime
 * post with its badge broadcast and a tap intent that opens search, skipping of sent ids, and hour
 * windows where nothing is posted or an activity opens instead.
 */
package com.tormevel.best.samsung_ringtones;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.tormevel.best.samsung_ringtones.service.NTFService;
import com.tormevel.best.samsung_ringtones.service.STSVManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notification service. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Captured when the test instance is built, before any test moves it; the default zone is
     * JVM-wide and would otherwise leak into later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        Device.drainTasks();
        Device.freshProcess();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The device's clock reads the given hour: the default time zone is moved, not the clock. */
    private static void hourIs(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Java's % keeps the dividend's sign, so adding 24 keeps the result non-negative. For
        // example, with UTC hour 20 and a wanted hour of 10, (10-20+24)%24 is 14, giving an offset
        // of 14×3600000 ms, and 20+14 wraps to 10.
        TimeZone.setDefault(new SimpleTimeZone(((hour - utcHour + 24) % 24) * 3600000, "device"));
    }

    private static NTFService service() {
        // Each call builds and creates a new service instance, which lets a test compare repeated
        // calls on one instance with a fresh one.
        return Robolectric.buildService(NTFService.class).create().get();
    }

    private static List<Notification> posted() {
        NotificationManager manager = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void daytimeCheckPostsTodaysNotifyAndItsTapSearchesTheKey() {
        STSVManager boot = new STSVManager();
        // The receiver is called directly with a boot intent rather than through a real broadcast.
        boot.onReceive(Device.app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(NTFService.class.getName(), shadowOf(Device.app()).getNextStartedService().getComponent().getClassName());

        hourIs(10);
        service().createNotification();
        Notification notification = posted().get(0);
        assertEquals("Welcome to Ringtones", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New ringtones every week.", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        boolean badge = false;
        for (Intent sent : shadowOf(Device.app()).getBroadcastIntents()) {
            // With |=, badge stays true once any broadcast has both the badge action and a
            // badge_count of 1.
            badge |= "android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction()) && sent.getIntExtra("badge_count", 0) == 1;
        }
        assertTrue(badge);

        // getSavedIntent returns the intent wrapped in the PendingIntent, so the tap is replayed
        // by starting MainActivity with it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("1000", tap.getStringExtra("idLastSent"));
        MainActivity main = Device.start(MainActivity.class, tap).get();
        Device.settle();
        assertEquals(1, main.getCurrentItem());
        assertEquals("piano", ((TextView) Device.find(main, R.id.edt_search)).getText().toString());
        // By the time the page is open, id 1000 is stored in idSentList.
        assertTrue(TPRFRES.getInstance().getStringSet("idSentList").contains("1000"));
    }

    @Test
    public void sentIdsAreSkippedForGoodOrForTheDay() {
        hourIs(15);
        // With 1000 already marked sent, the hour-15 check posts a different entry, the one titled
        // top picks.
        NTFService.addSentId("1000");
        NTFService service = service();
        service.createNotification();
        assertEquals(1, posted().size());
        assertEquals("Ringtones: top picks", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
        // 2001 is skipped for the rest of the day; 1000 is skipped for good
        service.createNotification();
        service().createNotification();
        // The count is still one: a second call on the same instance and a call on a new instance
        // both post nothing.
        assertEquals(1, posted().size());
        assertTrue(TPRFRES.getInstance().getStringSet("idSentList").contains("1000"));
        // 2001 is absent from idSentList, so its skip for the day does not come from that set.
        assertTrue(!TPRFRES.getInstance().getStringSet("idSentList").contains("2001"));
    }

    @Test
    public void hourWindows() {
        // Hours 23 and 6 give neither a notification nor an opened activity.
        hourIs(23);
        service().createNotification();
        hourIs(6);
        service().createNotification();
        assertTrue(posted().isEmpty());
        assertNull(shadowOf(Device.app()).getNextStartedActivity());

        // At hour 4 no notification is posted; instead MainActivity is opened with a search key.
        hourIs(4);
        service().createNotification();
        assertTrue(posted().isEmpty());
        Intent open = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("morning", open.getStringExtra("onSearchKey"));
    }
}
