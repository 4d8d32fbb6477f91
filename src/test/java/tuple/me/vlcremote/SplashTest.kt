/*
 * Drives SplashScreenActivity from the manifest's launcher intent and checks where it sends the
 * user. With a reachable saved default computer it goes to MainActivity; with an unreachable one,
 * or none saved, it goes to the players list; without the storage permission it requests it or
 * shows a rationale or denial dialog before any network check. Each test sets the permission and
 * Wi-Fi before launch(), because setup() runs the splash's create, start and resume at once. The
 * @Before step empties the saved computers so a test sees only the one it stores, and screen
 * changes are polled through TestHost.idleUntil because they do not arrive synchronously.
 */
package tuple.me.vlcremote

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import tuple.me.lily.util.NetworkUtils
import tuple.me.vlcremote.data.Computer
import tuple.me.vlcremote.module.players.PlayersListActivity
import tuple.me.vlcremote.module.splashscreen.SplashScreenActivity
import tuple.me.vlcremote.vlc.VlcController

/** J1: the launcher's checks (storage permission, network) and the auto-connect to the last computer. */
@RunWith(RobolectricTestRunner::class)
class SplashTest {
    /**
     * The Robolectric application: its package manager yields the launcher intent and its
     * resources give the strings compared below.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val storage = Manifest.permission.WRITE_EXTERNAL_STORAGE

    @Before
    fun clean() {
        // Runs through VlcHost.offMain because the database calls cannot run on the test thread;
        // without this cleanup a computer saved by an earlier test would be auto-connected to.
        VlcHost.offMain { Computer.Companion.getAll().forEach { it.delete() } }
    }

    private fun launch(): SplashScreenActivity {
        // The !! fails the test at once if the manifest declares no launcher activity.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup() drives create, start and resume, so whatever the splash does in those callbacks
        // has begun when this returns.
        return Robolectric.buildActivity(SplashScreenActivity::class.java, launcher).setup().get()
    }

    /** The next app screen [from] starts (the system's permission prompts are skipped). */
    private fun started(from: Activity, timeoutMs: Long = 10000): String? {
        // Holds the last intent taken off the shadow's queue inside the polling lambda.
        var next: Intent? = null
        // nextStartedActivity removes each intent it returns, so intents without a component, such
        // as the system permission prompt's, are dropped while polling and the loop stops at the
        // first that names an app class.
        TestHost.idleUntil(timeoutMs) { next = shadowOf(from).nextStartedActivity; next != null && next!!.component != null }
        // Null when no such intent arrived within timeoutMs.
        return next?.component?.className
    }

    /**
     * True only for a toast with exactly this text shown through a layout whose message view is
     * R.id.toasty_message.
     */
    private fun toasted(res: Int) = ShadowToast.showedCustomToast(app.getString(res), R.id.toasty_message)

    /**
     * The cast throws, failing the test, if the latest dialog is not a MaterialDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    @Test
    fun autoConnectsToTheLastComputerAndLeavesNoSplashBehind() {
        // Permission and Wi-Fi are set before the computer is saved and the splash launched, so
        // all its checks pass and it goes on to auto-connect.
        shadowOf(app).grantPermissions(storage)
        TestHost.connectWifi()
        VlcHost.saveComputer()

        val splash = launch()
        assertEquals(MainActivity::class.java.name, started(splash))
        // The splash finishes itself after handing over, so Back does not return to it.
        assertTrue(splash.isFinishing)
        assertTrue(toasted(R.string.conn_success))
        // The app's controller now talks to that VLC.
        assertNotNull(VlcHost.offMain { VlcController.getStatus() })
    }

    @Test
    fun unreachableComputerEndsOnThePlayersList() {
        shadowOf(app).grantPermissions(storage)
        TestHost.connectWifi()
        // Nothing listens on this port, neither on the saved address nor anywhere on the namespace's /24.
        VlcHost.offMain { Computer(0, "gone", NetworkUtils.ipToLong("127.0.0.1"), 8099, "x", false).setDefault() }

        val splash = launch()
        // Allows 90 s instead of the default 10 s, leaving room for the failed attempts on the
        // saved address and across the /24 before the splash gives up.
        assertEquals(PlayersListActivity::class.java.name, started(splash, 90000))
        assertTrue(toasted(R.string.auto_connect_failed))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun storagePermissionRequestRationaleAndDenial() {
        TestHost.connectWifi()
        // Not granted, no rationale: the request itself, code 77, and no network check yet.
        var splash = launch()
        // The shadow records the last permission request the activity made; the code and
        // permission are compared exactly.
        val request = shadowOf(splash).lastRequestedPermission
        assertEquals(77, request.requestCode)
        assertEquals(storage, request.requestedPermissions.single())
        // A 300 ms wait is enough to show that no app screen starts while the request is pending.
        assertNull(started(splash, 300))

        // Denied for good (no rationale any more): the code's dialog, whose Grant opens the app's settings.
        splash.onRequestPermissionsResult(77, arrayOf(storage), intArrayOf(PackageManager.PERMISSION_DENIED))
        // With shouldShowRequestPermissionRationale still false, this denial gets the
        // storage_perm_denied dialog.
        assertEquals(app.getString(R.string.storage_perm_denied), dialog().titleView.text.toString())
        dialog().getActionButton(DialogAction.POSITIVE).performClick()
        // The intent the Grant button started, taken from the same shadow queue.
        val settings = shadowOf(splash).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The "package:" URI selects this app's own details page.
        assertEquals("package:" + app.packageName, settings.dataString)
        assertTrue(splash.isFinishing)

        // The system asks for a rationale: the rationale dialog, whose Cancel finishes the splash ...
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(storage, true)
        // A new launch is needed because the previous splash has finished.
        splash = launch()
        // No request is made before the rationale is shown, so this fresh activity has none
        // recorded.
        assertNull(shadowOf(splash).lastRequestedPermission)
        assertEquals(app.getString(R.string.storage_permission), dialog().titleView.text.toString())
        dialog().getActionButton(DialogAction.NEGATIVE).performClick()
        assertTrue(splash.isFinishing)

        // ... and whose Grant asks again; a denial that may still be explained shows it again.
        splash = launch()
        // Kept to compare by identity once the second denial has been answered.
        var shown = dialog()
        shown.getActionButton(DialogAction.POSITIVE).performClick()
        // Grant in the rationale dialog repeats the request with the same code 77.
        assertEquals(77, shadowOf(splash).lastRequestedPermission.requestCode)
        splash.onRequestPermissionsResult(77, arrayOf(storage), intArrayOf(PackageManager.PERMISSION_DENIED))
        // The identity check shows a new dialog was opened for the second denial, not the first
        // left on screen.
        assertTrue(dialog() !== shown && dialog().isShowing)
        assertEquals(app.getString(R.string.storage_permission), dialog().titleView.text.toString())

        // Granted: the checks go on (Wi-Fi connected, no computer saved: the players list).
        shadowOf(app).grantPermissions(storage)
        // Granting in the shadow first keeps any later permission check consistent with the
        // GRANTED result passed here.
        splash.onRequestPermissionsResult(77, arrayOf(storage), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // No computer is saved (the @Before cleanup), so the checks end on the players list.
        assertEquals(PlayersListActivity::class.java.name, started(splash))
        assertTrue(splash.isFinishing)
    }
}
