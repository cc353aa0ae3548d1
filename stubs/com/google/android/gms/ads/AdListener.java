/*
 * Stand-in for the Google Mobile Ads SDK's ad listener. As no ad is ever shown, no callback fires.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
