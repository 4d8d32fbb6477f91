/*
 * Runs the splash screen's startup checks in order: storage permission, then network state, then
 * an attempt to reach a saved VLC computer. Control goes from start to checkRequirements, which
 * either requests the permission and stops there or moves on to checkNetwork. checkNetwork shows a
 * dialog or calls connectToVlc, and connectToVlc either opens the player list or hands off to
 * autoConnect. Several steps cast the view to SplashScreenActivity, Context, Activity or
 * LifecycleOwner, so the view has to be all of them. The only stored state is the auto-connect
 * task, and cancel stops it.
 */
package tuple.me.vlcremote.module.splashscreen

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.LifecycleOwner
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.support.v4.app.ActivityCompat
import com.orhanobut.logger.Logger
import me.tuple.lily.async.runInBackground
import me.tuple.lily.async.runIfAlive
import me.tuple.lily.toast.Toaster
import tuple.me.lily.util.AppHelper
import tuple.me.lily.util.Dialogs
import tuple.me.lily.util.NetworkUtils
import tuple.me.vlcremote.MainActivity
import tuple.me.vlcremote.R
import tuple.me.vlcremote.data.Computer
import tuple.me.vlcremote.module.players.PlayersListActivity
import tuple.me.vlcremote.util.AutoConnectTask
import tuple.me.vlcremote.vlc.VlcController

class SplashScreenPresenter(private val view: SplashScreenView) {
    /**
     * Set only in autoConnect, so it stays null until a saved computer is found and cancel does
     * nothing before then.
     */
    private var autoConnectTask: AutoConnectTask? = null

    interface SplashScreenView {
        fun openActivity(c: Class<out Activity>)
        fun openHotspotSettings()
        fun setProgressVisible(visible: Boolean)
        fun showError(errorRes: Int)
    }

    fun start() {
        view.setProgressVisible(false)
        checkRequirements()
    }

    fun cancel() {
        autoConnectTask?.cancel()
    }

    /**
     * When runtime permissions apply and storage access is missing, the flow stops after the
     * request. Nothing in this class resumes checkNetwork afterwards.
     */
    private fun checkRequirements() {
        if (AppHelper.needsRuntimePermissions()) {
            if (!AppHelper.hasStoragePermission(view as SplashScreenActivity)) {
                requestStoragePermission()
                return
            }
        }
        checkNetwork()
    }

    private fun requestStoragePermission() {
        // When a rationale is due, a non-cancelable dialog explains first. Grant sends the same
        // request, with request code 77, as the else branch. Cancel finishes the activity.
        if (ActivityCompat.shouldShowRequestPermissionRationale(view as SplashScreenActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Dialogs.createDialogFromResIds(view as Context, intArrayOf(R.string.storage_permission, R.string.stream_request, R.string.grant, R.string.cancel, -1))
                    .onPositive { dialog, _ ->
                        ActivityCompat.requestPermissions(view as Activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 77)
                        dialog.dismiss()
                    }.onNegative { _, _ ->
                        (view as SplashScreenActivity).finish()
                    }
                    .cancelable(false)
                    .build()
                    .show()
        } else {
            ActivityCompat.requestPermissions(view as Activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 77)
        }
    }

    private fun checkNetwork() {
        Logger.d("Checking network")
        val isAp = NetworkUtils.isWifiApEnabled()
        val wifiConected = NetworkUtils.isWifiConnected()

        // There are three cases. If the hotspot is on or wifi is connected, it connects at once.
        // If the wifi radio is on but not connected, it offers the network picker or continue. If
        // wifi is off, it offers hotspot settings, turning wifi on, or continue.
        if (!isAp && !wifiConected) {
            if (NetworkUtils.isWifiEnabled()) {
                // Only continue proceeds to connectToVlc; picking a network just opens the system
                // picker.
                Dialogs.createDefaultDialog(view as SplashScreenActivity)
                        .content(R.string.please_connect_to_any_wifi)
                        .positiveText(R.string.connect)
                        .negativeText(R.string.continue_msg)
                        .onPositive { _, _ -> try { (view as SplashScreenActivity).startActivity(Intent("android.net.wifi.PICK_WIFI_NETWORK")) } catch (e: ActivityNotFoundException) { Toaster.showRes(R.string.error_open_wifi) } }
                        .onNegative { _, _ -> connectToVlc() }
                        .show()
            } else {
                Dialogs.createDefaultDialog(view as SplashScreenActivity)
                        .content(R.string.please_connect_to_any_network)
                        .positiveText(R.string.turn_on_hotspot)
                        .negativeText(R.string.turn_on_wifi)
                        .neutralText(R.string.continue_msg)
                        .onPositive { _, _ -> view.openHotspotSettings() }
                        .onNegative { _, _ ->
                            NetworkUtils.setWifiEnabled(true)
                            // The picker intent may have no handler on a device, so the toast
                            // stands in for the crash that would follow.
                            try {
                                (view as SplashScreenActivity).startActivity(Intent("android.net.wifi.PICK_WIFI_NETWORK"))
                            } catch (e: ActivityNotFoundException) {
                                Toaster.showRes(R.string.error_open_wifi)
                            }
                        }
                        .onNeutral { _, _ -> connectToVlc() }
                        .show()
            }
        } else {
            connectToVlc()
        }
    }

    private fun connectToVlc() {
        Logger.d("make connection to VLC")
        // findDefault runs off the main thread. The player-list navigation for the no-computer
        // case is wrapped in runIfAlive.
        runInBackground(this) {
            val computer = Computer.Companion.findDefault()
            if (computer != null) {
                autoConnect(computer)
            } else {
                runIfAlive(this) { view.openActivity(PlayersListActivity::class.java) }
            }
        }
    }

    private fun autoConnect(computer: Computer) {
        // On success it starts the VLC service and opens MainActivity. A status message is toasted
        // and sends the user to the player list to choose by hand.
        autoConnectTask = AutoConnectTask(view as LifecycleOwner, computer, object : AutoConnectTask.ConnectCallback {
            override fun onConnected(computer: Computer) {
                Toaster.showSuccess(R.string.conn_success)
                VlcController.startVlcService()
                view.openActivity(MainActivity::class.java)
            }

            override fun onStatus(message: String) {
                Toaster.show(message)
                view.openActivity(PlayersListActivity::class.java)
            }

            override fun onProgress(progress: Int) {
                view.showError(progress)
            }
        })
        autoConnectTask?.scanNetwork()
    }
}
