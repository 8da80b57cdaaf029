/*
 * Read-only holder for one ringtone's id, name and path; it has no setters, so a reflective parser
 * fills it.
 */
package com.tormevel.best.samsung_ringtones;

/**
 * A default ringtone as the settings file lists it.
 */
public class Ring {
    private String id;
    private String name;
    private String path;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
