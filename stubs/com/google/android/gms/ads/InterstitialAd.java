// Stand-in for Google Mobile Ads' InterstitialAd because it is an ad service that cannot be reached
// here. No ad ever loads (isLoaded is always false), so show never shows anything; each loadAd and
// show call is counted so a test can see that the app asked (test-only readers below).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "InterstitialAdStandIn";

    private static int loadAdCalls;
    private static int showCalls;

    private String adUnitId;

    /**
     * The context is ignored.
     */
    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Asks for an ad; none ever arrives. */
    public void loadAd(AdRequest adRequest) {
        synchronized (InterstitialAd.class) {
            loadAdCalls++;
        }
        Log.i(TAG, "loadAd for " + adUnitId + ": no ad service here, nothing loads");
    }

    public boolean isLoaded() {
        // Always false, even after loadAd, which in the library makes this true once an ad
        // arrives.
        return false;
    }

    /** Shows nothing, as no ad is loaded. */
    public void show() {
        synchronized (InterstitialAd.class) {
            showCalls++;
        }
        Log.w(TAG, "show for " + adUnitId + ": the interstitial has not loaded");
    }

    /** TEST ONLY: how many times loadAd was called since the last reset. */
    public static synchronized int getLoadAdCallsForTest() {
        return loadAdCalls;
    }

    /** TEST ONLY: how many times show was called since the last reset. */
    public static synchronized int getShowCallsForTest() {
        return showCalls;
    }

    /** TEST ONLY: sets both counters back to zero. */
    public static synchronized void resetCallsForTest() {
        loadAdCalls = 0;
        showCalls = 0;
    }
}
