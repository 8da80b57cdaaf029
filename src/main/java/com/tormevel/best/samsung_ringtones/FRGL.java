/*
 * Callback taking a page index; DetailFRG refreshes only when it equals UTS.DetailFrag.
 */
package com.tormevel.best.samsung_ringtones;

public interface FRGL {

  void onListener(Integer index);
}
