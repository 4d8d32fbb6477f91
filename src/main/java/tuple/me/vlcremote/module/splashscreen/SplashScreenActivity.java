/*
 * Acts as the view side of SplashScreenPresenter, which it creates in onCreate, starts on every
 * onResume and cancels on every onPause. When the presenter asks for the hotspot, the activity
 * registers HotspotStateReceiver and either turns the hotspot on itself or first sends the user to
 * grant the write-settings permission. The WRITE_EXTERNAL_STORAGE result either starts the
 * presenter again or shows a blocking dialog that leads to the app's settings. A progress bar,
 * hidden at creation, is driven by setProgressVisible and showError.
 */
package tuple.me.vlcremote.module.splashscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import me.tuple.lily.async.ViewKt;
import me.tuple.lily.toast.Toaster;

import tuple.me.lily.util.CustomBroadcastReceiver;
import tuple.me.lily.util.Dialogs;
import tuple.me.lily.util.NetworkUtils;
import tuple.me.vlcremote.R;
import tuple.me.vlcremote.activity.BaseActivity;
import tuple.me.vlcremote.util.IntentUtils;

public final class SplashScreenActivity extends BaseActivity implements SplashScreenPresenter.SplashScreenView {
    private SplashScreenPresenter presenter;
    public ProgressBar progressBar;
    /**
     * Matches only the hotspot state action and is used each time the receiver is registered in
     * openHotspotSettings.
     */
    private IntentFilter wifiStateFilter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
    /**
     * Built with the activity itself so the receiver can reach the connect button and, through its
     * listener, the presenter. The same instance is registered and unregistered repeatedly.
     */
    private final HotspotStateReceiver receiver = new HotspotStateReceiver(this);

    /**
     * Static accessor used by ConnectClickListener. It returns null if called before onCreate has
     * created the presenter.
     */
    public static final SplashScreenPresenter getPresenter(SplashScreenActivity activity) {
        return activity.presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // The presenter must exist before onResume runs, because onResume calls start on this
        // field.
        this.presenter = new SplashScreenPresenter(this);
        this.progressBar = findViewById(R.id.progress);
        ViewKt.invisible(this.progressBar);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.presenter.cancel();
        // The receiver is registered only in openHotspotSettings, so a pause can come before it
        // was ever registered.
        CustomBroadcastReceiver.unregisterQuietly(this.receiver, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.presenter.start();
    }

    @Override
    public void setProgressVisible(boolean visible) {
        if (visible) {
            // Looks the bar up by id instead of using the progressBar field, but both point to the
            // same R.id.progress view.
            ViewKt.show(findViewById(R.id.progress));
        } else {
            ViewKt.invisible(findViewById(R.id.progress));
        }
    }

    @Override
    public void openHotspotSettings() {
        // The receiver is registered before the hotspot is touched, so the state-change broadcast
        // that follows is caught and can reveal the connect button.
        this.receiver.register(this, this.wifiStateFilter);
        // From API 23 on, changing system settings needs the WRITE_SETTINGS grant, which
        // Settings.System.canWrite reports. Older versions skip the check and try to enable the
        // hotspot directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canWrite = Settings.System.canWrite(this);
            if (canWrite) {
                if (NetworkUtils.enableWifiAp("vlc_remote")) {
                    Toaster.showSuccess(R.string.turning_on_hotspot);
                } else {
                    Toaster.showResWith(R.string.wifi_hotspot_failed);
                }
            } else {
                // On this path the hotspot is not enabled at all. The user is only sent to this
                // package's write-settings screen.
                Toaster.showSuccess(R.string.wifi_permission_manual_msg);
                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        } else if (NetworkUtils.enableWifiAp("vlc_remote")) {
            Toaster.showSuccess(R.string.turning_on_hotspot);
        } else {
            Toaster.showResWith(R.string.wifi_hotspot_failed);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // storage permission request
            case 77:
                boolean granted = false;
                // An empty grantResults (interrupted request) counts as denied.
                if ((!(grantResults.length == 0)) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                }
                if (granted) {
                    this.presenter.start();
                    return;
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    MaterialDialog.Builder dialogBuilder = Dialogs.createDialogFromResIds(this, new int[]{R.string.storage_perm_denied, R.string.pls_grant_man_str, R.string.grant, R.string.cancel, -1});
                    dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public final void onClick(MaterialDialog dialog, DialogAction action) {
                            // The positive action opens this app's settings screen, where the
                            // permission is granted by hand, and finishes the activity. The
                            // negative action only finishes it.
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
                            dialog.dismiss();
                            SplashScreenActivity.this.finish();
                        }
                    });
                    dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public final void onClick(MaterialDialog dialog, DialogAction action) {
                            SplashScreenActivity.this.finish();
                        }
                    });
                    // The dialog cannot be dismissed by back or outside taps, so the user must
                    // choose one of its two buttons, and both finish the activity.
                    dialogBuilder.cancelable(false);
                    dialogBuilder.build().show();
                    return;
                } else {
                    // The permission was denied but a rationale may still be shown, so the
                    // presenter is started again instead of blocking the user.
                    this.presenter.start();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void showError(int progress) {
        // The bar is made visible before its value is set, because onCreate leaves it invisible.
        ViewKt.show(this.progressBar);
        this.progressBar.setProgress(progress);
    }

    @Override
    public void openActivity(Class<? extends Activity> cls) {
        IntentUtils.startActivity(this, cls, true);
    }
}
