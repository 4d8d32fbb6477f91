/*
 * Keeps the navigation state of an in-app YouTube browser: the start page, a stack of visited URLs
 * for going back, and the hand-off of a watch page to VLC. pushUrl records each page both on the
 * stack and as the last URL in AppSettings, and getStartUrl returns that URL when the remember
 * setting is on. playIfVideo turns the WebView's current watch page into an in_play command for
 * VlcController.
 */
package tuple.me.vlcremote.module.youtube;

import android.arch.lifecycle.ViewModel;
import android.webkit.WebView;

import java.util.Stack;

import java.util.HashMap;
import java.util.Map;

import me.tuple.lily.font.PrefStore;

import tuple.me.vlcremote.AppSettings;
import tuple.me.vlcremote.vlc.VlcController;

public final class YouTubeViewModel extends ViewModel {
    private final String homeUrl = "https://youtube.com";
    private final Stack<String> history = new Stack<>();
    private final PrefStore settings = PrefStore.Companion.getInstance();

    public final String getStartUrl() {
        // Falls back to the home URL when remembering is off or nothing has been stored yet.
        if (AppSettings.instance.getRememberLastYoutubeURL()) {
            String lastUrl = AppSettings.instance.getLastYoutubeURL();
            return lastUrl != null ? lastUrl : homeUrl;
        }
        return homeUrl;
    }

    public final void pushUrl(String url) {
        // Null URLs are ignored, so they neither reach the stack nor replace the stored last URL.
        if (url != null) {
            AppSettings.instance.setLastYoutubeURL(url);
            history.push(url);
        }
    }

    /**
     * The top entry is the page on screen, so it is dropped and the one before it loaded. Returns
     * false when no earlier page is left, so the caller can handle back itself.
     */
    public final boolean goBack(WebView webView) {
        if (history.size() > 1) {
            history.pop();
            // The earlier page is popped rather than peeked, so it leaves the stack too; with [A,
            // B] the stack is empty after A is loaded.
            webView.loadUrl(history.pop());
            return true;
        }

        return false;
    }

    public final boolean playIfVideo(WebView webView) {
        String url = webView.getUrl();

        // Only URLs containing both "youtube" and "watch" count as videos; for anything else false
        // is returned and nothing is sent.
        if (url != null && url.contains("youtube") && url.contains("watch")) {
            // The ampersand forms are removed before the bare ones so no stray & is left behind:
            // ...watch?v=abc&autoplay=1 becomes ...watch?v=abc, while ...watch?autoplay=0&v=abc
            // becomes ...watch?&v=abc.
            String formatedUrl = url.replace("&autoplay=0", "");
            formatedUrl = formatedUrl.replace("&autoplay=1", "");
            formatedUrl = formatedUrl.replace("autoplay=1", "");
            formatedUrl = formatedUrl.replace("autoplay=0", "");

            com.orhanobut.logger.Logger.d("Url to play" + formatedUrl);
            Map<String, String> params = new HashMap<>();
            params.put("command", "in_play");
            params.put("input", formatedUrl);
            VlcController.INSTANCE.sendCommand(params, false);
            return true;
        }

        return false;
    }

}
