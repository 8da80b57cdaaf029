/*
 * Keeps media-store inserts in memory. insert appends the values and returns the uri with the
 * row's 1-based position as id. delete removes rows whose file path matches, and getType answers
 * audio for every uri. query returns no cursor and update changes nothing.
 */
package com.tormevel.best.samsung_ringtones;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store, as far as the app uses it: it keeps what is inserted and answers the
 * audio type that RingtoneManager asks for.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Public so tests can read what the app inserted, kept in insertion order.
     */
    public final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        // The id is the list size after the add, so the first insert returns uri/1 and the second
        // uri/2.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int before = rows.size();
        // Only selectionArgs[0] is compared, against each row's _data column, and the selection
        // text is ignored. Callers must pass the path as the first argument.
        rows.removeIf(row -> selectionArgs[0].equals(row.getAsString("_data")));
        return before - rows.size();
    }

    @Override
    public String getType(Uri uri) {
        return "audio/mp3";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
