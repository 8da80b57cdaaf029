/*
 * Runs an endless background loop that wakes every few minutes and, when the network is up, asks
 * DLService for today's pending Notify entries and posts the first one as a status-bar
 * notification. In the early morning it can instead open MainActivity directly. Ids already shown
 * are kept in static state: idSentList is persisted through TPRFRES under ID_SENT_KEY, idLastSent
 * holds the one non-persisted id for the current date, and idSentOpenList lives only in memory.
 * addSentId is how an id is marked as sent, and it also resets the badge counter.
 */
package com.tormevel.best.samsung_ringtones.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.tormevel.best.samsung_ringtones.DLService;
import com.tormevel.best.samsung_ringtones.HTRQ;
import com.tormevel.best.samsung_ringtones.MainActivity;
import org.tormevel.apprater.RateUtils;
import com.tormevel.best.samsung_ringtones.Notify;
import com.tormevel.best.samsung_ringtones.R;
import com.tormevel.best.samsung_ringtones.TPRFRES;
import com.tormevel.best.samsung_ringtones.UTS;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * An {@link android.app.IntentService} subclass that periodically checks for
 * notifications on a separate handler thread.
 */
public class NTFService extends IntentService {

    /**
     * Ids excluded from future queries. It is loaded from preferences in the no-argument
     * constructor, reloaded in addSentId, and cut back to just "1000" late at night once it holds
     * more than ten entries.
     */
    private static Set<String> idSentList;
    /**
     * Ids of "open"-type notifications already acted on. The set is never persisted, so it starts
     * empty in each new process, and it is cleared after 5 a.m. once it grows past ten.
     */
    private static Set<String> idSentOpenList = new HashSet<String>();
    private static final String ID_SENT_KEY = "idSentList";
    /**
     * Prefixes looked for in a notification's lowercased object id; the rest of the text becomes
     * the search key or app to open, e.g. "keysearch:rock" gives "rock".
     */
    private static final String SEARCH_KEY = "keysearch:";
    private static final String MORE_APP_KEY = "moreapp:";

    /**
     * Holds "date;id" for the last posted notification whose id is not "1000". That id is added to
     * the query's exclusion set only while its date prefix matches today.
     */
    private static String idLastSent = "";

    /**
     * Number shown on the launcher badge; it goes up by one per posted notification and is reset
     * to zero by addSentId.
     */
    private static int badgeCount = 0;

    /**
     * Reloads the stored set, adds the id and writes the set back, then clears idLastSent and the
     * badge count.
     */
    public static void addSentId(String id) {
        idSentList = TPRFRES.getInstance().getStringSet(ID_SENT_KEY);
        idSentList.add(id);
        TPRFRES.getInstance().putStringSet(ID_SENT_KEY, idSentList);
        idLastSent = "";
        badgeCount = 0;
    }

    /**
     * Minutes between checks. It starts at 20 and is replaced by the "await_send" preference after
     * the first wake-up; e.g. 20 gives 20*60*1000 = 1,200,000 ms.
     */
    private int awaiting = 20;

    /**
     * Creates an IntentService.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public NTFService(String name) {
        super(name);
    }

    /**
     * The system creates services through this no-argument constructor, and this is where
     * idSentList gets the value createNotification copies.
     */
    public NTFService() {
        super(NTFService.class.getName());
        idSentList = TPRFRES.getInstance().getStringSet(ID_SENT_KEY);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The first check happens only after a full wait. The loop never returns, so this single
        // intent holds the worker thread for the life of the service.
        long endTime = System.currentTimeMillis() + awaiting*60 * 1000L;
        TPRFRES preferences = TPRFRES.getInstance();
        while (true) {
            synchronized (this) {
                try {
                    // wait on the service's own monitor acts as a timed sleep for the remaining
                    // milliseconds until endTime.
                    wait(endTime - System.currentTimeMillis());
                    if (RateUtils.isNetworkConnected(getApplicationContext())) {
                        createNotification();

                    }
                    // The preference is read only while awaiting still equals 20; once it yields
                    // another value, that value is kept and never reread.
                    if(awaiting == 20){
                        awaiting = preferences.getInteger("await_send",awaiting);
                    }
                    endTime = System.currentTimeMillis() + awaiting*60 * 1000L;
                } catch (Exception e) {
                    UTS.LOG(e, getClass().getSimpleName(), "Error");
                    endTime = System.currentTimeMillis() + awaiting*60 * 1000L;
                }
            }
        }
    }

