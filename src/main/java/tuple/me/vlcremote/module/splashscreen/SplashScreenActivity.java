package tuple.me.vlcremote.module.splashscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import me.tuple.lily.async.ViewKt;
import me.tuple.lily.toast.Toaster;

import tuple.me.lily.util.CustomBroadcastReceiver;
import tuple.me.lily.util.Dialogs;
import tuple.me.lily.util.NetworkUtils;
import tuple.me.vlcremote.R;
import tuple.me.vlcremote.activity.BaseActivity;
import tuple.me.vlcremote.util.IntentUtils;

/**
 * Shown at start-up. The presenter runs while the activity is resumed and is cancelled in onPause.
 */
public final class SplashScreenActivity extends BaseActivity implements SplashScreenPresenter.SplashScreenView {
    private HashMap _$_findViewCache;
    private SplashScreenPresenter presenter;
    public ProgressBar progressBar;
    private IntentFilter wifiStateFilter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
    private final HotspotStateReceiver receiver = new HotspotStateReceiver(this);

    /**
     * Static accessor used by ConnectClickListener. It throws if called before onCreate has
     * created the presenter.
     */
    public static final SplashScreenPresenter access$getPresenter$p(SplashScreenActivity splashScreenActivity) {
        SplashScreenPresenter splashScreenPresenter = splashScreenActivity.presenter;
        if (splashScreenPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("splashScreenPresenter");
        }
        return splashScreenPresenter;
    }

    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        // Only found views are reused. A null lookup is stored, but it reads back as null, so
        // findViewById runs again next time.
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_splash_screen);
        // Created after setContentView so the presenter can reach the inflated views.
        this.presenter = new SplashScreenPresenter(this);
        View findViewById = findViewById(R.id.progress);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById(R.id.progress)");
        this.progressBar = (ProgressBar) findViewById;
        ProgressBar progressBar2 = this.progressBar;
        if (progressBar2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progress");
        }
        // The progress bar starts hidden and is shown only by showError.
        ViewKt.invisible(progressBar2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SplashScreenPresenter splashScreenPresenter = this.presenter;
        if (splashScreenPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("splashScreenPresenter");
        }
        // The receiver is registered only in openHotspotSettings. onPause reaches this line
        // whether or not that happened.
        splashScreenPresenter.cancel();
        CustomBroadcastReceiver.unregisterQuietly(this.receiver, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SplashScreenPresenter splashScreenPresenter = this.presenter;
        if (splashScreenPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("splashScreenPresenter");
        }
        // Paired with cancel() in onPause, so each return to the foreground starts the presenter
        // again.
        splashScreenPresenter.start();
    }

    @Override
    public void setProgressVisible(boolean visible) {
        if (visible) {
            ViewKt.show(findViewById(R.id.progress));
        } else {
            ViewKt.invisible(findViewById(R.id.progress));
        }
    }

    @Override
    public void openHotspotSettings() {
        // Registered before the hotspot is switched on, so the enabled broadcast is not missed.
        this.receiver.register(this, this.wifiStateFilter);
        // From API 23, changing the hotspot needs the write-settings grant, which is checked
        // through Settings.System.canWrite.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean canWrite = Settings.System.canWrite(this);
            if (canWrite) {
                if (NetworkUtils.enableWifiAp("vlc_remote")) {
                    Toaster.showSuccess(R.string.turning_on_hotspot);
                } else {
                    Toaster.showResWith(R.string.wifi_hotspot_failed);
                }
            } else {
                Toaster.showSuccess(R.string.wifi_permission_manual_msg);
                // Sends the user to this package's write-settings screen. After returning,
                // onResume starts the presenter again.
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
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        switch (requestCode) {
            // storage permission request
            case 77:
                boolean granted = false;
                // An empty grantResults (interrupted request) counts as denied. 0 is
                // PackageManager.PERMISSION_GRANTED.
                if ((!(grantResults.length == 0)) && grantResults[0] == 0) {
                    granted = true;
                }
                if (granted) {
                    SplashScreenPresenter splashScreenPresenter = this.presenter;
                    if (splashScreenPresenter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("splashScreenPresenter");
                    }
                    splashScreenPresenter.start();
                    return;
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    MaterialDialog.Builder dialogBuilder = Dialogs.createDialogFromResIds(this, new int[]{R.string.storage_perm_denied, R.string.pls_grant_man_str, R.string.grant, R.string.cancel, -1});
                    Intrinsics.checkExpressionValueIsNotNull((Object) dialogBuilder, "DialogUtil.getBasicDialo…nt, R.string.cancel, -1))");
                    dialogBuilder.onPositive((MaterialDialog.SingleButtonCallback) new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public final void onClick(MaterialDialog dialog, DialogAction action) {
                            Intrinsics.checkParameterIsNotNull(dialog, "dialog");
                            Intrinsics.checkParameterIsNotNull(action, "<anonymous parameter 1>");
                            // The positive action opens this app's settings screen, where the
                            // permission is granted by hand, and finishes the activity. The
                            // negative action only finishes it.
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
                            dialog.dismiss();
                            SplashScreenActivity.this.finish();
                        }
                    });
                    dialogBuilder.onNegative((MaterialDialog.SingleButtonCallback) new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public final void onClick(MaterialDialog dialog, DialogAction action) {
                            Intrinsics.checkParameterIsNotNull(dialog, "<anonymous parameter 0>");
                            Intrinsics.checkParameterIsNotNull(action, "<anonymous parameter 1>");
                            SplashScreenActivity.this.finish();
                        }
                    });
                    dialogBuilder.cancelable(false);
                    dialogBuilder.build().show();
                    return;
                } else {
                    // The rationale can still be shown, so the presenter is started again rather
                    // than giving up.
                    SplashScreenPresenter splashScreenPresenter2 = this.presenter;
                    if (splashScreenPresenter2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("splashScreenPresenter");
                    }
                    splashScreenPresenter2.start();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void showError(int progress) {
        ProgressBar progressBar2 = this.progressBar;
        if (progressBar2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progress");
        }
        ViewKt.show(progressBar2);
        ProgressBar progressBar3 = this.progressBar;
        if (progressBar3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progress");
        }
        progressBar3.setProgress(progress);
    }

    @Override
    public void openActivity(Class<? extends Activity> cls) {
        Intrinsics.checkParameterIsNotNull(cls, "activityClass");
        IntentUtils.startActivity(this, cls, true);
    }
}
