/*
 * Writes debug messages to logcat under the fixed tag "Logger", through one static method.
 */
package logging.core;

import android.util.Log;

/**
 * The maker's small logging helper: one static entry point that writes a debug line to logcat.
 */
public final class Logger {
    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