    public void createNotification() {
        Calendar   calendar   = Calendar.getInstance(TimeZone.getDefault());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // Posting happens only from 07:00 through 22:59: HOUR_OF_DAY 6 is excluded and 22 is
        // included.
        if(hour <= 22 && hour >6) {
            String date = UTS.inputFormatDate.format(calendar.getTime());
            // Works on a copy so that adding today's idLastSent id does not put it into the
            // persisted set.
            Set<String> sents =new HashSet<String>(idSentList);
            if (idLastSent != null && idLastSent.contains(";")) {
                if (idLastSent.startsWith(date))
                    sents.add(idLastSent.split(";")[1]);
                else
                    idLastSent = ""; // new Date

            }
            // Asks for today's notifications of type "none", excluding the ids in sents; only the
            // first result is shown.
            List<Notify> notifies = DLService.getNotifies(date, date, "none", sents);
            if (notifies.size() > 0) {
                badgeCount++;
                UTS.showShortcutBadger(getApplicationContext(),badgeCount);
                String title = getResources().getString(R.string.app_name);
                StringBuilder strBuilder = new StringBuilder();
                String newApp = "";
                String keySearch = "";
                Notify notify = notifies.get(0);
                String notiName = notify.getName();
                if (notiName != null && notiName.length() > 0) {
                    title = notiName.replace("APP_NAME", title);
                }
                strBuilder.append(notify.getDescription());
                // Id "1000" is excluded permanently via addSentId, while any other id is
                // remembered only for today through idLastSent.
                if ("1000".equals(notify.getId()))
                    NTFService.addSentId("1000");
                else
                    idLastSent = date + ";" + notify.getId();

                if (notify.getObjectId() != null) {
                    if (notify.getObjectId().toLowerCase().contains(MORE_APP_KEY))
                        newApp = notify.getObjectId().toLowerCase().replace(MORE_APP_KEY, "");

                    if (notify.getObjectId().toLowerCase().contains(SEARCH_KEY))
                        keySearch = notify.getObjectId().toLowerCase().replace(SEARCH_KEY, "");
                }

                // Prepare intent which is triggered if the
                // notification is selected
                Intent dayIntent = new Intent(this, MainActivity.class);
                dayIntent.putExtra("openApp", newApp);
                dayIntent.putExtra("onSearchKey", keySearch);
                dayIntent.putExtra("idLastSent",notify.getId());
                // The request code comes from the current time, so each notification gets its own
                // PendingIntent carrying its own extras instead of matching an earlier one.
                PendingIntent pIntent = PendingIntent.getActivity(this, String.valueOf(System.currentTimeMillis()).hashCode(), dayIntent, 0);

                // Build notification
                Notification.Builder builder = new Notification.Builder(this)
                        .setContentTitle(title)
                        .setStyle(new Notification.BigTextStyle().bigText(strBuilder.toString()))
                        .setContentIntent(pIntent)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
                // Lollipop and later use the dedicated ic_notify small icon; older versions reuse
                // the launcher icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    builder.setSmallIcon(R.drawable.ic_notify);
                else
                    builder.setSmallIcon(R.drawable.ic_launcher);
                Notification noti = builder.build();
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // hide the notification after its selected
                noti.flags |= Notification.FLAG_AUTO_CANCEL;
                // A time-based id means each notification is posted separately rather than
                // replacing the previous one.
                notificationManager.notify(String.valueOf(System.currentTimeMillis()).hashCode(), noti);
                UTS.defaultOnlineRingtones = null;
                HTRQ.cleanCache();
            }
        }else if(hour > 22 && idSentList.size()>10){
            idSentList.clear();
            idSentList.add("1000");
            TPRFRES.getInstance().putStringSet(ID_SENT_KEY, idSentList);
        }
        // Runs independently of the block above. Between 04:00 and 05:59 a notification of type
        // "open" launches MainActivity directly instead of being posted, and its id goes into
        // idSentOpenList so this process does not repeat it.
        if(hour >= 4 && hour <=5){
            String date = UTS.inputFormatDate.format(calendar.getTime());
            List<Notify> notifies = DLService.getNotifies(date, date, "open", idSentOpenList);
            if (notifies.size() > 0) {
                idSentOpenList.add(notifies.get(0).getId());
                String keySearch = notifies.get(0).getObjectId() == null ? "" : notifies.get(0).getObjectId().toLowerCase();
                Intent i = new Intent(this, MainActivity.class);
                if(keySearch.contains(SEARCH_KEY))
                    i.putExtra("onSearchKey", keySearch.replace(SEARCH_KEY,""));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        |Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }
        }else if(idSentOpenList.size()>10 && hour > 5){
            idSentOpenList.clear();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid){
        // Hands the intent on through onStart to the worker thread, but returns START_STICKY so
        // the system recreates the service after it is killed.
        onStart(intent, startid);
        return START_STICKY;
    }
}
