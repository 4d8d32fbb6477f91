/*
 * Checks VLCService's notification after MainActivity is paused and stopped, using a Remote tied
 * to the real VLC. VLC is given two queued files. Each notification button is pressed on views
 * inflated from the notification's big content view. The start of NotificationActionService that
 * the press requests is then run by hand, and VLC's own status confirms the effect. The close
 * button must stop VLCService and remove the notification.
 */
package tuple.me.vlcremote

import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import me.tuple.lily.font.PrefStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tuple.me.vlcremote.Remote.Companion.playing
import tuple.me.vlcremote.Remote.Companion.vlc
import org.robolectric.Shadows.shadowOf
import tuple.me.vlcremote.vlc.NotificationActionService
import tuple.me.vlcremote.vlc.VLCService

/** J7: VLCService's notification while no screen of the app is in front, and its actions. */
@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    private var remote: Remote? = null

    @After
    fun tearDown() {
        remote?.close()
    }

    @Test
    fun leavingTheAppShowsWhatVlcPlaysInANotificationWhoseButtonsActOnVlc() {
        VlcHost.reset()
        // Notifications are switched on in the "Lily" store before Remote starts the service, so
        // the service sees the setting from the start.
        PrefStore.getStore("Lily").put("show_notifications", true)
        val r = Remote().also { remote = it }
        VlcHost.command("in_play", "input" to VlcHost.uri(VlcHost.wav("note-a.wav", 60)))
        VlcHost.command("in_enqueue", "input" to VlcHost.uri(VlcHost.wav("note-b.wav", 60)))
        vlc { it.playing() == "note-a.wav" }
        // Pausing and stopping the only activity is what counts as leaving the app here.
        r.main.pause().stop()

        val manager = shadowOf(r.app.getSystemService(NotificationManager::class.java))
        // Applying the RemoteViews inflates real views into a throwaway FrameLayout, so their
        // pending-intent clicks can be performed. 4677323 is the notification id the test reads.
        fun shown(): View? = manager.getNotification(4677323)?.bigContentView?.apply(r.app, FrameLayout(r.app))
        fun title() = shown()?.findViewById<TextView>(R.id.album_name)?.text?.toString()
        // performClick returns true only when the view has a click listener, so a button without
        // an action fails here.
        fun press(id: Int) = assertTrue(shown()!!.findViewById<View>(id)!!.performClick())
        assertTrue(TestHost.idleUntil { title() == "note-a.wav" })

        press(R.id.next)
        // The press queues a start of NotificationActionService; building it here is what delivers
        // the action.
        r.start(NotificationActionService::class.java)
        vlc { it.playing() == "note-b.wav" }
        assertTrue(TestHost.idleUntil { title() == "note-b.wav" })
        press(R.id.previous)
        r.start(NotificationActionService::class.java)
        vlc { it.playing() == "note-a.wav" }
        r.seen { it.isPlaying }
        press(R.id.play_pause)
        r.start(NotificationActionService::class.java)
        vlc { it.getString("state") == "paused" }

        // Close stops the service and removes the notification (the main looper is left alone meanwhile).
        press(R.id.close)
        r.start(NotificationActionService::class.java)
        var stopped: Intent? = null
        // The test sleeps on the test thread instead of idling, polling for up to 10 s until the
        // stop of VLCService is recorded.
        val end = System.currentTimeMillis() + 10000
        while (stopped == null && System.currentTimeMillis() < end) {
            stopped = shadowOf(r.app).nextStoppedService
            Thread.sleep(20)
        }
        assertEquals(VLCService::class.java.name, stopped!!.component!!.className)
        assertNull(manager.getNotification(4677323))
    }
}
