/*
 * Dialog button handler that only dismisses its dialog; MainActivity registers it as the rate
 * prompt's negative handler.
 */
package tuple.me.vlcremote

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

internal object DismissCallback : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        dialog.dismiss()
    }

}
