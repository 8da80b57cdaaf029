/*
 * Gives the tests one place to reset the app's static state, launch its activities and let work
 * run, mixing real waiting with Robolectric's paused main looper. Every wait sleeps in real time
 * so background threads can progress, then advances the looper by the same span, and each loop
 * gives up after WAIT_MS. freshProcess is meant to follow drainTasks, so no old task writes into
 * reset state. The remaining helpers read views, the connectivity service and the server's event
 * file.
 */
package com.tormevel.best.samsung_ringtones;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevel.best.samsung_ringtones.service.NTFService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part of a run: it launches the app's activities the way Android does and lets its
 * main looper and background tasks run. No app logic lives here.
 */
public class Device {
    /**
     * Upper bound of 15 seconds for every polling loop here.
     */
    private static final long WAIT_MS = 15000;
    /** The top-list keys as the process starts with them, before any list is drawn. */
    private static final String START_TOPNEWKEY = UTS.TOPNEWKEY;
    /**
     * Read once when the class loads, so freshProcess can restore values that a drawn list has
     * changed.
     */
    private static final String START_TOPDOWNKEY = UTS.TOPDOWNKEY;

    /** Drops what the app keeps in static fields, as a new process would. */
    public static void freshProcess() {
        UTS.listDownloads = null;
        UTS.TOPNEWKEY = START_TOPNEWKEY;
        UTS.TOPDOWNKEY = START_TOPDOWNKEY;
        UTS.defaultOnlineRingtones = null;
        UTS.defaultOfflineRingtones = null;
        DLService.keywords.clear();
        HTRQ.cleanCache();
        TPLER.getInstances().resetPlayer();
        ListFRG.currentScrollIndex = 0;
        // These NTFService fields are private, so reflection is the only way to reset them from
        // here.
        ReflectionHelpers.setStaticField(NTFService.class, "idLastSent", "");
        ReflectionHelpers.setStaticField(NTFService.class, "badgeCount", 0);
        // The set is cleared in place, since the field itself is left as it is.
        ReflectionHelpers.<Set<String>>getStaticField(NTFService.class, "idSentOpenList").clear();
        SearchFRG.currentScrollIndex = 0;
    }

    public static Application app() {
        return MainApplication.get();
    }

    /** Starts the package's launch intent, optionally as a VIEW of a link, and waits for MainActivity. */
    public static MainActivity launch(String link) {
        // The package's launcher intent, the same one a tap on the app icon sends.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (link != null && !link.isEmpty()) {
            // Only a non-empty link turns the launch into a VIEW of that link.
            launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        // Cleared so the next started activity read below comes from this launch, not from an
        // earlier one.
        shadowOf(app()).clearNextStartedActivities();
        // setup runs create, start, postCreate, resume and visible on StartActivity.
        Robolectric.buildActivity(StartActivity.class, launch).setup();
        // StartActivity may start MainActivity only after delayed or background work, so this
        // polls instead of reading once.
        Intent next = nextStarted();
        return start(MainActivity.class, next).get();
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        // After setup the looper and background work get a short time to run before the controller
        // is returned.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        settle();
        return controller;
    }

    /** Waits for the next activity the app starts, letting the main looper run meanwhile. */
    public static Intent nextStarted() {
        ShadowApplication shadow = shadowOf(app());
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            Intent intent = shadow.getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            // Sleeps 50 ms for background threads, then runs the main looper forward the same 50
            // ms.
            idle(50);
        }
        throw new AssertionError("no activity was started");
    }

    /** Lets background work finish and the main looper run its posted work, for a short while. */
    public static void settle() {
        // Six rounds of 50 ms: about 300 ms of real time and 300 ms of looper time.
        for (int i = 0; i < 6; i++) {
            idle(50);
        }
    }

    public static void idle(long realMillis) {
        try {
            Thread.sleep(realMillis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the looper still idles afterwards.
            Thread.currentThread().interrupt();
        }
        // The main looper is paused, so posted and delayed work only runs when idleFor advances
        // its clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(realMillis));
    }

    /**
     * Waits for the AsyncTasks started with execute() so far (they run one after another), then
     * runs what they posted to the main looper.
     */
    public static void drainTasks() {
        final CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after every
        // task queued before it; tasks sent to another executor are not waited for.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        try {
            if (!done.await(WAIT_MS, TimeUnit.MILLISECONDS)) {
                throw new AssertionError("background tasks did not finish");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Runs the main-looper work that is due now, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, or fails after a while. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!condition.getAsBoolean()) {
            // The condition is tested before the deadline, so a condition that already holds never
            // times out.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (" + condition + ")");
            }
            idle(50);
        }
    }

    /** The names the list shows, one per row, built through the list's own adapter. */
    public static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        // A list with no adapter yields an empty list.
        if (list.getAdapter() == null) {
            return names;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Asking the adapter with a null convertView builds a new row for every position,
            // including rows scrolled out of view that getChildAt would miss.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.ringtone_list_name)).getText().toString());
        }
        return names;
    }

    /** What the stand-in server has recorded so far, a line each. */
    public static List<String> serverEvents() {
        try {
            return Files.readAllLines(Paths.get(System.getProperty("stub.events")));
        } catch (IOException e) {
            // A missing or unreadable events file reads as no events.
            return new ArrayList<>();
        }
    }

    /** The network service as the given context sees it; its shadow takes the network away. */
    public static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Taps the view that shows the given text, as a user would. */
    public static void tapText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // TextView matches the text case-insensitively as a substring, so a longer label
        // containing it also counts.
        root(activity).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Taps the first match; with no match this throws IndexOutOfBoundsException.
        found.get(0).performClick();
    }

    public static <T extends View> T find(Activity activity, int id) {
        // The generic return lets callers assign without a cast; a view of another type throws
        // ClassCastException at the caller.
        return activity.findViewById(id);
    }

    public static ViewGroup root(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }
}
