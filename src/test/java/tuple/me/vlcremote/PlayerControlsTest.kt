/*
 * Checks that MainActivity's control handlers change VLC as named, reached through Remote.click on
 * the bound views and through volume key events. play() resets VLC and opens a Remote, kept in the
 * remote field so tearDown closes it. It then starts a file and waits until VLC reports it
 * running. vlc { } polls VLC's own status, while r.seen { } waits for the app's view of it. Steps
 * based on the app's last-seen time or volume therefore wait on both before acting.
 */
package tuple.me.vlcremote

import android.view.KeyEvent
import android.widget.Button
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tuple.me.vlcremote.Remote.Companion.playing
import tuple.me.vlcremote.Remote.Companion.vlc
import org.robolectric.shadows.ShadowDialog
import java.io.DataInputStream
import java.io.File

/** J6: MainActivity's control handlers, reached from the buttons bound to them, and the volume keys. */
@RunWith(RobolectricTestRunner::class)
class PlayerControlsTest {
    /**
     * Holds whichever Remote the test opened, for tearDown; stays null if play() never ran.
     */
    private var remote: Remote? = null

    @After
    fun tearDown() {
        remote?.close()
    }

    /**
     * Delays and rates come back as doubles, so they are compared within 0.001 instead of exactly.
     */
    private fun JSONObject.near(key: String, value: Double) = Math.abs(getDouble(key) - value) < 0.001

    private fun play(file: File): Remote {
        VlcHost.reset()
        val r = Remote().also { remote = it }
        VlcHost.command("in_play", "input" to VlcHost.uri(file))
        // VLC takes keys once the input runs (and, for a video, once its picture shows).
        vlc { it.playing() == file.name && it.getInt("time") >= 1 && (file.extension != "y4m" || it.has("aspectratio")) }
        return r
    }

