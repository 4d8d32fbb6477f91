/*
 * Checks streaming a phone file to VLC. VlcController.streamFile serves the file from a phone-side
 * HTTP server and VLC fetches it from there, seeking with Range requests; VlcHost reads VLC's own
 * status and playlist to confirm. PhoneMedia holds helpers shared with the media-list tests: it
 * inserts media-store rows for generated WAV files, opens MainActivity on a drawer item, and reads
 * or taps RecyclerView rows by the text of one child view. StreamFileTest resets VLC and connects
 * the controller before each test, then also queries the server directly over a raw socket to
 * check how it answers ranges and names.
 */
package tuple.me.vlcremote

import android.content.ContentValues
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.widget.ListView
import android.widget.TextView
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tuple.me.vlcremote.stubs.MediaStoreProvider
import tuple.me.vlcremote.util.MimeTypes
import tuple.me.vlcremote.vlc.VlcController
import java.io.DataInputStream
import java.io.File
import java.net.Socket

/** What the J11-J13 tests share: the media-store stand-in, MainActivity on a tab, lists, VLC playing a phone file. */
internal object PhoneMedia {
    /**
     * A getter, so each use reads the application of the test now running.
     */
    val app get() = RuntimeEnvironment.getApplication()

    /** Registers an empty media store and connects to the namespace's VLC. */
    fun device() {
        // Registering the provider under its authority is what lets the contentResolver.insert
        // calls in video and song reach it.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStoreProvider.AUTHORITY)
        TestHost.connectWifi()
        VlcHost.reset()
        // Old rows are deleted before saving, so exactly one computer, the default one, exists
        // afterwards.
        VlcHost.offMain { tuple.me.vlcremote.data.Computer.Companion.getAll().forEach { it.delete() } }
        VlcHost.saveComputer()
    }

    /**
     * The row's duration is in milliseconds (20 s gives 20000) and _data holds the file's real
     * path, so a row matches a file on disk of the same length.
     */
    fun video(dir: File, name: String, seconds: Int = 20): File = VlcHost.wav(name, seconds, dir).also {
        app.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put("_data", it.path); put("_display_name", name); put("_size", it.length()); put("duration", seconds * 1000L)
        })
    }

    fun song(dir: File, title: String, artist: String, album: String, seconds: Int = 20): File =
        VlcHost.wav("$title.wav", seconds, dir).also {
            app.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put("_data", it.path); put("title", title); put("artist", artist); put("album", album)
                put("duration", seconds * 1000L)
            })
        }

    /** MainActivity, connected to VLC the way its onResume connects, showing drawer item [tab]. */
    fun home(tab: Int): MainActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits until the controller has an API object, that is, until the connect made in
        // onResume has completed.
        TestHost.idleUntil { VlcController.getApi() != null }
        val drawer = home.findViewById<ListView>(R.id.navigationListView)
        // performItemClick with the row's own view fires the drawer's click listener as a tap
        // would; tab is used as both the position and the adapter row.
        drawer.performItemClick(drawer.adapter.getView(tab, null, drawer), tab, 0)
        // Returns only once the fragment in the container is resumed, so its lists have been
        // created.
        TestHost.idleUntil { home.supportFragmentManager.findFragmentById(R.id.container)?.isResumed == true }
        return home
    }

    /**
     * Reads only the children laid out now, so rows scrolled off screen are missing; every child
     * must contain a TextView with that id.
     */
    fun rows(list: RecyclerView, id: Int = R.id.song_item_name): List<String> =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    fun awaitRows(list: RecyclerView, expected: List<String>, id: Int = R.id.song_item_name) {
        // The result of idleUntil is ignored; the assert below reports the rows actually shown if
        // the wait timed out.
        TestHost.idleUntil { rows(list, id) == expected }
        assertEquals(expected, rows(list, id))
    }

    fun tap(list: RecyclerView, name: String, id: Int = R.id.song_item_name) {
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(id)?.text?.toString() == name }.performClick()
    }

    /**
     * optJSONObject returns null for a missing level, so a status without metadata gives null
     * rather than throwing.
     */
    fun filename(status: JSONObject) = status.optJSONObject("information")?.optJSONObject("category")
        ?.optJSONObject("meta")?.optString("filename")

    /** VLC plays [name] of [seconds], fetched from the phone-side server at the test address. */
    fun awaitPlaying(name: String, seconds: Int): JSONObject {
        // All three conditions must hold in the same status, so a status for an earlier file or
        // one not yet playing does not pass.
        val status = VlcHost.await { it.optString("state") == "playing" && filename(it) == name && it.optInt("length") == seconds }
        assertEquals(name, filename(status))
        assertEquals("playing", status.getString("state"))
        assertEquals(seconds, status.getInt("length"))
        // The playlist entry VLC marks as current; its URI must point at the phone-side server.
        val uri = VlcHost.playlist().first { it.optString("current") == "current" }.getString("uri")
        // The regex requires the server's address, a port from 55500 to 55509, and a non-empty
        // path.
        assertTrue(uri, Regex("http://10\\.123\\.0\\.2:5550\\d/.+").matches(uri))
        return status
    }
}

