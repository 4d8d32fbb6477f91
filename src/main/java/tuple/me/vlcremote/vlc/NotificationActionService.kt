/*
 * Carries out playback actions from notification buttons, chosen by the intent's action string.
 * Previous and next go straight to VlcController, play toggles based on the last known VLC state,
 * and close stops VLCService and removes the notification. A null intent or any other action does
 * nothing.
 */
package tuple.me.vlcremote.vlc

import android.app.IntentService
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.orhanobut.logger.Logger

class NotificationActionService : IntentService(NotificationActionService::class.java.simpleName) {

    override fun onHandleIntent(intent: Intent?) {
        if (intent != null) {
            val action = intent.action

            val parameters = HashMap<String, String>()
            when (action) {
                "previous" -> {
                    Logger.d("Previous press")
                    VlcController.playPrevious()
                }
                "play" -> {
                    val status = VLCService.getLastStatus()
                    // With no status yet, play is false, so the toggle sends pl_forceresume.
                    val play = status?.state == "playing"
                    if (play) parameters["command"] = "pl_forcepause"
                    else parameters["command"] = "pl_forceresume"
                    VlcController.sendCommand(parameters)
                }
                "next" -> {
                    Logger.d("Next press")
                    VlcController.playNext()
                }
                "close" -> {
                    val stopIntent = Intent(applicationContext, VLCService::class.java)
                    stopIntent.addCategory(VLCService.TAG)
                    stopService(stopIntent)
                    // Cancellation errors are swallowed, so closing still finishes after the
                    // service stop.
                    try {
                        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(4677323)
                    } catch (e: Exception) {
                        // Cancelling the notification is best effort; failures are ignored.
                    }

                    return
                }
            }
        }
    }
}
