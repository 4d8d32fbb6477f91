// Stand-in for Fabric (io.fabric.sdk.android:fabric) because it is not served here and its
// service cannot be reached. with() starts the given Crashlytics kits, which then log to
// android.util.Log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    private static final String TAG = "FabricStandIn";

    private Fabric() {
    }

    /**
     * Accepts only Crashlytics kits; the library takes any Kit.
     */
    public static void with(Context context, Crashlytics... kits) {
        for (Crashlytics kit : kits) {
            kit.start();
        }
        Log.i(TAG, "started " + kits.length + " kit(s) for " + context.getPackageName());
    }
}