/** J11: a phone file streams to VLC through the phone-side FileServer. */
@RunWith(RobolectricTestRunner::class)
class StreamFileTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    fun connect() {
        VlcHost.reset()
        // Connects after the reset so the controller starts against an empty, stopped VLC.
        VlcController.connect(VlcHost.saveComputer())
    }

    /** The first [n] bytes the server sends for [path] after its headers, and those headers. */
    private fun fetch(port: Int, path: String, range: String?, n: Int = 64): Pair<String, ByteArray> =
        Socket("10.123.0.2", port).use { socket ->
            socket.soTimeout = 5000
            // A raw HTTP/1.1 request ending in a blank line; the Range header is sent only when
            // range is not null.
            socket.getOutputStream().write(("GET /$path HTTP/1.1\r\nHost: phone\r\n" +
                    (range?.let { "Range: $it\r\n" } ?: "") + "\r\n").toByteArray())
            val input = DataInputStream(socket.getInputStream())
            val head = StringBuilder()
            // Reads one byte at a time until the blank line, so no body byte is consumed into the
            // header text.
            while (!head.endsWith("\r\n\r\n")) head.append(input.readUnsignedByte().toChar())
            // readFully throws EOFException if the server sends fewer than n body bytes.
            head.toString() to ByteArray(n).also { input.readFully(it) }
        }

    @Test
    fun vlcPlaysAPhoneFileFromThePhoneSideServerAndSeeksInIt() {
        // Longer than VLC's read-ahead and the socket buffers hold, so VLC's first connection is still
        // open when the seek reaches the server as a Range request.
        val file = VlcHost.wav("phone tone.wav", 1800, tmp.root)
        // The file is 1800 s long: at 32000 bytes a second its data is 57,600,000 bytes.
        VlcController.streamFile(file)

        PhoneMedia.awaitPlaying("phone tone.wav", 1800)
        // The space in the name appears as %20 in the URI VLC was given.
        assertTrue(VlcHost.playlist().single().getString("uri").endsWith("/phone%20tone.wav"))

        // The server prints each request line it reads; a tee keeps them for the test.
        val requests = StringBuffer()
        val out = System.out
        // Only println(String?) is intercepted, and it still passes each line on to the original
        // stream.
        System.setOut(object : java.io.PrintStream(out, true) {
            override fun println(x: String?) { requests.append(x).append('\n'); super.println(x) }
        })
        try {
            // The seek value is in seconds.
            VlcHost.command("seek", "val" to 1790)
            // Playback goes on from the seek point: VLC's clock passes it while playing.
            val seeked = VlcHost.await(6000) { it.optInt("time") >= 1793 }
            assertEquals("playing", seeked.getString("state"))
            // Accepting only 1793 to 1797 shows playback continued a few seconds past the seek
            // point, neither restarting nor jumping further.
            assertTrue(seeked.toString(), seeked.getInt("time") in 1793..1797)
        } finally {
            // Restored in finally so a failed assertion does not leave the tee in place for later
            // tests.
            System.setOut(out)
        }
        // 8000 Hz, 16-bit stereo: 32000 bytes a second after the 44-byte header.
        assertTrue(requests.toString(), requests.contains("Range: bytes=${44 + 1790 * 32000}-"))
    }

    @Test
    fun theServerAnswersFromTheRangeAndServesEachFileItRegisteredUnderItsName() {
        val a = VlcHost.wav("a.wav", 20, tmp.root)
        val b = VlcHost.wav("b.wav", 30, tmp.root)
        VlcController.streamFile(a)
        PhoneMedia.awaitPlaying("a.wav", 20)
        VlcController.streamFile(b)
        PhoneMedia.awaitPlaying("b.wav", 30)
        // The port is the digits between the colon and the next slash in the URI of b, the last
        // entry played.
        val port = Regex(":(\\d+)/").find(VlcHost.playlist().last().getString("uri"))!!.groupValues[1].toInt()
        VlcHost.command("pl_stop")
        // VLC is stopped first so the test's requests are the only ones the server is answering.
        VlcHost.await { it.getString("state") == "stopped" }

        val bytesA = a.readBytes()
        val bytesB = b.readBytes()
        val (head, body) = fetch(port, "b.wav", "bytes=1000-")
        // A Range request must get 206 with a Content-Range starting at the requested byte.
        assertTrue(head, head.startsWith("HTTP/1.1 206 Partial Content\r\n"))
        assertTrue(head, head.contains("\r\nContent-Range: bytes 1000-"))
        // An upper-case extension is also mapped to its MIME type.
        assertEquals("video/webm", MimeTypes.getMimeType("WEBM"))
        // Bytes 1000 to 1063 of b, the first 64 after the range start.
        assertArrayEquals(bytesB.copyOfRange(1000, 1064), body)
        // b's server also serves a, which an earlier server registered, and then b again by its name.
        assertArrayEquals(bytesA.copyOfRange(0, 64), fetch(port, "a.wav", null).second)
        // A suffix range or an unknown name starts at 0 of the file served last.
        assertArrayEquals(bytesA.copyOfRange(0, 64), fetch(port, "other.wav", "bytes=-500").second)
        // From byte 4 on, the WAV headers of a and b differ (their sizes).
        assertArrayEquals(bytesB.copyOfRange(4, 68), fetch(port, "b.wav", "bytes=4-100").second)
    }

    @Test
    fun aMissingFileGivesTheStreamingErrorAndLeavesVlcAlone() {
        // A file that does not exist goes through the same call as a real one.
        VlcController.streamFile(File(tmp.root, "gone.mp3"))
        TestHost.idleUntil { shadowOf(PhoneMedia.app).shownToasts.isNotEmpty() }
        // Exactly one toast must have appeared; its text is read from the R.id.message view of its
        // custom layout.
        val toast = shadowOf(PhoneMedia.app).shownToasts.single().view!!.findViewById<TextView>(R.id.message)
        assertEquals(PhoneMedia.app.getString(R.string.error_occurred_while_streaming), toast.text.toString())
        // An empty playlist shows nothing was sent to VLC for the missing file.
        assertTrue(VlcHost.playlist().isEmpty())
    }
}
