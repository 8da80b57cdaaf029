/*
 * Wraps a server list found under the data key and builds the runtime Type that Gson needs to
 * parse such a list.
 */
package com.tormevel.best.samsung_ringtones;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The server's list envelope, {"data": [...]}.
 */
public class ObjectJson<T> {
    private List<T> data;

    public static Type getType(Class<?> itemClass) {
        // getType(Notify.class) gives the type ObjectJson<Notify>; a bare ObjectJson.class would
        // lose the item type to erasure, and the items would not be parsed as Notify.
        return TypeToken.getParameterized(ObjectJson.class, itemClass).getType();
    }

    public List<T> getData() {
        return data;
    }
}
