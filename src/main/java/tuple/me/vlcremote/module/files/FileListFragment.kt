/*
 * Shows a remote VLC folder listing in a swipe-to-refresh list and lets the user walk folders and
 * play files. fetchListing stores the path in AppSettings and requests it off the main thread
 * through requestTree. It then fills the shared dataHolder or shows a single Home row. Opening a
 * folder pushes the folder being left onto pathHistory. While resumed, the fragment sits in the
 * activity's back-button list, whose isSatisfied pops that stack to go back.
 */
package tuple.me.vlcremote.module.files

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import java.util.Stack

import me.tuple.lily.adapter.ItemClickCallback
import me.tuple.lily.adapter.ItemViewHolder
import me.tuple.lily.adapter.ListDataHolder
import me.tuple.lily.async.findView
import me.tuple.lily.async.launchInBackground
import me.tuple.lily.async.runIfAlive
import me.tuple.lily.toast.showRes

import org.greenrobot.eventbus.EventBus

import tuple.me.lily.Settings
import tuple.me.lily.util.CallbackList
import tuple.me.vlcremote.AppSettings
import tuple.me.vlcremote.MainActivity
import tuple.me.vlcremote.R
import tuple.me.vlcremote.model.browse.BrowseItem
import tuple.me.vlcremote.model.browse.BrowseResponse
import tuple.me.vlcremote.events.TabChange
import tuple.me.vlcremote.views.DividerDecoration
import tuple.me.vlcremote.views.indicator.RecyclerFastScroller
import tuple.me.vlcremote.vlc.VlcController
import tuple.me.vlcremote.vlc.executeAsync

class FileListFragment : Fragment(), CallbackList.Callback {
    private lateinit var dataHolder: ListDataHolder<BrowseItem, ItemViewHolder<BrowseItem>>
    lateinit var refresh: SwipeRefreshLayout
    private var hub: CallbackList? = null
    /**
     * Holds the folders visited before the current one, with the most recent on top; goHome
     * empties it.
     */
    private var pathHistory = Stack<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_file_viewer, container, false)
        // A sticky post keeps the event for subscribers that register later.
        EventBus.getDefault().postSticky(TabChange(0))
        val indicator = rootView.findView<RecyclerFastScroller>(R.id.indicator)
        val recyclerView = rootView.findView<RecyclerView>(R.id.file_list)
        refresh = rootView.findView<SwipeRefreshLayout>(R.id.refresh)
        recyclerView.addItemDecoration(DividerDecoration(context!!, 1, true, true))
        recyclerView.layoutManager = LinearLayoutManager(context)
        // A swipe reloads the last stored path, or the root uri when none is saved.
        refresh.setOnRefreshListener {
            fetchListing(AppSettings.instance.currentFileTree ?: "file:///")
        }
        refresh.setColorSchemeColors(*Settings.refreshColors)
        // The cast requires the host to be MainActivity; the fragment joins this list only in
        // onResume.
        hub = (activity as MainActivity).backButton
        dataHolder = ListDataHolder(ArrayList())
        val adapter = FileListAdapter(dataHolder)
        recyclerView.adapter = adapter
        dataHolder.setAdapter(adapter)
        indicator.attachTo(recyclerView)
        val itemClickCallback = object : ItemClickCallback<BrowseItem> {
            override fun onItemClick(data: BrowseItem, position: Int): Boolean {
                // Any other type is ignored, yet the click is still reported as handled.
                when (data.type) {
                    "dir" -> openDirectory(data)
                    "dir.." -> goHome()
                    "file" -> openFile(data)
                }
                return true
            }
        }
        adapter.setItemClickCallback(itemClickCallback)
        return rootView
    }

    /**
     * Makes a blocking call, so it must run off the main thread. A missing API throws a
     * NullPointerException, which the catch turns into a null result like any other failure; an
     * empty body also gives null.
     */
    private fun requestTree(path: String): BrowseResponse? {
        var listing: BrowseResponse? = null
        val params = HashMap<String, String>()
        params["uri"] = path
        try {
            var call = VlcController.getApi()!!.browse(params)
            val response = call.execute()
            listing = response.body()
        } catch (e: Exception) {
            // any failure leaves the listing empty
        }
        return listing
    }

    private fun fetchListing(path: String) {
        // The path is stored before the request, so after a failure a refresh or resume retries
        // this path, not the previous one.
        AppSettings.instance.currentFileTree = path
        launchInBackground(this) {
            val fileTree = requestTree(path)
            if (fileTree != null) {
                runIfAlive {
                    // VLC lists ".." in every folder, so a folder holding only that is empty.
                    if (fileTree.elements.any { it.name != ".." }) {
                        FileTreeKt.processFileTree(fileTree)
                        dataHolder.setItems(fileTree.elements)
                    } else {
                        showEmptyMessage()
                    }
                    refresh.isRefreshing = false
                }
            } else {
                // A failed request also falls back to the Home row, so the user can leave the
                // folder that could not be read.
                runIfAlive {
                    showEmptyMessage()
                    refresh.isRefreshing = false
                }
            }
        }
    }

    /**
     * Replaces the list with one Home row of type dir..; clicking it calls goHome, which resets to
     * the root.
     */
    private fun showEmptyMessage() {
        val response = BrowseResponse()
        val home = BrowseItem()
        home.name = "Home"
        home.uri = "file:///"
        home.type = "dir.."
        response.elements = mutableListOf(home)
        dataHolder.setItems(response.elements)
        showRes(R.string.directory_empty)
    }

    fun openDirectory(element: BrowseItem) {
        // The folder being left is saved so back can return to it; a missing current path is saved
        // as the root.
        pathHistory.push(AppSettings.instance.currentFileTree ?: "file:///")
        fetchListing(element.uri)
    }

    fun openFile(element: BrowseItem) {
        // A selected file is sent as a subtitle by its path; any other file is played by its uri.
        if (element.selected) {
            executeAsync(mapOf("command" to "addsubtitle", "val" to element.path), true)
        } else {
            executeAsync(mapOf("command" to "in_play", "input" to element.uri), true)
        }
    }

    fun goHome() {
        // History is dropped, so back after Home does not return to earlier folders.
        pathHistory.clear()
        fetchListing("file:///")
    }

    override fun onResume() {
        super.onResume()
        this.userVisibleHint = true
        // Each resume reloads the stored folder, so the list picks up changes made while paused.
        fetchListing(AppSettings.instance.currentFileTree ?: "file:///")
        hub!!.add(this)
    }

    override fun onPause() {
        super.onPause()
        this.userVisibleHint = false
        // The fragment is in the back-button list only between onResume and onPause.
        hub!!.remove(this)
    }

    /**
     * Returns false when no earlier path is saved; otherwise it pops one path and reloads it. For
     * example, starting at the root and opening A then B, the first call returns to A, the second
     * to the root, and a third returns false.
     */
    override fun isSatisfied(): Boolean {
        if (pathHistory.isEmpty()) {
            return false
        } else {
            val path = pathHistory.pop()
            fetchListing(path)
            return true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
