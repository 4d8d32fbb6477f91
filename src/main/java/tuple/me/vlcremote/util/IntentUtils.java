/*
 * Helpers that start another activity of the app by explicit class, all routed through start();
 * the variants differ only in whether the calling activity is finished afterwards.
 */
package tuple.me.vlcremote.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts app screens from an activity, optionally finishing the caller.
 */
public final class IntentUtils {

    public static void start(Activity activity, Class<? extends Activity> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    /**
     * The flag says whether the calling activity finishes once the new one is started.
     */
    public static void startWithFlag(Activity activity, Class<? extends Activity> cls, boolean finish) {
        startActivity(activity, cls, finish);
    }

    /**
     * Starts the screen and finishes the caller, so Back does not return to it.
     */
    public static void openActivity(Activity activity, Class<? extends Activity> cls) {
        startActivity(activity, cls, true);
    }

    /**
     * Starts the screen and keeps the caller below it (the players list reloads on return).
     */
    public static void startActivity(Activity activity, Class<? extends Activity> cls) {
        start(activity, cls);
    }

    public static void startActivity(Activity activity, Class<? extends Activity> cls, boolean finish) {
        start(activity, cls);
        // The caller is finished only after the new screen has been requested, and only when
        // finish is true; openActivity always passes true, and startActivity(activity, cls) never
        // finishes.
        if (finish) {
            activity.finish();
        }
    }
}
