/*
 * Gives support fragments a per-class log tag and a typed view of their host activity, so
 * subclasses skip the cast.
 */
package com.tormevel.best.samsung_ringtones;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base support fragment that hands out its hosting activity as T.
 */
public class BFRGM<T extends FragmentActivity> extends Fragment {
    protected final String TAG = getClass().getSimpleName();

    @SuppressWarnings("unchecked")
    public T getMainActivity() {
        // Unchecked because of erasure: a host of another type fails only where the caller uses
        // the result, and before attach this is null.
        return (T) getActivity();
    }
}
