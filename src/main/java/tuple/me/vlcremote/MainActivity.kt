/*
 * Hosts the remote's main screen: a navigation drawer swaps content fragments into the container,
 * and a bottom sheet holds the playback controls. Connecting to a computer is retried on every
 * resume, where a background lookup either starts the VLC service or sends the user to the players
 * list. EventBus events arrive only between onResume and onPause, and they drive the connect menu
 * item, the per-tab options menu and the sheet toggle. The menu reference is stored in
 * onCreateOptionsMenu and read by connectToComputer and vlcConnection. Handlers that take a View
 * forward taps straight to VlcController, and back presses pass through a fixed chain of checks.
 */
package tuple.me.vlcremote

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import me.tuple.lily.async.runIfAlive
import me.tuple.lily.async.runInBackground
import me.tuple.lily.async.show
import me.tuple.lily.toast.Toaster

import tuple.me.lily.Settings
import tuple.me.lily.util.AppHelper
import tuple.me.lily.util.CallbackList
import tuple.me.lily.util.Dialogs
import tuple.me.lily.util.Trial
import tuple.me.lily.views.toast.ToastHelper

import tuple.me.vlcremote.activity.BaseActivity
import tuple.me.vlcremote.activity.PreferenceActivity
import tuple.me.vlcremote.data.Computer
import tuple.me.vlcremote.drawer.DrawerAdapter
import tuple.me.vlcremote.events.Event
import tuple.me.vlcremote.events.TabChange
import tuple.me.vlcremote.events.VLCConnectedStatus
import tuple.me.vlcremote.fragment.PlaybackControlsFragment
import tuple.me.vlcremote.module.audio.AudioTabsFragment
import tuple.me.vlcremote.module.audio.SearchAudioActivity
import tuple.me.vlcremote.module.purchase.PurchaseFragment
import tuple.me.vlcremote.module.files.FileListFragment
import tuple.me.vlcremote.module.playlist.PlaylistFragment
import tuple.me.vlcremote.module.players.PlayersListActivity
import tuple.me.vlcremote.module.video.MediaTabsFragment
import tuple.me.vlcremote.module.video.SearchVideoActivity
import tuple.me.vlcremote.module.youtube.YouTubeFragment
import tuple.me.vlcremote.util.Analytics
import tuple.me.vlcremote.util.DialogHelper
import tuple.me.vlcremote.util.IntentUtils
import tuple.me.vlcremote.vlc.MediaFileFilter
import tuple.me.vlcremote.vlc.VlcController
import tuple.me.vlcremote.MenuExtensionsKt.hide as hideMenuItem
import tuple.me.vlcremote.MenuExtensionsKt.show as showMenuItem

/**
 * Also listens for drawer list clicks; the header at list position 0 makes the drawer rows start
 * at 1.
 */
class MainActivity : BaseActivity(), AdapterView.OnItemClickListener {

