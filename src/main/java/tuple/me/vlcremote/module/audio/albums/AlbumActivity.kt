/*
 * Shows one album: a header image sized from the screen, the album title in a collapsing toolbar,
 * and a list of the album's songs. The "albumId" and "albumName" intent extras pick the album, and
 * the id drives both the MediaStore art lookup and the song query. All view setup runs in onResume
 * rather than onCreate, so it repeats each time the screen comes back to the front. Song rows go
 * into one ListDataHolder that lives as long as the activity, and clicks on them go to a
 * VlcDataProcessor.
 */
package tuple.me.vlcremote.module.audio.albums

import android.app.ActivityManager
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import java.io.File
import me.tuple.lily.adapter.ItemViewHolder
import me.tuple.lily.adapter.ListDataHolder
import me.tuple.lily.async.runIfAlive
import me.tuple.lily.async.runInBackground
import me.tuple.lily.async.screenHeight
import me.tuple.lily.async.screenWidth
import me.tuple.lily.async.AppContext
import tuple.me.lily.Settings
import tuple.me.lily.util.ViewUtils
import tuple.me.vlcremote.R
import tuple.me.vlcremote.activity.BaseActivity
import tuple.me.vlcremote.module.VlcDataProcessor
import tuple.me.vlcremote.module.audio.AudioRepository
import tuple.me.vlcremote.module.audio.model.Song
import tuple.me.vlcremote.module.audio.songs.SongListAdapter
import tuple.me.vlcremote.views.DividerDecoration
import tuple.me.vlcremote.views.textdrawable.ColorGenerator
import tuple.me.vlcremote.views.textdrawable.TextDrawable

class AlbumActivity : BaseActivity() {

    /**
     * Created once per activity instance and refilled by loadSongs, so each resume replaces the
     * items in this holder instead of building a new one.
     */
    private val songAdapter = ListDataHolder<Song, ItemViewHolder<Song>>(ArrayList())

    private lateinit var rv: RecyclerView
    private lateinit var albumArt: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album)
    }

    override fun onResume() {
        super.onResume()
        setupViews()
    }

    /**
     * Runs on every resume, so any step that adds to a view must stay correct when it is repeated.
     */
    private fun setupViews() {
        val divider = DividerDecoration(this, 1, true, true)
        rv = findViewById(R.id.rv_album_activity)
        // The count check stops repeated resumes from stacking a new divider each time.
        if (rv.itemDecorationCount == 0) rv.addItemDecoration(divider)

        albumArt = findViewById(R.id.activity_album_art)
        val width = screenWidth()
        val collapsingBarHeight = resources.getDimension(R.dimen.album_title_height).toInt()
        // Leaves room for two title bars. For example, a 1920 px screen with a 120 px bar gives
        // 1920 - 240 = 1680 px.
        val height = ViewUtils.getScreenHeight(this) - (collapsingBarHeight * 2)
        setAlbumArtSize(width, height)

        // The letter placeholder is drawn for the full screen height, not the reduced height set
        // on the view above.
        loadAlbumArt(width, screenHeight())

        val collapsingToolbarLayout = findViewById<CollapsingToolbarLayout>(R.id.collapsingtoolbarlayout_album)
        collapsingToolbarLayout.title = intent.getStringExtra("albumName")
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_album))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        loadSongs()
        // Called right after the load starts, so it may run before the background query has filled
        // the list.
        scrollRecyclerView()
    }

    private fun setAlbumArtSize(width: Int, height: Int) {
        val layoutParams = LinearLayout.LayoutParams(width, height)
        albumArt.layoutParams = layoutParams
    }

    private fun scrollRecyclerView() {
        // Scroll the view a bit
        rv.scrollBy(0, 100)
    }

    private fun loadSongs() {
        SongListAdapter(songAdapter)
                .attachTo(rv)
                .setItemClickCallback(VlcDataProcessor())

        // The MediaStore query runs in runInBackground, and only the setItems call is handed to
        // runIfAlive.
        runInBackground {
            // A missing "albumId" extra falls back to 0.
            val songs = AudioRepository.instance.querySongsByAlbum(AppContext.context, intent.getLongExtra("albumId", 0))
            runIfAlive {
                songAdapter.setItems(songs)
            }
        }
    }

    /**
     * Looks up the album row whose _ID matches the "albumId" extra and reads its ALBUM_ART and
     * ALBUM columns. If no row matches, the image and colours are left unchanged. If there is an
     * art path, Glide loads the file and the colour theming below runs. If there is no path, a
     * round letter drawable is shown and the method returns before theming. Any exception thrown
     * in the try block is dropped, and theming still runs.
     */
    fun loadAlbumArt(width: Int, height: Int) {
        val cursor = contentResolver.query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.ALBUM),
                MediaStore.Audio.Albums._ID + "=?",
                arrayOf(intent.getLongExtra("albumId", 0).toString()),
                null)

        // use closes the cursor on every exit, including the early returns.
        cursor?.use {
            if(!it.moveToFirst()) {
                return
            }
            val imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART))
            val name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM))
            try {
                if (imagePath != null) {
                    Glide.with(this).load(File(imagePath)).into(albumArt)
                } else {
                    // No album art: show the first letter of the album name instead
                    val letter = TextDrawable.builder()
                        .beginConfig()
                        .height(height)
                        .width(width)
                        .endConfig()
                        .buildRound("" + name[0], Settings.iconColor)
                    albumArt.setImageDrawable(letter)
                    // Returning here skips the toolbar colours and the task description for albums
                    // without art.
                    return
                }
            } catch (ignore: Exception) {
            }
            // One colour tints the name holder, the toolbar background and the recents entry, so
            // all three match.
            val colorGenerator = ColorGenerator.MATERIAL
            val color = colorGenerator.nextColor()
            findViewById<View>(R.id.album_song_name_holder).setBackgroundColor(color)
            val collapsingToolbar = findViewById(R.id.collapsingtoolbarlayout_album) as CollapsingToolbarLayout
            collapsingToolbar.setContentScrimColor(Settings.primaryColor)
            collapsingToolbar.setStatusBarScrimColor(Settings.primaryDarkColor)
            collapsingToolbar.setBackgroundColor(color)
            // The TaskDescription with label, icon and colour needs API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val bm = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
                setTaskDescription(ActivityManager.TaskDescription(intent.getStringExtra("albumName"), bm, color))
            }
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
