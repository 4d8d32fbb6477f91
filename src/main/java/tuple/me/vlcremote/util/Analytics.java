/*
 * Sends usage events to Firebase Analytics through static helpers. init must run first: both log
 * methods use the static analytics instance, and logSelectContent also needs the stored context to
 * resolve string resources.
 */
package tuple.me.vlcremote.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
    /**
     * The context stays in a static field for the rest of the process; the lint warning about this
     * is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    private static FirebaseAnalytics analytics;

    public static void init(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
        Analytics.context = context;
    }

    /**
     * contentId is a string resource id; its resolved text is sent as both the item id and the
     * item name of a select_content event.
     */
    public static void logSelectContent(int contentId) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, context.getString(contentId));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, context.getString(contentId));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "feature");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Records use of the main screen as a view_item event with fixed values.
     */
    public static void logUseApp() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "use_app");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Main activity");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "feature");
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }
}
