/*
 * Stand-in for the Google Mobile Ads SDK's AdListener, which no open registry serves. The
 * stand-in ads never load, so none of these is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
