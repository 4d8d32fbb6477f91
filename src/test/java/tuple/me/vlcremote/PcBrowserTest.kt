/*
 * Drives the computer-file browser against a running VLC. A real folder tree is built under
 * VlcHost.mediaDir(), then MainActivity starts with a saved computer. Drawer item 1 opens
 * FileListFragment at that folder through AppSettings.instance.currentFileTree. Rows are read by
 * their name text from the fragment's RecyclerView children, and taps go to the matching child.
 * Every check first waits with TestHost.idleUntil, since listings arrive asynchronously. One test
 * walks into a subfolder and back, refreshes, plays a file and adds a subtitle; the other covers
 * an empty folder and the Home row.
 */
package tuple.me.vlcremote

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tuple.me.vlcremote.module.files.FileListFragment
import tuple.me.vlcremote.vlc.VlcController
import java.io.File

/** J8: the PC file browser (drawer item 1) lists, opens and plays what VLC's browse.json holds. */
@RunWith(RobolectricTestRunner::class)
class PcBrowserTest {

    /**
     * Recreates the folder from scratch, dropping leftovers of an earlier run, and makes it
     * readable and enterable by every user, not only the owner, so VLC can list it.
     */
    private fun dir(parent: File, name: String) = File(parent, name).apply {
        deleteRecursively(); mkdirs(); setReadable(true, false); setExecutable(true, false)
    }

    /** A folder with two media files, a subtitle, a subfolder (one song), an empty folder and a text file. */
    private fun folder(): File {
        val root = dir(VlcHost.mediaDir(), "pc-browser-test")
        VlcHost.wav("tone.wav", 20, root)
        VlcHost.wav("inner.wav", 2, dir(root, "sub"))
        dir(root, "empty")
        // A minimal SubRip cue, so the listing has a subtitle row to tap later.
        File(root, "subs.srt").writeText("1\n00:00:00,000 --> 00:00:09,000\nHello\n\n")
        File(root, "notes.txt").writeText("not media")
        // Gives every direct child the same all-users read permission that dir gives the folders.
        root.listFiles()!!.forEach { it.setReadable(true, false) }
        return root
    }

    /** MainActivity on a saved computer pointing at VLC, with the browser opened from the drawer at [start]. */
    private fun openBrowser(start: File): FileListFragment {
        // Wi-Fi is up and the computer saved before MainActivity is built. The test waits for
        // VlcController.getApi() to be non-null before opening the browser.
        TestHost.connectWifi()
        VlcHost.reset()
        VlcHost.saveComputer()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestHost.idleUntil { VlcController.getApi() != null }
        // Set after the activity is up and before the drawer click, so the fragment starts at the
        // test folder.
        AppSettings.instance.currentFileTree = VlcHost.uri(start)
        val drawer = activity.findViewById<ListView>(R.id.navigationListView)
        // performItemClick needs a row view, so one is built from the adapter for position 1.
        drawer.performItemClick(drawer.adapter.getView(1, null, drawer), 1, drawer.adapter.getItemId(1))
        var fragment: FileListFragment? = null
        // Polls the container until it holds a resumed FileListFragment; a failed cast yields null
        // and the wait goes on.
        TestHost.idleUntil { fragment = activity.supportFragmentManager.findFragmentById(R.id.container) as? FileListFragment; fragment?.isResumed == true }
        return fragment!!
    }

    private fun list(fragment: FileListFragment) = fragment.view!!.findViewById<RecyclerView>(R.id.file_list)

    private fun rows(fragment: FileListFragment): List<String> {
        val list = list(fragment)
        // RecyclerView counts only laid-out children, so only rows currently on screen are read.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.file_item_name).text.toString() }
    }

    private fun awaitRows(fragment: FileListFragment, vararg expected: String) {
        // Waits for an exact, ordered match, then asserts again so that a timeout fails showing
        // the expected and actual lists.
        TestHost.idleUntil { rows(fragment) == expected.toList() }
        assertEquals(expected.toList(), rows(fragment))
    }

    /**
     * first throws NoSuchElementException when no visible row carries the name.
     */
    private fun tap(fragment: FileListFragment, name: String) {
        val list = list(fragment)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.file_item_name).text == name }.performClick()
    }

    /**
     * Collects texts of custom toasts through their toasty_message view; mapNotNull drops toasts
     * without that view.
     */
    private fun toasts() = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
        .mapNotNull { it.view?.findViewById<TextView>(R.id.toasty_message)?.text?.toString() }

    @Test
    fun browsesListsPlaysAndAddsSubtitleFromTheDrawer() {
        val root = folder()
        val browser = openBrowser(root)
        // Home first, then the folders (VLC's ".." among them), then media and subtitle; notes.txt is left out.
        awaitRows(browser, "Home", "..", "empty", "sub", "subs.srt", "tone.wav")

        // Entering a folder replaces the list with its contents. Back then returns to the parent
        // listing instead of leaving the activity.
        tap(browser, "sub")
        awaitRows(browser, "Home", "..", "inner.wav")
        browser.activity!!.onBackPressed()
        awaitRows(browser, "Home", "..", "empty", "sub", "subs.srt", "tone.wav")

        // Written after the listing is shown, so it appears only if the refresh asks VLC again.
        VlcHost.wav("added.wav", 2, root)
        // SwipeRefreshLayout exposes no getter for its listener. The private mListener field is
        // read by reflection and its onRefresh called directly, as a pull gesture would.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(browser.refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Folders stay first; added.wav sorts alphabetically ahead of the other files.
        awaitRows(browser, "Home", "..", "empty", "sub", "added.wav", "subs.srt", "tone.wav")

        tap(browser, "tone.wav")
        val playing = VlcHost.await { it.optString("state") == "playing" }
        assertEquals("tone.wav", PhoneMedia.filename(playing))

        // Tapping a subtitle row while media plays adds it to that input, and VLC's status then
        // lists a stream named Subtitle.
        tap(browser, "subs.srt")
        val withSubtitle = VlcHost.await { it.toString().contains("\"Subtitle\"") }
        assertTrue(withSubtitle.toString(), withSubtitle.toString().contains("\"Subtitle\""))
    }

    @Test
    fun emptyFolderShowsOnlyHomeAndHomeForgetsTheHistory() {
        val root = folder()
        val browser = openBrowser(root)
        awaitRows(browser, "Home", "..", "empty", "sub", "subs.srt", "tone.wav")
        // The empty folder shows neither '..' nor anything else besides Home, and a
        // directory_empty toast appears.
        tap(browser, "empty")
        awaitRows(browser, "Home")
        assertTrue(toasts().toString(), toasts().contains(browser.getString(R.string.directory_empty)))

        // Home lists the root and clears the history: Back is no longer the browser's.
        tap(browser, "Home")
        // Home asks for the root, so the wait lasts until more than the Home row has loaded.
        TestHost.idleUntil { rows(browser).size > 1 }
        assertEquals("Home", rows(browser).first())
        assertEquals("file:///", AppSettings.instance.currentFileTree)
        browser.activity!!.onBackPressed()
        assertTrue(toasts().toString(), toasts().contains(browser.getString(R.string.press_again_to_exit)))
        assertEquals("file:///", AppSettings.instance.currentFileTree)
    }
}
