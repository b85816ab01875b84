// Stand-in for the Google Mobile Ads SDK, an outside ad service: no network, no real ads.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in: loadAd makes it loaded at once and tells onAdLoaded; show tells onAdClosed, after
 * which it is no longer loaded.
 */
public class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
