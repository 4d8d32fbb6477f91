/*
 * Shows the device's videos in a vertical list. onCreateView creates the icon loader, inflates the
 * shared list layout and passes it to setupViews. setupViews adds the layout manager, dividers,
 * fast scroller and adapter, then starts loading. Loading runs off the main thread, and its result
 * replaces the items of videoList, the holder the adapter was built on, so the list fills in when
 * loading finishes.
 */
package tuple.me.vlcremote.module.video.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import me.tuple.lily.adapter.ItemViewHolder
import me.tuple.lily.adapter.ListDataHolder
import me.tuple.lily.async.runIfAlive
import me.tuple.lily.async.runInBackground
import tuple.me.vlcremote.R
import tuple.me.vlcremote.module.VlcDataProcessor
import tuple.me.vlcremote.module.video.VideoLoader
import tuple.me.vlcremote.module.video.model.VideoItem
import tuple.me.vlcremote.util.IconHolder
import tuple.me.vlcremote.views.DividerDecoration
import tuple.me.vlcremote.views.indicator.RecyclerFastScroller
import me.tuple.lily.async.AppContext
import java.util.ArrayList

class VideoListFragment : Fragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var iconHolder: IconHolder

    /**
     * Starts empty and is shared with the adapter; assigning its items is how loaded videos reach
     * the screen.
     */
    private val videoList = ListDataHolder<VideoItem, ItemViewHolder<VideoItem>>(ArrayList())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must be created before setupViews, because the adapter takes it in its constructor.
        iconHolder = IconHolder(this, context!!)
        val rootView = inflater.inflate(R.layout.fragment_audio_songs, container, false)
        setupViews(rootView)
        return rootView
    }

    private fun setupViews(view: View) {
        // RecyclerView setup
        recyclerView = view.findViewById<View>(R.id.list) as RecyclerView
        val manager = LinearLayoutManager(context)
        recyclerView.layoutManager = manager
        val decoration = DividerDecoration(context!!, LinearLayoutManager.VERTICAL, true, true)
        recyclerView.addItemDecoration(decoration)
        // Fast Scroller setup
        val fastScroller = view.findViewById<RecyclerFastScroller>(R.id.indicator)
        fastScroller.attachTo(recyclerView)
        // Adapter setup
        val adapter = VideoListAdapter(videoList, iconHolder)
        // Row clicks go to a new VlcDataProcessor instance.
        adapter.attachTo(recyclerView).setItemClickCallback(VlcDataProcessor())
        // load videos
        loadVideos()
    }

    private fun loadVideos() {
        // The loader gets the application context rather than the fragment's. The result is
        // assigned only inside runIfAlive, so the list is updated through that check after the
        // loader returns.
        runInBackground(this) {
            val list = VideoLoader.loadVideos(AppContext.context)
            runIfAlive(this) {
                videoList.items = list
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
