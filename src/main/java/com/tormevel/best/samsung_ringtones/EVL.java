/*
 * Callback for EV events; DetailFRG uses one to hide its loading spinner.
 */
package com.tormevel.best.samsung_ringtones;

public interface EVL<T> {
  void onEvent(EV<T> event);
}
