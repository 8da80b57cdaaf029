/*
 * Callback that receives a single Ringtone through onListener.
 */
package com.tormevel.best.samsung_ringtones;

public interface PRL {
    public void onListener(Ringtone ringtone);
}
