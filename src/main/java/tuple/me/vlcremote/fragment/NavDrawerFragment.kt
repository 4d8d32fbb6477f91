/*
 * Inflates a list of menu rows built by buildNavItems and rendered by DrawerAdapter, with a header
 * view above them and a version label. Row clicks are mapped back to the same items list the
 * adapter shows and, for IconItem rows, reported as their resId to the listener given through
 * setListener. Clicks are dropped until setListener has been called.
 */
package tuple.me.vlcremote.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import java.util.ArrayList
import tuple.me.lily.Settings
import tuple.me.lily.util.CommonUtil
import tuple.me.vlcremote.R
import tuple.me.vlcremote.model.ui.items.HeaderItem
import tuple.me.vlcremote.model.ui.items.IconItem
import tuple.me.vlcremote.model.ui.items.Selectable
import tuple.me.vlcremote.drawer.DrawerAdapter

class NavDrawerFragment : Fragment(), AdapterView.OnItemClickListener {
    private lateinit var navigationListView: ListView
    private var listener: NavItemSelectedListener? = null
    private lateinit var items: ArrayList<Selectable>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragement_nav_drawer, container, false)
        navigationListView = rootView.findViewById<View>(R.id.navigationListView) as ListView
        // Only the list background is recolored for the dark theme.
        if (Settings.isDarkTheme()) {
            navigationListView.setBackgroundColor(ContextCompat.getColor(context!!, R.color.holo_dark_background))
        }
        items = buildNavItems()
        val headerView = inflater.inflate(R.layout.drawer_header, navigationListView, false) as ViewGroup
        // Passing false makes the header unclickable, but it still takes adapter position 0, so
        // every row's position is one past its index in items.
        navigationListView.addHeaderView(headerView, null, false)
        navigationListView.adapter = DrawerAdapter(context!!, items)
        navigationListView.onItemClickListener = this

        val versionCodeText = rootView.findViewById<TextView>(R.id.version_code)
        val text = String.format("Version : %s", CommonUtil.getInstance().versionName)
        versionCodeText.text = text

        return rootView
    }

    /**
     * The order here is the click mapping: onItemClick reads items[position - 1], so position 1 is
     * the rate_us entry and position 6 is the HeaderItem.
     */
    fun buildNavItems(): ArrayList<Selectable> {
        val list = ArrayList<Selectable>()
        list.add(IconItem(getString(R.string.rate_us), R.drawable.ic_rate_us))
        list.add(IconItem(getString(R.string.send_feedback), R.drawable.ic_feedback))
        list.add(IconItem(getString(R.string.open_in_play_store), R.drawable.ic_google_play))
        list.add(IconItem(getString(R.string.report_bug), R.drawable.ic_android_bug))
        list.add(IconItem(getString(R.string.share), R.drawable.ic_share_variant))
        list.add(HeaderItem())
        list.add(IconItem(getString(R.string.change_log), R.drawable.ic_check_all))
        list.add(IconItem(getString(R.string.settings), R.drawable.ic_cog))

        return list
    }

    interface NavItemSelectedListener {
        fun onItemSelected(resId: Int)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int,
                             id: Long) {
        if (listener != null) {
            // Position 0 is the header view
            val selectable = items[position - 1]
            // A row is reported only when isSelectable() returns false and it is an IconItem. Any
            // other row, such as the HeaderItem, sends nothing.
            if (!selectable.isSelectable()) {
                val child = items[position - 1]
                if (child is IconItem) {
                    listener!!.onItemSelected(child.resId)

                }
            }
        }

    }

    /**
     * Holds a single listener, and each call replaces the one before.
     */
    fun setListener(listener: NavItemSelectedListener) {
        this.listener = listener
    }

    companion object {
        fun newInstance(): NavDrawerFragment {
            return NavDrawerFragment()
        }
    }
}
