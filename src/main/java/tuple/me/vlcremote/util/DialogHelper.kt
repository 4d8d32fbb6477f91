package tuple.me.vlcremote.util

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.Button

import com.afollestad.materialdialogs.f

import me.tuple.lily.async.context.getResources2

import tuple.me.lily.util.DialogUtil
import tuple.me.lily.views.changelog.view.ChangeLogRecyclerView
import tuple.me.vlcremote.AppSettings
import tuple.me.vlcremote.R

/**
 * Helper class for dialogs
 */
object DialogHelper {


    /**
     * Show a changelog dialog
     */
    fun showChangeLog(activity: Activity) {
        val help = DialogUtil.getBlankDialogBuilder(activity)
        help.f(R.string.cancel)
        help.a(R.string.change_log)
        help.b(true)
        help.b(R.layout.change_log_dialog, false)
        val dialog = help.b()
        dialog.show()
        val customView = dialog.h()!!
        val changeLogView = customView.findViewById(R.id.change_log_view) as ChangeLogRecyclerView
        changeLogView.setChangeLogXml(R.raw.change_log)
    }


    /**
     * Show dialog for seek speed
     */
    @SuppressLint("SetTextI18n")
    fun showRewindSpeedDialog(activity: Activity, view: View? = null) {
        // Preselects the entry matching the current speed. If none matches, index 1 is used; with
        // duplicates, the last match wins.
        val array = getResources2().getIntArray(R.array.fwd_seconds)
        var position = 1
        for (i in array.indices) {
            if (AppSettings.instance.fastFwdSpeed2 == array[i]) {
                position = i
            }
        }
        f.a_2(activity)
                .a(R.string.rewind_fast_fwd_speed_title)
                .e(R.array.fwd_seconds_title)
                .a(position, SeekSpeedCallback(array, view))
                .f(R.string.ok)
                .c()

    }

    /**
     * Callback for the dialog
     */
    private class SeekSpeedCallback(private val speeds: IntArray, private val targetView: View?) : f.g {
        override fun a(materialDialog: f?, view: View?, which: Int, charSequence: CharSequence?): Boolean {
            // `which` indexes speeds, so fwd_seconds must follow the order of fwd_seconds_title.
            AppSettings.instance.setFastFwdSpeed(speeds[which])
            // targetView must be a Button or the cast throws. A speed of 10 shows as "10S".
            if (targetView != null) {
                (targetView as Button).text = AppSettings.instance.fastFwdSpeed2.toString() + "S"
            }
            return true
        }
    }
}
