/*
 * Checks that one change log dialog opens from the home drawer, from the players list's drawer
 * and, once, by itself at first start. Each test starts with a saved computer from Home.device and
 * without the two preferences that setUp clears. shownChangeLog reads the dialog's list back as
 * one string per row, so the two drawers' results can be compared as a whole. NAME_ASCENDING runs
 * "firstStart…" before "showChangeLog…", because 'f' sorts before 's', so the first-start test
 * still sees Trial's once-only turn unused.
 */
package tuple.me.vlcremote

import me.tuple.lily.font.PrefStore
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import tuple.me.lily.views.changelog.view.ChangeLogRecyclerView
import tuple.me.vlcremote.module.files.FileListFragment
import tuple.me.vlcremote.module.players.PlayersListActivity
import tuple.me.vlcremote.module.purchase.PurchaseFragment

/**
 * J16: DialogHelper.showChangeLog from both drawers and, through Trial, once at first start.
 * Trial's once-only memory lasts the process (this JVM), so the first-start test runs first.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ChangeLogTest {

    /**
     * Clearing these keys removes any purchase state and remembered home tab that another test
     * stored in the shared PrefStore.
     */
    @Before
    fun setUp() {
        Home.device()
        listOf("sku_status", "last_tab_in_home_menu").forEach { PrefStore.getDefault().remove(it) }
    }

    /**
     * Each row keeps only the version, date and text views it has, joined by " | ": a header row
     * gives "Version 1.2 | June 2018" and an entry row gives just its text.
     */
    private fun shownChangeLog(): List<String> {
        val list = Home.dialog()!!.customView!!.findViewById<ChangeLogRecyclerView>(R.id.change_log_view)
        return Home.rows(list).map { row ->
            listOf(R.id.chg_headerVersion, R.id.chg_headerDate, R.id.chg_text)
                    .mapNotNull { row.findViewById<TextView>(it)?.text?.toString() }.joinToString(" | ")
        }
    }

    /**
     * The first open shows both the change log and PurchaseFragment. After a full destroy and
     * ShadowDialog.reset, the second open must show no dialog at all and opens FileListFragment
     * under browse_pc.
     */
    @Test
    fun firstStartShowsTheChangeLogAndTheProOfferOnceThenTheRememberedTab() {
        val first = Home.open()
        assertEquals(Home.app.getString(R.string.change_log), Home.dialog()!!.titleView.text.toString())
        assertTrue(Home.tab(first.get()) is PurchaseFragment)
        first.pause().stop().destroy()
        ShadowDialog.reset()

        val again = Home.open().get()
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(Home.tab(again) is FileListFragment)
        assertEquals(again.getString(R.string.browse_pc), again.supportActionBar!!.title)
    }

    @Test
    fun showChangeLogListsTheRawChangeLogFromBothDrawers() {
        val home = Home.open().get()
        Home.drawer(home, 10)
        val fromHome = shownChangeLog()
        // Headers and entries share one list, so version 1.1's header sits at index 5, after the
        // four entries below 1.2's header.
        assertEquals("Version 1.2 | June 2018", fromHome[0])
        assertEquals("New: Audio tab: browse albums, songs and artists on your phone and play them in VLC", fromHome[1])
        assertEquals("Fix: Back no longer leaves the YouTube tab while it has pages to go back to", fromHome[4])
        assertEquals("Version 1.1 | April 2018", fromHome[5])
        // This row's text has spaces around it, so only the trimmed value is compared.
        assertEquals("First release", fromHome[12].trim())
        assertEquals(18, fromHome.size)

        ShadowDialog.reset()
        val players = Robolectric.buildActivity(PlayersListActivity::class.java).setup().get()
        val list = players.findViewById<ListView>(R.id.navigationListView)
        // In the players list, the change log is item 7 of its own drawer, not item 10 as on the
        // home screen.
        list.performItemClick(list.adapter.getView(7, null, list), 7, 0)
        Home.idle()
        assertEquals(fromHome, shownChangeLog())
    }
}
