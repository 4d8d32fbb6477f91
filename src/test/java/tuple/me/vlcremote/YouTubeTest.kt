/*
 * Checks the YouTube tab of MainActivity against a loopback HTTP server that answers every path
 * with one WAV file. The test opens the tab through the navigation drawer and feeds page starts
 * and link loads to the tab's WebViewClient by hand. It then presses the play button and reads
 * VLC's state and playlist through VlcHost. After that it checks back navigation and the error
 * toast for a page that is not a watch page. Last, it checks that reopening the tab restores the
 * last URL without showing the warning dialog again. The server is stopped in finally, so a failed
 * assertion does not leave its port bound.
 */
package tuple.me.vlcremote

import android.support.v4.app.DialogFragment
import android.widget.ListView
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tuple.me.vlcremote.module.youtube.YouTubeFragment
import tuple.me.vlcremote.vlc.VlcController
import java.io.File
import java.net.InetSocketAddress

/**
 * J10: the YouTube tab (drawer item 2). Robolectric's WebView loads no pages: the test plays the
 * engine's part, reporting page starts to the app's WebViewClient and following links through it.
 */
@RunWith(RobolectricTestRunner::class)
class YouTubeTest {

    /** Serves [media] for every path on loopback, as a video site would stream a watch page's video. */
    private fun serve(media: File): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Bound to port 0, so the system picks a free port, which the test reads back from
        // server.address; the file is read again on every request.
        createContext("/") { exchange ->
            val bytes = media.readBytes()
            exchange.responseHeaders.add("Content-Type", "audio/wav")
            // A positive length makes HttpServer send a Content-Length header; an empty file
            // (length 0) would make it switch to chunked encoding instead.
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    private fun openTab(activity: MainActivity): YouTubeFragment {
        val drawer = activity.findViewById<ListView>(R.id.navigationListView)
        // Taken before the click so the wait below can tell a newly added fragment from the one
        // already in the container.
        val old = activity.supportFragmentManager.findFragmentById(R.id.container)
        // Position 2 is the YouTube drawer item; performItemClick needs a row view, which the
        // adapter builds here.
        drawer.performItemClick(drawer.adapter.getView(2, null, drawer), 2, drawer.adapter.getItemId(2))
        var tab: YouTubeFragment? = null
        // A YouTubeFragment that was already shown before the click does not satisfy the wait;
        // only a different, resumed one does.
        TestHost.idleUntil { tab = activity.supportFragmentManager.findFragmentById(R.id.container) as? YouTubeFragment; tab != old && tab?.isResumed == true }
        return tab!!
    }

    /**
     * Reads each shown toast's text from its toasty_message view; toasts without a custom view or
     * without that field are skipped.
     */
    private fun toasts() = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
        .mapNotNull { it.view?.findViewById<TextView>(R.id.toasty_message)?.text?.toString() }

    @Test
    fun playsWatchPagesWalksBackAndOpensAtTheLastPage() {
        TestHost.connectWifi()
        VlcHost.reset()
        VlcHost.saveComputer()
        val server = serve(VlcHost.wav("youtube-test.wav", 20))
        try {
            val site = "http://127.0.0.1:${server.address.port}/youtube"
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            TestHost.idleUntil { VlcController.getApi() != null }
            val tab = openTab(activity)
            // The cast throws if the warning dialog fragment was not added on this first open.
            val warning = activity.supportFragmentManager.findFragmentByTag("YOU_TUBE_WARN") as DialogFragment
            assertNotNull(warning.dialog)

            val web = tab.youtubeView
            val client = shadowOf(web).webViewClient
            // first is the page the tab loaded on its own; the shadow WebView loads nothing, so
            // its start is reported by hand.
            val first = web.url
            client.onPageStarted(web, first, null)
            // From here on the shadow reports each page the app loads to its client.
            shadowOf(web).performSuccessfulPageLoadClientCallbacks()
            val watch = "$site/watch?v=tone"
            // The link carries &autoplay=1, yet the playlist assertion below expects the bare
            // watch URL, so the app must drop that parameter before sending.
            client.shouldOverrideUrlLoading(web, "$watch&autoplay=1")
            // A condition that never holds turns this into a fixed idle of the given time, letting
            // the link load settle before play is pressed.
            TestHost.idleUntil(1000) { false }
            tab.view!!.findViewById<android.view.View>(R.id.play_youtube).performClick()
            VlcHost.await { it.optString("state") == "playing" }
            assertEquals(listOf(watch), VlcHost.playlist().map { it.getString("uri") })

            // Back walks to the first page, then leaves the tab's back handling to MainActivity.
            activity.onBackPressed()
            TestHost.idleUntil(1000) { false }
            assertEquals(first, web.url)
            activity.onBackPressed()
            // The URL is still first, so the second press was not spent on the WebView.
            assertEquals(first, web.url)
            // The toast list is the failure message, so a mismatch shows which toasts did appear.
            assertTrue(toasts().toString(), toasts().contains(activity.getString(R.string.press_again_to_exit)))

            // A page that is not a video gives the error toast and sends nothing.
            val results = "$site/results?search_query=tone"
            client.shouldOverrideUrlLoading(web, results)
            TestHost.idleUntil(1000) { false }
            tab.view!!.findViewById<android.view.View>(R.id.play_youtube).performClick()
            assertTrue(toasts().toString(), toasts().contains(activity.getString(R.string.error_occurred)))
            assertEquals(listOf(watch), VlcHost.playlist().map { it.getString("uri") })

            // Opened again, the tab starts at the last page and does not warn a second time.
            warning.dismiss()
            val again = openTab(activity)
            // results was the last page loaded, so the new fragment restores it rather than the
            // first page.
            assertEquals(results, again.youtubeView.url)
            assertNull(activity.supportFragmentManager.findFragmentByTag("YOU_TUBE_WARN"))
        } finally {
            // Stops with no delay; this runs even when an assertion fails.
            server.stop(0)
        }
    }
}