    /**
     * Kept from onCreateOptionsMenu and null until the menu is first built.
     */
    private var menu: Menu? = null
    /**
     * True for two seconds after the first exit back press; a second press inside that window
     * finishes the activity.
     */
    private var exitPressed: Boolean = false
    /** Set once the players list was opened for want of a computer, so later resumes stay here. */
    private var playersListOpened: Boolean = false
    /**
     * Assigned in initUi from the bottomSheet frame; onBackPressed and bottomClick read it, so
     * both rely on onCreate having run.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<*>
    /**
     * Created for every user but loaded only for non-pro users; onBackPressed shows it only once
     * it is loaded.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * Back-press handlers, which onBackPressed asks before the rate prompt and the exit logic. It
     * is assigned in onCreate after initUi, so any read before that throws the lateinit exception.
     */
    lateinit var backButton: CallbackList

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initUi()
        initAds()
        Analytics.logUseApp()
        // Trial decides when the change log dialog appears; it is shown after the UI is built.
        if (Trial.shouldRun("change_log")) {
            DialogHelper.showChangeLog(this)
        }
        backButton = CallbackList()
        // The setting is read once here and nothing in this class clears the flag, so a change
        // takes effect when the activity is next created.
        if (AppSettings.instance.getKeepScreenOn()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun initAds() {
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        val adRequest = AdRequest.Builder().build()
        if (!AppSettings.instance.isProVersion) {
            mInterstitialAd.loadAd(adRequest)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initUi() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp)
        setSupportActionBar(toolbar)
        // Not null here, because setSupportActionBar has just installed the toolbar.
        supportActionBar!!.setBackgroundDrawable(ColorDrawable(Settings.primaryColor))
        val appVersion = findViewById<TextView>(R.id.version_code)
        appVersion.text = "Version : " + commonUtil.versionName!!
        findViewById<DrawerLayout>(R.id.drawerLayout).setDrawerShadow(R.drawable.drawer_shadow, Gravity.START)
        if (Settings.isDarkTheme()) {
            findViewById<ListView>(R.id.navigationListView).setBackgroundColor(ContextCompat.getColor(this, R.color.holo_dark_background))
        }

        val navigationList = findViewById<ListView>(R.id.navigationListView)
        // Inflated with the list as parent but left unattached, so it gets list layout params;
        // addHeaderView adds it below.
        val drawerHeader = layoutInflater.inflate(R.layout.drawer_header, navigationList, false) as ViewGroup
        fun getBuyProButton(view: View): Button {
            val button = view.findViewById<Button>(R.id.buy_pro_btn)
            button.setOnClickListener { showBuyProFragment() }
            return button
        }
        // Only non-pro users get the buy button wired to the purchase screen and passed to show.
        if (!AppSettings.instance.isProVersion) {
            show(getBuyProButton(drawerHeader))
        }
        // Added as a non-selectable header before the adapter, so it takes position 0 and the
        // adapter's rows start at 1, which onItemClick relies on.
        navigationList.addHeaderView(drawerHeader, null, false)
        navigationList.setAdapter(DrawerAdapter.create(this))
        navigationList.onItemClickListener = this

        // Example: a non-pro user for whom shouldRun returns true opens on PurchaseFragment, while
        // a pro user always opens on the saved tab.
        if (!AppSettings.instance.isProVersion && Trial.shouldRun("show_in_app_purchase")) {
            showBuyProFragment()
        } else {
            showTab(AppSettings.instance.getLastTabInHomeMenu())
        }
        // The playback controls live in their own fragment inside the sheet; SheetCallback
        // forwards the sheet's slide progress.
        val bottomTransaction = supportFragmentManager.beginTransaction()
        bottomTransaction.replace(R.id.bottomSheet, PlaybackControlsFragment())
        bottomTransaction.commit()
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottomSheet))
        bottomSheetBehavior.setBottomSheetCallback(SheetCallback())
    }

    /**
     * Replaces whatever is in the container, sets the title and closes the drawer; it leaves the
     * saved last tab unchanged.
     */
    private fun showBuyProFragment() {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container, PurchaseFragment())
        setActionBarTitle(R.string.buy_pro)
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.LEFT)
        fragmentTransaction.commit()
    }

    /**
     * Position 0 is the non-selectable header. Rows 1 to 5 go to showTab with the same index, so
     * the stored last tab equals the drawer row. Rows with no case, such as 7, only close the
     * drawer.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        when (position) {
            1, 2, 3, 4, 5 -> showTab(position)//Navigation Drawer
            6 -> IntentUtils.start(this, PlayersListActivity::class.java)//Select Player
            8 -> IntentUtils.startWithFlag(this, PreferenceActivity::class.java, false)//Setting
            9 -> AppHelper.shareApp(this)//Share App
            10 -> DialogHelper.showChangeLog(this)//Change Log
        }
        // Every click, handled or not, closes the drawer.
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.LEFT)
    }

    /**
     * A position with no case falls back to the file browser, but the raw position is still saved.
     * For example, 0 opens the file list and stores 0, which maps to the file list again on the
     * next launch.
     */
    private fun showTab(position: Int) {
        val fragment: Fragment
        when (position) {
            4 -> {
                fragment = AudioTabsFragment()
                setActionBarTitle(R.string.stream_audio)
            }
            3 -> {
                fragment = MediaTabsFragment()
                setActionBarTitle(R.string.stream_video)
            }
            2 -> {
                fragment = YouTubeFragment()
                setActionBarTitle(R.string.youtube)
            }
            5 -> {
                fragment = PlaylistFragment()
                setActionBarTitle(R.string.playlist)
            }
            1 -> {
                fragment = FileListFragment()
                setActionBarTitle(R.string.browse_pc)
            }
            else -> {
                fragment = FileListFragment()
                setActionBarTitle(R.string.browse_pc)
            }
        }

        AppSettings.instance.setLastTabInHomeMenu(position)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container, fragment)
        transaction.commit()
    }

    /**
     * Each title change also logs the string resource id as selected content, so every tab switch
     * is recorded.
     */
    private fun setActionBarTitle(stringResource: Int) {
        if (supportActionBar != null) {
            supportActionBar!!.setTitle(stringResource)
        }
        Analytics.logSelectContent(stringResource)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.home_menu, menu)
        this.menu = menu
        val connection = menu.findItem(R.id.connect)
        // Starts hidden; vlcConnection shows it only when VLC reports that it is not running.
        connection.isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // As a sticky event it holds the last posted tab, even one posted before this activity
        // subscribed; it is null if none was ever posted.
        val tabChange = EventBus.getDefault().getStickyEvent<TabChange>(TabChange::class.java)
        when (item.itemId) {
            android.R.id.home -> {
                val drawerContainer = findViewById<RelativeLayout>(R.id.drawerContainer)
                val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
                // The home button toggles the drawer container.
                if (drawerLayout.isDrawerOpen(drawerContainer))
                    drawerLayout.closeDrawer(drawerContainer)
                else
                    drawerLayout.openDrawer(drawerContainer)
            }
            R.id.connect -> connectToComputer()
            // Tabs 1 and 2 open video search and tabs 3 to 5 open audio search; with no TabChange,
            // or with any other tab, the tap does nothing.
            R.id.search -> when (tabChange?.currentTab) {
                1, 2 -> startActivity(Intent(this, SearchVideoActivity::class.java))
                3, 4, 5 -> startActivity(Intent(this, SearchAudioActivity::class.java))
            }

            // Asks for confirmation first; only the Yes button runs ClearPlaylistCallback, which
            // passes the request on through ListenerRegistry.
            R.id.clear -> {
                Dialogs.createDefaultDialog(this).content("Are you sure you want to clear playlist?").positiveText(R.string.yes)
                        .negativeText(R.string.no).onPositive(ClearPlaylistCallback)
                        .onNegative(CancelCallback)
                        .show()
            }
        }
        // Returns true for every item, so unhandled items are consumed here as well.
        return true
    }


    /**
     * Makes onPrepareOptionsMenu run again, which reads the sticky TabChange for the new tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabChange(tabChange: TabChange) {
        invalidateOptionsMenu()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val tabChange = EventBus.getDefault().getStickyEvent<TabChange>(TabChange::class.java)
        if (menu != null && tabChange != null) {
            // Search shows for tabs 1 to 5, clear shows only for tab 6, and tabs 0, 7 and 8 hide
            // all three; sort is hidden in each case. A tab outside these values leaves the items
            // as they were.
            when (tabChange.currentTab) {
                0, 7 -> {
                    hideMenuItem(menu, R.id.search)
                    hideMenuItem(menu, R.id.sort)
                    hideMenuItem(menu, R.id.clear)
                }
                1, 2, 3, 4, 5 -> {
                    showMenuItem(menu, R.id.search)
                    hideMenuItem(menu, R.id.clear)
                    hideMenuItem(menu, R.id.sort)
                }
                6 -> {
                    hideMenuItem(menu, R.id.search)
                    showMenuItem(menu, R.id.clear)
                    hideMenuItem(menu, R.id.sort)
                }
                8 -> {
                    hideMenuItem(menu, R.id.search)
                    hideMenuItem(menu, R.id.clear)
                    hideMenuItem(menu, R.id.sort)
                }
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Hides the connect item first, then looks up the default computer off the main thread; any UI
     * work after the lookup runs only if the activity is still alive.
     */
    private fun connectToComputer() {
        if (menu != null) {
            val connection: MenuItem? = menu!!.findItem(R.id.connect)
            if (connection != null) {
                connection.isVisible = false
            }
        }

        runInBackground(this, {
            val ancestor = this
            // A null result takes the players-list path below.
            val computer = Computer.Companion.findDefault()
            if (computer != null) {
                // MediaFileFilter receives the computer before the service is started.
                MediaFileFilter.setComputer(computer)
                runIfAlive(ancestor, object : () -> Unit {
                    override fun invoke() {
                        VlcController.startVlcService()
                    }
                })
            } else {
                // Without the flag, each resume would open the players list again, including the
                // resume after returning from it.
                runIfAlive(ancestor, object : () -> Unit {
                    override fun invoke() {
                        if (playersListOpened) return
                        playersListOpened = true
                        IntentUtils.start(this@MainActivity, PlayersListActivity::class.java)
                        Toaster.show("Please select any computer")
                    }
                })
            }
        })


    }

    override fun onResume() {
        super.onResume()
        // Registration is paired with onPause, and EventBus throws on a second registration, so
        // subscriber methods receive events only while the activity is resumed.
        EventBus.getDefault().register(this)
        // Runs on every resume, including the return from the PlayersListActivity that
        // connectToComputer opens (which it opens only once).
        connectToComputer()
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }


    /**
     * The menu is null until onCreateOptionsMenu runs; an event that arrives earlier throws on
     * menu!! and is caught and printed, leaving the item unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun vlcConnection(vlcConnectedStatus: VLCConnectedStatus) {
        try {
            val connection = menu!!.findItem(R.id.connect)
            // Visible only while disconnected, so the user can retry through connectToComputer.
            connection.isVisible = !vlcConnectedStatus.isRunning
            Toaster.show(if (vlcConnectedStatus.isRunning) "Connected" else "Disconnected")
        } catch (exception: Exception) {
            exception.printStackTrace()
        }


    }

    /**
     * The checks run in this order: an open drawer closes first, then an expanded sheet collapses,
     * then registered back handlers get the press, then the rate prompt, then double-press exit.
     */
    override fun onBackPressed() {
        val drawerContainer = findViewById<RelativeLayout>(R.id.drawerContainer)
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        if (drawerLayout.isDrawerOpen(drawerContainer)) {
            drawerLayout.closeDrawers()
        } else if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        } else if (backButton.hasActiveCallback()) {
            // a registered back handler has taken the press
        } else if (Trial.incrementCount("app_close") % 25 == 0) {
            // Reached when the incremented close count is a multiple of 25, such as 25 or 50, and
            // it takes the place of the exit step for that press. The count rises on each press
            // that gets this far.
            Dialogs.createDefaultDialog(this).content("Did you enjoy the app?  Please rate us.").positiveText("Exit")
                    .neutralText(R.string.rate_us)
                    .onPositive(object : MaterialDialog.SingleButtonCallback {
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            finish()
                        }
                    })
                    .onNegative(DismissCallback)
                    .onNeutral(object : MaterialDialog.SingleButtonCallback {
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            AppHelper.getMarket().openStore(packageName)
                        }
                    })
                    .show()
        } else {
            if (exitPressed) {
                // The mark is set whenever Trial says an ad is due, even if the ad has not loaded,
                // and the activity finishes either way.
                if (!AppSettings.instance.isProVersion && Trial.isDue("show_ad")) {
                    Trial.markNow("show_ad")
                    if (mInterstitialAd.isLoaded) {
                        mInterstitialAd.show()
                    }
                }
                finish()
                return
            }
            Toaster.show(getString(R.string.press_again_to_exit))
            exitPressed = true
            // Runs on the main looper two seconds later and clears the flag, so a later single
            // press starts over.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    exitPressed = false
                }
            }, 2000)
        }
    }

    //region Vlc Callbacks
    fun addSubtitle(view: View) {
        // The handlers below take a View to match the android:onClick method signature, and each
        // forwards straight to VlcController without checking the connection.
        VlcController.cycleSubtitleTrack()
    }

    fun screenShot(view: View) {
        VlcController.takeSnapshot()
    }

    fun audioSlow(view: View) {
        VlcController.decreaseAudioDelay()
    }

    fun audioFast(view: View) {
        VlcController.increaseAudioDelay()
    }

    fun subtitleFast(view: View) {
        VlcController.increaseSubtitleDelay()
    }

    fun fastFwd(view: View) {
        // Both seek directions use the same stored speed, converted to Long for the seek call.
        VlcController.seekForward(AppSettings.instance.getFastFwdSpeed().toLong())
    }

    fun rewind(view: View) {
        VlcController.seekBackward(AppSettings.instance.getFastFwdSpeed().toLong())
    }

    fun subtitleSlow(view: View) {
        VlcController.decreaseSubtitleDelay()
    }

    fun toggleFullScreen(view: View) {
        VlcController.toggleFullscreen()
    }

    fun changeAspectRatio(view: View) {
        VlcController.cycleAspectRatio()
    }

    fun changeCrop(view: View) {
        VlcController.cropVideo()
    }

    fun playBackFast(view: View) {
        VlcController.playFaster()
    }

    fun playBackSlow(view: View) {
        VlcController.playSlower()
    }

    fun audioNull(view: View) {
        // The reset handlers show the toast before sending the command, so the toast appears
        // regardless of what the command does.
        ToastHelper.showSuccess(this, R.string.resetting)
        VlcController.resetAudioDelay()
    }

    fun subtitleNull(view: View) {
        ToastHelper.showSuccess(this, R.string.resetting)
        VlcController.resetSubtitleDelay()
    }

    fun playBackNull(view: View) {
        ToastHelper.showSuccess(this, R.string.resetting)
        VlcController.resetPlaybackRate()
    }

    fun audioTrack(view: View) {
        VlcController.cycleAudioTrack()
    }

    fun audioDevice(view: View) {
        VlcController.cycleAudioDevice()
    }

    fun showFastFwdSpeed(view: View) {
        // Passes the tapped view along to the speed dialog helper.
        DialogHelper.showRewindSpeedDialog(this, view)
    }

    fun stopPlayback(view: View) {
        VlcController.stopPlayback()
    }

    /**
     * Volume keys are consumed and change VLC's volume by 5 per press, so the phone's own volume
     * does not change while this activity gets the keys; all other keys go to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            VlcController.adjustVolumeDown(5)
            return true
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            VlcController.adjustVolumeUp(5)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    //End region

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bottomClick(onclick: Event) {
        // Toggles between expanded and collapsed. Any other state, such as dragging, goes to
        // expanded.
        bottomSheetBehavior.state = if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_EXPANDED
    }


}
