/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest, which no open registry serves. A request
 * carries nothing, since no ad is ever fetched.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
