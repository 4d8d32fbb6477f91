/*
 * Tests MainActivity against a real VLC through Remote, which saves a computer, opens the activity
 * and runs VLCService as the system would. Remote keeps a controller for each service it builds,
 * finds controls in the bottom sheet, and waits on either the app's last status or VLC's own
 * status. close() tears everything down and turns VLC's random, loop and repeat off again. The
 * three tests cover the sheet's controls, a wrong password and a connection that drops, which goes
 * through a local TCP Relay.
 */
package tuple.me.vlcremote

import android.app.Service
import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast
import tuple.me.lily.util.NetworkUtils
import tuple.me.vlcremote.Remote.Companion.playing
import tuple.me.vlcremote.Remote.Companion.vlc
import tuple.me.vlcremote.model.status.PlayerStatus
import tuple.me.vlcremote.data.Computer
import tuple.me.vlcremote.vlc.VLCService
import java.io.Closeable
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/** MainActivity connected through a saved computer to the real VLC, with the services it starts run as the system would. */
internal class Remote(pass: String = VlcHost.password, port: Int = VlcHost.port) : Closeable {
    val app = RuntimeEnvironment.getApplication()
    /**
     * Declared before main and service so it already exists when the service initializer calls
     * start(); Kotlin runs property initializers in order.
     */
    private val services = ArrayList<ServiceController<*>>()
    val main = run {
        // The computer is saved as default before MainActivity is built, so the activity's start
        // already connects to this host, port and password.
        VlcHost.offMain { Computer(0, "remote-pc", NetworkUtils.ipToLong("127.0.0.1"), port, pass, false).setDefault() }
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }
    /**
     * The activity asks for VLCService while starting; start() builds the service from that
     * request.
     */
    var service = start(VLCService::class.java)

    val activity: MainActivity get() = main.get()
    val controls: View get() = activity.supportFragmentManager.findFragmentById(R.id.bottomSheet)!!.view!!
    fun <T : View> view(id: Int): T = controls.findViewById<T>(id)!!
    fun text(id: Int) = view<TextView>(id).text.toString()

    /** Builds and starts the next service of [type] the app asked for. */
    fun <T : Service> start(type: Class<T>): T {
        var intent: Intent? = null
        assertTrue(type.name, TestHost.idleUntil {
            // Queued service starts are drained in order, and starts of other types are dropped
            // along the way. The assert message is the type name, so a timeout names the missing
            // service.
            intent = generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component!!.className == type.name }
            intent != null
        })
        // Flags 0 and start id 1, as a first start. The controller is kept so destroy() and
        // close() can end the service.
        val controller = Robolectric.buildService(type, intent).create().startCommand(0, 1)
        services.add(controller)
        return controller.get()
    }

    /** The view whose android:onClick names [handler]. */
    fun control(handler: String): View {
        // Depth-first walk over the sheet's views: each view, then its children, one at a time.
        fun all(v: View): Sequence<View> = sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { all(g.getChildAt(it)) } } ?: emptySequence())
        return all(controls).first { v ->
            val listener = shadowOf(v).onClickListener ?: return@first false
            // Only a listener object with a field named mMethodName qualifies; the view matches
            // when that field equals the handler name.
            val field = listener.javaClass.declaredFields.firstOrNull { it.name == "mMethodName" } ?: return@first false
            field.isAccessible = true
            field.get(listener) == handler
        }
    }

    /** What the system does once a service stopped: destroys it. */
    fun destroy(service: Service) = services.first { it.get() === service }.also { services.remove(it) }.destroy()

    fun click(handler: String) = assertTrue(control(handler).performClick())

    /** Waits until the status the app last took from VLC passes [check]. */
    fun seen(check: (PlayerStatus) -> Boolean) =
        assertTrue(TestHost.idleUntil { VLCService.getLastStatus()?.let(check) == true })

    fun toasted(text: String) = ShadowToast.showedCustomToast(text, R.id.toasty_message)
    fun connectItemVisible() = activity.findViewById<Toolbar>(R.id.toolbar)!!.menu.findItem(R.id.connect).isVisible

    /**
     * Services go first, each one's failure ignored, so a service that is already gone cannot stop
     * the rest of the teardown.
     */
    override fun close() {
        services.forEach { runCatching { it.destroy() } }
        val state = activity.lifecycle.currentState
        // Pause and stop are only called when the current lifecycle state has reached them, so a
        // test that already paused or stopped the activity can still be closed.
        if (state.isAtLeast(Lifecycle.State.RESUMED)) main.pause()
        if (state.isAtLeast(Lifecycle.State.STARTED)) main.stop()
        main.destroy()
        val s = VlcHost.status()
        // pl_random, pl_loop and pl_repeat are sent only for flags that are on, which turns them
        // off; sending them for a flag that is off would not leave it off.
        listOf("random", "loop", "repeat").filter { s.optBoolean(it) }.forEach { VlcHost.command("pl_$it") }
    }

    companion object {
        /** VLC's status once it passes [check] (fails otherwise). */
        fun vlc(check: (JSONObject) -> Boolean): JSONObject =
            VlcHost.await(check = check).also { assertTrue(it.toString(), check(it)) }

        /**
         * The name of the file VLC is playing, taken from its status by PhoneMedia.filename.
         */
        fun JSONObject.playing(): String? = PhoneMedia.filename(this)
    }
}

