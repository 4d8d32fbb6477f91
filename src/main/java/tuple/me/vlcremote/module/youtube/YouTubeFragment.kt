/*
 * Hosts a JavaScript-enabled WebView for browsing YouTube inside the fragment, and lets the user
 * send the current page to the view model for playback. The view model is fetched before
 * setupWebView, so the WebViewClient can report each page start to it and load its startUrl first.
 * While resumed, the fragment is registered in the activity's backButton list, and isSatisfied
 * hands back presses to the view model's goBack on the WebView. A warning dialog is gated by the
 * MediaFileFilter flag.
 */
package tuple.me.vlcremote.module.youtube

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.orhanobut.logger.Logger

import me.tuple.lily.async.findView
import me.tuple.lily.async.setOnClick
import me.tuple.lily.toast.Toaster

import org.greenrobot.eventbus.EventBus

import tuple.me.lily.util.CallbackList
import tuple.me.lily.views.htmldialog.HtmlDialogFragment
import tuple.me.vlcremote.MainActivity
import tuple.me.vlcremote.R
import tuple.me.vlcremote.events.TabChange
import tuple.me.vlcremote.vlc.MediaFileFilter

class YouTubeFragment : Fragment(), CallbackList.Callback {

    private lateinit var backButton: CallbackList
    lateinit var youtubeView: WebView
    lateinit var refresh: SwipeRefreshLayout
    lateinit var youtubeViewModel: YouTubeViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_youtube, container, false)
        // Requires hosting by MainActivity; any other host makes this cast throw.
        val activity = activity as MainActivity
        backButton = activity.backButton
        EventBus.getDefault().postSticky(TabChange(0))
        refresh = rootView.findViewById(R.id.refresh) as SwipeRefreshLayout
        // Pull-to-refresh reloads the WebView and clears the spinner immediately rather than
        // waiting for the page to finish loading.
        refresh.setOnRefreshListener {
            youtubeView.reload()
            refresh.isRefreshing = false
        }
        // Must run before setupWebView, whose client callbacks and initial load both read
        // youtubeViewModel.
        youtubeViewModel = ViewModelProviders.of(this).get(YouTubeViewModel::class.java)
        EventBus.getDefault().postSticky(TabChange(7))
        setupWebView(rootView)
        setupPlayButton(rootView)
        // The flag is set right after the dialog is shown, so the warning appears only while the
        // flag is still false.
        if (!MediaFileFilter.isShowingDirectory()) {
            val sheet1 = HtmlDialogFragment.newInstance(getString(R.string.youtube_player_warning), "youtube_warn.html")
            sheet1.show(fragmentManager, "YOU_TUBE_WARN")
            MediaFileFilter.setShowingDirectory(true)
        }
        return rootView
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(view: View) {
        youtubeView = view.findView(R.id.youtube) as WebView
        youtubeView.settings.javaScriptEnabled = true
        youtubeView.webViewClient = object : WebViewClient() {
            // Pushes youtubeView.url rather than the url parameter, so the view model records
            // whatever the WebView itself reports as current.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                youtubeViewModel.pushUrl(youtubeView.url)
            }

            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(webView: WebView, request: WebResourceRequest): Boolean {
                webView.loadUrl(request.url.toString())
                super.shouldOverrideUrlLoading(webView, request)
                return true
            }

            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                webView.loadUrl(url)
                super.shouldOverrideUrlLoading(webView, url)
                return true
            }
        }
        youtubeView.loadUrl(youtubeViewModel.startUrl)
        Logger.d("YoutubeURL" + youtubeViewModel.startUrl)
    }

    private fun setupPlayButton(view: View) {
        view.setOnClick(R.id.play_youtube) {
            // A false result means nothing was played, and the user only sees a generic error
            // toast.
            val hasPlayed = youtubeViewModel.playIfVideo(youtubeView)
            if (!hasPlayed) {
                Toaster.showResWith(R.string.error_occurred)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered only between onResume and onPause, so back presses are offered to this
        // fragment only while it is in the foreground.
        backButton.add(this)
    }

    override fun onPause() {
        super.onPause()
        backButton.remove(this)
    }

    override fun isSatisfied(): Boolean {
        // The back press counts as handled exactly when the view model's goBack reports true for
        // this WebView.
        return youtubeViewModel.goBack(youtubeView)
    }
}
