package tuple.me.vlcremote.module.youtube;

import android.arch.lifecycle.ViewModel;
import android.webkit.WebView;

import java.util.Stack;

import kotlin.a.x;
import kotlin.l;

import me.tuple.lily.font.PrefStore;

import tuple.me.vlcremote.AppSettings;
import tuple.me.vlcremote.vlc.VlcController;

/**
 * Keeps visited URLs for back navigation and sends watch pages to VLC.
 */
public final class YouTubeViewModel extends ViewModel {
    private final String homeUrl = "https://youtube.com";
    private final Stack<String> history = new Stack<>();
    private final PrefStore settings = PrefStore.Companion.getInstance();

    /**
     * Falls back to homeUrl when remembering is off or no URL has been stored yet.
     */
    public final String getStartUrl() {
        if (AppSettings.instance.getRememberLastYoutubeUrl()) {
            String lastUrl = AppSettings.instance.getLastYoutubeUrl();
            return lastUrl != null ? lastUrl : homeUrl;
        }
        return homeUrl;
    }

    /**
     * Null URLs are ignored. Each accepted URL becomes both the remembered last URL and the newest
     * history entry.
     */
    public final void pushUrl(String url) {
        if (url != null) {
            AppSettings.instance.setLastYoutubeUrl(url);
            history.push(url);
        }
    }

    /**
     * Returns false on empty history so the caller can handle back itself.
     */
    public final boolean goBack(WebView webView) {
        if (!history.isEmpty()) {
            webView.loadUrl(history.pop());
            return true;
        }

        return false;
    }

    /**
     * Returns true only after an in_play command carrying this page's URL has been sent, so the
     * caller knows the page went to VLC.
     */
    public final boolean playIfVideo(WebView webView) {
        String url = webView.getUrl();

        if (kotlin.h.g.a((CharSequence) url, (CharSequence) "youtube", false, 2, (Object) null) && kotlin.h.g.a((CharSequence) url, (CharSequence) "watch", false, 2, (Object) null)) {
            String formatedUrl = kotlin.h.g.a(url, "&autoplay=0", "", false, 4, (Object) null);
            formatedUrl = kotlin.h.g.a(formatedUrl, "&autoplay=1", "", false, 4, (Object) null);
            formatedUrl = kotlin.h.g.a(formatedUrl, "autoplay=1", "", false, 4, (Object) null);
            formatedUrl = kotlin.h.g.a(formatedUrl, "autoplay=0", "", false, 4, (Object) null);

            com.a.a.g.a("Url to play" + formatedUrl, new Object[0]);
            VlcController.sendCommand$default(VlcController.instance, x.a(l.a("command", "in_play"), l.a("input", formatedUrl)), false, 2, null);
            return true;
        }

        return false;
    }

}
