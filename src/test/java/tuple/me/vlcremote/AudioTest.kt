/*
 * Robolectric tests of the phone-music screens. Songs are written into a temporary folder, the
 * home screen opens on the audio section, and rows are tapped to open album and artist screens or
 * to start streaming. PhoneMedia supplies the device setup, the waiting and the playback check,
 * while the local label helpers read whatever rows are attached to a list. Search results mix
 * section headers with rows, and each query is checked against the exact ordered labels.
 */
package tuple.me.vlcremote

import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import tuple.me.vlcremote.module.audio.AudioRepository
import tuple.me.vlcremote.module.audio.AudioTabsFragment
import tuple.me.vlcremote.module.audio.SearchAudioActivity
import tuple.me.vlcremote.module.audio.albums.AlbumActivity
import tuple.me.vlcremote.module.audio.albums.AlbumsFragment
import tuple.me.vlcremote.module.audio.artists.ArtistActivity
import tuple.me.vlcremote.module.audio.artists.ArtistsFragment
import tuple.me.vlcremote.module.audio.songs.SongsFragment

/** J13: the phone's music (drawer item 4, AudioTabsFragment), album and artist screens and search stream to VLC. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class AudioTest {
    /**
     * Holds the song files written by songs(); the rule deletes it after each test.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    fun setUp() = PhoneMedia.device()

    private fun songs() {
        val dir = tmp.root
        // Ann has both Dawn songs and Bob the one Dusk song; the last number is the same one later
        // given to awaitPlaying for that song.
        PhoneMedia.song(dir, "Morning", "Ann", "Dawn", 21)
        PhoneMedia.song(dir, "Noon", "Ann", "Dawn", 22)
        PhoneMedia.song(dir, "Night", "Bob", "Dusk", 23)
    }

    private fun page(home: MainActivity, type: Class<*>): RecyclerView {
        val tabs = home.supportFragmentManager.findFragmentById(R.id.container) as AudioTabsFragment
        // Finds the tab's child fragment of the wanted type and returns its R.id.list; view!!
        // fails if that page has no view yet.
        return tabs.childFragmentManager.fragments.first { type.isInstance(it) }.view!!.findViewById(R.id.list)
    }

    /** The screen [intent] names, started and showing its list. */
    private fun <T : android.app.Activity> open(type: Class<T>, intent: Intent): ActivityController<T> {
        // Fails first if the tap started some other screen.
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup()
    }

    @Test
    fun albumsSongsAndArtistsListTheStoreAndATappedSongStreams() {
        songs()
        val home = PhoneMedia.home(4)
        val albums = page(home, AlbumsFragment::class.java)
        PhoneMedia.awaitRows(albums, listOf("Dawn", "Dusk"), R.id.album_list_name)
        PhoneMedia.tap(albums, "Dawn", R.id.album_list_name)
        // The album screen is built from the exact intent that the tap recorded.
        val album = open(AlbumActivity::class.java, shadowOf(home).nextStartedActivity)
        val albumSongs = album.get().findViewById<RecyclerView>(R.id.rv_album_activity)
        PhoneMedia.awaitRows(albumSongs, listOf("Morning", "Noon"))
        // Back on the album screen: still one divider between its rows.
        album.pause().resume()
        // This count would read 2 if resuming attached the divider decoration a second time.
        assertEquals(1, albumSongs.itemDecorationCount)
        PhoneMedia.tap(albumSongs, "Noon")
        PhoneMedia.awaitPlaying("Noon.wav", 22)

        // Page 1 is the songs tab, listed by title: Morning, Night, Noon.
        home.findViewById<ViewPager>(R.id.pager).currentItem = 1
        val songs = page(home, SongsFragment::class.java)
        PhoneMedia.awaitRows(songs, listOf("Morning", "Night", "Noon"))
        PhoneMedia.tap(songs, "Morning")
        PhoneMedia.awaitPlaying("Morning.wav", 21)

        home.findViewById<ViewPager>(R.id.pager).currentItem = 2
        val artists = page(home, ArtistsFragment::class.java)
        PhoneMedia.awaitRows(artists, listOf("Ann", "Bob"))
        PhoneMedia.tap(artists, "Bob")
        val artist = open(ArtistActivity::class.java, shadowOf(home).nextStartedActivity).get()
        val artistSongs = artist.findViewById<RecyclerView>(R.id.rv_album_activity)
        PhoneMedia.awaitRows(artistSongs, listOf("Night"))
        PhoneMedia.tap(artistSongs, "Night")
        PhoneMedia.awaitPlaying("Night.wav", 23)
    }

    private fun label(row: View) = listOf(R.id.title, R.id.album_list_name, R.id.song_item_name)
        .firstNotNullOf { row.findViewById<TextView>(it)?.text?.toString() }

    /**
     * Reads only attached children, so every expected row must be laid out; the 1200dp-tall
     * configuration leaves room for the eleven search rows.
     */
    private fun labels(list: RecyclerView) = (0 until list.childCount).map { label(list.getChildAt(it)) }

    private fun tapLabel(list: RecyclerView, name: String) =
        (0 until list.childCount).map { list.getChildAt(it) }.first { label(it) == name }.performClick()

    @Test
    fun searchShowsSongAlbumAndArtistSectionsThatOpenTheirScreensOrStream() {
        songs()
        PhoneMedia.song(tmp.root, "Don't Go", "O'Neil", "Rock'n", 24)
        val home = PhoneMedia.home(4)
        shadowOf(home).clickMenuItem(R.id.search)
        val search = open(SearchAudioActivity::class.java, shadowOf(home).nextStartedActivity).get()
        TestHost.idleUntil { search.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search) != null }
        val field = search.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        val results = search.findViewById<RecyclerView>(R.id.search_list)

        field.setQuery("n", false)
        // Matching ignores case. "n" hits Don't Go, Morning, Night and Noon, the albums Dawn and
        // Rock'n, and the artists Ann and O'Neil, giving 3 headers and 8 rows; Dusk and Bob drop
        // out.
        TestHost.idleUntil { labels(results).size == 11 }
        assertEquals(listOf("Songs", "Don't Go", "Morning", "Night", "Noon", "Albums", "Dawn", "Rock'n", "Artists", "Ann", "O'Neil"),
            labels(results))
        // A quote in the text is matched as a quote in all three sections.
        field.setQuery("'", false)
        // Only Don't Go, Rock'n and O'Neil contain a quote, giving 3 headers and 3 rows.
        TestHost.idleUntil { labels(results).size == 6 }
        assertEquals(listOf("Songs", "Don't Go", "Albums", "Rock'n", "Artists", "O'Neil"), labels(results))

        // Tapping an album or artist result opens its screen, while a song result streams
        // directly.
        tapLabel(results, "Rock'n")
        val album = open(AlbumActivity::class.java, shadowOf(search).nextStartedActivity).get()
        PhoneMedia.awaitRows(album.findViewById(R.id.rv_album_activity), listOf("Don't Go"))
        tapLabel(results, "O'Neil")
        val artist = open(ArtistActivity::class.java, shadowOf(search).nextStartedActivity).get()
        PhoneMedia.awaitRows(artist.findViewById(R.id.rv_album_activity), listOf("Don't Go"))
        tapLabel(results, "Don't Go")
        PhoneMedia.awaitPlaying("Don't Go.wav", 24)

        // An empty query clears the list instead of listing everything.
        field.setQuery("", false)
        TestHost.idleUntil { labels(results).isEmpty() }
        assertEquals(emptyList<String>(), labels(results))
    }

    @Test
    fun anEmptyMediaStoreGivesEmptyTabsAndSearch() {
        val home = PhoneMedia.home(4)
        val pager = home.findViewById<ViewPager>(R.id.pager)
        pager.currentItem = 2
        // Runs the loop for a second with no exit condition, so the empty loads can finish.
        TestHost.idleUntil(1000) { false }
        for (type in listOf(AlbumsFragment::class.java, SongsFragment::class.java, ArtistsFragment::class.java)) {
            assertEquals(type.simpleName, 0, page(home, type).adapter!!.itemCount)
        }
        // Even the section headers are absent when no item matches.
        assertEquals(0, AudioRepository.instance.search(PhoneMedia.app, "'").sections.itemCount)
    }
}
