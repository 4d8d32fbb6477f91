/*
 * Yes-button handler for the clear-playlist prompt: it passes 2 and the clear menu id to
 * ListenerRegistry's notifyListeners and does not dismiss the dialog itself.
 */
package tuple.me.vlcremote

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

import tuple.me.vlcremote.util.ListenerRegistry

internal object ClearPlaylistCallback : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        ListenerRegistry.instance.notifyListeners(2, R.id.clear)

    }
}
