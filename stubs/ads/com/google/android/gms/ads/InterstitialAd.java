/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): only the members this
 * app calls. There is no ad network, so every load answers "no fill" through the listener,
 * posted to the main looper as a network's answer would be.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd implements AdRequest.Listened {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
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

    /** Nothing has loaded, so there is nothing to show. */
    public void show() {
    }
}