/** J5: the connection VLCService keeps, the now-playing sheet and its controls. */
@RunWith(RobolectricTestRunner::class)
class NowPlayingTest {
    private var remote: Remote? = null

    @After
    fun tearDown() {
        remote?.close()
    }

    @Test
    fun connectingShowsWhatVlcPlaysAndTheSheetControlsIt() {
        // Before the app connects, VLC is left paused at 4 s, volume 128, with a second file
        // queued, so the first screen shows a known state.
        VlcHost.reset()
        VlcHost.command("in_play", "input" to VlcHost.uri(VlcHost.wav("now-a.wav")))
        VlcHost.command("in_enqueue", "input" to VlcHost.uri(VlcHost.wav("now-b.wav")))
        vlc { it.getString("state") == "playing" }
        VlcHost.command("pl_forcepause")
        VlcHost.command("seek", "val" to 4)
        VlcHost.command("volume", "val" to 128)
        vlc { it.getString("state") == "paused" && it.getInt("time") == 4 && it.getInt("volume") == 128 }

        val r = Remote().also { remote = it }
        assertTrue(TestHost.idleUntil { r.text(R.id.title) == "now-a.wav" })
        assertEquals("now-a.wav", r.text(R.id.title_big))
        assertEquals("00:04", r.text(R.id.current_time))
        assertEquals("00:20", r.text(R.id.total_time))
        // With volume 128 the bar reads 25, and further on, progress 30 sets VLC's volume to 153.
        assertEquals(25, r.view<SeekBar>(R.id.volume_seekbar).progress)
        // 4 s of a 20 s file gives 200, and progress 500 below seeks to about 10 s; 10..12 leaves
        // room for the seconds VLC plays before the check.
        assertEquals(200, r.view<SeekBar>(R.id.time_seekbar_bottom).progress)
        assertEquals(0.5f, r.view<View>(R.id.shuffle).alpha)
        assertEquals(R.drawable.ic_repeat_off_wt, r.view<ImageView>(R.id.repeat).tag)
        // A reply without repeat and loop shows repeat off too.
        assertEquals(R.drawable.ic_repeat_off_wt, com.google.gson.Gson().fromJson("{}", PlayerStatus::class.java).repeatIcon)
        // While connected, the menu's Connect item stays hidden.
        assertFalse(r.connectItemVisible())

        r.view<View>(R.id.play_pause_bottom).performClick()
        vlc { it.getString("state") == "playing" }
        r.view<View>(R.id.next).performClick()
        vlc { it.playing() == "now-b.wav" }
        assertTrue(TestHost.idleUntil { r.text(R.id.title) == "now-b.wav" })
        r.view<View>(R.id.previous).performClick()
        vlc { it.playing() == "now-a.wav" }

        val time = r.view<SeekBar>(R.id.time_seekbar_bottom)
        shadowOf(time).onSeekBarChangeListener.onProgressChanged(time, 500, true)
        vlc { it.getInt("time") in 10..12 }
        val volume = r.view<SeekBar>(R.id.volume_seekbar)
        shadowOf(volume).onSeekBarChangeListener.onProgressChanged(volume, 30, true)
        vlc { it.getInt("volume") == 153 }

        // Shuffle's alpha goes from 0.5 to 1 once random is on. Repeat steps from off to repeat,
        // shown with the once icon, and then to loop.
        r.view<View>(R.id.shuffle).performClick()
        vlc { it.getBoolean("random") }
        r.view<View>(R.id.repeat).performClick()
        vlc { it.getBoolean("repeat") }
        assertTrue(TestHost.idleUntil { r.view<ImageView>(R.id.repeat).tag == R.drawable.ic_repeat_once_wt && r.view<View>(R.id.shuffle).alpha == 1f })
        r.view<View>(R.id.repeat).performClick()
        vlc { it.getBoolean("loop") }

        // Started again, the service ends its earlier polling.
        val polling = r.service.statusSubscription!!
        // A second start, with id 2, must dispose the subscription that the first start set up.
        r.service.onStartCommand(null, 0, 2)
        assertTrue(polling.isDisposed)
    }

