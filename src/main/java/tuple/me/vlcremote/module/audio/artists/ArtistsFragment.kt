/*
 * Lists the artists in a RecyclerView with a divider and a fast scroller, and opens ArtistActivity
 * for the tapped artist. The fragment is its own click callback and keeps one ListDataHolder for
 * its whole lifetime. The artist list is requested from AudioRepository on every resume. The
 * subscription is disposed on pause, so a result that arrives later is not delivered to the list.
 */
package tuple.me.vlcremote.module.audio.artists

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import me.tuple.lily.adapter.ItemClickCallback
import me.tuple.lily.adapter.ItemViewHolder
import me.tuple.lily.adapter.ListDataHolder
import tuple.me.lily.views.toast.ToastHelper
import tuple.me.vlcremote.R
import tuple.me.vlcremote.module.audio.AudioRepository
import tuple.me.vlcremote.module.audio.model.Artist
import tuple.me.vlcremote.views.DividerDecoration
import tuple.me.vlcremote.views.indicator.RecyclerFastScroller

class ArtistsFragment : Fragment(), ItemClickCallback<Artist> {

    private lateinit var rv: RecyclerView
    private var fastScroller: RecyclerFastScroller? = null
    private var disposable: Disposable? = null

    /**
     * Lives as long as the fragment, so each reload replaces the items in the same holder the
     * adapter below is attached to.
     */
    private val artistAdapter = ListDataHolder<Artist, ItemViewHolder<Artist>>(ArrayList<Artist>())

    /**
     * Exposes the same holder to code outside the fragment.
     */
    val adapter: ListDataHolder<Artist, ItemViewHolder<Artist>>
        get() = artistAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_audio_songs, container, false)
        setupViews(rootView)
        return rootView
    }

    private fun setupViews(view: View) {
        rv = view.findViewById(R.id.list) as RecyclerView
        ArtistListAdapter(artistAdapter)
            .attachTo(rv)
            .setItemClickCallback(this)

        // context!! needs the fragment to be attached, which is the case during onCreateView.
        val divider = DividerDecoration(context!!, 1, true, true)
        rv.addItemDecoration(divider)

        fastScroller = view.findViewById(R.id.indicator) as RecyclerFastScroller
        fastScroller!!.attachTo(rv)
    }

    private fun loadArtists() {
        AudioRepository.instance.loadArtists()
            .subscribe(object : SingleObserver<ArrayList<Artist>> {
                // Stored so that onPause can cancel the request.
                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onSuccess(artists: ArrayList<Artist>) {
                    adapter.setItems(artists)
                }

                // An error only shows a toast, and the list keeps its previous items.
                override fun onError(e: Throwable) {
                    ToastHelper.showError(R.string.error_occurred)
                }
            })

    }

    /**
     * The two extras are the keys ArtistActivity reads for its title and its song query. Returns
     * true to mark the click as handled.
     */
    override fun onItemClick(artist: Artist, position: Int): Boolean {
        val albumIntent = Intent(activity, ArtistActivity::class.java)
        albumIntent.putExtra("artistName", artist.name)
        albumIntent.putExtra("artistId", artist.id)
        startActivity(albumIntent)
        return true
    }

    override fun onResume() {
        super.onResume()
        loadArtists()
    }

    /**
     * Disposing stops a pending load from updating the list after the fragment leaves the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        disposable?.dispose()
    }
}
