/*
 * Sets up shared libraries, logging and crash reporting once when the app process starts.
 * attachBaseContext installs MultiDex before onCreate runs. onCreate then initializes the library,
 * the app context, vector support, the logger, Crashlytics and analytics, and installs the RxJava
 * error handler last, so Rx errors go to a Crashlytics already registered with Fabric.
 */
package tuple.me.vlcremote;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.reactivex.plugins.RxJavaPlugins;

import me.tuple.lily.async.AppContext;

import tuple.me.lily.LibraryInitializer;
import tuple.me.vlcremote.util.Analytics;
import tuple.me.vlcremote.util.AppLogger;

public final class MainApplication extends Application  {

    @Override
    public void onCreate() {
        super.onCreate();
        LibraryInitializer.init(this);
        AppContext.INSTANCE.setContext(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        AppLogger.instance.init();
        initCrashlytics();
        Analytics.init(this);
        RxJavaPlugins.setErrorHandler(CrashlyticsErrorHandler.instance);

    }

    /**
     * Builds Crashlytics with its core explicitly enabled and registers it with Fabric; this must
     * happen before CrashlyticsErrorHandler logs anything.
     */
    private final void initCrashlytics() {
        Crashlytics crashlytics = new Crashlytics.Builder()
            .core(new CrashlyticsCore.Builder()
                    .disabled(false)
                    .build())
            .build();
        Fabric.with(this, crashlytics);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext so the base context is in place when MultiDex
        // installs.
        MultiDex.install(this);
    }

}
