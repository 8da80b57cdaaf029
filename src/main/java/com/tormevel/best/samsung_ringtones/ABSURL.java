/*
 * Abstract URL whose string form is exactly its url() result.
 */
package com.tormevel.best.samsung_ringtones;

public abstract class ABSURL {
    public abstract String url();

    @Override
    public String toString() {
        return url();
    }
}
