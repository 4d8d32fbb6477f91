/*
 * Broadcast receiver base that remembers whether it was registered through register, so unregister
 * calls Context.unregisterReceiver only once per registration.
 */
package tuple.me.lily.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class CustomBroadcastReceiver extends BroadcastReceiver {
    public boolean registered = false;

    /**
     * Returns whatever registerReceiver returns, such as a matching sticky intent or null.
     */
    public Intent register(Context cxt, IntentFilter fil) {
        registered = true;
        return cxt.registerReceiver(this, fil);
    }

    /**
     * Returns true for a null receiver or a successful unregister; it returns false if the
     * receiver was not registered or unregistering threw.
     */
    public static boolean unregisterQuietly(CustomBroadcastReceiver receiver, Context context) {
        if (receiver != null) {
            try {
                if (!receiver.unregister(context)) {
                    return false;
                }

            } catch (Exception e) {
                return false;
            }
        }

        return true;
    }

    public boolean unregister(Context context) {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;

            return true;
        }

        return false;
    }
}
