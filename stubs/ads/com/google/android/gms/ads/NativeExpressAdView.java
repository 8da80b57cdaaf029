/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): the native express
 * banner behaves as the plain banner stand-in does, a load answering "no fill".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class NativeExpressAdView extends AdView {
    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
