/*
 * Builds two dialogs for an Activity: a changelog list and a single-choice picker for the
 * rewind/fast-forward step. The picker preselects the fwd_seconds entry equal to the saved
 * fastFwdSpeed. SeekSpeedCallback writes the chosen value back to AppSettings and optionally into
 * a button's label.
 */
package tuple.me.vlcremote.util

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.Button

import com.afollestad.materialdialogs.MaterialDialog

import me.tuple.lily.async.AppContext

import tuple.me.lily.util.Dialogs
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
        val builder = Dialogs.createDefaultDialog(activity)
        builder.positiveText(R.string.cancel)
        builder.title(R.string.change_log)
        builder.cancelable(true)
        builder.customView(R.layout.change_log_dialog, false)
        val dialog = builder.build()
        dialog.show()
        // customView is read after show; it is the layout given to the builder, and its
        // ChangeLogRecyclerView is then fed the raw changelog XML.
        val customView = dialog.customView!!
        val changeLogView = customView.findViewById(R.id.change_log_view) as ChangeLogRecyclerView
        changeLogView.setChangeLogXml(R.raw.change_log)
    }


    /**
     * Show dialog for seek speed
     */
    @SuppressLint("SetTextI18n")
    fun showRewindSpeedDialog(activity: Activity, view: View? = null) {
        val array = AppContext.resources.getIntArray(R.array.fwd_seconds)
        // Defaults to index 1 when the saved speed matches no entry; if several entries match, the
        // last one wins. For example, [5, 10, 30] with a speed of 30 gives 2.
        var position = 1
        for (i in array.indices) {
            if (AppSettings.instance.fastFwdSpeed == array[i]) {
                position = i
            }
        }
        MaterialDialog.Builder(activity)
                .title(R.string.rewind_fast_fwd_speed_title)
                .items(R.array.fwd_seconds_title)
                .itemsCallbackSingleChoice(position, SeekSpeedCallback(array, view))
                .positiveText(R.string.ok)
                .show()

    }

    /**
     * Callback for the dialog
     */
    private class SeekSpeedCallback(private val speeds: IntArray, private val targetView: View?) : MaterialDialog.ListCallbackSingleChoice {
        override fun onSelection(materialDialog: MaterialDialog?, view: View?, which: Int, charSequence: CharSequence?): Boolean {
            // which indexes speeds, so fwd_seconds and fwd_seconds_title must list the same
            // entries in the same order.
            AppSettings.instance.setFastFwdSpeed(speeds[which])
            // A non-null target must be a Button; its text becomes the saved speed followed by S,
            // for example 10S.
            if (targetView != null) {
                (targetView as Button).text = AppSettings.instance.fastFwdSpeed.toString() + "S"
            }
            return true
        }
    }
}
