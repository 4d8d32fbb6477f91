// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics, a Fabric kit) because it is
// not served here and its crash-report service cannot be reached. Reports go to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {
    private static final String TAG = "CrashlyticsStandIn";

    /** The kit handed to Fabric.with; null until then. */
    private static volatile Crashlytics started;

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    /** Called by Fabric.with for each kit it is given. */
    public void start() {
        started = this;
    }

    /** Logs a caught (non-fatal) exception, unless the kit was never started or is disabled. */
    public static void logException(Throwable throwable) {
        Crashlytics kit = started;
        if (kit == null) {
            Log.w(TAG, "Crashlytics is not started: exception not reported", throwable);
        } else if (kit.core == null || !kit.core.isDisabled()) {
            // Only written to Logcat; the real kit records the exception for upload to the
            // Crashlytics service.
            Log.e(TAG, "non-fatal exception", throwable);
        }
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
