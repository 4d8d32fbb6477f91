/*
 * Waits for hotspot state broadcasts for the splash screen. Once the hotspot is reported enabled,
 * it reveals the connect button and wires it to a ConnectClickListener that starts the presenter.
 */
package tuple.me.vlcremote.module.splashscreen;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import me.tuple.lily.async.ViewKt;

import tuple.me.lily.util.CustomBroadcastReceiver;
import tuple.me.vlcremote.R;

public final class HotspotStateReceiver extends CustomBroadcastReceiver {
    final SplashScreenActivity activity;

    HotspotStateReceiver(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // hotspot reported as enabled
        if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction()) && 3 == intent.getIntExtra("wifi_state", 0) % 10) {
            Button button = (Button) this.activity.findViewById(R.id.connect);
            ViewKt.show(button);
            // Each matching broadcast creates a fresh listener, and setOnClickListener replaces
            // the previous one, so the button keeps a single handler.
            button.setOnClickListener(new ConnectClickListener(button, this));
        }
    }
}
