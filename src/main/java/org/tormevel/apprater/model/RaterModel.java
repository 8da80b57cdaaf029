/*
 * Fluent configuration object: each one-argument method stores a value and returns the same
 * instance, so calls chain after newRaterModel(), and each no-argument method reads that value
 * back. Colours start at NO_COLOR, the drawable at null, and the strings, preferences and activity
 * stay null until set.
 */
package org.tormevel.apprater.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

public class RaterModel {

    /**
     * Sentinel for "no colour chosen". It is public and non-final, and the colour fields copy its
     * value at construction, so a later reassignment does not change existing instances.
     */
    public static int NO_COLOR = -10000;
    private Drawable backgroundDrawable = null;
    private int backgroundColor = NO_COLOR;
    private int headerColor = NO_COLOR;
    private int titleColor = NO_COLOR;
    private String storeData;
    private String moreAppUrl;
    private String requestAppUrl;
    private SharedPreferences sharedPreferences;
    private Activity activity;

    /**
     * The private constructor makes newRaterModel the only way to create an instance.
     */
    private RaterModel() {}

    public static RaterModel newRaterModel() {
        return new RaterModel();
    }

    public int backgroundColor() {
        return backgroundColor;
    }

    public Drawable backgroundDrawable() {
        return backgroundDrawable;
    }

    public RaterModel backgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
        return this;
    }

    /**
     * The value is stored unchanged; compare the getter's result with NO_COLOR to tell whether it
     * was set.
     */
    public RaterModel backgroundColor(int colorId) {
        backgroundColor = colorId;
        return this;
    }

    public int headerColor() {
        return headerColor;
    }

    public RaterModel headerColor(int colorId) {
        this.headerColor = colorId;
        return this;
    }

    public int titleColor() {
        return titleColor;
    }

    public RaterModel titleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public SharedPreferences sharedPreferences() {
        return sharedPreferences;
    }

    /**
     * Requires sharedPreferences(SharedPreferences) to have been called first; otherwise the null
     * field makes this throw NullPointerException.
     */
    public SharedPreferences.Editor sharedEditor() {
        return sharedPreferences.edit();
    }

    public RaterModel sharedPreferences(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
        return this;
    }

    /**
     * context() and activity() return the same stored Activity, whose only setter is
     * context(Activity).
     */
    public Context context() {
        return activity;
    }

    public Activity activity() {
        return activity;
    }

    public RaterModel context(Activity activity) {
        this.activity = activity;
        return this;
    }

    public String storeData() {
        return storeData;
    }

    public RaterModel storeData(String value) {
        this.storeData = value;
        return this;
    }

    public String moreAppUrl() {
        return moreAppUrl;
    }

    public RaterModel moreAppUrl(String moreAppUrl) {
        this.moreAppUrl = moreAppUrl;
        return this;
    }

    public String requestAppUrl() {
        return requestAppUrl;
    }

    public RaterModel requestAppUrl(String requestAppUrl) {
        this.requestAppUrl = requestAppUrl;
        return this;
    }
}
