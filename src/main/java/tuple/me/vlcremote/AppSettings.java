/*
 * Exposes app preferences as typed getters and setters on a single shared instance, each backed by
 * a ReadWriteProperty delegate built by PrefsKt. Every accessor passes this and its own KProperty
 * from delegatedProperties, so each index must line up with the property named at that position in
 * the array. Three delegates get an explicit store from PrefStore.INSTANCE.getStore("Lily"), while
 * the rest pass null there and leave the store choice to PrefsKt. Several values have only a
 * getter here, so this class cannot change them.
 */
package tuple.me.vlcremote;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import me.tuple.lily.font.PrefStore;
import me.tuple.lily.font.PrefsKt;

public final class AppSettings {

    private AppSettings() {}

    /**
     * Each delegate is built from a key string and a default of the matching type; the boolean,
     * string and int factories decide how the value is read and written.
     */
    private static final ReadWriteProperty collectDebugLogsPref = PrefsKt.boolPref("collect_debug_logs", false, null, 4, null);
    private static final ReadWriteProperty lastYoutubeUrlPref = PrefsKt.stringPref("last_youtube_url", "https://youtube.com", null, 4, null);
    /**
     * Unlike the other delegates, this one and the next two name their store explicitly.
     */
    private static final ReadWriteProperty showNotificationPref = PrefsKt.boolPref("show_notifications", false, PrefStore.INSTANCE.getStore("Lily"));
    private static final ReadWriteProperty rememberLastYoutubeUrlPref = PrefsKt.boolPref("remember_last_youtube_url", true, PrefStore.INSTANCE.getStore("Lily"));
    private static final ReadWriteProperty keepScreenOnPref = PrefsKt.boolPref("keep_screen_on", false, PrefStore.INSTANCE.getStore("Lily"));
    /**
     * Its key, "sku_status", differs from the isProVersion property it backs through
     * delegatedProperties[7].
     */
    private static final ReadWriteProperty proVersionPref = PrefsKt.boolPref("sku_status", false, null, 4, null);
    private static final ReadWriteProperty lastTabInHomeMenuPref = PrefsKt.intPref("last_tab_in_home_menu", 1, null, 4, null);
    private static final ReadWriteProperty fastFwdSpeedPref = PrefsKt.intPref("fast_fwd_speed", 10, null, 4, null);
    private static final ReadWriteProperty currentFileTreePref = PrefsKt.stringPref("current_file_tree", "file:///", null, 4, null);
    /**
     * This is created before delegatedProperties is assigned, so the constructor must not call any
     * accessor, or it would index a null array.
     */
    public static final AppSettings instance = new AppSettings();

    // Property metadata passed to the preference delegates
    static final KProperty[] delegatedProperties = new KProperty[]{
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppSettings.class), "lastTabInHomeMenu", "getLastTabInHomeMenu()I")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppSettings.class), "fastFwdSpeed", "getFastFwdSpeed()I")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppSettings.class), "collectDebugLogs", "getCollectDebugLogs()Z")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppSettings.class), "lastYoutubeURL", "getLastYoutubeURL()Ljava/lang/String;")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppSettings.class), "showNotification", "getShowNotification()Z")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppSettings.class), "rememberLastYoutubeURL", "getRememberLastYoutubeURL()Z")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppSettings.class), "keepScreenOn", "getKeepScreenOn()Z")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppSettings.class), "isProVersion", "isProVersion()Z")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppSettings.class), "currentFileTree", "getCurrentFileTree()Ljava/lang/String;"))};

    /**
     * The delegate's value is cast through Number and unboxed, so whatever the store holds under
     * this key must be numeric; the declared default is 1.
     */
    public final int getLastTabInHomeMenu() {
        return ((Number)lastTabInHomeMenuPref.getValue(this, delegatedProperties[0])).intValue();
    }

    /**
     * The int is boxed before it reaches the delegate, which writes it under
     * "last_tab_in_home_menu".
     */
    public final void setLastTabInHomeMenu(int value) {
        lastTabInHomeMenuPref.setValue(this, delegatedProperties[0], value);
    }

    /**
     * Reads through delegatedProperties[1] with a declared default of 10.
     */
    public final int getFastFwdSpeed() {
        return ((Number)fastFwdSpeedPref.getValue(this, delegatedProperties[1])).intValue();
    }

    public final void setFastFwdSpeed(int value) {
        fastFwdSpeedPref.setValue(this, delegatedProperties[1], value);
    }

    /**
     * There is no setter here, so this flag can only be read through AppSettings.
     */
    public final boolean getCollectDebugLogs() {
        return ((Boolean)collectDebugLogsPref.getValue(this, delegatedProperties[2])).booleanValue();
    }

    /**
     * Returns the stored string, or the declared default when none has been saved; the value is
     * cast to String.
     */
    public final String getLastYoutubeURL() {
        return (String)lastYoutubeUrlPref.getValue(this, delegatedProperties[3]);
    }

    public final void setLastYoutubeURL(String value) {
        lastYoutubeUrlPref.setValue(this, delegatedProperties[3], value);
    }

    /**
     * Reads from the explicitly named store; like the next two getters, it has no setter in this
     * class.
     */
    public final boolean getShowNotification() {
        return ((Boolean)showNotificationPref.getValue(this, delegatedProperties[4])).booleanValue();
    }

    public final boolean getRememberLastYoutubeURL() {
        return ((Boolean)rememberLastYoutubeUrlPref.getValue(this, delegatedProperties[5])).booleanValue();
    }

    public final boolean getKeepScreenOn() {
        return ((Boolean)keepScreenOnPref.getValue(this, delegatedProperties[6])).booleanValue();
    }

    /**
     * The premium flag defaults to false until setProVersion writes true.
     */
    public final boolean isProVersion() {
        return ((Boolean)proVersionPref.getValue(this, delegatedProperties[7])).booleanValue();
    }

    public final void setProVersion(boolean value) {
        proVersionPref.setValue(this, delegatedProperties[7], value);
    }

    public final String getCurrentFileTree() {
        return (String)currentFileTreePref.getValue(this, delegatedProperties[8]);
    }

    public final void setCurrentFileTree(String value) {
        currentFileTreePref.setValue(this, delegatedProperties[8], value);
    }
}
