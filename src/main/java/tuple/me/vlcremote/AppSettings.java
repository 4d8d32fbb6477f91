package tuple.me.vlcremote;

import kotlin.c.b.m;
import kotlin.c.b.u;
import kotlin.d.a_2;
import kotlin.f.g;

import me.tuple.lily.font.PrefStore;
import me.tuple.lily.font.PrefsKt;

public final class AppSettings {

    private AppSettings() {}

    /**
     * These keys name the stored values. Changing one reads a different entry, and values saved
     * under the old key are no longer seen.
     */
    private static final a_2 collectDebugLogsPref = PrefsKt.boolPref$default("collect_debug_logs", false, null, 4, null);
    private static final a_2 lastYoutubeUrlPref = PrefsKt.stringPref$default("last_youtube_url", "https://youtube.com", null, 4, null);
    /**
     * These three preferences are given the "Lily" store explicitly. The others go through the
     * $default variants with null.
     */
    private static final a_2 showNotificationPref = PrefsKt.boolPref("show_notifications", false, PrefStore.INSTANCE.getStore("Lily"));
    private static final a_2 rememberLastYoutubeUrlPref = PrefsKt.boolPref("remember_last_youtube_url", true, PrefStore.INSTANCE.getStore("Lily"));
    private static final a_2 keepScreenOnPref = PrefsKt.boolPref("keep_screen_on", false, PrefStore.INSTANCE.getStore("Lily"));
    /**
     * isProVersion is stored under "sku_status".
     */
    private static final a_2 proVersionPref = PrefsKt.boolPref$default("sku_status", false, null, 4, null);
    private static final a_2 lastTabInHomeMenuPref = PrefsKt.intPref$default("last_tab_in_home_menu", 1, null, 4, null);
    private static final a_2 fastFwdSpeedPref = PrefsKt.intPref$default("fast_fwd_speed", 10, null, 4, null);
    private static final a_2 currentFileTreePref = PrefsKt.stringPref$default("current_file_tree", "file:///", null, 4, null);
    public static final AppSettings instance = new AppSettings();

    // Property metadata passed to the preference delegates
    static final g[] delegatedProperties = new g[]{
            (g) u.a(new m(u.a(AppSettings.class), "lastTabInHomeMenu", "getLastTabInHomeMenu()I")),
            (g) u.a(new m(u.a(AppSettings.class), "fastFwdSpeed", "getFastFwdSpeed()I")),
            (g) u.a(new m(u.a(AppSettings.class), "collectDebugLogs", "getCollectDebugLogs()Z")),
            (g) u.a(new m(u.a(AppSettings.class), "lastYoutubeURL", "getLastYoutubeURL()Ljava/lang/String;")),
            (g) u.a(new m(u.a(AppSettings.class), "showNotification", "getShowNotification()Z")),
            (g) u.a(new m(u.a(AppSettings.class), "rememberLastYoutubeURL", "getRememberLastYoutubeURL()Z")),
            (g) u.a(new m(u.a(AppSettings.class), "keepScreenOn", "getKeepScreenOn()Z")),
            (g) u.a(new m(u.a(AppSettings.class), "isProVersion", "isProVersion()Z")),
            (g) u.a(new m(u.a(AppSettings.class), "currentFileTree", "getCurrentFileTree()Ljava/lang/String;"))};

    public final int getLastTabInHomeMenu() {
        // The delegate returns an Object. The cast and unboxing assume the stored type matches the
        // getter.
        return ((Number)lastTabInHomeMenuPref.a(this, delegatedProperties[0])).intValue();
    }

    public final void setLastTabInHomeMenu(int value) {
        // The three-argument form writes; the two-argument form reads.
        lastTabInHomeMenuPref.a(this, delegatedProperties[0], value);
    }

    public final int getFastFwdSpeed() {
        return ((Number)fastFwdSpeedPref.a(this, delegatedProperties[1])).intValue();
    }

    public final void setFastFwdSpeed(int value) {
        fastFwdSpeedPref.a(this, delegatedProperties[1], value);
    }

    public final boolean getCollectDebugLogs() {
        return ((Boolean)collectDebugLogsPref.a(this, delegatedProperties[2])).booleanValue();
    }

    public final String getLastYoutubeURL() {
        return (String)lastYoutubeUrlPref.a(this, delegatedProperties[3]);
    }

    public final void setLastYoutubeURL(String value) {
        lastYoutubeUrlPref.a(this, delegatedProperties[3], value);
    }

    public final boolean getShowNotification() {
        return ((Boolean)showNotificationPref.a(this, delegatedProperties[4])).booleanValue();
    }

    public final boolean getRememberLastYoutubeURL() {
        return ((Boolean)rememberLastYoutubeUrlPref.a(this, delegatedProperties[5])).booleanValue();
    }

    public final boolean getKeepScreenOn() {
        return ((Boolean)keepScreenOnPref.a(this, delegatedProperties[6])).booleanValue();
    }

    public final boolean isProVersion() {
        return ((Boolean)proVersionPref.a(this, delegatedProperties[7])).booleanValue();
    }

    public final void setProVersion(boolean value) {
        proVersionPref.a(this, delegatedProperties[7], value);
    }

    public final String getCurrentFileTree() {
        return (String)currentFileTreePref.a(this, delegatedProperties[8]);
    }

    public final void setCurrentFileTree(String value) {
        currentFileTreePref.a(this, delegatedProperties[8], value);
    }
}
