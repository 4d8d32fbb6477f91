// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics) because it is an
// analytics service that cannot be reached here (and its served client drags in AndroidX and Play
// services). Events are written to android.util.Log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalyticsStandIn";

    private static FirebaseAnalytics instance;

    private final String packageName;

    private FirebaseAnalytics(String packageName) {
        this.packageName = packageName;
    }

    /** One instance per process. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context.getPackageName());
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder(packageName).append(": ").append(name);
        if (params != null) {
            for (String key : params.keySet()) {
                line.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        // Logged at debug level only; the library queues events for upload to Analytics.
        Log.d(TAG, line.toString());
    }

    /** Event names. */
    public static class Event {
        /**
         * Only a few of the library's Event and Param names exist here.
         */
        public static final String SELECT_CONTENT = "select_content";
        public static final String VIEW_ITEM = "view_item";
    }

    /** Event parameter names. */
    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }
}
