package tuple.me.vlcremote.module.splashscreen;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import kotlin.jvm.internal.Intrinsics;

import me.tuple.lily.async.ViewKt;

import tuple.me.lily.util.CustomBroadcastReceiver;
import tuple.me.vlcremote.R;

/**
 * Shows the connect button once the hotspot reports enabled. Registered only for
 * WIFI_AP_STATE_CHANGED.
 */
public final class HotspotStateReceiver extends CustomBroadcastReceiver {
    final SplashScreenActivity activity;

    HotspotStateReceiver(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        // hotspot reported as enabled
        if (Intrinsics.areEqual((Object) "android.net.wifi.WIFI_AP_STATE_CHANGED", (Object) intent.getAction()) && 3 == intent.getIntExtra("wifi_state", 0) % 10) {
            Button button = (Button) this.activity.findViewById(R.id.connect);
            ViewKt.show(button);
            // Each matching broadcast replaces the button's previous listener.
            button.setOnClickListener(new ConnectClickListener(button, this));
        }
    }
}
