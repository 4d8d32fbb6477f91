/*
 * Dialog that shows an HTML file from the app's assets in a WebView inside a MaterialDialog.
 * newInstance stores the dialog title and the asset path as arguments. onCreateDialog inflates the
 * web-view layout and builds the dialog around it. It then reads the asset, swaps a style
 * placeholder for CSS that matches the current theme and loads the result. If the layout cannot be
 * inflated, it returns a plain alert with an explanation and an OK button.
 */
package tuple.me.lily.views.htmldialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import logging.core.Logger;
import tuple.me.lily.R;
import tuple.me.lily.Settings;

public class HtmlDialogFragment extends DialogFragment {
    public static HtmlDialogFragment newInstance(String title, String htmlFile) {
        HtmlDialogFragment frag = new HtmlDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("html_file", htmlFile);
        frag.setArguments(args);
        return frag;
    }

    @NonNull
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view;
        WebView webView = null;

        // We construct the Viewer View here
        try {
            // Inflated with a null parent because the dialog's custom-view slot becomes its
            // container.
            view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_web_view, null);
        } catch (InflateException e) {
            e.printStackTrace();
            return new MaterialDialog.Builder(getActivity())
                    .title(android.R.string.dialog_alert_title)
                    .content("This device doesn't support web view, which is necessary to view the change log. It is missing a system component.")
                    .positiveText(android.R.string.ok)
                    .build();
        }

        MaterialDialog dialog = null;
        try {
            dialog = new MaterialDialog.Builder(getActivity())
                    .title(getArguments().getString("title"))
                    .customView(view, false)
                    .positiveText(android.R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.cancel();
                        }
                    })
                    .backgroundColorRes(Settings.isDarkMode() ? R.color.holo_dark_background : android.R.color.white)
                    .build();

            // We load the Web View here
            webView = view.findViewById(R.id.web_view);
            // readLine drops line terminators and nothing is added back, so lines are joined
            // directly: "a" and "b" on two lines become "ab".
            StringBuilder buf = new StringBuilder();
            // The path is relative to the assets folder; a missing file throws and lands in the
            // catch below.
            InputStream stream = getActivity().getAssets().open(getArguments().getString("html_file"));
            BufferedReader in = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                buf.append(line);
            }
            in.close();
            // Example in light mode: white background, black text, and the accent color as hex for
            // elements of class title.
            String backgroundColor = Settings.isDarkMode() ? "#303030" : "#ffffff";
            String textColor = Settings.isDarkMode() ? "#ffffff" : "#000000";
            String titleColor = Settings.getColorHex(Settings.accentColorKey);
            // String.replace swaps every {{style_holder}} occurrence. The asset base URL lets
            // relative links and images in the page resolve to other asset files.
            webView.loadDataWithBaseURL("file:///android_asset/",
                    buf.toString().replace("{{style_holder}}", String.format("body { background-color: %s; color: %s; } .title{color: %s}",
                            backgroundColor,
                            textColor,
                            titleColor)), "text/html", "utf-8", null);
        } catch (Throwable t) {
            t.printStackTrace();
            // The error page replaces the content and shows the exception's localized message.
            webView.loadData("<h1>Unable to load</h1><p>" + t.getLocalizedMessage() + "</p>", "text/html", "UTF-8");
        }
        Logger.log("Dialog was shown");
        return dialog;
    }
}
