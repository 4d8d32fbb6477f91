/*
 * Checks the playlist screen against VLC's own playlist. Two generated wav files are enqueued and
 * the first is started directly on VLC. MainActivity then opens drawer item 5, and the
 * PlaylistFragment's RecyclerView is read by row titles. current() finds the VLC entry carrying a
 * current key, while the app marks the current row with Settings.highlightColor on its title. Tap,
 * long click, a synthetic swipe and the Clear menu with its confirm dialog are then checked
 * against VLC.
 */
package tuple.me.vlcremote

import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.widget.ListView
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tuple.me.lily.Settings
import tuple.me.vlcremote.module.playlist.PlaylistAdapter
import tuple.me.vlcremote.module.playlist.PlaylistFragment
import tuple.me.vlcremote.vlc.VlcController

/** J9: VLC's playlist (drawer item 5): listed with the current item marked, tap plays, swipe deletes, Clear empties. */
@RunWith(RobolectricTestRunner::class)
class PlaylistTest {

    private fun title(row: android.view.View) = row.findViewById<TextView>(R.id.file_item_name)

    private fun rows(list: RecyclerView) = (0 until list.childCount).map { title(list.getChildAt(it)).text.toString() }

    private fun row(list: RecyclerView, name: String) = (0 until list.childCount).map { list.getChildAt(it) }.first { title(it).text == name }

    /**
     * Null when no entry is current or the playlist is empty.
     */
    private fun current() = VlcHost.playlist().firstOrNull { it.has("current") }?.getString("name")

    /** A finger dragged across [row] to the right, as ItemTouchHelper reads it. */
    private fun swipe(list: RecyclerView, row: android.view.View) {
        // The finger runs along the row's vertical middle, from x = 10 to the list's right edge.
        // It makes ten equal moves 10 ms apart, and the up event follows at 110 ms.
        val y = row.top + row.height / 2f
        val start = SystemClock.uptimeMillis()
        // Every event shares start as its down time, as a single gesture requires, and each is
        // recycled after dispatch.
        fun send(action: Int, x: Float, t: Long) = MotionEvent.obtain(start, start + t, action, x, y, 0).also { list.dispatchTouchEvent(it) }.recycle()
        send(MotionEvent.ACTION_DOWN, 10f, 0)
        for (i in 1..10) send(MotionEvent.ACTION_MOVE, 10f + i * list.width / 10f, i * 10L)
        send(MotionEvent.ACTION_UP, list.width.toFloat(), 110)
    }

    @Test
    fun listsPlaysSwipesAndClearsFromTheDrawer() {
        TestHost.connectWifi()
        VlcHost.reset()
        VlcHost.saveComputer()
        val dir = java.io.File(VlcHost.mediaDir(), "playlist-test").apply { mkdirs(); setReadable(true, false); setExecutable(true, false) }
        VlcHost.command("in_enqueue", "input" to VlcHost.uri(VlcHost.wav("first.wav", 30, dir)))
        VlcHost.command("in_enqueue", "input" to VlcHost.uri(VlcHost.wav("second.wav", 30, dir)))
        // Plays the first entry by id, so first.wav is current before the app loads the list.
        VlcHost.command("pl_play", "id" to VlcHost.playlist().first().getString("id"))
        VlcHost.await { current() == "first.wav" && it.optString("state") == "playing" }
        assertEquals("first.wav", current())

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestHost.idleUntil { VlcController.getApi() != null }
        val drawer = activity.findViewById<ListView>(R.id.navigationListView)
        drawer.performItemClick(drawer.adapter.getView(5, null, drawer), 5, drawer.adapter.getItemId(5))
        var fragment: PlaylistFragment? = null
        TestHost.idleUntil { fragment = activity.supportFragmentManager.findFragmentById(R.id.container) as? PlaylistFragment; fragment?.isResumed == true }
        val list = fragment!!.view!!.findViewById<RecyclerView>(R.id.file_list)
        val adapter = list.adapter as PlaylistAdapter
        // A callback returning true, so the performLongClick below reports the click as handled.
        adapter.setItemLongClickCallback { _, _ -> true }
        TestHost.idleUntil { rows(list) == listOf("first.wav", "second.wav") }
        assertEquals(listOf("first.wav", "second.wav"), rows(list))
        // The current item's title uses the highlight colour and the other's does not.
        assertEquals(Settings.highlightColor, title(row(list, "first.wav")).currentTextColor)
        assertNotEquals(Settings.highlightColor, title(row(list, "second.wav")).currentTextColor)

        row(list, "second.wav").performClick()
        VlcHost.await { current() == "second.wav" }
        assertEquals("second.wav", current())
        // The highlight follows VLC's current item once the app sees the change.
        TestHost.idleUntil { title(row(list, "second.wav")).currentTextColor == Settings.highlightColor }
        assertEquals(Settings.highlightColor, title(row(list, "second.wav")).currentTextColor)

        // A long click selects its row; a swipe above it leaves the selection on that item.
        assertTrue(row(list, "second.wav").performLongClick())
        // Index 1 is second.wav's position.
        assertTrue(adapter.dataHolder.isSelected(1))
        // Once first.wav is swiped away, second.wav moves to index 0 and the selection moves with
        // it.
        swipe(list, row(list, "first.wav"))
        TestHost.idleUntil { VlcHost.playlist().size == 1 }
        assertEquals(listOf("second.wav"), VlcHost.playlist().map { it.getString("name") })
        assertTrue(adapter.dataHolder.isSelected(0) && !adapter.dataHolder.isSelected(1))

        // The playlist tab's sticky TabChange shows Clear; its confirm dialog empties VLC's playlist.
        assertTrue(shadowOf(activity).optionsMenu.findItem(R.id.clear).isVisible)
        // VLC's playlist empties only after the confirm dialog's positive button is pressed.
        shadowOf(activity).clickMenuItem(R.id.clear)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        TestHost.idleUntil { VlcHost.playlist().isEmpty() }
        assertEquals(0, VlcHost.playlist().size)
    }
}