    /**
     * Sent through the activity's dispatchKeyEvent as a key-down only, the way a hardware volume
     * key arrives.
     */
    private fun key(r: Remote, code: Int) = r.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))

    @Test
    fun handlersChangeVlcAsTheirNamesSay() {
        val r = play(VlcHost.wav("controls.wav", 60))
        // A name VLC does not match to controls.wav, so that no track is on before addSubtitle.
        val srt = File(VlcHost.mediaDir(), "extra.srt")
        srt.writeText("1\n00:00:00,000 --> 00:00:20,000\nhello\n\n")
        srt.setReadable(true, false)
        // The subtitle is added directly on VLC, and its Subtitle stream awaited, before the app's
        // button is pressed.
        VlcHost.command("addsubtitle", "val" to srt.absolutePath)
        vlc { it.toString().contains("\"Subtitle\"") }
        // addSubtitle cycles to that track: VLC's subtitle delay keys act only while one is on.
        r.click("addSubtitle")

        // Each delay button steps 0.05 s. One fast gives 0.05, two slow from there give -0.05, and
        // null resets to 0. The subtitle buttons follow the same pattern.
        r.click("audioFast")
        vlc { it.near("audiodelay", 0.05) }
        r.click("audioSlow"); r.click("audioSlow")
        vlc { it.near("audiodelay", -0.05) }
        r.click("audioNull")
        vlc { it.near("audiodelay", 0.0) }
        r.click("subtitleFast")
        vlc { it.near("subtitledelay", 0.05) }
        r.click("subtitleSlow"); r.click("subtitleSlow")
        vlc { it.near("subtitledelay", -0.05) }
        r.click("subtitleNull")
        vlc { it.near("subtitledelay", 0.0) }
        // Only the direction of the rate step is checked: above 1.1 after fast, below 0.9 after
        // slow, and exactly 1.0 after null.
        r.click("playBackFast")
        vlc { it.getDouble("rate") > 1.1 }
        r.click("playBackNull")
        vlc { it.near("rate", 1.0) }
        r.click("playBackSlow")
        vlc { it.getDouble("rate") < 0.9 }
        r.click("playBackNull")
        vlc { it.near("rate", 1.0) }

        // Seek step chosen in the speed dialog: 15 seconds.
        r.click("showFastFwdSpeed")
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // Index 2 is the 15-second step, and the button then reads 15S.
        dialog.selectedIndex = 2
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        assertEquals("15S", (r.control("showFastFwdSpeed") as Button).text.toString())
        // Pausing at 3 s keeps the clock still. r.seen waits until the app has also seen 3 s,
        // since its seek starts from that time.
        VlcHost.command("pl_forcepause")
        VlcHost.command("seek", "val" to 3)
        vlc { it.getString("state") == "paused" && it.getInt("time") == 3 }
        r.seen { it.state == "paused" && it.time == 3L }
        r.click("fastFwd")
        // 3 + 15 = 18; rewind then goes 18 - 15 = 3.
        vlc { it.getInt("time") == 18 }
        r.seen { it.time == 18L }
        r.click("rewind")
        vlc { it.getInt("time") == 3 }

        // Each volume key moves 25.6 and VLC keeps whole numbers: 256 + 25.6 lands on 281, and 281
        // - 25.6 lands on 255.
        r.seen { it.volume == 256L }
        key(r, KeyEvent.KEYCODE_VOLUME_UP)
        vlc { it.getInt("volume") == 281 }
        r.seen { it.volume == 281L }
        key(r, KeyEvent.KEYCODE_VOLUME_DOWN)
        vlc { it.getInt("volume") == 255 }

        // Audio track and device cycling show nowhere in VLC's status; their buttons must still reach VLC.
        r.click("audioTrack"); r.click("audioDevice")
        r.click("stopPlayback")
        vlc { it.getString("state") == "stopped" }
    }

    @Test
    fun videoHandlersChangeVlcsPicture() {
        val r = play(y4m("controls.y4m"))
        // Crop shows nowhere in the status; it is checked through the snapshot's size below.
        r.click("changeCrop")
        r.click("toggleFullScreen")
        vlc { it.optBoolean("fullscreen") }
        r.click("changeAspectRatio")
        vlc { it.optString("aspectratio") == "16:9" }

        // The snapshot lands in VLC's home; the crop shows in its size.
        val home = File(System.getenv("VHOME")!!)
        // Names present before the click are excluded, so an older snapshot cannot satisfy the
        // wait. A file must also be longer than 24 bytes before it counts.
        val before = home.list()!!.toSet()
        r.click("screenShot")
        var shot: File? = null
        TestHost.idleUntil { shot = home.listFiles()!!.firstOrNull { it.name.startsWith("vlcsnap") && it.name !in before && it.length() > 24 }; shot != null }
        assertNotNull(shot)
        // Reads two big-endian ints after the first 16 bytes as width and height. They must differ
        // from the 32 by 32 source, because the crop changed them.
        val size = DataInputStream(shot!!.inputStream()).use { it.skipBytes(16); it.readInt() to it.readInt() }
        assertNotEquals(32 to 32, size)

        // The second toggle turns fullscreen off again.
        r.click("toggleFullScreen")
        vlc { !it.optBoolean("fullscreen") }
    }

    @Test
    fun volumeNeverGoesBelowZeroAndSeeksStayWithinTheMedia() {
        val r = play(VlcHost.wav("clamp.wav"))
        VlcHost.command("pl_forcepause")
        VlcHost.command("seek", "val" to 8)
        VlcHost.command("volume", "val" to 20)
        vlc { it.getString("state") == "paused" && it.getInt("time") == 8 && it.getInt("volume") == 20 }
        r.seen { it.time == 8L && it.volume == 20L }

        // 20 - 25.6 would be sent as "-5", which VLC takes as a step down to 15.
        key(r, KeyEvent.KEYCODE_VOLUME_DOWN)
        // Expecting 0 shows the step is clamped at zero rather than sent as a negative value.
        vlc { it.getInt("volume") == 0 }
        // 8 - 10 would be sent as "-2", which VLC takes as a step back to 6.
        AppSettings.instance.setFastFwdSpeed(10)
        r.click("rewind")
        vlc { it.getInt("time") == 0 }

        // From 15 s, a 10-second fast forward would pass the end of clamp.wav, so the seek must
        // stop at 20.
        VlcHost.command("seek", "val" to 15)
        vlc { it.getInt("time") == 15 }
        r.seen { it.time == 15L }
        r.click("fastFwd")
        vlc { it.getInt("time") == 20 }
    }

    /** A 20-second, 32x32 raw video VLC can open (YUV4MPEG2). */
    private fun y4m(name: String): File {
        val file = File(VlcHost.mediaDir(), name)
        file.outputStream().buffered().use { out ->
            out.write("YUV4MPEG2 W32 H32 F10:1 Ip A1:1 C420jpeg\n".toByteArray())
            // 200 frames at the header's F10:1 rate make 20 seconds. Each frame's 1024 + 512 bytes
            // are the 32 x 32 luma plane plus the two 16 x 16 chroma planes that 4:2:0 requires.
            repeat(200) { out.write("FRAME\n".toByteArray()); out.write(ByteArray(1024) { 80 }); out.write(ByteArray(512) { -128 }) }
        }
        // Readable by every user, so VLC can open it.
        file.setReadable(true, false)
        return file
    }
}
