/*
 * Bottom-sheet callback that ignores state changes; while the playback sheet slides, it forwards
 * the offset as a whole percentage to ListenerRegistry under 1.
 */
package tuple.me.vlcremote

import android.support.design.widget.BottomSheetBehavior
import android.view.View

import tuple.me.vlcremote.util.ListenerRegistry

class SheetCallback : BottomSheetBehavior.BottomSheetCallback(){
    override fun onStateChanged(bottomSheet: View, newState: Int) {

    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        ListenerRegistry.instance.notifyListeners(1,( slideOffset * 100).toInt())
    }
}
