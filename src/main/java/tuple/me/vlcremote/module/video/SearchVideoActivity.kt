/*
 * Searches local videos as the user types and streams the chosen one through VLC. The action bar's
 * search view reports each text change here. That runs VideoLoader.searchVideos in the background
 * and puts the results into a ListDataHolder, which VideoListAdapter shows in the RecyclerView.
 * Clicking a row passes the item's path as a File to VlcController.streamFile. A lock keeps
 * searches from running at the same time, and empty text clears the list at once.
 */
package tuple.me.vlcremote.module.video

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import me.tuple.lily.adapter.ItemClickCallback
import me.tuple.lily.adapter.ItemViewHolder
import me.tuple.lily.adapter.ListDataHolder
import me.tuple.lily.async.lazyFindView
import me.tuple.lily.async.runInBackground
import me.tuple.lily.async.runIfAlive
import tuple.me.lily.Settings
import tuple.me.vlcremote.R
import tuple.me.vlcremote.activity.BaseActivity
import tuple.me.vlcremote.module.video.adapter.VideoListAdapter
import tuple.me.vlcremote.module.video.model.VideoItem
import tuple.me.vlcremote.util.IconHolder
import tuple.me.vlcremote.vlc.VlcController

class SearchVideoActivity : BaseActivity(), SearchView.OnQueryTextListener {
    private val toolbarDelegate = lazyFindView<Toolbar>(R.id.toolbar)
    private val searchListDelegate = lazyFindView<RecyclerView>(R.id.search_list)
    /**
     * Shared by all background searches. Because tryLock has a timeout, a query that waits longer
     * than two seconds is dropped rather than queued.
     */
    private var searchLock: Lock = ReentrantLock()
    private lateinit var iconHolder: IconHolder

    /**
     * Returning true reports the click as handled.
     */
    private class VideoSelectListener : ItemClickCallback<VideoItem> {
        override fun onItemClick(data: VideoItem, position: Int): Boolean {
            VlcController.streamFile(File(data.path))
            return true
        }
    }

    /**
     * Starts empty. Assigning items replaces the whole list shown by the adapter.
     */
    private val adapter = ListDataHolder<VideoItem, ItemViewHolder<VideoItem>>(ArrayList())


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before the adapter, which receives it as a constructor argument.
        iconHolder = IconHolder(this, this)

        setContentView(R.layout.activity_search)
        setSupportActionBar(getToolbar())

        // The !! relies on setSupportActionBar above having installed the toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setBackgroundDrawable(ColorDrawable(Settings.primaryColor))
        supportActionBar!!.title = ""

        getSearchList().layoutManager = LinearLayoutManager(this)
        val videoListAdapter = VideoListAdapter(adapter, iconHolder)
        videoListAdapter.attachTo(getSearchList())
        videoListAdapter.setItemClickCallback(VideoSelectListener())
    }

    private fun getToolbar(): Toolbar {
        return toolbarDelegate.value
    }

    private fun getSearchList(): RecyclerView {
        return searchListDelegate.value
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)
        val item = menu.findItem(R.id.action_search)
        val searchView = item.actionView as SearchView
        searchView.setOnQueryTextListener(this)
        searchView.isIconified = true
        // Expanding the item right after inflating opens the search field at once, so typing can
        // begin without a tap.
        menu.findItem(R.id.action_search).expandActionView()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // Returning false leaves submit to the SearchView's default, since results already follow
        // each keystroke.
        return false
    }

    override fun onQueryTextChange(newText: String): Boolean {
        if (!TextUtils.isEmpty(newText)) {
            runInBackground(this) {
                try {
                    // For example, typing "ab" quickly starts two searches. The second waits up to
                    // 2 s for the first to release the lock, and if that times out its results
                    // never appear.
                    if (searchLock.tryLock(2, TimeUnit.SECONDS)) {
                        val list = try {
                            VideoLoader.searchVideos(this@SearchVideoActivity, newText)
                        } finally {
                            // Unlocking in finally frees the lock even when the search throws.
                            searchLock.unlock()
                        }
                        runIfAlive(this) { adapter.items = list }
                    }
                } catch (ignored: Exception) {
                }
            }
        } else {
            adapter.items = ArrayList()
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's up arrow behaves like the back key.
            super.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
