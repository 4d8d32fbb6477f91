/*
 * Shows the songs of one artist using the album screen layout. The "artistName" extra gives the
 * toolbar title, and its first letter becomes the header image. Views, the divider and the toolbar
 * are set up once in onCreate. Each onResume builds a fresh list holder and adapter and queries
 * the artist's songs by the "artistId" extra in the background. Tapping a song streams its file
 * through VlcController. The header colour comes from ColorGenerator and also colours the
 * recent-task entry on API 21 and later.
 */
package tuple.me.vlcremote.module.audio.artists

import android.app.ActivityManager
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import java.io.File
import me.tuple.lily.adapter.ItemClickCallback
import me.tuple.lily.adapter.ItemViewHolder
import me.tuple.lily.adapter.ListDataHolder
import me.tuple.lily.async.runIfAlive
import me.tuple.lily.async.runInBackground
import me.tuple.lily.async.AppContext
import tuple.me.lily.Settings
import tuple.me.lily.util.ViewUtils
import tuple.me.vlcremote.R
import tuple.me.vlcremote.activity.BaseActivity
import tuple.me.vlcremote.module.audio.AudioRepository
import tuple.me.vlcremote.module.audio.model.Song
import tuple.me.vlcremote.module.audio.songs.SongListAdapter
import tuple.me.vlcremote.vlc.VlcController
import tuple.me.vlcremote.views.DividerDecoration
import tuple.me.vlcremote.views.textdrawable.ColorGenerator
import tuple.me.vlcremote.views.textdrawable.TextDrawable

class ArtistActivity : BaseActivity() {

    private lateinit var rv: RecyclerView
    private lateinit var albumArt: ImageView

    /**
     * Streams the file at the tapped song's path and returns true to mark the click as handled.
     */
    internal class SongClickListener : ItemClickCallback<Song> {
        override fun onItemClick(data: Song, position: Int): Boolean {
            VlcController.streamFile(File(data.path))
            return true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album)

        // Called from onCreate, so the divider is added only once per activity instance.
        setupViews()
    }

    private fun setupViews() {
        val divider = DividerDecoration(this, 1, true, true)
        rv = findViewById(R.id.rv_album_activity)
        rv.addItemDecoration(divider)

        albumArt = findViewById(R.id.activity_album_art)
        val screenWidth = ViewUtils.getScreenWidth(this)
        val collapsingBarHeight = resources.getDimension(R.dimen.album_title_height).toInt()
        // Uses the same sizing as the album screen: screen height minus two title bar heights, for
        // example 1920 - 2 * 120 = 1680 px.
        val avaliableDisplayHeight = ViewUtils.getScreenHeight(this) - (collapsingBarHeight * 2)
        setAlbumArtSize(screenWidth, avaliableDisplayHeight)
        // Passes the full screen height, although showDefaultArt sizes its drawable from the width
        // alone.
        showDefaultArt(screenWidth, ViewUtils.getScreenHeight(this))

        val collapsingToolbar = findViewById(R.id.collapsingtoolbarlayout_album) as CollapsingToolbarLayout
        collapsingToolbar.title = intent.getStringExtra("artistName")

        setSupportActionBar(findViewById(R.id.toolbar_album) as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setAlbumArtSize(width: Int, height: Int) {
        val layoutParams = LinearLayout.LayoutParams(width, height)
        albumArt.layoutParams = layoutParams
    }

    private fun scrollRecyclerView() {
        // Scroll the view a bit
        rv.scrollBy(0, 100)
    }

    /**
     * A new ListDataHolder and SongListAdapter are attached on every resume, so the list is
     * rebuilt and reloaded each time the screen returns.
     */
    override fun onResume() {
        super.onResume()

        val adapter = ListDataHolder<Song, ItemViewHolder<Song>>(ArrayList())
        SongListAdapter(adapter)
                .attachTo(rv)
                .setItemClickCallback(SongClickListener())

        runInBackground {
            // A missing "artistId" extra falls back to 0.
            val songs = AudioRepository.instance.querySongsByArtist(AppContext.context, intent.getLongExtra("artistId", 0))
            runIfAlive {
                adapter.setItems(songs)
            }
        }
        // Runs right after the query starts, so the list may still be empty when it scrolls.
        scrollRecyclerView()
    }

    /**
     * There is no artwork lookup for artists, so the header is always a round letter drawable. The
     * drawable is square, width by width: a 1080 px wide screen gives 1080 x 1080.
     */
    private fun showDefaultArt(width: Int, height: Int) {
        // Needs a non-empty "artistName" extra, because index 0 is read directly.
        val cornerLetter = intent.getStringExtra("artistName")[0]
        val letter = TextDrawable.builder()
                .beginConfig()
                .height(width)
                .width(width)
                .endConfig()
                .buildRound("" + cornerLetter, Settings.iconColor)
        albumArt.setImageDrawable(letter)
        // One colour tints the name holder, the toolbar background and the recents entry.
        val colorGenerator = ColorGenerator.MATERIAL
        val color = colorGenerator.nextColor()
        findViewById<View>(R.id.album_song_name_holder).setBackgroundColor(color)
        val collapsingToolbar = findViewById(R.id.collapsingtoolbarlayout_album) as CollapsingToolbarLayout
        collapsingToolbar.setContentScrimColor(Settings.primaryColor)
        collapsingToolbar.setStatusBarScrimColor(Settings.primaryDarkColor)
        collapsingToolbar.setBackgroundColor(color)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val bm = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
            setTaskDescription(ActivityManager.TaskDescription(intent.getStringExtra("artistName"), bm, color))
        }
    }

    /**
     * The Up arrow behaves like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                super.onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
