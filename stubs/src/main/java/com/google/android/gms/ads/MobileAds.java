/*
 * Stand-in for the Google Mobile Ads SDK's MobileAds, which no open registry serves. It starts
 * nothing and reaches no ad server: in this stand-in no ad ever loads.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
