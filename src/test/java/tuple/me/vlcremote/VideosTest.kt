/*
 * Checks the videos screen that MainActivity shows for drawer item 3. It has a folders tab that
 * lists folders with their video counts and opens into their videos, a flat videos tab, and a
 * search in SearchVideoActivity; tapping a row streams it to VLC, confirmed through
 * PhoneMedia.awaitPlaying. Each test starts from PhoneMedia.device(), then inserts media rows for
 * WAV files it creates in a temporary folder. The last two tests also call VideoLoader directly to
 * check which rows count and how search handles a quote.
 */
package tuple.me.vlcremote

import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tuple.me.vlcremote.module.video.MediaTabsFragment
import tuple.me.vlcremote.module.video.SearchVideoActivity
import tuple.me.vlcremote.module.video.VideoLoader
import tuple.me.vlcremote.module.video.adapter.VideoListFragment
import tuple.me.vlcremote.module.video.browser.BrowserFragment
import tuple.me.vlcremote.module.video.model.IndexedFile
import java.io.File

/** J12: the phone's videos (drawer item 3, MediaTabsFragment) and their search stream to VLC. */
@RunWith(RobolectricTestRunner::class)
class VideosTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    fun setUp() = PhoneMedia.device()

    private fun folder(name: String) = tmp.newFolder(name)

    /**
     * Finds the tab's child fragment by class and returns its R.id.list; first throws if that
     * fragment is not attached.
     */
    private fun page(home: MainActivity, type: Class<*>): RecyclerView {
        val tabs = home.supportFragmentManager.findFragmentById(R.id.container) as MediaTabsFragment
        return tabs.childFragmentManager.fragments.first { type.isInstance(it) }.view!!.findViewById(R.id.list)
    }

    @Test
    fun foldersOpenTheirVideosBackReturnsAndTheVideosTabStreamsATappedOne() {
        val movies = folder("Movies")
        // The files hold WAV data whatever their extension; only names, paths and rows matter to
        // the lists.
        PhoneMedia.video(movies, "trip.mp4", 30)
        PhoneMedia.video(movies, "clip one.mkv", 20)
        PhoneMedia.video(folder("Camera"), "holiday.MP4", 25)
        val home = PhoneMedia.home(3)

        val folders = page(home, BrowserFragment::class.java)
        // Folders are listed by name, Camera before Movies, with the per-folder count in the
        // artist view.
        PhoneMedia.awaitRows(folders, listOf("Camera", "Movies"))
        assertEquals(listOf("1 Videos", "2 Videos"), PhoneMedia.rows(folders, R.id.song_item_artist))
        PhoneMedia.tap(folders, "Movies")
        // Opening a folder replaces the rows in the same RecyclerView, so the test waits for the
        // two video rows.
        TestHost.idleUntil { PhoneMedia.rows(folders).size == 2 }
        assertEquals(setOf("trip.mp4", "clip one.mkv"), PhoneMedia.rows(folders).toSet())
        // The rows that showed folders keep none of the folder icon's tint and circle.
        assertTrue((0 until folders.childCount).map { folders.getChildAt(it).findViewById<ImageView>(R.id.song_item_img) }
            .all { it.colorFilter == null && it.background == null })
        PhoneMedia.tap(folders, "trip.mp4")
        PhoneMedia.awaitPlaying("trip.mp4", 30)

        // Back inside a folder returns to the folder list rather than leaving the screen.
        home.onBackPressed()
        PhoneMedia.awaitRows(folders, listOf("Camera", "Movies"))

        // Page 1 of the pager holds the flat list of every video.
        home.findViewById<ViewPager>(R.id.pager).currentItem = 1
        val videos = page(home, VideoListFragment::class.java)
        PhoneMedia.awaitRows(videos, listOf("clip one.mkv", "holiday.MP4", "trip.mp4"))
        PhoneMedia.tap(videos, "holiday.MP4")
        PhoneMedia.awaitPlaying("holiday.MP4", 25)
    }

    @Test
    fun searchFromTheMenuFindsVideosAsYouTypeAndStreamsATappedOne() {
        val dir = folder("Movies")
        PhoneMedia.video(dir, "Don't look.mp4", 20)
        PhoneMedia.video(dir, "trip.mp4", 30)
        val home = PhoneMedia.home(3)
        shadowOf(home).clickMenuItem(R.id.search)
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(SearchVideoActivity::class.java.name, intent.component!!.className)

        val search = Robolectric.buildActivity(SearchVideoActivity::class.java, intent).setup().get()
        // The toolbar menu is inflated after setup, so the search item is waited for.
        TestHost.idleUntil { search.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search) != null }
        val field = search.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        val results = search.findViewById<RecyclerView>(R.id.search_list)
        // false means the query is not submitted; results must follow the typed text alone.
        field.setQuery("t", false)
        // "t" matches both names, since "Don't" contains a t, while "tr" matches only trip.mp4.
        PhoneMedia.awaitRows(results, listOf("Don't look.mp4", "trip.mp4"))
        field.setQuery("tr", false)
        PhoneMedia.awaitRows(results, listOf("trip.mp4"))
        // A quote in the text is part of the name, not of the query.
        field.setQuery("don't", false)
        PhoneMedia.awaitRows(results, listOf("Don't look.mp4"))
        // An empty query clears the results instead of listing every video.
        field.setQuery("", false)
        PhoneMedia.awaitRows(results, emptyList())
        // Matching ignores case.
        field.setQuery("TRIP", false)
        PhoneMedia.awaitRows(results, listOf("trip.mp4"))
        PhoneMedia.tap(results, "trip.mp4")
        PhoneMedia.awaitPlaying("trip.mp4", 30)
    }

    @Test
    fun foldersCountOnlyExistingVideosAndAFolderListsOnlyItsVideos() {
        val dir = folder("Mixed")
        PhoneMedia.video(dir, "a.MKV")
        PhoneMedia.video(dir, "b.webm")
        PhoneMedia.video(dir, "notes.txt")
        // The row for gone.mp4 stays in the media store while its file and folder are deleted.
        PhoneMedia.video(folder("Gone"), "gone.mp4").delete()
        VlcHost.wav("song.mp3", 1, dir)
        // song.mp3 and the hidden file exist on disk but have no media rows.
        File(dir, ".hidden.mp4").writeText("hidden")
        // notes.txt is no video; the missing file and its folder do not count.
        val folders = VideoLoader.loadFolders(PhoneMedia.app)
        // Only Mixed counts, since Gone's only file no longer exists.
        assertEquals(listOf(dir.path), folders.map { it.path })
        // The index is 2: a.MKV and b.webm, with notes.txt not counted.
        assertEquals(2, (folders.single() as IndexedFile).index)

        // Opening the folder lists the videos on disk: no text, music or hidden file.
        val home = PhoneMedia.home(3)
        val list = page(home, BrowserFragment::class.java)
        PhoneMedia.awaitRows(list, listOf("Mixed"))
        PhoneMedia.tap(list, "Mixed")
        TestHost.idleUntil { PhoneMedia.rows(list).size == 2 }
        assertEquals(setOf("a.MKV", "b.webm"), PhoneMedia.rows(list).toSet())
    }

    @Test
    fun anEmptyMediaStoreGivesEmptyListsAndSearches() {
        val home = PhoneMedia.home(3)
        // A 1 s idle lets the loaders finish, so a zero count is their final result rather than an
        // early one.
        TestHost.idleUntil(1000) { false }
        assertEquals(0, page(home, BrowserFragment::class.java).adapter!!.itemCount)
        assertEquals(0, page(home, VideoListFragment::class.java).adapter!!.itemCount)
        // A lone quote as the query gives an empty list, not an error.
        assertEquals(emptyList<Any>(), VideoLoader.searchVideos(PhoneMedia.app, "'"))
    }
}
