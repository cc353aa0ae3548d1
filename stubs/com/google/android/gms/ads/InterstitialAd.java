/*
 * Stand-in for the Google Mobile Ads SDK's full-screen ad. No ad ever loads: isLoaded() answers
 * false, so the app never calls show() on a loaded ad.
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
        // The SDK answers true once an ad has loaded.
        return false;
    }

    public void show() {
    }
}
