/*
 * Shows a scrollable list of songs from the audio repository. When the view is created, setupViews
 * binds a SongListAdapter to the fragment-level songs holder, adds the layout, dividers and
 * fast-scroll indicator, and then starts loadSongs. loadSongs queries in a background block and
 * puts the result into the same holder inside a runIfAlive block. Song clicks go to a new
 * VlcDataProcessor.
 */
package tuple.me.vlcremote.module.audio.songs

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
import me.tuple.lily.async.AppContext
import tuple.me.vlcremote.R
import tuple.me.vlcremote.module.VlcDataProcessor
import tuple.me.vlcremote.module.audio.AudioRepository
import tuple.me.vlcremote.module.audio.model.Song
import tuple.me.vlcremote.views.DividerDecoration
import tuple.me.vlcremote.views.indicator.RecyclerFastScroller

class SongsFragment : Fragment() {

    private lateinit var indicator: RecyclerFastScroller
    /**
     * The fragment owns this holder, so it outlives a recreated view, and the adapter reads its
     * rows from it.
     */
    private val songs = ListDataHolder<Song, ItemViewHolder<Song>>(ArrayList())

    override fun onCreateView(inflater: LayoutInflater, root: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_audio_songs, root, false)
        setupViews(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupViews(root: View) {
        val recyclerView = (root.findViewById<View>(R.id.list) as RecyclerView).also {
            // The adapter is attached before the layout manager and indicator are set, so the
            // indicator attaches to a list that already has an adapter.
            SongListAdapter(songs).attachTo(it).apply {
                setItemClickCallback(VlcDataProcessor())
            }
            it.layoutManager = LinearLayoutManager(context)
            // context!! throws if the fragment is not attached, which cannot happen during
            // onCreateView.
            it.addItemDecoration(DividerDecoration(context!!, LinearLayoutManager.VERTICAL, true, true))
            indicator = root.findViewById<View>(R.id.indicator) as RecyclerFastScroller
            indicator.attachTo(it)
        }
        // Loading starts only after the adapter is bound to the holder that loadSongs fills.
        loadSongs()
    }

    private fun loadSongs(){
        runInBackground(this) {
            // The query uses AppContext.context rather than the fragment's own context.
            val items = AudioRepository.instance.querySongs(AppContext.context)
            // Items are applied to the holder only inside this runIfAlive block for this fragment.
            runIfAlive(this){
                songs.setItems(items)
            }
        }
    }
}
