/*
 * Handles a tap on the connect button by starting the splash screen presenter, reached through the
 * receiver's activity, and then hiding the button until the next hotspot broadcast shows it again.
 */
package tuple.me.vlcremote.module.splashscreen;

import android.view.View;
import android.widget.Button;

import me.tuple.lily.async.ViewKt;

final class ConnectClickListener implements View.OnClickListener {
    final Button button;
    final HotspotStateReceiver receiver;

    ConnectClickListener(Button button, HotspotStateReceiver receiver) {
        this.button = button;
        this.receiver = receiver;
    }

    @Override
    public final void onClick(View view) {
        SplashScreenActivity.getPresenter(this.receiver.activity).start();
        ViewKt.invisible(this.button);
    }
}
