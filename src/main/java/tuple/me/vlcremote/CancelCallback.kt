/*
 * Dialog button handler that only dismisses its dialog; the clear-playlist prompt uses it for No.
 */
package tuple.me.vlcremote

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

internal object CancelCallback : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        dialog.dismiss()
    }
}
