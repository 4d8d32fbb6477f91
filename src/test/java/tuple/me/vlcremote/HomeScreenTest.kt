/*
 * Drives MainActivity under Robolectric through the Home helpers: the drawer's tabs and the
 * screens it starts, the toolbar menu for each tab, and the back-button chain down to exit. Home
 * sets up the device, opens the activity, taps drawer rows by position and reads back the current
 * fragment, started activities, dialogs and toasts. The ChangeLog tests use these helpers too.
 * Drawer positions 1–5 are tabs, 6 opens the players list, 8 the preferences, 9 a share chooser
 * and 10 the change log. Started activities are read from a queue that each read consumes.
 */
package tuple.me.vlcremote

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import me.tuple.lily.font.PrefStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tuple.me.lily.util.Trial
import tuple.me.vlcremote.activity.PreferenceActivity
import tuple.me.vlcremote.data.Computer
import tuple.me.vlcremote.events.Event
import tuple.me.vlcremote.module.audio.AudioTabsFragment
import tuple.me.vlcremote.module.audio.SearchAudioActivity
import tuple.me.vlcremote.module.files.FileListFragment
import tuple.me.vlcremote.module.players.PlayersListActivity
import tuple.me.vlcremote.module.playlist.PlaylistFragment
import tuple.me.vlcremote.module.video.MediaTabsFragment
import tuple.me.vlcremote.module.video.SearchVideoActivity
import tuple.me.vlcremote.module.youtube.YouTubeFragment
import tuple.me.vlcremote.vlc.VLCService
import tuple.me.vlcremote.vlc.VlcController
import java.time.Duration

/** What the home-screen tests of J4, J14, J15 and J16 share: opening MainActivity, its drawer, dialogs, toasts. */
internal object Home {
    val app get() = RuntimeEnvironment.getApplication()

