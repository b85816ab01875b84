// Stand-in for the Google Mobile Ads SDK, an outside ad service: no network, no real ads.
package com.google.android.gms.ads;

/**
 * Stand-in: an ad request. The stand-in ads need nothing from it.
 */
public class AdRequest {

    public static class Builder {
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
