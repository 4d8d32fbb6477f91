package tuple.me.vlcremote.util;

import android.os.Handler;
import android.os.Looper;

import tuple.me.vlcremote.AppSettings;

/**
 * debugEnabled is read from settings only in init, so a changed setting takes effect on the next
 * init.
 */
public final class AppLogger {
    public static final AppLogger instance = new AppLogger();

    private static boolean debugEnabled;

    private AppLogger() {

    }

    public final boolean isDebugEnabled() {
        return debugEnabled;
    }

    public final void init() {
        debugEnabled = AppSettings.instance.getCollectDebugLogs2();

        com.a.a.g.a();
        com.a.a.g.a(new com.a.a.a_2(this.createFormatStrategy()) {
                           @Override
                           public boolean a(int priority, String tag) {
                               return instance.isDebugEnabled();
                           }
                       }
        );
    }

    private final com.a.a.c createFormatStrategy() {
        com.a.a.i strategy = com.a.a.i.a().a(this.createLogAdapter()).a("VLC").a();

        return (com.a.a.c) strategy;
    }

    private final com.a.a.e createLogAdapter() {
        // The backend is chosen once, from debugEnabled at init. The main-looper Handler is
        // created only when debug is on.
        com.a.a.e api = debugEnabled ? new com.a.a.b(new Handler(Looper.getMainLooper())) : new com.a.a.f();

        return api;
    }
}
