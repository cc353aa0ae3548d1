/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads), an ad service that is not rebuilt
 * here: it only lets the app's calls run. No ad is ever requested or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
