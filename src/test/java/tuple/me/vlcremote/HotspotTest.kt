/*
 * Drives SplashScreenActivity's network checks with Wi-Fi off and no network: first the no-network
 * dialog, then the Wi-Fi dialog and the hotspot path. Each test starts the splash from the
 * launcher intent, presses dialog buttons and follows the activities started and the toasts shown.
 * writeSettings switches the WRITE_SETTINGS app-op for this app, so both the refused and the
 * granted hotspot branches run. The Connect button only shows after an enabled hotspot broadcast,
 * and clicking it runs the checks again.
 */
package tuple.me.vlcremote

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Process
import android.provider.Settings
import android.view.View
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tuple.me.vlcremote.module.players.PlayersListActivity
import tuple.me.vlcremote.module.splashscreen.SplashScreenActivity

/** J17 and the splash's network dialogs: neither Wi-Fi nor hotspot, the hotspot path, the Connect button. */
@RunWith(RobolectricTestRunner::class)
class HotspotTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Disabling this manager's Wi-Fi in noNetwork is what leaves the splash with no network.
     */
    private val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager

    @Before
    fun noNetwork() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        wifi.isWifiEnabled = false
    }

    /**
     * Starting through the launcher intent gives the splash the same intent a home-screen tap
     * would.
     */
    private fun launch() = Robolectric.buildActivity(SplashScreenActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()

    /**
     * The cast throws when the latest dialog is missing or is not a MaterialDialog, which fails
     * the test right there.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    private fun button(which: DialogAction) = dialog().getActionButton(which)

    /**
     * Polls until an activity start is queued and removes it from the queue; gives null if none
     * comes before idleUntil times out.
     */
    private fun next(): Intent? {
        var next: Intent? = null
        TestHost.idleUntil { next = shadowOf(app).nextStartedActivity; next != null }
        return next
    }

    /**
     * Robolectric's showedCustomToast checks that a custom toast showed this text in its
     * toasty_message view.
     */
    private fun toasted(res: Int) = ShadowToast.showedCustomToast(app.getString(res), R.id.toasty_message)

    /**
     * Sets the WRITE_SETTINGS app-op for this process's uid and package, which is what the app
     * reads to decide whether it may change the hotspot.
     */
    private fun writeSettings(mode: Int) {
        val appOps = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, mode)
    }

    @Test
    fun noNetworkDialogTurnsOnWifiThenContinues() {
        val splash = launch()
        assertEquals(app.getString(R.string.please_connect_to_any_network), dialog().contentView!!.text.toString())
        // Positive is the hotspot and neutral is Continue. Negative is clicked next and turns
        // Wi-Fi on.
        assertEquals(app.getString(R.string.turn_on_hotspot), button(DialogAction.POSITIVE).text.toString())
        assertEquals(app.getString(R.string.continue_msg), button(DialogAction.NEUTRAL).text.toString())

        // Turn on Wi-Fi: Wi-Fi switched on and the network picker opened.
        button(DialogAction.NEGATIVE).performClick()
        assertTrue(wifi.isWifiEnabled)
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", next()!!.action)

        // Back on the splash, Wi-Fi on but not connected: the scan's progress hidden, the Wi-Fi dialog;
        // Continue goes on without it.
        splash.get().showError(40)
        splash.pause().resume()
        assertEquals(View.INVISIBLE, splash.get().findViewById<View>(R.id.progress).visibility)
        assertEquals(app.getString(R.string.please_connect_to_any_wifi), dialog().contentView!!.text.toString())
        button(DialogAction.NEGATIVE).performClick()
        assertEquals(PlayersListActivity::class.java.name, next()!!.component!!.className)
    }

    @Test
    fun hotspotPathThenTheConnectButtonRunsTheChecksAgain() {
        val controller = launch()
        val connect = controller.get().findViewById<View>(R.id.connect)

        // Without WRITE_SETTINGS: the toast and that settings screen for this package.
        writeSettings(AppOpsManager.MODE_ERRORED)
        // MODE_ERRORED stands for refused: the hotspot is not tried, and the user is sent to the
        // write-settings screen for this package.
        button(DialogAction.POSITIVE).performClick()
        assertTrue(toasted(R.string.wifi_permission_manual_msg))
        val settings = next()!!
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)

        // Back with it granted: the hotspot is tried and its result toasted.
        writeSettings(AppOpsManager.MODE_ALLOWED)
        // Resuming runs the checks again, so the dialog is shown anew before its positive button
        // is pressed a second time.
        controller.pause().resume()
        button(DialogAction.POSITIVE).performClick()
        assertTrue(toasted(R.string.turning_on_hotspot))

        // Only an "enabled" broadcast shows the Connect button.
        val state = Intent("android.net.wifi.WIFI_AP_STATE_CHANGED")
        // A wifi_state of 11 is a hotspot state other than enabled (13), so the button must stay
        // hidden.
        app.sendBroadcast(Intent(state).putExtra("wifi_state", 11))
        // The condition is never true, so this just runs the looper for 200 ms to let the
        // broadcast arrive.
        TestHost.idleUntil(200) { false }
        assertEquals(View.INVISIBLE, connect.visibility)
        app.sendBroadcast(Intent(state).putExtra("wifi_state", 13))
        TestHost.idleUntil { connect.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, connect.visibility)

        // Its click runs the checks again: now on a network, with no computer saved, the players list.
        TestHost.connectWifi()
        // Earlier starts are cleared so next() reads only what the Connect click starts.
        shadowOf(app).clearNextStartedActivities()
        connect.performClick()
        assertEquals(PlayersListActivity::class.java.name, next()!!.component!!.className)
        assertEquals(View.INVISIBLE, connect.visibility)
    }
}
