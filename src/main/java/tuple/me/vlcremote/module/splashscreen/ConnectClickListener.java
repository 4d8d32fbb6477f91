package tuple.me.vlcremote.module.splashscreen;

import android.view.View;
import android.widget.Button;

import me.tuple.lily.async.ViewKt;

/**
 * Starts the presenter when connect is pressed.
 */
final class ConnectClickListener implements View.OnClickListener {
    final Button $button;
    final HotspotStateReceiver this$0;

    ConnectClickListener(Button button, HotspotStateReceiver receiver) {
        this.$button = button;
        this.this$0 = receiver;
    }

    @Override
    public final void onClick(View it) {
        SplashScreenActivity.access$getPresenter$p(this.this$0.activity).start();
        // Hidden after starting, so it cannot be pressed again until the next enabled broadcast.
        ViewKt.invisible(this.$button);
    }
}
