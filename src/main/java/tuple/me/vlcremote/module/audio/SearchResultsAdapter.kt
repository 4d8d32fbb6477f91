/*
 * Shows one flat list of search results in a RecyclerView, mixing section headers, album tiles,
 * artist rows and song rows. getItemViewType maps each item's class to a number from 0 to 3, and
 * onCreateViewHolder maps the same numbers to a layout and a holder, so the two must be changed
 * together. Each holder receives its item as Any and binds only when the item has the expected
 * type. Artwork is loaded with Glide from a file path when that file exists. Otherwise a letter
 * tile is built from the first character of the name or title, round for songs and artists and
 * square for albums.
 */
package tuple.me.vlcremote.module.audio

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TableRow
import android.widget.TextView

import com.bumptech.glide.Glide

import java.io.File

import me.tuple.lily.adapter.BaseItemAdapter
import me.tuple.lily.adapter.ItemViewHolder
import me.tuple.lily.async.dpToPx
import me.tuple.lily.async.screenWidth
import me.tuple.lily.async.setPaddingAll

import me.tuple.lily.async.AppContext
import tuple.me.lily.Settings
import tuple.me.lily.util.FileUtils
import tuple.me.vlcremote.R
import tuple.me.vlcremote.module.audio.model.Album
import tuple.me.vlcremote.module.audio.model.Artist
import tuple.me.vlcremote.module.audio.model.AudioSections
import tuple.me.vlcremote.module.audio.model.AudioSections.SectionHeader
import tuple.me.vlcremote.module.audio.model.Song
import tuple.me.vlcremote.views.textdrawable.ColorGenerator
import tuple.me.vlcremote.views.textdrawable.TextDrawable

class SearchResultsAdapter(val context: Context, search: AudioSections) : BaseItemAdapter<Any, ItemViewHolder<Any>>(search.sections) {

    /**
     * 0 is a header, 1 an album and 2 an artist; any other number gets a song holder. Artists and
     * songs share the audio_song_item layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<Any> {
        return when (viewType) {
            0 -> HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.header_item, parent, false))
            1 -> AlbumViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.album_grid_item, parent, false))
            2 -> ArtistViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.audio_song_item, parent, false))
            else -> SongViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.audio_song_item, parent, false))
        }
    }

    /**
     * The checks run in this order, and anything that is not a header, album or artist falls to 3,
     * the song holder.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            getItem(position) is SectionHeader -> 0
            getItem(position) is Album -> 1
            getItem(position) is Artist -> 2
            else -> 3
        }
    }

    private fun fileExists(pathName: String): Boolean {
        return File(pathName).exists()
    }

    /**
     * A null path means there is no art, and a path that is missing on disk is treated the same
     * way.
     */
    private fun hasValidFile(filename: String?): Boolean {
        return filename != null && fileExists(filename)
    }

    /**
     * Reuses the song layout's view ids for the artist name, the album and track counts, and the
     * image.
     */
    internal inner class ArtistViewHolder(itemView: View) : ItemViewHolder<Any>(itemView) {
        private val nameView: TextView = findView(R.id.song_item_name) as TextView
        private val detailView: TextView = findView(R.id.song_item_artist) as TextView
        private val menuView: View = findView(R.id.song_item_menu)
        private val artView: ImageView = findView(R.id.song_item_img) as ImageView

        @SuppressLint("SetTextI18n")
        override fun bind(data: Any) {
            if (data is Artist) {
                val artist = data
                nameView.text = artist.name
                // With 3 albums and 12 tracks this reads "<albums label> :3 • <songs label> :12".
                // The labels come from string resources.
                detailView.text = AppContext.getString(R.string.albums) + " :" + artist.albumCount + " \u2022 " + AppContext.getString(R.string.songs) + " :" + artist.trackCount
                detailView.textSize = 12f
                setPaddingAll(detailView, 1)

                // load artist image
                val pic = TextDrawable.builder().buildRound("" + artist.name[0], Settings.iconColor)
                artView.setImageDrawable(pic)
            }
        }
    }

