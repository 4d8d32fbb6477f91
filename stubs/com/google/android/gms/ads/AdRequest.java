// Stand-in for Google Mobile Ads' AdRequest because the ad service cannot be reached here (see
// InterstitialAd). It carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
