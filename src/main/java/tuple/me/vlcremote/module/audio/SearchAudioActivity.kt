/*
 * Lets the user search the audio library from the toolbar's search field and shows the matches in
 * a two-column grid. Each change of query text asks AudioRepository for matching sections, wraps
 * them in a new SearchResultsAdapter and keeps them in searchResults. The grid's span lookup reads
 * that field, so albums take one column and every other row takes the full width. Tapping an album
 * or artist opens its own screen with name and id extras, and tapping a song streams its file
 * through VlcController.
 */
package tuple.me.vlcremote.module.audio

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem

import java.io.File
import java.util.ArrayList

import me.tuple.lily.adapter.ItemClickCallback
import me.tuple.lily.async.lazyFindView

import tuple.me.lily.Settings
import tuple.me.vlcremote.R
import tuple.me.vlcremote.activity.BaseActivity
import tuple.me.vlcremote.module.audio.albums.AlbumActivity
import tuple.me.vlcremote.module.audio.artists.ArtistActivity
import tuple.me.vlcremote.module.audio.model.Album
import tuple.me.vlcremote.module.audio.model.Artist
import tuple.me.vlcremote.module.audio.model.AudioSections
import tuple.me.vlcremote.module.audio.model.Song
import tuple.me.vlcremote.vlc.VlcController

class SearchAudioActivity : BaseActivity(), SearchView.OnQueryTextListener {

    private val toolbar by lazyFindView<Toolbar>(R.id.toolbar)
    private val searchList by lazyFindView<RecyclerView>(R.id.search_list)
    /**
     * Sections of the latest non-empty query. It stays null until the first search and is the only
     * thing the span lookup looks at.
     */
    private var searchResults: AudioSections? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setSupportActionBar(toolbar)
        supportActionBar!!.apply {
            setDisplayHomeAsUpEnabled(true)
            setBackgroundDrawable(ColorDrawable(Settings.primaryColor))
            title = ""
        }

        // Two columns: album tiles sit side by side, and other items fill both columns.
        GridLayoutManager(this, 2).apply {
            // albums take one column, headers, songs and artists span the full row
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // The elvis binds tighter than the comparison, so this reads as (count or 0) >
                    // position. Before any search the count is 0, so every position gets span 1.
                    // With a header at position 0, the count check passes and the item is not an
                    // Album, so it gets span 2. The !! is reached only after the count check has
                    // passed, which needs searchResults to be non-null.
                    return if (searchResults?.sections?.itemCount ?: 0 > position && searchResults!!.sections.getItem(position) !is Album) {
                        2
                    } else {
                        1
                    }
                }
            }
            searchList.layoutManager = this
        }

    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)
        val searchItem = menu.findItem(R.id.action_search)
        val searchView = searchItem.actionView as SearchView
        searchView.setOnQueryTextListener(this)
        // Start iconified, then expand the menu item so the search field opens as soon as the menu
        // is built.
        searchView.isIconified = true
        menu.findItem(R.id.action_search).expandActionView()
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Nothing extra happens on submit, because results already follow each text change.
     */
    override fun onQueryTextSubmit(query: String): Boolean = false

    /**
     * Every keystroke runs a fresh search and replaces the whole adapter rather than updating the
     * old one.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        if (!TextUtils.isEmpty(newText)) {
            val searchResults = AudioRepository.instance.search(this, newText)
            val adapter = SearchResultsAdapter(this, searchResults)
            adapter.setItemClickCallback(object : ItemClickCallback<Any> {
                override fun onItemClick(data: Any, position: Int): Boolean {
                    if (data is Album) {
                        val intent = Intent(this@SearchAudioActivity, AlbumActivity::class.java)
                        intent.putExtra("albumName", data.getName())
                        intent.putExtra("albumId", data.getId())
                        this@SearchAudioActivity.startActivity(intent)
                    } else if (data is Song) {
                        VlcController.streamFile(File(data.path))
                    } else if (data is Artist) {
                        val intent = Intent(this@SearchAudioActivity, ArtistActivity::class.java)
                        intent.putExtra("artistName", data.getName())
                        intent.putExtra("artistId", data.getId())
                        this@SearchAudioActivity.startActivity(intent)
                    }
                    // Clicks are reported as handled for any item, including types none of the
                    // branches match.
                    return true
                }
            })
            searchList.adapter = adapter
            // Stored so the span lookup measures positions against the same sections this adapter
            // shows.
            this.searchResults = searchResults
        } else {
            // Clearing the query installs an adapter over three empty lists, so the grid shows
            // nothing.
            val searchResults = AudioSections(ArrayList(), ArrayList(), ArrayList())
            val adapter = SearchResultsAdapter(this, searchResults)
            searchList.adapter = adapter
        }
        // Returning false leaves further handling of the text change to the SearchView.
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow acts as the back button.
                super.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
