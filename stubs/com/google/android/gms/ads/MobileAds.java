// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads) because it is an ad
// service that cannot be reached here. initialize only notes the app id.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    private static final String TAG = "MobileAdsStandIn";

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        // Only logs; the SDK would start here.
        Log.i(TAG, "initialize: " + applicationCode);
    }
}
