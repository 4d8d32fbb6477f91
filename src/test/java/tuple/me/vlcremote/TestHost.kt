/*
 * Holds the device setup and waiting helpers that the Robolectric tests share. connectWifi sets
 * the shadow Wi-Fi state before an activity is launched. idleUntil drives the main looper in a
 * polling loop, and awaitStarted and the tests' own waits build on it. screenshot draws an
 * activity that has been laid out into a PNG file.
 */
package tuple.me.vlcremote

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File
import java.io.FileOutputStream

/** What the tests share: the device state they set, waiting for the app's background work, screenshots. */
object TestHost {

    /** Wi-Fi on and associated with a network, as NetworkUtils.isWifiConnected reads it. */
    fun connectWifi() {
        val wifi = RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The app's Wi-Fi check reads both the enabled flag and the connection info, so both are
        // set.
        wifi.isWifiEnabled = true
        val info: WifiInfo = ShadowWifiInfo.newInstance()
        shadowOf(info).setNetworkId(1)
        // From here WifiManager.getConnectionInfo returns this info with network id 1.
        shadowOf(wifi).setConnectionInfo(info)
    }

    /** Runs the main looper until [done] holds, giving the app's worker threads time in between. */
    fun idleUntil(timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        // If timeoutMs is 0 or less the loop never runs and done is never checked.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // done is checked after every idle, so a condition met by posted work is seen without
            // an extra sleep.
            if (done()) return true
            // The 20 ms sleep gives background threads time to post their results to the main
            // looper.
            Thread.sleep(20)
        }
        // Returns false instead of throwing on timeout, so callers decide whether that is a
        // failure.
        return false
    }

    /** The next activity [from] starts, waiting for it. */
    fun awaitStarted(from: Activity, timeoutMs: Long = 10000): Intent? {
        var next: Intent? = null
        // nextStartedActivity removes the intent from the queue, so a second call waits for the
        // next one.
        idleUntil(timeoutMs) { next = shadowOf(from).nextStartedActivity; next != null }
        return next
    }

    /** Draws the activity's window into a PNG under target/. */
    fun screenshot(activity: Activity, name: String): File {
        val view = activity.window.decorView
        // createBitmap rejects a zero width or height, so an unlaid-out window still gives a 1x1
        // bitmap.
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target folder must exist or
        // FileOutputStream throws.
        val file = File("target", name)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
