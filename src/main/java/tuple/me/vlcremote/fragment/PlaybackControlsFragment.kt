/*
 * Shows player controls that mirror PlayerStatus objects posted on EventBus and turn taps and
 * drags into commands sent through VlcController. The controls are a title, two play/pause
 * buttons, two time bars, a volume bar, shuffle, repeat, next and previous. onResume subscribes to
 * EventBus and to ListenerRegistry key 1, and onPause undoes both, so updates arrive only while
 * the fragment is resumed. Each update is cached in status, which the click and seek handlers
 * read. Until the first update arrives, taps and seeks send nothing. The seekingTime and
 * adjustingVolume flags stop incoming updates from moving a bar the user is dragging.
 */
package tuple.me.vlcremote.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.orhanobut.logger.Logger
import java.util.HashMap
import me.tuple.lily.async.AppContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tuple.me.lily.Settings
import tuple.me.lily.util.ViewUtils
import tuple.me.lily.views.ToastImageView
import tuple.me.vlcremote.R
import tuple.me.vlcremote.model.status.PlayerStatus
import tuple.me.vlcremote.events.Event
import tuple.me.vlcremote.util.FormatUtils
import tuple.me.vlcremote.util.ListenerRegistry
import tuple.me.vlcremote.vlc.VlcController

class PlaybackControlsFragment : Fragment(), View.OnClickListener, SeekBar.OnSeekBarChangeListener, ListenerRegistry.Listener {

