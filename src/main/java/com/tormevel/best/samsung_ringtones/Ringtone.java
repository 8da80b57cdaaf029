/*
 * Holds one ringtone entry: a display name, a remote url or a local file, an id, a play status,
 * and online and zing flags. Chainable setters return this so an entry can be built in one
 * expression. buildCode caches the url's hashCode in code, and equals and hashCode both rely on
 * it, so two entries with the same url compare equal. toString serializes the object to JSON with
 * Gson, using the Type from getType. getListType gives the Type for a List<Ringtone>, which Gson
 * needs to parse a JSON array.
 */
package com.tormevel.best.samsung_ringtones;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Ringtone {
    private String id = "";
    private String name = "";
    private String title = "";
    private String url = "";
    private String file = "";
    private String status = "stop";
    private boolean online = true;
    private boolean isZing = false;

    /**
     * Cached url.hashCode(). A value of 0 means not computed yet; buildCode fills it in only then.
     */
    private int code = 0;
    private Integer index=0;

    public Ringtone() {

    }

    public Ringtone(String name, String path) {
        this.name = name;
        this.url = path;
        buildCode();
    }

    /**
     * Gson Type token for a single Ringtone, used by toString.
     */
    public static Type getType()
    {
        return new TypeToken<Ringtone>() {}.getType();
    }

    public static Type getListType()
    {
        return new TypeToken<List<Ringtone>>() {}.getType();
    }

    /**
     * Factory that also forces online to true and status to "stop".
     */
    public static Ringtone newRingtone(String id, String name, String path)
    {
        Ringtone ring = new Ringtone(name, path)
                .id(id)
                .online(true);
        ring.status = "stop";
        return ring;
    }

    /**
     * Computes code only while it is still 0 and url is non-null; once code is non-zero, later
     * calls return it unchanged. A url whose hashCode is 0 is hashed again on each call and gives
     * the same 0.
     */
    public int buildCode()
    {
        if (code == 0 && url != null)
        {
            code = url.hashCode();
        }

        return code;
    }

    public Ringtone id(String id)
    {
        this.id = id;
        return this;
    }
    public Ringtone zing(boolean zing)
    {
        this.isZing = zing;
        return this;
    }

    /**
     * Chainable; stores the text in name, the field getName returns whenever it is non-empty.
     */
    public Ringtone title(String title)
    {
        this.name = title;
        return this;
    }


    public Ringtone file(String file)
    {
        this.file = file;
        return this;
    }

    public Integer getIndex() {
        return index;
    }

    public Ringtone setIndex(int index) {
        this.index = index;
        return this;
    }

    public Ringtone online(boolean online)
    {
        this.online = online;
        return this;
    }

    public Ringtone path(String path)
    {
        this.url = path;
        buildCode();
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Falls back to title when name is null or empty.
     */
    public String getName() {
        return name != null && !name.isEmpty() ? name : title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFile()
    {
        return file;
    }

    /**
     * Unlike the chainable file(), also marks the ringtone offline.
     */
    public void setFile(String file) {
        this.file = file;
        this.online = false;
    }

    /**
     * True when there is a playable source, meaning a non-empty url or a non-empty file. SearchFRG
     * turns a tap on any other entry into a search.
     */
    public boolean isRingtone()
    {
        return (url != null && !url.isEmpty()) || (file != null && !file.isEmpty());
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isZing() {
        return isZing;
    }

    public void setZing(boolean zing) {
        this.isZing = zing;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this, getType());
    }

    @Override
    public boolean equals(Object obj) {

        // Identity first. Otherwise another Ringtone matches on equal codes when this code is
        // positive, or on equal url text when it is zero or negative. Example: a url hashing to
        // -42 is compared by text, while a hash of 17 compares only the codes, so different urls
        // sharing a positive hash compare equal.
        boolean res = super.equals(obj);
        if (!res)
        {
            if (obj instanceof Ringtone)
            {
                if (buildCode() > 0 )
                {
                    res = code == ((Ringtone)obj).code;
                }
                else
                {
                    res = url.equals(((Ringtone)obj).url);
                }
            }
        }
        return res;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a non-positive code is the hash of the url that equals compares.
        return buildCode();
    }

    @Override
    public Ringtone clone()
    {
        // Rebuilt through newRingtone, so status returns to "stop" and zing and index keep their
        // defaults. The name comes from getName, so an empty name is replaced by title.
        Ringtone clone = newRingtone(id, getName(), url)
                .online(online)
                .file(file);
        // Copies this code into the clone so it compares equal to the source.
        clone.code = this.hashCode();
        return clone;
    }
}
