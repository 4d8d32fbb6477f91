/*
 * Holds the theme's colours as static fields that ThemeEngine.refresh, in the same package, writes
 * all at once and views read directly. darkTheme is package-private, so only that refresh sets it,
 * while the two getters expose it. getColorHex hands back the stored swatch string instead of a
 * packed colour.
 */
package tuple.me.lily;

/**
 * Colours of the chosen theme. ThemeEngine.refresh fills them from the stored theme (light or
 * dark) and the accent and icon swatches; until then they read 0.
 */
public class Settings
{
    /**
     * The key the accent swatch index is stored under, for getColorHex.
     */
    public static final String accentColorKey = "accent_color";

    /**
     * The accent swatch: toolbars, tab strips in light theme, dialog buttons and widgets.
     */
    public static int primaryColor;
    /**
     * A darker shade of primaryColor, for status bars.
     */
    public static int primaryDarkColor;
    /**
     * The accent swatch, for highlighted text, headings and folder circles.
     */
    public static int accentColor;
    /**
     * Background of dialogs: white, or the dark background in dark theme.
     */
    public static int themeColor;
    /**
     * Background of tab strips: primaryColor, or a dark bar in dark theme.
     */
    public static int backgroundColor;
    /**
     * Background of the playback bars, which carry white icons: a darker accent, or a dark bar in
     * dark theme.
     */
    public static int barColor;
    /**
     * The accent swatch, for the seek bar; refresh sets no dark-theme variant for it.
     */
    public static int seekbarTint;
    /**
     * The icon swatch, behind letter icons.
     */
    public static int iconColor;
    /**
     * Tint of plain icons on the page: dark gray in light theme, light gray in dark theme.
     */
    public static int iconTintColor;
    /**
     * The icon swatch, behind white icons in circles.
     */
    public static int iconBackgroundColor;
    /**
     * Text colour of the current item, readable in both themes.
     */
    public static int highlightColor;
    /**
     * Empty until the first refresh, then holds the accent and icon colours in that order.
     */
    public static int[] refreshColors = new int[0];

    /**
     * Written only by ThemeEngine.refresh, as themeIndex != 0.
     */
    static boolean darkTheme;

    public static boolean isDarkTheme()
    {
        return darkTheme;
    }

    /**
     * The same answer as isDarkTheme; the library's own views ask under this name.
     */
    public static boolean isDarkMode()
    {
        return darkTheme;
    }

    /**
     * The stored swatch for a colour key (accentColorKey or "icon_color") as "#RRGGBB", for pages
     * styled with CSS.
     */
    public static String getColorHex(String key)
    {
        // The key "icon_color" selects the icon swatches; every other key, accentColorKey
        // included, indexes the accent swatches.
        return ThemeEngine.swatchHex(key);
    }
}
