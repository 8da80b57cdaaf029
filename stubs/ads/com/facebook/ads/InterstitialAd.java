/*
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): only the
 * members this app calls. There is no ad network, so every load answers "no fill" through the
 * listener's onError, posted to the main looper as a network's answer would be.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        AdView.answerNoFill(this, adListener);
    }

    /** Nothing has loaded, so there is nothing to show. */
    public void show() {
    }
}
