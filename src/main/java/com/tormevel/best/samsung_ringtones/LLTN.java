package com.tormevel.best.samsung_ringtones;

import android.view.View;

/**
 * Interface of the listener for customize the item view
 */
public interface LLTN{
  /**
   * Called with every newly built row so callers can attach their own handlers.
   */
  void setListener(View view);
}
