/*
 * Read-only holder for one notification entry; nothing here sets its fields, so they stay null
 * unless a reflective parser such as Gson fills them.
 */
package com.tormevel.best.samsung_ringtones;

/**
 * A notification entry from the server's notifies list.
 */
public class Notify {
    private String id;
    private String name;
    private String description;
    private String objectId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getObjectId() {
        return objectId;
    }
}
