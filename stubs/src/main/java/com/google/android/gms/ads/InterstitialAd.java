/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd, which no open registry serves. No ad
 * ever loads: isLoaded() stays false, show() does nothing and no listener is called.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