    @Test
    fun aWrongPasswordDisconnectsAndStopsTheServiceThenConnectRetries() {
        VlcHost.reset()
        val r = Remote(pass = "wrong").also { remote = it }
        // Up to 20 s are allowed for the rejected login to make the service stop itself.
        assertTrue(TestHost.idleUntil(20000) { shadowOf(r.service).isStoppedBySelf })
        assertTrue(r.toasted("Disconnected"))
        assertTrue(r.connectItemVisible())

        // The password put right, the menu's Connect starts polling again.
        VlcHost.saveComputer(name = "remote-pc")
        VlcHost.command("in_play", "input" to VlcHost.uri(VlcHost.wav("now-a.wav")))
        vlc { it.playing() == "now-a.wav" }
        // The stopped service is destroyed here, as the system would do, before Connect starts a
        // new one.
        r.destroy(r.service)
        // performIdentifierAction goes through the toolbar menu, as a tap would, and gives true
        // when the item was handled.
        assertTrue(r.activity.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.connect, 0))
        assertFalse(r.connectItemVisible())
        r.service = r.start(VLCService::class.java)
        assertTrue(TestHost.idleUntil { r.text(R.id.title) == "now-a.wav" })
    }

    @Test
    fun vlcGoingAwayDisconnectsAndStopsTheService() {
        VlcHost.reset()
        Relay().use { relay ->
            val r = Remote(port = relay.port).also { remote = it }
            VlcHost.command("in_play", "input" to VlcHost.uri(VlcHost.wav("now-a.wav")))
            assertTrue(TestHost.idleUntil { r.text(R.id.title) == "now-a.wav" })
            relay.close()
            assertTrue(TestHost.idleUntil(20000) { shadowOf(r.service).isStoppedBySelf })
            assertTrue(r.toasted("Disconnected"))
            assertTrue(r.connectItemVisible())
        }
    }

    /** A TCP relay in front of the real VLC; closing it makes VLC go away. */
    private class Relay : Closeable {
        private val server = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        val port = server.localPort
        private val open = CopyOnWriteArrayList<Socket>()

        init {
            thread(isDaemon = true) {
                while (true) {
                    // accept fails once close() shuts the server, and that ends the loop.
                    val client = runCatching { server.accept() }.getOrNull() ?: break
                    val vlc = Socket("127.0.0.1", VlcHost.port)
                    open.addAll(listOf(client, vlc))
                    // Each direction runs on its own daemon thread. When one side ends, the other
                    // socket is closed, so a drop on either end closes the whole pair.
                    thread(isDaemon = true) { runCatching { client.getInputStream().copyTo(vlc.getOutputStream()) }; vlc.close() }
                    thread(isDaemon = true) { runCatching { vlc.getInputStream().copyTo(client.getOutputStream()) }; client.close() }
                }
            }
        }

        /**
         * Closing the server stops new connections, and closing every open socket cuts the live
         * ones, so to the app VLC stops answering.
         */
        override fun close() {
            server.close()
            open.forEach { it.close() }
        }
    }
}
