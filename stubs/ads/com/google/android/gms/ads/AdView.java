/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): only the members this
 * app calls. There is no ad network, so every load answers "no fill" through the listener,
 * posted to the main looper as a network's answer would be.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements AdRequest.Listened {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** A listener set after loadAd still hears the answer. */
    public void loadAd(AdRequest request) {
        AdRequest.answerNoFill(this);
    }

    public void pause() {
    }

    public void destroy() {
    }
}