    internal inner class SongViewHolder(itemView: View) : ItemViewHolder<Any>(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.song_item_name) as TextView
        private val artistView: TextView = itemView.findViewById(R.id.song_item_artist) as TextView
        private val menuView: View = itemView.findViewById(R.id.song_item_menu)
        private val artView: ImageView = itemView.findViewById(R.id.song_item_img) as ImageView

        override fun bind(data: Any) {
            if (data is Song) {
                titleView.text = data.title
                artistView.text = data.artist
                bindArtwork(data, this)
            }
        }

        /**
         * The art path is fetched from the repository by the song's albumId on every bind, and
         * Glide scales the image to a 50 dp square.
         */
        private fun bindArtwork(song: Song, holder: SongViewHolder) {
            val artSize = dpToPx(50)
            val art = AudioRepository.instance.getAlbumArt(context, song.albumId)
            // The !! is reached only after hasValidFile has ruled out null.
            if (hasValidFile(art)) {
                val file = File(art!!)
                Glide.with(context).load(file).override(artSize, artSize).centerCrop().into(holder.artView)
            } else {
                val pic = TextDrawable.builder().buildRound("" + song.title[0], Settings.iconColor)
                holder.artView.setImageDrawable(pic)
            }
        }
    }

    inner class AlbumViewHolder(itemView: View) : ItemViewHolder<Any>(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.album_list_name) as TextView
        private val artistView: TextView = itemView.findViewById(R.id.album_list_artist) as TextView
        private val artView: ImageView = itemView.findViewById(R.id.album_list_img) as ImageView
        private val bottomBar: View = itemView.findViewById(R.id.album_list_bottom)

        override fun bind(data: Any) {
            if (data is Album) {
                titleView.text = data.name
                artistView.text = data.artist
                // The size is recomputed, and the image's layout params are reset, on every bind.
                val artSize = computeArtSize(this)
                bindAlbum(this, data, artSize)
            }
        }

        private fun bindAlbum(holder: AlbumViewHolder, album: Album, artSize: Int) {
            val bitmapPath = album.albumArtPath
            // Album art comes from the path stored on the Album itself, not from the repository
            // lookup that songs use.
            val exists = FileUtils.isExistingFile(bitmapPath)
            if (exists) {
                Glide.with(context).load(File(bitmapPath)).centerCrop().override(artSize, artSize).into(holder.artView)
            } else {
                val pic = TextDrawable.builder().buildRect("" + album.name[0], Settings.iconColor)
                holder.artView.setImageDrawable(pic)
            }
            // The bar color comes from the generator's nextColor() on each bind rather than from
            // the album, so it can differ when a tile is bound again.
            holder.bottomBar.setBackgroundColor(ColorGenerator.MATERIAL.nextColor())
            holder.titleView.setTextColor(Color.WHITE)
            holder.artistView.setTextColor(Color.WHITE)
        }

        /**
         * Half the screen width minus 1 dp, using integer division. For example, a 1080 px screen
         * at 3 px per dp gives (1080 - 3) / 2 = 538. The image view is set to that square, and the
         * same value is returned as the Glide override size.
         */
        private fun computeArtSize(holder: AlbumViewHolder): Int {
            val screenWidth = (context.screenWidth() - dpToPx(1)) / 2
            val thumbnailSizeLayoutParams = TableRow.LayoutParams(screenWidth, screenWidth)
            holder.artView.layoutParams = thumbnailSizeLayoutParams
            return screenWidth
        }
    }

    /**
     * Shows a section header's title across the full row.
     */
    internal inner class HeaderViewHolder(itemView: View) : ItemViewHolder<Any>(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.title) as TextView

        override fun bind(data: Any) {
            if (data is SectionHeader) {
                val header = data
                titleView.text = header.title
            }
        }
    }
}
