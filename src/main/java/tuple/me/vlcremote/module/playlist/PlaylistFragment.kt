/*
 * Shows VLC's current playlist and lets the user play, remove or clear entries. loadPlaylist
 * fetches the list from VlcController in a background block and, inside runIfAlive, puts it into
 * the playlist holder that PlaylistAdapter reads. It runs on every onResume and on
 * pull-to-refresh. A tap sends pl_play, a swipe calls adapter.removeItem, and a ListenerRegistry
 * event with value R.id.clear sends pl_empty. After each command that returns a non-null response,
 * the playlist is reloaded. The fragment listens to the registry only between onResume and
 * onPause.
 */
package tuple.me.vlcremote.module.playlist

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import me.tuple.lily.adapter.ItemClickCallback
import me.tuple.lily.adapter.ItemViewHolder
import me.tuple.lily.adapter.ListDataHolder
import me.tuple.lily.async.runIfAlive
import me.tuple.lily.async.runInBackground
import me.tuple.lily.toast.Toaster
import org.greenrobot.eventbus.EventBus
import tuple.me.lily.Settings
import tuple.me.vlcremote.R
import tuple.me.vlcremote.events.TabChange
import tuple.me.vlcremote.model.PlaylistItem
import tuple.me.vlcremote.util.ListenerRegistry
import tuple.me.vlcremote.views.DividerDecoration
import tuple.me.vlcremote.views.indicator.RecyclerFastScroller
import tuple.me.vlcremote.vlc.VlcController

class PlaylistFragment : Fragment(), ListenerRegistry.Listener {

    private lateinit var recyclerFastScroller: RecyclerFastScroller
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: PlaylistAdapter
    private lateinit var refresh: SwipeRefreshLayout

    /**
     * This holder is shared by the adapter and loadPlaylist, and it stays with the fragment across
     * view recreation.
     */
    private val playlist = ListDataHolder<PlaylistItem, ItemViewHolder<PlaylistItem>>(ArrayList())

    // Swiping an item either way removes it from the playlist
    private val swipeCallback = object :ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT or ItemTouchHelper.LEFT) {
        // Drag flags are 0 and onMove returns false, so rows can only be swiped, not reordered.
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                            viewHolder1: RecyclerView.ViewHolder) = false
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, swipeDir: Int){
            // adapterPosition is the row's current index in the adapter, which removeItem uses to
            // find the entry's id.
            val position = viewHolder.adapterPosition
            adapter.removeItem(position)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, root: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_file_viewer, root, false)
        recyclerFastScroller = view.findViewById<View>(R.id.indicator) as RecyclerFastScroller
        recyclerView = view.findViewById<View>(R.id.file_list) as RecyclerView
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(DividerDecoration(context!!, LinearLayoutManager.VERTICAL, true, true))

        refresh = view.findViewById<View>(R.id.refresh) as SwipeRefreshLayout
        // Pull-to-refresh reloads the list, and loadPlaylist turns the spinner off once the items
        // arrive.
        refresh.setOnRefreshListener{
            loadPlaylist()
        }
        refresh.setColorSchemeColors(Settings.accentColor)


        adapter = PlaylistAdapter(context!!, playlist)
        adapter.attachTo(recyclerView)
        adapter.setItemClickCallback(object : ItemClickCallback<PlaylistItem> {
                override fun onItemClick(item: PlaylistItem, position: Int): Boolean {
                    // The tap handler returns before the request finishes. The try block's true or
                    // false is only the background lambda's result, and any exception from
                    // getStatus is caught there.
                    runInBackground(this) {
                        try {
                            val params = HashMap<String, String>()
                            params.put("command", "pl_play")
                            params.put("id", item.itemId)
                            val response = VlcController.getStatus(params)
                            if (response != null) {
                                // A reload after pl_play lets the newly current entry get the
                                // highlight color on bind.
                                loadPlaylist()
                            }
                            true
                        } catch (e: Exception) {
                            false
                        }
                    }
                    return true
                }
            }
        )



        recyclerFastScroller.attachTo(recyclerView)
        val helper = ItemTouchHelper(swipeCallback)
        helper.attachToRecyclerView(recyclerView)

        // Because the event is sticky, EventBus also delivers this TabChange to subscribers that
        // register later.
        EventBus.getDefault().postSticky(TabChange(6))
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun loadPlaylist(){
        runInBackground(this) {
            val items = VlcController.getPlaylist()
            runIfAlive(this) {
                // An empty result shows a toast but is still set, which clears any stale rows. The
                // spinner is stopped in both cases.
                if(items.isEmpty()) {
                    Toaster.show("Playlist is Empty")
                }
                playlist.setItems(items)
                refresh.isRefreshing = false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        loadPlaylist()
        // Registering as listener type 2 here and removing it in onPause means onChanged runs only
        // while the fragment is resumed.
        ListenerRegistry.instance.addListener(2, this)
    }

    override fun onPause() {
        super.onPause()
        ListenerRegistry.instance.removeListener(2, this)
    }

    /**
     * Only type 2 with value R.id.clear does anything, and other values fall through the when
     * without effect.
     */
    override fun onChanged(type: Int, value: Int) {
        if (type == 2) {
            when (value) {
                R.id.clear -> clearPlaylist()
            }
        }
    }

    /**
     * pl_empty is sent in a background block, and exceptions are swallowed. The list reloads only
     * when getStatus returns a non-null response.
     */
    private fun clearPlaylist() {
        runInBackground(this) {
            try {
                val params = HashMap<String, String>()
                params.put("command", "pl_empty")
                val response = VlcController.getStatus(params)
                if (response != null) {
                    loadPlaylist()
                }
                true
            } catch (e: Exception) {
                false
            }
        }
    }
}