    /**
     * Posts a plain Event on the default bus whenever the top bar is tapped, and carries no state
     * of its own.
     */
    private object TopBarClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            EventBus.getDefault().post(Event())
        }
    }

    private lateinit var topBar: RelativeLayout
    private lateinit var timeSeekbarTop: SeekBar
    private lateinit var timeSeekbarBottom: SeekBar
    private lateinit var volumeSeekbar: SeekBar
    private lateinit var bottomBar: LinearLayout
    private lateinit var playPauseTop: ImageView
    private lateinit var playPauseBottom: ImageView
    private lateinit var title: TextView
    private lateinit var titleBig: TextView
    private lateinit var currentTime: TextView
    private lateinit var totalTime: TextView
    private lateinit var shuffle: ToastImageView
    private lateinit var repeat: ToastImageView
    private lateinit var next: ImageView
    private lateinit var previous: ImageView
    private var status: PlayerStatus? = null
    private var seekingTime = false
    private var adjustingVolume = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(
                R.layout.fragment_bottom_sheet, container, false)
        if (Settings.isDarkTheme()) {
            view.setBackgroundColor(AppContext.getColor(R.color.holo_dark_background))
        }
        bindViews(view)
        return view
    }

    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    fun bindViews(rootView: View) {
        topBar = rootView.findViewById<View>(R.id.top_bar) as RelativeLayout
        topBar.setBackgroundColor(Settings.barColor)
        topBar.setOnClickListener(TopBarClickListener)

        bottomBar = rootView.findViewById<View>(R.id.bottom_bar) as LinearLayout
        bottomBar.setBackgroundColor(Settings.barColor)

        timeSeekbarTop = rootView.findViewById<View>(R.id.time_seekbar_top) as SeekBar
        timeSeekbarBottom = rootView.findViewById<View>(R.id.time_seekbar_bottom) as SeekBar
        // A max of 1000 makes bar progress thousandths of the track. Only the bottom bar gets a
        // change listener, so the top bar only displays position.
        timeSeekbarTop.max = 1000
        timeSeekbarBottom.max = 1000
        timeSeekbarBottom.setBackgroundColor(Color.TRANSPARENT)
        timeSeekbarBottom.setOnSeekBarChangeListener(this)

        volumeSeekbar = rootView.findViewById<View>(R.id.volume_seekbar) as SeekBar
        volumeSeekbar.progressDrawable.setColorFilter(Settings.seekbarTint, PorterDuff.Mode.SRC_IN)
        volumeSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val data = HashMap<String, String>()
                    data["command"] = "volume"
                    // The bar value is scaled by 5.12 before sending, so progress 50 sends 256.
                    // updateUi divides by 5.12 to go back, so a volume of 256 shows as 50.
                    data["val"] = "" + (progress * 5.12).toInt().toString()
                    // A command is sent on every change made by the user during a drag, not only
                    // when the drag ends.
                    VlcController.sendCommand(data, true)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                adjustingVolume = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                adjustingVolume = false
            }
        })

        playPauseTop = rootView.findViewById<View>(R.id.play_pause_top) as ImageView
        playPauseTop.setOnClickListener(this)
        playPauseBottom = rootView.findViewById<View>(R.id.play_pause_bottom) as ImageView
        playPauseBottom.setOnClickListener(this)

        title = rootView.findViewById<View>(R.id.title) as TextView
        currentTime = rootView.findViewById<View>(R.id.current_time) as TextView
        totalTime = rootView.findViewById<View>(R.id.total_time) as TextView

        shuffle = rootView.findViewById<View>(R.id.shuffle) as ToastImageView
        shuffle.setOnClickListener(this)
        repeat = rootView.findViewById<View>(R.id.repeat) as ToastImageView
        repeat.setOnClickListener(this)
        next = rootView.findViewById<View>(R.id.next) as ImageView
        next.setOnClickListener(this)
        previous = rootView.findViewById<View>(R.id.previous) as ImageView
        previous.setOnClickListener(this)

        titleBig = rootView.findViewById<View>(R.id.title_big) as TextView
        titleBig.setBackgroundColor(Settings.barColor)

        // Giving this view a listener makes it take taps. onClick has no branch for its id, so
        // those taps send nothing.
        rootView.findViewById<View>(R.id.bb_dummy).setOnClickListener(this)
    }

    /**
     * Fades the top bar as percent rises: 0 gives alpha 1, 50 gives 0.5 and 100 gives 0. first is
     * not read.
     */
    override fun onChanged(first: Int, percent: Int) {
        topBar.alpha = 1 - percent / 100F
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        // Registration here is matched by the removals in onPause, so the fragment never holds a
        // subscription while paused.
        ListenerRegistry.instance.addListener(1, this)
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        ListenerRegistry.instance.removeListener(1, this)
        EventBus.getDefault().unregister(this)
    }

    /**
     * With no cached status, no button sends anything.
     */
    override fun onClick(v: View) {
        val id = v.id
        val data = HashMap<String, String>()
        val current = status
        current?.let {
            when (id) {
                R.id.play_pause_top, R.id.play_pause_bottom -> {
                    // Sends an explicit pause or resume based on the last known isPlaying, not a
                    // toggle, so a stale status can repeat the current state.
                    data["command"] = if (current.isPlaying) "pl_forcepause" else "pl_forceresume"
                    VlcController.sendCommand(data, true)
                }
                R.id.shuffle -> {
                    data["command"] = "pl_random"
                    VlcController.sendCommand(data, true)
                }
                R.id.repeat -> {
                    // If loop or repeat is on, this sends pl_loop, otherwise pl_repeat. The next
                    // status update then shows the result through repeatIcon.
                    data["command"] = if (current.loop || current.repeat) "pl_loop" else "pl_repeat"
                    VlcController.sendCommand(data, true)
                }
                R.id.previous -> VlcController.playPrevious()
                R.id.next -> VlcController.playNext()
            }
        }
    }


    /**
     * Delivered on the main thread, so views can be touched directly. Any exception from updateUi
     * is logged and swallowed, so a bad status leaves the screen as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStatusUpdate(status: PlayerStatus) {
        try {
            updateUi(status)
        } catch (e: Exception) {
            Logger.d("Exception in ui update")
            e.printStackTrace()
        }

    }


    private fun updateUi(newStatus: PlayerStatus) {
        // A missing information, category, meta or filename anywhere in the chain shows "None...".
        title.text = newStatus.information?.category?.meta?.filename ?: "None..."
        titleBig.text = newStatus.information?.category?.meta?.filename ?: "None..."
        // Cached for onClick and onProgressChanged, which have no other source of player state.
        status = newStatus
        ViewUtils.setImageResourceIfChanged(playPauseBottom, newStatus.playIcon)
        ViewUtils.setImageResourceIfChanged(playPauseTop, newStatus.playIcon)
        ViewUtils.setImageResourceIfChanged(repeat, newStatus.repeatIcon)

        ViewUtils.setImageResourceIfChanged(shuffle, R.drawable.ic_shuffle_wt)
        // Shuffle always keeps the same icon, and random off is shown by dimming it to half alpha.
        shuffle.alpha = if (newStatus.random) 1f else 0.5f
        if (!adjustingVolume) {
            volumeSeekbar.progress = (newStatus.volume / 5.12).toInt()
        }
        if (!seekingTime) {
            // progress is a fraction of the track, so 0.25 becomes 250 on the 0–1000 bars. Both
            // bars are held still while the user drags one.
            timeSeekbarTop.progress = (newStatus.progress * 1000).toInt()
            timeSeekbarBottom.progress = (newStatus.progress * 1000).toInt()
        }
        totalTime.text = FormatUtils.formatDuration(newStatus.length)
        currentTime.text = FormatUtils.formatDuration(newStatus.time)

    }


    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            // Seeking needs both a cached status and a known length, and without either the drag
            // sends nothing.
            val current = status ?: return
            current.length ?: return
            // For example, length 200 and progress 500 give 200 * 500 / 1000 = 100 as the seek
            // value.
            val data = HashMap<String, String>()
            data["command"] = "seek"
            // Seekbar progress is in thousandths of the track length
            data["val"] = (current.length!! * progress / 1000).toInt().toString() + ""
            VlcController.sendCommand(data, true)
        }
    }

    /**
     * While this flag is true, updateUi leaves both time bars alone, so the thumb does not jump
     * back under the finger.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        seekingTime = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        seekingTime = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
