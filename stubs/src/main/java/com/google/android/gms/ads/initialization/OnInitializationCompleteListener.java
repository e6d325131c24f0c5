/*
 * Stand-in for the Google Mobile Ads SDK's OnInitializationCompleteListener, which no open
 * registry serves. The stand-in MobileAds never calls it.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