    /** A device with Wi-Fi, storage granted and one saved computer: the VLC of the namespace. */
    fun device() {
        // Saved computers are cleared before one is saved, so every test begins with exactly one,
        // whatever an earlier test left.
        TestHost.connectWifi()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        VlcHost.offMain { Computer.Companion.getAll().forEach { it.delete() } }
        VlcHost.saveComputer()
    }

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible, so the
     * drawer and menu exist when this returns.
     */
    fun open(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    /** Runs the main looper for [ms] of its clock (animations, posted menu updates). */
    fun idle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The row's view is built from the adapter so the click reaches the list's item listener as a
     * real tap would. idle() then lets the drawer close and posted menu updates run.
     */
    fun drawer(home: MainActivity, position: Int) {
        val list = home.findViewById<ListView>(R.id.navigationListView)
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        idle()
    }

    /**
     * The fragment currently in the container, which is what each drawer tab swaps.
     */
    fun tab(home: MainActivity) = home.supportFragmentManager.findFragmentById(R.id.container)

    /**
     * nextStartedActivity removes the intent from Robolectric's queue, so each call sees a newer
     * start, or null if none is pending.
     */
    fun started(from: android.app.Activity): String? = shadowOf(from).nextStartedActivity?.component?.className

    /**
     * Gives null when no dialog was shown or the latest one is not a MaterialDialog.
     */
    fun dialog(): MaterialDialog? = ShadowDialog.getLatestDialog() as? MaterialDialog

    /** Lays [list] out on a tall screen and gives its rows. */
    fun rows(list: RecyclerView): List<View> {
        // Exact 480×4000 specs force a layout tall enough for every row the tests read. Only
        // laid-out children are returned, so rows past 4000 px would be missing.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Taps row [index] of the list dialog on screen. */
    fun pick(index: Int) = rows(dialog()!!.recyclerView)[index].performClick()

    /**
     * Reads the text from the toast's custom view by toasty_message; null when no toast was shown
     * or it has no such view.
     */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toasty_message)?.text?.toString()
}

/** J4: MainActivity's drawer, menu and back chain. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {

    @Before
    fun setUp() = Home.device()

    @Test
    fun drawerOpensEachTabWithItsTitleAndTheLastTabComesBack() {
        val first = Home.open()
        val home = first.get()
        // Index i of this list is drawer position i + 1, so tab 1 is the PC browser and tab 5 the
        // playlist.
        val tabs = listOf(FileListFragment::class.java to R.string.browse_pc, YouTubeFragment::class.java to R.string.youtube,
                MediaTabsFragment::class.java to R.string.stream_video, AudioTabsFragment::class.java to R.string.stream_audio,
                PlaylistFragment::class.java to R.string.playlist)
        tabs.forEachIndexed { i, (fragment, title) ->
            Home.drawer(home, i + 1)
            assertEquals(fragment, Home.tab(home)!!.javaClass)
            assertEquals(home.getString(title), home.supportActionBar!!.title)
        }
        // Clearing drops starts caused by the tabs above, so the next started() reads the players
        // list and not something older.
        shadowOf(home).clearNextStartedActivities()
        Home.drawer(home, 6)
        assertEquals(PlayersListActivity::class.java.name, Home.started(home))
        Home.drawer(home, 8)
        assertEquals(PreferenceActivity::class.java.name, Home.started(home))
        Home.drawer(home, 9)
        // The share row starts a chooser whose wrapped intent's text ends with the package name.
        val share = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertTrue(share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(home.packageName))
        Home.drawer(home, 10)
        assertEquals(home.getString(R.string.change_log), Home.dialog()!!.titleView.text.toString())
        // Picking the change log also closes the drawer.
        assertFalse(home.findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(home.findViewById<View>(R.id.drawerContainer)))

        // The activity is fully destroyed before it is opened again, so the playlist coming back
        // can only come from what the app stored, not from a live instance.
        first.pause().stop().destroy()
        val again = Home.open().get()
        assertEquals(PlaylistFragment::class.java, Home.tab(again)!!.javaClass)
        assertEquals(again.getString(R.string.playlist), again.supportActionBar!!.title)
    }

    @Test
    fun withNoComputerThePlayersListOpensOnceAndBackFromItStaysHome() {
        // Removes the computer that setUp saved, leaving none.
        VlcHost.offMain { Computer.Companion.getAll().forEach { it.delete() } }
        val screen = Home.open()
        // With nothing saved, opening home starts PlayersListActivity on its own.
        assertTrue(TestHost.idleUntil { Home.started(screen.get()) == PlayersListActivity::class.java.name })
        screen.pause().resume()
        // After pause and resume, no second start may appear within 1000 ms; idleUntil gives false
        // when its condition never held in time.
        assertFalse(TestHost.idleUntil(1000) { Home.started(screen.get()) != null })
    }

    @Test
    fun menuFollowsTheStickyTabSearchOpensTheMatchingSearchAndConnectStartsTheService() {
        val home = Home.open().get()
        val menu = home.findViewById<Toolbar>(R.id.toolbar).menu
        fun shown(id: Int) = menu.findItem(id).isVisible
        Home.drawer(home, 1)
        // On the PC browser tab none of search, clear or sort is visible. The playlist tab (5)
        // shows clear, and the video tab (3) shows search.
        assertFalse(shown(R.id.search) || shown(R.id.clear) || shown(R.id.sort))
        Home.drawer(home, 5)
        assertTrue(shown(R.id.clear) && !shown(R.id.search))
        Home.drawer(home, 3)
        assertTrue(shown(R.id.search) && !shown(R.id.clear))
        shadowOf(home).clearNextStartedActivities()
        // The same search item opens SearchVideoActivity on tab 3 and SearchAudioActivity on tab
        // 4.
        home.onOptionsItemSelected(RoboMenuItem(R.id.search))
        assertEquals(SearchVideoActivity::class.java.name, Home.started(home))
        Home.drawer(home, 4)
        home.onOptionsItemSelected(RoboMenuItem(R.id.search))
        assertEquals(SearchAudioActivity::class.java.name, Home.started(home))

        // Connect is hidden here, yet selecting it must still start VLCService.
        assertFalse(shown(R.id.connect))
        shadowOf(Home.app).clearStartedServices()
        home.onOptionsItemSelected(RoboMenuItem(R.id.connect))
        var service: Intent? = null
        // Robolectric only records started services, so the test waits for the intent and then
        // builds and runs VLCService itself with start id 1.
        assertTrue(TestHost.idleUntil { service = shadowOf(Home.app).nextStartedService; service != null })
        val vlc = Robolectric.buildService(VLCService::class.java, service).create().startCommand(0, 1)
        assertTrue(TestHost.idleUntil { VLCService.getLastStatus() != null })
        vlc.destroy()
    }

    @Test
    fun backClosesTheDrawerThenTheSheetThenAFragmentsHistoryThenPromptsEvery25thCloseThenExitsOnASecondPress() {
        val home = Home.open().get()
        val drawer = home.findViewById<DrawerLayout>(R.id.drawerLayout)
        val drawerView = home.findViewById<View>(R.id.drawerContainer)
        val sheet = BottomSheetBehavior.from(home.findViewById<View>(R.id.bottomSheet))
        // Drawer and sheet slide by frames: run the clock and draw each frame.
        val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888))
        // 60 steps of 16 ms run about 960 ms of looper time, and each frame is drawn so the drawer
        // and sheet animations move forward.
        fun settle() = repeat(60) { Home.idle(16); home.window.decorView.draw(canvas) }
        // The home item opens the drawer. After the posted Event, the sheet is expanded too, as
        // the asserts below check.
        home.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        org.greenrobot.eventbus.EventBus.getDefault().post(Event())
        settle()
        assertTrue(drawer.isDrawerOpen(drawerView))
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)

        // The first back press only closes the drawer; the sheet stays expanded until the second
        // press collapses it.
        home.onBackPressed(); settle()
        assertFalse(drawer.isDrawerOpen(drawerView))
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)
        home.onBackPressed(); settle()
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.state)

        // The PC browser's own history takes the next press: open a folder VLC lists, then go back.
        assertTrue(TestHost.idleUntil { VlcController.getApi() != null })
        Home.drawer(home, 1)
        val list = home.findViewById<RecyclerView>(R.id.file_list)
        fun row(name: String) = Home.rows(list).firstOrNull { it.findViewById<TextView>(R.id.file_item_name).text == name }
        assertTrue(TestHost.idleUntil { row("tmp") != null })
        row("tmp")!!.performClick()
        assertTrue(TestHost.idleUntil { AppSettings.instance.currentFileTree!!.endsWith("tmp") })
        // Going back a folder must not show the press-again toast, so the count has to stay the
        // same.
        val toasts = ShadowToast.shownToastCount()
        home.onBackPressed()
        assertTrue(TestHost.idleUntil { AppSettings.instance.currentFileTree == "file:///" && row("usr") != null })
        assertEquals(toasts, ShadowToast.shownToastCount())

        // The 25th counted close shows the rate prompt instead of exiting.
        PrefStore.getInstance("Lily").set("tr_app_close", 24)
        PrefStore.getInstance("Lily").remove("tr_show_ad")
        home.onBackPressed(); Home.idle()
        assertTrue(Home.dialog()!!.contentView!!.text.contains("rate us"))
        assertFalse(home.isFinishing)

        // Then a single press only warns, a second one after 2 s warns again, a quick second press exits.
        home.onBackPressed(); Home.idle()
        assertEquals(home.getString(R.string.press_again_to_exit), Home.toast())
        // 2100 ms runs past the 2-second window, so the next press counts as a new first press and
        // only warns again.
        Home.idle(2100)
        home.onBackPressed(); Home.idle(100)
        assertFalse(home.isFinishing)
        val warned = ShadowToast.shownToastCount()
        assertTrue(Trial.isDue("show_ad"))
        // This press comes within the window, so the activity finishes without another toast.
        home.onBackPressed()
        assertTrue(home.isFinishing)
        assertEquals(warned, ShadowToast.shownToastCount())
        // The interstitial's daily turn is taken.
        assertFalse(Trial.isDue("show_ad"))
    }
}
