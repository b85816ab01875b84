// Stand-in for the Google Mobile Ads SDK, an outside ad service: no network, no real ads.
package com.google.android.gms.ads;

/**
 * Stand-in: the callbacks an InterstitialAd gives. Each does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
