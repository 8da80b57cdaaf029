/*
 * Wraps one private SharedPreferences file behind a lazily created singleton with typed getters
 * and setters that write synchronously through commit(). On top of it sits the choice of server,
 * which uses the stored value only when the active flag is on, and the choice of ad network. That
 * choice reads a cached style string and either alternates on each call or is fixed by the stored
 * style.
 */
package com.tormevel.best.samsung_ringtones;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class TPRFRES {
    private static final String NAME = "samsungv2dev2_pref";
    /**
     * Volatile, so the double-checked lock in getInstance sees a fully built instance; newInstance
     * replaces it without locking.
     */
    public static volatile TPRFRES mInstance;
    private final SharedPreferences prefs;
    public static TPRFRES newInstance(Context context) {
        mInstance = new TPRFRES(context);
        return mInstance;
    }

    /**
     * Builds from the application context on first use, so it works without an explicit
     * newInstance call.
     */
    public static TPRFRES getInstance() {
        if (mInstance == null) {
            synchronized (TPRFRES.class) {
                if (mInstance == null) {
                    mInstance = newInstance(MainApplication.get().getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private TPRFRES(Context context) {
        this.prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPreferences() {
        return this.prefs;
    }

    public SharedPreferences.Editor edit() {
        return this.prefs.edit();
    }

    public Object getValue(String key) {
        return this.prefs.getAll().get(key);
    }

    public boolean getBoolean(String key) {
        return this.prefs.getBoolean(key, false);
    }

    public String getString(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    /**
     * The default is unboxed, so it must be non-null.
     */
    public long getLong(String key, Long defaultValue) {
        return this.prefs.getLong(key, defaultValue);
    }

    public int getInteger(String key, int defaultValue) {
        return this.prefs.getInt(key, defaultValue);
    }

    public Set<String> getStringSet(String key) {
        return getStringSet(key, new HashSet<String>());
    }

    /**
     * Returns a copy, so changes made by callers do not reach the stored set; defValues must be
     * non-null when the key is missing, because the copy constructor rejects null.
     */
    public Set<String> getStringSet(String key, Set<String> defValues) {
        return new HashSet<>(this.prefs.getStringSet(key, defValues));
    }

    public void putBoolean(String key, Boolean value) {
        putValue(key, value);
    }

    /**
     * A null value deletes the key. Types other than the five handled ones add nothing to the
     * editor, but commit() still runs. commit() writes synchronously on the calling thread.
     */
    public void putValue(String key, Object value) {
        SharedPreferences.Editor editor = edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(key, String.valueOf(value));
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        editor.commit();
    }

    public void putStringSet(String key, Set<String> values) {
        SharedPreferences.Editor editor = edit();
        editor.putStringSet(key, values);
        editor.commit();
    }

    /**
     * Static, so the alternation state is shared by every instance that newInstance creates.
     */
    private static Boolean isShowAdmod = false;

    private String adsType = null;

    /**
     * With the active flag off, the stored server is ignored and the default is always returned.
     */
    public String getServer() {
        return isActiveServer() ? getString(ReferenceKey.SERVER_KEY, URLBuilder.DEFAULT_SERVER) : URLBuilder.DEFAULT_SERVER;
    }

    public boolean isActiveServer() {
        return getBoolean(ReferenceKey.ACTIVE_SERVER_KEY);
    }

    /**
     * Read from preferences once and cached until clearCurrentAdMod() is called; the key matches
     * STYLE_ADS_KEY.
     */
    public String getAdsType() {
        if (adsType == null) {
            adsType = getString("STYLE_ADS", "random");
        }
        return adsType;
    }

    public boolean isShowAdmod() {
        // In "random" mode each call flips the flag, so starting from false the calls return true,
        // false, true and so on. In any other mode the result is true only for "only_abmob".
        if (getAdsType().equals("random")) {
            isShowAdmod = !isShowAdmod;
        } else {
            isShowAdmod = adsType.equals("only_abmob");
        }
        return isShowAdmod;
    }

    public void clearCurrentAdMod() {
        adsType = null;
    }

    public class ReferenceKey {
        public static final String RINGTONE_CACHE_DATA = "cached_data_down";
        public static final String DEFAULT_ONLINE_CACHE_DATA = "DEFAULT_ONLINE_CACHE_DATA";
        public static final String SERVER_KEY = "setting_server";
        public static final String SERVER_NTF = "notify_domain";
        public static final String COUNTRY_KEY = "setting_country";
        public static final String ACTIVE_SERVER_KEY = "getfulldata";
        public static final String STYLE_ADS_KEY = "STYLE_ADS";
        public static final String STORAGE_KEY = "setting_storage";
        public static final String AWAIT_SEND = "await_send";
        public static final String UPDATE_TIME = "setting_last_update";
        public static final String SUPPORT_INTER = "supportInter";
        public static final String SUPPORT_OPENWEB = "supportOpenWeb";
        public static final String SUPPORT_NATIVE = "supportNative";
    }
}
