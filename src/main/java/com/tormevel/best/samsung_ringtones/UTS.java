/*
 * Static helpers for a ringtone app. Ringtone lists are parsed from JSON (a bundled asset, or
 * string sets in TPRFRES) by stringToItems and kept in the static lists below, which are loaded on
 * first use. MP3s are copied from a local path, or downloaded through HTRQ and URLBuilder, into
 * external storage or the app cache. Text files are cached in a txt folder chosen by dirCache.
 * initPrivateKey assigns the shared request endpoints and patterns, and getToken builds a
 * time-based token from the device clock shifted to GMT.
 */
package com.tormevel.best.samsung_ringtones;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.tormevel.apprater.RateUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UTS {

    public static final String DATA_FILE = "infodata.json";
    /**
     * Index constants for the three fragments the app switches between.
     */
    public static final int ListRingtoneFrag = 0;
    public static final int SearchFrag = 1;
    public static final int DetailFrag = 2;
    public static final String UpdateListView = "UpdateListView";
    public static String TOPDOWNKEY = "topdown";
    public static String TOPNEWKEY = "topnew";
    public static final String keyCurrent = "keyCurrentIndexFrag";
    public static final String keyNotGetBroadCast = "keyNotGetBroadCast";
    public static final String KEY_SEARCH_TRENDS = "search_trends";
    public static final String RANDOM = "random";
    /**
     * Parses dates written as two-digit day, two-digit month, then four-digit year, with no
     * separators.
     */
    public static final SimpleDateFormat inputFormatDate = new SimpleDateFormat("ddMMyyyy");
    public static final String ONLY_ADMOB = "only_abmob";


    private static final String DIR_DATA = "data";
    private static final String DIR_ANDROID = "Android";
    private static final String DIR_FILES = "files";
    private static final String DIR_MP3 = "mp3";
    private static final String DIR_TXT = "txt";
    private final static Pattern EMAIL_PATTERN = Pattern.compile("^[_a-zA-Z0-9-+]+(\\.[_a-zA-Z0-9-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*(\\.[a-zA-Z]{2,})$");

    /**
     * String states used to tag a ringtone's source and its playback or click state.
     */
    public static class Status {
        public static final String offline = "Offline";
        public static final String online = "Online";
        public static final String click = "click";
        public static final String playing = "playing";
        public static final String stop = "stop";
        public static final String pause = "pause";
        public static final String noClick = "noClick";
    }


    /**
     * Lazily filled caches: the online and offline lists by dataOffline, and the downloads list by
     * dataDownloaded.
     */
    public static List<Ringtone> defaultOnlineRingtones = null;
    public static List<Ringtone> defaultOfflineRingtones = null;
    public static List<Ringtone> listDownloads = null;

    //PRINT LOG
    public static void LOG(String tag, String msg, Throwable exception) {
        // Logging is disabled.
    }

    /**
     * Maps the string arguments to tag and message: null gives an empty tag and "error: ", one
     * string is the message with an empty tag, and two or more use the first two as tag and
     * message.
     */
    public static void LOG(Throwable exception, String... args) {
        if (args == null) {
            LOG("", "error: ", exception);
        } else if (args.length == 1) {
            LOG("", args[0], exception);
        } else {
            LOG(args[0], args[1], exception);
        }
    }

    public static void LOG(String... args) {
        // Resolves to the Throwable overload with a null throwable.
        LOG(null, args);
    }

    /**
     * Each object goes through String.valueOf, so a null argument becomes the text "null" before
     * the string overload is called.
     */
    public static void LOG(Object... args) {
        List<String> _temp = new ArrayList<String>();
        for (Object object : args) {
            _temp.add(String.valueOf(object));
        }
        LOG(_temp.toArray(new String[_temp.size()]));
    }

    public static List<Ringtone> dataOffline(Context activity) {
        return dataOffline(activity, false);
    }

    /**
     * Closes the key stream in finally even when reading fails, then assigns the endpoint and
     * query-pattern fields on DLService and URLBuilder. Every pattern has positional %s slots and
     * ends with the same app id.
     */
    public static void initPrivateKey(InputStream keyStream) {
        if (keyStream != null) {
            BufferedReader br = new BufferedReader(new InputStreamReader(keyStream));
            try {
                br.readLine();
            } catch (IOException t) {
                UTS.LOG(t, "Exception");
            } finally {
                try {
                    keyStream.close();
                } catch (IOException e) {
                    UTS.LOG(e, "Exception");
                }
            }
        }

        String appId = "samsungringtonesv2_dev2";
        DLService.urlCountry = "http://ipinfo.io/json";
        DLService.urlServerInfo = "https://s3-us-west-2.amazonaws.com/wallstorage/" + appId + "gz_data.json";
        DLService.urlDefaultInfo = "https://s3-us-west-2.amazonaws.com/wallstorage/default/" + appId + "gz_data.json";

        URLBuilder.DEFAULT_SERVER = "http://server.example/minringtone/rest/";
        URLBuilder.DEFAULT_STORAGE = "http://storage.example/";

        URLBuilder.pattern = "%s" + "?q=%s&lang=%s&offset=%s&limit=%s&mobileid=%s&token=%s&appid=" + appId;
        URLBuilder.keywordPattern = "statistic?lang=%s&type=keyword&mobileid=%s&token=%s&appid=" + appId;
        URLBuilder.notifyPattern = "notifies?lang=%s&os=android&from=%s&to=%s&type=%s&sentid=%s&mobileid=%s&token=%s&appid=" + appId;
        URLBuilder.downloadPattern = "download/%s?lang=%s&mobileid=%s&token=%s&appid=" + appId;
        URLBuilder.topdownPattern = "ringtopdown?lang=%s&mobileid=%s&token=%s&appid=" + appId;
        URLBuilder.topnewPattern = "ringtopnew?lang=%s&mobileid=%s&token=%s&appid=" + appId;
        URLBuilder.moreAppPattern = "apps?lang=%s&os=android&mobileid=%s&token=%s&appid=" + appId;
        URLBuilder.clickadvertis = "clickadvertis?advid=%s&lang=%s&mobileid=%s&token=%s&appid=" + appId;
        URLBuilder.requestRingtone = "requirering?type=%s&title=%s&singer=%s&email=%s&lang=%s&mobileid=%s&token=%s&appid=" + appId;
    }

    /**
     * Returns twelve digits: a six-digit key, a five-digit random number and that number's
     * remainder mod 9. With GMT day 5, hour 9, minute 30, "050930" parses to 50930 and adds 112233
     * to give 163163. Then l = 12345 gives 12345 % 9 = 6, so the token is "163163123456". The key
     * stays between 122233 and 423464, so it always has six digits.
     */
    public static String getToken(InputStream keyStream) {
        if (keyStream != null) {
            BufferedReader br = new BufferedReader(new InputStreamReader(keyStream));
            try {
                br.readLine();
            } catch (IOException t) {
                UTS.LOG(t, "Exception");
            } finally {
                try {
                    keyStream.close();
                } catch (IOException e) {
                    UTS.LOG(e, "Exception");
                }
            }
        }

        int l = randInt(10000, 99999);

        Calendar deviceTime = getGreenwichMeanTime();

        // Token: GMT day/hour/minute shifted by 112233, then a random key and its check digit
        int currentDate = deviceTime.get(Calendar.DAY_OF_MONTH);
        int currentHour = deviceTime.get(Calendar.HOUR_OF_DAY);
        int currentMinute = deviceTime.get(Calendar.MINUTE);
        int key = 112233 + Integer.parseInt(String.valueOf(getDValue(currentDate, 2)) + String.valueOf(getDValue(currentHour, 2)) + String.valueOf(getDValue(currentMinute, 2)));

        return String.valueOf(key) + String.valueOf(l) + (l % 9);
    }

    /**
     * Pads with at most one leading zero: 5 gives "05" and 12 stays "12". Day, hour and minute
     * never exceed two digits.
     */
    private static String getDValue(int value, int size) {
        String str = String.valueOf(value).length() < size ? ("0" + String.valueOf(value)) : String.valueOf(value);
        return str;
    }

    /**
     * Both ends are inclusive: nextInt(max - min + 1) ranges over 0..max-min, and adding min
     * shifts that onto min..max.
     */
    private static int randInt(int min, int max) {
        Random rand = new Random();
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }

    /**
     * Compares the class name of each running service with the given class; returns true at the
     * first match.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Moves the instant back by the zone and DST offsets, so the fields still read in the local
     * zone show the GMT clock. At UTC+7 the offset is 25,200,000 ms and the calendar is set seven
     * hours earlier.
     */
    private static Calendar getGreenwichMeanTime() {
        Calendar gmtTime = GregorianCalendar.getInstance();

        gmtTime.setLenient(false);
        int off = (gmtTime.get(Calendar.DST_OFFSET) + gmtTime.get(Calendar.ZONE_OFFSET));
        gmtTime.setTimeInMillis(System.currentTimeMillis() - off);
        return gmtTime;
    }

    /**
     * With isCache the list comes from the TPRFRES cache, only while the server is active, and is
     * sorted by ascending index. Otherwise it is parsed from the bundled asset. The online list is
     * loaded only while null, so an empty result stays cached. The offline list is reloaded
     * whenever it is null or empty.
     */
    public static List<Ringtone> dataOffline(Context activity, boolean isCache) {
        List<Ringtone> previews;
        String strData = "";
        if (isCache) {
            if (defaultOnlineRingtones == null) {
                if (TPRFRES.getInstance().isActiveServer()) {
                    try {
                        Set<String> cachedData = TPRFRES.getInstance().getStringSet("DEFAULT_ONLINE_CACHE_DATA");
                        // The string set's toString gives a bracketed, comma-separated list, which
                        // parses as a JSON array when each element is a JSON object.
                        defaultOnlineRingtones = UTS.stringToItems(cachedData.toString(), null, Ringtone.getListType());
                        // A failed read or parse falls through to the catch, which leaves an empty
                        // list in place of a partial one.
                        Collections.sort(defaultOnlineRingtones, new ComparatorRingtone(true));
                    } catch (Exception e) {
                        UTS.LOG(e, "load default online error: ");
                        defaultOnlineRingtones = new ArrayList<>();
                    }
                } else
                    defaultOnlineRingtones = new ArrayList<>();
            }
            previews = defaultOnlineRingtones;
        } else {
            if (defaultOfflineRingtones == null || defaultOfflineRingtones.isEmpty()) {
                try {
                    InputStream inputStream = activity.getAssets().open(DATA_FILE);
                    strData = getString(inputStream);
                } catch (IOException e) {
                    UTS.LOG(e, "IOException");
                    defaultOfflineRingtones = new ArrayList<>();
                    // Returns early so that an unreadable asset yields an empty list rather than
                    // parsing an empty string.
                    return defaultOfflineRingtones;
                }
                defaultOfflineRingtones = UTS.stringToItems(strData, null, Ringtone.getListType());
            }
            previews = defaultOfflineRingtones;
        }
        return previews;
    }

    /**
     * When obj is set, data is read as a JSON object and only its array under that key is handed
     * to Gson. Null or empty data, or any parse failure, returns a new empty list.
     */
    public static <T> List<T> stringToItems(String data, String obj, Type type) {
        List<T> items = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            try {
                String content = data;
                if (obj != null && !obj.isEmpty()) {
                    JSONObject json = new JSONObject(data);
                    JSONArray jsonItems = json.getJSONArray(obj);
                    content = jsonItems.toString();
                }
                Gson gson = new Gson();
                items = gson.fromJson(content, type);
            } catch (Exception e) {
                UTS.LOG(e, UTS.class.getName(), "Exception");
            }
        }
        return items;
    }

    /**
     * Appends a newline after every line, so non-empty output always ends in one. On a read error
     * the text read so far is returned, and the stream is closed in every case.
     */
    public static String getString(InputStream is) {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        String line;
        StringBuilder builder = new StringBuilder();
        try {
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    /**
     * Takes the last path segment, cuts it at ".mp3" unless that is at index 0, removes "music"
     * and spaces, then lowercases it and adds a type prefix. For example, "tones/Soft bell
     * music.mp3" with NOTIFICATION gives "ntf_softbell.mp3".
     */
    private static String buildName(Ringtone info, DetailFRG.SET_TYPE typeInt) {
        String subName = info.getUrl();
        if (subName.indexOf("/") >= 0)
            subName = subName.substring(subName.lastIndexOf("/") + 1);

        if (subName.indexOf(".mp3") > 0)
            subName = subName.substring(0, subName.indexOf(".mp3"));

        String alias = getShortName(typeInt);
        subName = alias + "_" + subName.replace("music", "").replace(" ", "").toLowerCase() + ".mp3";
        return subName;
    }

    private static String getShortName(DetailFRG.SET_TYPE typeInt) {
        // ALARM maps to "alm", NOTIFICATION to "ntf" and DOWNLOAD to "down"; any other type falls
        // back to "ring".
        return typeInt == DetailFRG.SET_TYPE.ALARM ? "alm" : typeInt == DetailFRG.SET_TYPE.NOTIFICATION ? "ntf" : typeInt == DetailFRG.SET_TYPE.DOWNLOAD ? "down" : "ring";
    }

    /**
     * Uses the type's folder on external storage when it is mounted, and otherwise the app cache
     * directory.
     */
    public static File copyRing(Context context, Ringtone info, DetailFRG.SET_TYPE typeInt) {
        File dir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            dir = new File(Environment.getExternalStorageDirectory(), typeInt.getFolder());
        else
            dir = context.getCacheDir();

        if (!dir.exists()) {
            dir.mkdirs();
        }

        String fileName = buildName(info, typeInt);
        File file = new File(dir, fileName);
        // The old file is deleted first because writeMp3file returns an existing file as it is,
        // without copying fresh content.
        if (file.exists()) file.delete();

        return writeMp3file(context, info, dir, fileName);
    }

    /**
     * Wraps the path in a new Ringtone so writeMp3file can read it as a local file. Returns true
     * whenever a file is there afterwards, including one already cached under that name.
     */
    public static boolean writeMp3ToCache(Context context, String urlMp3, String fileName) {
        Ringtone fake = new Ringtone();
        fake.setFile(urlMp3);
        File dir = UTS.dirCache(context, DIR_MP3);
        File retVal = writeMp3file(context, fake, dir, fileName);
        return retVal != null;
    }

    /**
     * An existing file is returned untouched. Otherwise an empty file is created and filled from
     * the ringtone's local path if that file exists, else from the download URL built from its
     * url. If no stream is opened, or any step throws, the file is deleted and null is returned.
     */
    public static File writeMp3file(Context context, Ringtone file, File dir, String fileName) {
        try {
            File localFile = new File(dir, fileName);
            if (!localFile.exists()) {
                localFile.createNewFile();
                InputStream inputStream = null;

                String path = file.getFile();

                if (!TextUtils.isEmpty(path)) {
                    File fp = new File(path);
                    if (fp.exists())
                        inputStream = new FileInputStream(fp);
                }
                if (inputStream == null) {
                    inputStream = HTRQ.sendGetInputStream(URLBuilder.getInstance().download().
                            with(file.getUrl()).
                            url());
                }
                if (inputStream != null) {
                    OutputStream out = new FileOutputStream(localFile);
                    try {
                        byte[] buffer = new byte[1024];
                        int len;
                        // read returns -1 at end of stream, so the loop copies until the source is
                        // used up.
                        while ((len = inputStream.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                        out.flush();
                    } finally {
                        out.close();
                        inputStream.close();
                    }
                    localFile = new File(dir, fileName);
                }
                else {
                    localFile.delete();
                    localFile = null;
                }
            }
            return localFile;
        } catch (Exception e) {
            UTS.LOG(e, UTS.class.getName(), "Error save " + file.toString());

            File localFile = new File(dir, fileName);
            if (localFile.exists()) {
                localFile.delete();
            }
        }
        return null;
    }

    /**
     * Orders ringtones by getIndex; a false flag swaps the arguments to reverse the order.
     */
    public static class ComparatorRingtone implements Comparator<Ringtone> {
        private boolean isASC = true;

        public ComparatorRingtone(boolean isASC) {
            this.isASC = isASC;
        }

        @Override
        public int compare(Ringtone first, Ringtone second) throws ClassCastException {
            return isASC ?
                    first.getIndex().compareTo(second.getIndex())
                    :
                    second.getIndex().compareTo(first.getIndex());
        }
    }

    /**
     * Appends each name in turn and creates any missing directory at each level. For example, root
     * with "Android", "data", the package name, "files" and "mp3" gives
     * root/Android/data/<package>/files/mp3. Returns null only when dir is null.
     */
    public static File buildPath(File dir, String... names) {
        File retVal = dir;
        for (String name : names) {
            if (retVal == null) return null;
            retVal = new File(retVal, name);
            if (!retVal.exists()) retVal.mkdirs();
        }
        return retVal;
    }

    public static File fileMp3(Context context, String name) {
        File dir = dirCache(context, DIR_MP3);
        return new File(dir, name);
    }

    /**
     * Uses the package's folder under Android/data on external storage when it is mounted, and
     * otherwise files/<folderName> inside the app cache directory.
     */
    public static File dirCache(Context context, String folderName) {
        File dir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String packageName = MainActivity.class.getPackage().getName();
            dir = buildPath(Environment.getExternalStorageDirectory(), DIR_ANDROID, DIR_DATA, packageName, DIR_FILES, folderName);
        } else {
            dir = buildPath(context.getCacheDir(), DIR_FILES, folderName);
        }
        return dir;
    }


    public static boolean isExitsFileCache(Context context, String fileName) {
        File file = new File(dirCache(context, DIR_TXT), fileName);
        return file.exists();
    }

    public static boolean removeFileCache(Context context, String fileName) {
        boolean retVal = false;
        File file = new File(dirCache(context, DIR_TXT), fileName);
        if (file.exists()) {
            file.delete();
            retVal = true;
        }
        return retVal;
    }

    /**
     * Returns an empty string for a missing file. Otherwise the text comes back with a newline
     * after each line, so writeFileCache("abc") reads back as "abc\n".
     */
    public static String readFileCache(Context context, String fileName) throws IOException {
        File file = new File(dirCache(context, DIR_TXT), fileName);
        String strData = "";
        if (!file.exists()) return strData;

        InputStream inputStream = new FileInputStream(file);
        return getString(inputStream);
    }

    /**
     * Skips string tokens that are blank after trimming, so join(", ", ["a", " ", "b"]) returns
     * "a, b". The delimiter is written only between tokens that are kept.
     */
    public static String join(CharSequence delimiter, Iterable<?> tokens) {
        final StringBuilder sb = new StringBuilder();
        for (final Object token : tokens) {
            if (token instanceof String && ((String) token).trim().isEmpty()) continue;

            if (sb.length() > 0) {
                sb.append(delimiter);
            }
            sb.append(token.toString());
        }
        return sb.toString();
    }

    /**
     * An existing file is deleted and recreated, so each call replaces the contents. The data is
     * followed by one line break. Returns false only when creating or writing the file fails.
     */
    public static boolean writeFileCache(Context context, String fileName, String data) {
        boolean retVal = false;

        FileOutputStream fOut = null;
        BufferedWriter bw = null;
        try {
            File destFile = new File(dirCache(context, DIR_TXT), fileName);
            if (!destFile.exists()) {
                try {
                    destFile.createNewFile();
                } catch (IOException e) {
                    UTS.LOG(e, UTS.class.getName(), "WriteFileCache Error: " + e.getMessage());
                    return retVal;
                }
            } else {
                File dir = destFile.getParentFile();
                destFile.delete();
                destFile = new File(dir, fileName);
                destFile.createNewFile();
            }

            fOut = new FileOutputStream(destFile);
            bw = new BufferedWriter(new OutputStreamWriter(fOut));
            bw.write(data);
            bw.newLine();
            retVal = true;
        } catch (Exception e) {
            UTS.LOG(e, UTS.class.getName(), "WriteFileCache Error: " + e.getMessage());
            retVal = false;
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
                UTS.LOG(e, UTS.class.getName(), "WriteFileCache Close Error: " + e.getMessage());
            }
        }
        return retVal;
    }

    /**
     * Built once from the "cached_data_down" string set: entries are sorted by ascending index,
     * and only those whose file still exists are kept and renumbered from 1. For example, indexes
     * 3, 7 and 9 with the file for 7 missing become 1 and 2. When entries were dropped, the set is
     * rewritten from each remaining ringtone's toString. The list is finally sorted by descending
     * index, so the highest-numbered entry comes first.
     */
    public static List<Ringtone> dataDownloaded() {
        if (listDownloads == null) {
            synchronized (UTS.class) {
                TPRFRES tprfres = TPRFRES.getInstance();
                Set<String> cachedData = tprfres.getStringSet("cached_data_down");
                if (cachedData.isEmpty()) {
                    listDownloads = new ArrayList<>();
                    return listDownloads;
                }
                List<Ringtone> huy = new ArrayList<>();
                List<Ringtone> previews = UTS.stringToItems(cachedData.toString(), null, Ringtone.getListType());
                Collections.sort(previews, new ComparatorRingtone(true));
                int i = 1;
                for (Ringtone ringtone : previews) {
                    String path = ringtone.getFile();
                    File f = new File(path);
                    if (f.exists())
                        huy.add(ringtone.setIndex(i++));
                }
                if (huy.size() != previews.size()) {
                    Set<String> newCache = new HashSet<>();
                    for (Ringtone ringtone : huy
                            ) {
                        newCache.add(ringtone.toString());
                    }

                    tprfres.putStringSet("cached_data_down", newCache);
                }
                Collections.sort(huy, new ComparatorRingtone(false));
                listDownloads = huy;
            }
        }
        return listDownloads;
    }

    /**
     * Tries ShortcutBadger first. If it throws, the app sends the BADGE_COUNT_UPDATE broadcast
     * with the count, package name and StartActivity class name instead.
     */
    public static void showShortcutBadger(Context c, int count) {
        try {
            ShortcutBadger.applyCountOrThrow(c, count);

        } catch (Exception e2) {
            try {
                //send intent for launcher
                Intent intentb = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intentb.putExtra("badge_count", count);
                intentb.putExtra("badge_count_package_name", UTS.class.getPackage().getName());
                intentb.putExtra("badge_count_class_name", StartActivity.class.getName());
                c.sendBroadcast(intentb);
            } catch (Exception e3) {
                UTS.LOG("ShortcutBadger", e3);
            }
        }
    }

    public static boolean isEmailValid(final String email) {
        // Checks for emptiness with RateUtils before matching EMAIL_PATTERN.
        return !RateUtils.isEmpty(email) && EMAIL_PATTERN.matcher(email).matches();
    }
}
