/*
 * Exercises PlayersListActivity over two computers stored with Room. Before each test,
 * twoComputers deletes every saved computer and stores a default desk on a port with no listener.
 * It also stores a non-default den pointing at the test VLC, then opens the list and waits for
 * both rows. Rows are looked up by name, and sheet taps a row and picks a bottom-sheet entry by
 * its label. stored() reads Room again to check what was saved. Connect, default mark, refresh,
 * edit with validation, delete and the drawer's intents are covered.
 */
package tuple.me.vlcremote

import android.content.Intent
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tuple.me.lily.util.NetworkUtils
import tuple.me.lily.views.bottomsheet.BottomSheetFragment
import tuple.me.vlcremote.activity.PreferenceActivity
import tuple.me.vlcremote.model.ui.items.IconItem
import tuple.me.vlcremote.data.Computer
import tuple.me.vlcremote.module.players.PlayersListActivity
import tuple.me.vlcremote.vlc.VlcController

/** J2: the saved computers from Room, the row sheet (connect, set as default, edit, delete), refresh and the drawer. */
@RunWith(RobolectricTestRunner::class)
class PlayersListTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var list: PlayersListActivity

    @Before
    fun twoComputers() {
        // Clears every saved computer so rows from earlier tests cannot appear; database calls go
        // through VlcHost.offMain throughout.
        VlcHost.offMain { Computer.Companion.getAll().forEach { it.delete() } }
        // "desk" is the default but nothing listens on its port; "den" is the namespace's VLC.
        VlcHost.offMain { Computer(0, "desk", NetworkUtils.ipToLong("127.0.0.1"), 8099, VlcHost.password, false).setDefault() }
        VlcHost.saveComputer("den", default = false, ip = "10.123.0.2")
        list = Robolectric.buildActivity(PlayersListActivity::class.java).setup().get()
        // setup() returns before the list loads, so the test waits for both rows.
        TestHost.idleUntil { rows().size == 2 }
    }

    /**
     * Keyed by the shown name; associateBy keeps the last row if two share a name.
     */
    private fun rows(): Map<String, View> {
        val recycler = list.findViewById<RecyclerView>(R.id.computer_list)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
                .associateBy { it.findViewById<TextView>(R.id.computer_name).text.toString() }
    }

    /**
     * The default computer is whichever row shows is_default_icon.
     */
    private fun marked() = rows().filterValues { it.findViewById<View>(R.id.is_default_icon).visibility == View.VISIBLE }.keys

    private fun stored() = VlcHost.offMain { Computer.Companion.getAll() }.associateBy { it.name }

    /** Taps the row of [name], then the sheet's entry [option]. */
    private fun sheet(name: String, option: Int) {
        // Sheets already present are subtracted, so the new one is the sheet this tap opened.
        // single() fails if zero or two appeared.
        fun sheets() = list.supportFragmentManager.fragments.filterIsInstance<BottomSheetFragment>()
        val before = sheets()
        rows().getValue(name).performClick()
        TestHost.idleUntil { (sheets() - before).isNotEmpty() }
        val sheet = (sheets() - before).single()
        val entries = sheet.view!!.findViewById<ListView>(R.id.bottom_list)
        // Entries are matched by label, using views built from the adapter, so the order of
        // options in the sheet does not matter.
        val position = (0 until entries.count).first {
            entries.adapter.getView(it, null, entries).findViewById<TextView>(R.id.bottom_item_name).text == app.getString(option)
        }
        entries.performItemClick(entries.adapter.getView(position, null, entries), position, 0)
    }

    private fun next(): Intent? {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so each call yields the next started
        // activity or null.
        TestHost.idleUntil { next = shadowOf(app).nextStartedActivity; next != null }
        return next
    }

    /**
     * True when a custom toast's toasty_message view showed exactly this text.
     */
    private fun toasted(text: String) = ShadowToast.showedCustomToast(text, R.id.toasty_message)

    @Test
    fun rowSheetConnectDrivesThatComputersVlc() {
        assertEquals(setOf("desk", "den"), rows().keys)
        assertEquals("10.123.0.2:" + VlcHost.port, rows().getValue("den").findViewById<TextView>(R.id.address).text.toString())
        assertEquals(setOf("desk"), marked())

        // Nothing listens on desk's port 8099, so connecting fails with a toast and the list stays
        // open.
        sheet("desk", R.string.connect)
        assertTrue(TestHost.idleUntil { toasted("Failed to connect,Make sure you have configured correctly and VLC is running in your PC") })
        assertFalse(list.isFinishing)

        // Connecting to den starts MainActivity and finishes the list, after which VlcController
        // returns a status from that VLC.
        sheet("den", R.string.connect)
        assertEquals(MainActivity::class.java.name, next()!!.component!!.className)
        assertTrue(list.isFinishing)
        assertNotNull(VlcHost.offMain { VlcController.getStatus() })
    }

    @Test
    fun setAsDefaultMovesTheMarkAndRefreshConnectsToTheDefault() {
        // Refresh connects to the default computer, still desk at this point, so it fails first.
        list.onOptionsItemSelected(RoboMenuItem(R.id.refresh))
        assertTrue(TestHost.idleUntil { toasted("Failed to connect,Make sure you have configured correctly and VLC is running in your PC") })

        sheet("den", R.string.set_as_default)
        // The mark moves from desk to den, and Room then holds isDefault on den only.
        TestHost.idleUntil { marked() == setOf("den") }
        assertEquals(setOf("den"), marked())
        assertTrue(stored().getValue("den").isDefault)
        assertFalse(stored().getValue("desk").isDefault)

        // Refresh now connects to den and opens MainActivity.
        list.onOptionsItemSelected(RoboMenuItem(R.id.refresh))
        assertEquals(MainActivity::class.java.name, next()!!.component!!.className)
        assertTrue(list.isFinishing)
    }

    @Test
    fun editValidatesAndSavesDeleteRemoves() {
        sheet("den", R.string.edit)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        val form = dialog.customView!!
        fun field(id: Int) = form.findViewById<EditText>(id)
        fun error(id: Int) = form.findViewById<TextInputLayout>(id).error?.toString()
        assertEquals("10.123.0.2", field(R.id.ip_address).text.toString())

        // Each case sets one invalid value: an empty name, 300 as the last octet, or port 65536,
        // one above the largest. The positive button must show that field's error and leave the
        // dialog open. Restoring the value must clear the error.
        val cases = listOf(
                Triple(R.id.computer_name, "", R.id.computer_name_layout to R.string.enter_valid_name),
                Triple(R.id.ip_address, "10.123.0.300", R.id.ip_address_layout to R.string.enter_valid_ip),
                Triple(R.id.port, "65536", R.id.port_layout to R.string.enter_valid_port))
        for ((id, bad, expected) in cases) {
            val good = field(id).text.toString()
            field(id).setText(bad)
            dialog.getActionButton(DialogAction.POSITIVE).performClick()
            assertEquals(app.getString(expected.second), error(expected.first))
            assertTrue(dialog.isShowing)
            field(id).setText(good)
            // The error clears on the text change alone, with no further press of the button.
            assertNull(error(expected.first))
        }
        // Valid edits close the dialog and rewrite den's row and record; the IP address is kept.
        field(R.id.computer_name).setText("study")
        field(R.id.port).setText("8081")
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        assertFalse(dialog.isShowing)
        TestHost.idleUntil { rows().containsKey("study") }
        val saved = stored().getValue("study")
        assertEquals(8081, saved.port)
        assertEquals("10.123.0.2", NetworkUtils.longToIp(saved.ipAddress))
        // The edit updated den's record rather than adding one: only desk and study remain.
        assertEquals(setOf("desk", "study"), stored().keys)

        // Delete removes both the row and the Room record.
        sheet("study", R.string.delete)
        TestHost.idleUntil { rows().size == 1 }
        assertEquals(setOf("desk"), rows().keys)
        assertEquals(setOf("desk"), stored().keys)
    }

    @Test
    fun drawerItemsStartTheirIntents() {
        val drawer = list.findViewById<ListView>(R.id.navigationListView)
        // Position 0 is skipped; items are found by label among the rest, and the one that started
        // nothing yields null.
        fun tap(label: Int): Intent? {
            val position = (1 until drawer.count).first { (drawer.adapter.getItem(it) as? IconItem)?.label == app.getString(label) }
            drawer.performItemClick(drawer.adapter.getView(position, null, drawer), position, 0)
            return shadowOf(app).nextStartedActivity
        }
        // Mail and share entries go through a chooser, so the real intent is read from its
        // EXTRA_INTENT.
        fun inner(chooser: Intent?) = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!

        // Both entries open this package's market details page.
        assertEquals("market://details?id=" + app.packageName, tap(R.string.open_in_play_store)!!.dataString)
        assertEquals("market://details?id=" + app.packageName, tap(R.string.rate_us)!!.dataString)
        val feedback = inner(tap(R.string.send_feedback))
        assertEquals(app.getString(R.string.email), feedback.data!!.schemeSpecificPart)
        assertEquals(app.getString(R.string.features_msg), feedback.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(inner(tap(R.string.report_bug)).getStringExtra(Intent.EXTRA_SUBJECT)!!.startsWith("Model :"))
        val share = inner(tap(R.string.share))
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(app.packageName))
        assertEquals(PreferenceActivity::class.java.name, tap(R.string.settings)!!.component!!.className)
        assertFalse(list.isFinishing)

        // The change log starts no activity; it shows a titled dialog instead.
        assertNull(tap(R.string.change_log))
        val changeLog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(app.getString(R.string.change_log), changeLog.titleView.text.toString())
        assertTrue(changeLog.isShowing)
    }
}
