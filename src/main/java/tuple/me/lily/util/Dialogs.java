/*
 * Builds MaterialDialog builders styled from the app's Settings colors and dark-theme flag.
 * createDialogFromResIds turns string resource ids into texts, with -1 meaning none, and hands
 * them to createDialog. createDefaultDialog applies the same styling without any texts.
 */
package tuple.me.lily.util;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import tuple.me.lily.Settings;

public class Dialogs
{
    /**
     * texts needs at least five entries; entries 0 and 1 are always used, while a null at 2, 3 or
     * 4 skips that call and its matching color.
     */
    public static MaterialDialog.Builder createDialog(Context cxt, String[] texts)
    {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(cxt);
        builder.title(texts[0]);
        builder.content(texts[1]);
        builder.backgroundColor(Settings.themeColor);
        builder.widgetColor(Settings.primaryColor);

        if (Settings.isDarkTheme()) {
            builder.theme(Theme.DARK);
        }

        if (texts[2] != null) {
            builder.positiveText(texts[2]);
            builder.positiveColor(Settings.primaryColor);
        }

        if (texts[3] != null) {
            builder.negativeText(texts[3]);
            // The negative button uses the accent color, unlike the positive and neutral buttons.
            builder.negativeColor(Settings.accentColor);
        }

        if (texts[4] != null) {
            builder.neutralText(texts[4]);
            builder.neutralColor(Settings.primaryColor);
        }

        return builder;
    }

    /**
     * Each id of -1 becomes a null entry, so {title, body, ok, -1, -1} gives a dialog with only a
     * positive button; the array still needs at least five entries.
     */
    public static MaterialDialog.Builder createDialogFromResIds(Context cxt, int[] ids)
    {
        String[] outStrings = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] != -1) {
                outStrings[i] = cxt.getString(ids[i]);
            } else {
                outStrings[i] = null;
            }
        }

        return createDialog(cxt, outStrings);
    }

    public static MaterialDialog.Builder createDefaultDialog(Context cxt)
    {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(cxt);

        // All three button colors are set to the primary color here, including the negative one.
        builder.negativeColor(Settings.primaryColor);

        builder.positiveColor(Settings.primaryColor);
        builder.neutralColor(Settings.primaryColor);

        if (Settings.isDarkTheme()) {
            builder.theme(Theme.DARK);
        }

        builder.backgroundColor(Settings.themeColor);
        builder.widgetColor(Settings.primaryColor);
        return builder;
    }
}
