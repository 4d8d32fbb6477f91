/*
 * Sets up the orhanobut Logger used across the app and turns all of its output on or off from the
 * collect-debug-logs setting. init reads the setting once into a static flag, replaces any earlier
 * log adapters with one whose isLoggable checks that flag, and picks disk or logcat output at that
 * moment.
 */
package tuple.me.vlcremote.util;

import android.os.Handler;
import android.os.Looper;

import tuple.me.vlcremote.AppSettings;

public final class AppLogger {
    public static final AppLogger instance = new AppLogger();

    private static boolean debugEnabled;

    private AppLogger() {

    }

    public final boolean isDebugEnabled() {
        return debugEnabled;
    }

    public final void init() {
        // The setting is read only here, so a changed setting takes effect only when init runs
        // again.
        debugEnabled = AppSettings.instance.getCollectDebugLogs();

        // Clearing first keeps a repeated init from adding a second adapter that would print every
        // message twice.
        com.orhanobut.logger.Logger.clearLogAdapters();
        com.orhanobut.logger.Logger.addLogAdapter(new com.orhanobut.logger.AndroidLogAdapter(this.createFormatStrategy()) {
                           @Override
                           public boolean isLoggable(int priority, String tag) {
                               // Every priority and tag is allowed or dropped together, depending
                               // only on the flag.
                               return instance.isDebugEnabled();
                           }
                       }
        );
    }

    private final com.orhanobut.logger.FormatStrategy createFormatStrategy() {
        return com.orhanobut.logger.PrettyFormatStrategy.newBuilder().logStrategy(this.createLogStrategy()).tag("VLC").build();
    }

    private final com.orhanobut.logger.LogStrategy createLogStrategy() {
        // Disk output is chosen while debug logs are collected; its writes are posted through a
        // handler on the main looper.
        return debugEnabled ? new com.orhanobut.logger.DiskLogStrategy(new Handler(Looper.getMainLooper())) : new com.orhanobut.logger.LogcatLogStrategy();
    }
}
