/*
 * Checks the settings screen end to end. Each choice is tapped on PreferenceActivity, then the
 * test reads where it is stored and what the app does with it. setUp removes the stored choices
 * and calls ThemeEngine.refresh, so every test starts from fresh-install values. Theme and colour
 * choices make the screen reopen itself; reopened() follows by building a new PreferenceActivity
 * from the started intent. Other tests cover the fast-forward step on a running VLC,
 * notifications, the YouTube start URL, keep-screen-on and the about rows.
 */
package tuple.me.vlcremote

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.preference.PreferenceFragmentCompat
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.WindowManager
import android.widget.Button
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import me.tuple.lily.font.PrefStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tuple.me.lily.Settings
import tuple.me.lily.ThemeEngine
import tuple.me.vlcremote.activity.PreferenceActivity
import tuple.me.vlcremote.module.youtube.YouTubeViewModel
import tuple.me.vlcremote.vlc.VLCService

/** J14: the settings screen and what the app does with its choices. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Before
    fun setUp() {
        Home.device()
        // A fresh install's choices, read again as at app start.
        listOf("theme", "accent_color", "icon_color", "keep_screen_on", "show_notifications", "remember_last_youtube_url")
                .forEach { PrefStore.getInstance("Lily").remove(it) }
        PrefStore.getDefault().remove("fast_fwd_speed")
        // Reloads theme values after the removals.
        ThemeEngine.refresh()
    }

    private fun settings(intent: Intent? = null) = Robolectric.buildActivity(PreferenceActivity::class.java, intent).setup().get()

    /** Taps the row of preference [key] on the settings screen. */
    private fun tap(screen: PreferenceActivity, key: String) {
        // The preference fragment sits in the activity's content container.
        val fragment = screen.supportFragmentManager.findFragmentById(android.R.id.content) as PreferenceFragmentCompat
        val title = fragment.findPreference(key).title
        // Rows are matched by the preference's title, since the list shows titles rather than
        // keys. Home.idle lets the click's effects run.
        Home.rows(fragment.listView).first { it.findViewById<TextView>(android.R.id.title)?.text == title }.performClick()
        Home.idle()
    }

    /** The screen the settings reopened themselves as, finishing the old one. */
    private fun reopened(old: PreferenceActivity): PreferenceActivity {
        // Theme and colour changes finish the old screen; the intent it started builds the next
        // one.
        assertTrue(old.isFinishing)
        return settings(shadowOf(old).nextStartedActivity)
    }

    /**
     * Resolves windowBackground and returns its data, which is the colour when the theme uses a
     * colour background.
     */
    private fun windowBackground(screen: android.app.Activity): Int {
        val value = TypedValue()
        screen.theme.resolveAttribute(android.R.attr.windowBackground, value, true)
        return value.data
    }

    @Test
    fun themeChoiceIsStoredAndTheReopenedScreensUseIt() {
        val light = settings()
        val darkBackground = light.getColor(R.color.holo_dark_background)
        assertNotEquals(darkBackground, windowBackground(light))
        tap(light, "theme")
        // Item 1 is stored as theme 1. The reopened settings screen, a new home screen and its
        // drawer all use the dark background.
        Home.pick(1)
        val dark = reopened(light)
        assertEquals(1, PrefStore.getInstance("Lily").get("theme", 0))
        assertEquals(darkBackground, windowBackground(dark))
        val home = Home.open().get()
        assertEquals(darkBackground, windowBackground(home))
        assertEquals(darkBackground, (home.findViewById<ListView>(R.id.navigationListView).background as ColorDrawable).color)
    }

    @Test
    fun colourGridsAndTheirDefaultChangeTheColoursScreensRead() {
        fun toolbarColour() = (Home.open().get().findViewById<Toolbar>(R.id.toolbar).background as ColorDrawable).color
        var screen = settings()
        tap(screen, "accent_color")
        val grid = Home.dialog()!!.customView as GridView
        // Cell 3 sets ThemeEngine.colors[3] as the accent, which a newly opened home toolbar
        // shows.
        grid.adapter.getView(3, null, grid).performClick()
        screen = reopened(screen)
        assertEquals(Color.parseColor(ThemeEngine.colors[3]), toolbarColour())

        tap(screen, "icon_color")
        val icons = Home.dialog()!!.customView as GridView
        // Icon colour cell 2 is read back through Settings.iconBackgroundColor.
        icons.adapter.getView(2, null, icons).performClick()
        screen = reopened(screen)
        assertEquals(Color.parseColor(ThemeEngine.iconColors[2]), Settings.iconBackgroundColor)

        tap(screen, "accent_color")
        // Pressing the positive button without picking a cell restores colors[0].
        Home.dialog()!!.getActionButton(DialogAction.POSITIVE).performClick()
        Home.idle()
        assertEquals(Color.parseColor(ThemeEngine.colors[0]), toolbarColour())
    }

    @Test
    fun fastForwardSpeedChosenInSettingsIsTheStepOfRewindAndFastForward() {
        VlcHost.reset()
        VlcHost.command("in_play", "input" to VlcHost.uri(VlcHost.wav("settings-speed.wav", 120)))
        VlcHost.await { it.getString("state") == "playing" }
        // Paused at 50 s, so the time stays fixed between the steps.
        VlcHost.command("pl_forcepause")
        VlcHost.command("seek", "val" to 50)
        VlcHost.await { it.getString("state") == "paused" && it.getInt("time") == 50 }

        val screen = settings()
        tap(screen, "fast_fwd_speed")
        // Index 3 confirmed stores a 30-second step in AppSettings.
        Home.pick(3)
        Home.dialog()!!.getActionButton(DialogAction.POSITIVE).performClick()
        assertEquals(30, AppSettings.instance.fastFwdSpeed)

        // Earlier started services are cleared, so the one MainActivity starts is next in the
        // queue. That service is then built and started by hand.
        shadowOf(Home.app).clearStartedServices()
        val home = Home.open().get()
        var started: Intent? = null
        assertTrue(TestHost.idleUntil { started = shadowOf(Home.app).nextStartedService; started != null })
        val service = Robolectric.buildService(VLCService::class.java, started).create().startCommand(0, 1)
        // The step starts from VLCService's last status, so the test waits until it reports 50
        // before fastFwd, and 80 before rewind.
        assertTrue(TestHost.idleUntil { VLCService.getLastStatus()?.time == 50L })
        home.fastFwd(Button(home))
        // 50 + 30 = 80, then 80 - 30 = 50.
        assertEquals(80, VlcHost.await { it.getInt("time") == 80 }.getInt("time"))
        assertTrue(TestHost.idleUntil { VLCService.getLastStatus()?.time == 80L })
        home.rewind(Button(home))
        assertEquals(50, VlcHost.await { it.getInt("time") == 50 }.getInt("time"))
        service.destroy()
        VlcHost.reset()
    }

    @Test
    fun switchesAreStoredWhereTheAppReadsThemAndTheAppObeysThem() {
        // With no screen of the app in front, the status service posts its notification only when asked to.
        val controller = Robolectric.buildActivity(PreferenceActivity::class.java).setup().pause()
        val screen = controller.get()
        val notifications = shadowOf(Home.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Builds and starts a fresh service, counts the notifications before destroying it, and
        // returns that count.
        fun posted(): Int {
            val service = Robolectric.buildService(VLCService::class.java).create().startCommand(0, 1)
            val count = notifications.allNotifications.size
            service.destroy()
            return count
        }
        // No notification by default; one after show_notifications is switched on.
        assertEquals(0, posted())
        tap(screen, "show_notifications")
        assertEquals(1, posted())
        controller.resume()

        // While remembering is on, a pushed URL becomes the next view model's start URL. After the
        // switch is tapped, a new one starts at youtube.com.
        YouTubeViewModel().pushUrl("https://m.youtube.com/watch?v=remembered")
        assertEquals("https://m.youtube.com/watch?v=remembered", YouTubeViewModel().startUrl)
        tap(screen, "remember_last_youtube_url")
        assertEquals("https://youtube.com", YouTubeViewModel().startUrl)

        // Off by default; after the switch, a newly opened home window carries
        // FLAG_KEEP_SCREEN_ON.
        assertEquals(0, Home.open().get().window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        tap(screen, "keep_screen_on")
        assertTrue(Home.open().get().window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
    }

    @Test
    fun aboutRowsStartTheirIntents() {
        val screen = settings()
        val app = shadowOf(Home.app)
        tap(screen, "rate_us")
        assertEquals("market://details?id=" + screen.packageName, app.nextStartedActivity.dataString)
        tap(screen, "other_apps")
        assertEquals("market://search?q=pub:Tuple", app.nextStartedActivity.dataString)
        tap(screen, "privacy_policy")
        assertTrue(app.nextStartedActivity.dataString!!.startsWith("https://"))
        // Feedback is read from the screen's own shadow, as a chooser wrapping a SENDTO intent.
        tap(screen, "send_feedback")
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_SENDTO, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
    }
}
