/*
 * Turns the stored theme index and two swatch indices into the colours of Settings. setTheme
 * writes the theme index and calls refresh. refresh reads all three values back from the "Lily"
 * store, resolves the swatches through swatchHex, and writes every Settings field plus
 * defaultColor. Settings.getColorHex also goes through swatchHex, so both read the same stored
 * index.
 */
package tuple.me.lily;

import android.graphics.Color;

import me.tuple.lily.async.AppContext;
import me.tuple.lily.font.PrefStore;

/**
 * The theme choices of the settings screen. The theme index and the swatch indices are stored in
 * the "Lily" store under "theme", "accent_color" and "icon_color"; refresh turns them into the
 * colours of Settings.
 */
public class ThemeEngine
{
    /**
     * Accent swatches, offered in the accent colour grid.
     */
    public static final String[] colors = {
            "#FF5722", "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5", "#2196F3", "#03A9F4",
            "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#FF9800", "#795548", "#607D8B"};

    /**
     * Icon swatches, offered in the icon colour grid.
     */
    public static final String[] iconColors = {
            "#607D8B", "#FF5722", "#F44336", "#E91E63", "#9C27B0", "#3F51B5", "#2196F3", "#009688",
            "#4CAF50", "#FF9800", "#795548", "#9E9E9E"};

    /**
     * Index into the theme array of the settings: 0 is light, every later entry is dark.
     */
    public static int themeIndex;

    /**
     * The current accent colour, for the buttons and widgets of the settings dialogs.
     */
    public static int defaultColor;

    private static final String THEME_KEY = "theme";
    private static final String ICON_COLOR_KEY = "icon_color";

    private static PrefStore store()
    {
        // Looked up on every call; PrefStore hands back the same store for the same name, so no
        // reference is kept here.
        return PrefStore.INSTANCE.getStore("Lily");
    }

    public static boolean isDark()
    {
        // Any nonzero index is dark, negative ones included.
        return themeIndex != 0;
    }

    /**
     * Stores the chosen theme and recomputes the colours; screens made afterwards show it.
     */
    public static void setTheme(int index)
    {
        // refresh sees this write straight away, because apply updates the in-memory copy before
        // the disk.
        store().set(THEME_KEY, index);
        refresh();
    }

    /**
     * A missing swatch index reads as 0, the first swatch.
     */
    static String swatchHex(String key)
    {
        // Only the icon key picks iconColors. The stored value is used directly as an array index,
        // so it must lie within the chosen array.
        String[] swatches = ICON_COLOR_KEY.equals(key) ? iconColors : colors;
        return swatches[store().get(key, 0)];
    }

    /**
     * Reads the stored theme and swatches again and recomputes every colour of Settings.
     */
    public static void refresh()
    {
        // Must come before isDark, which reads this field rather than a local value.
        themeIndex = store().get(THEME_KEY, 0);
        boolean dark = isDark();
        int darkBar = AppContext.INSTANCE.getColor(R.color.holo_dark_action_mode);
        int accent = Color.parseColor(swatchHex(Settings.accentColorKey));
        int icon = Color.parseColor(swatchHex(ICON_COLOR_KEY));
        // 80% of each channel
        int accentDark = Color.rgb(Color.red(accent) * 4 / 5, Color.green(accent) * 4 / 5,
                Color.blue(accent) * 4 / 5);

        Settings.darkTheme = dark;
        Settings.primaryColor = accent;
        Settings.primaryDarkColor = accentDark;
        Settings.accentColor = accent;
        Settings.highlightColor = accent;
        Settings.seekbarTint = accent;
        Settings.themeColor = dark ? AppContext.INSTANCE.getColor(R.color.holo_dark_background) : Color.WHITE;
        Settings.backgroundColor = dark ? darkBar : accent;
        Settings.barColor = dark ? darkBar : accentDark;
        Settings.iconColor = icon;
        Settings.iconBackgroundColor = icon;
        Settings.iconTintColor = dark ? Color.LTGRAY : Color.DKGRAY;
        Settings.refreshColors = new int[]{accent, icon};
        defaultColor = accent;
    }
}
