/*
 * Binds File rows into the song-item layout as one of two kinds. IndexedFile entries look like
 * folders, with an accent-colored circular icon and a count line. Other files get a thumbnail
 * loaded through IconHolder and a size line. Because RecyclerView reuses row views, each branch of
 * bind resets every thumbnail property the other branch changes: scale type, color filter,
 * background and padding. Rows are created by createFileViewHolder and filled by
 * FileViewHolder.bind.
 */
package tuple.me.vlcremote.module.video.browser

import android.annotation.SuppressLint
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import me.tuple.lily.adapter.BaseItemAdapter
import me.tuple.lily.adapter.ItemViewHolder
import me.tuple.lily.adapter.ListDataHolder
import me.tuple.lily.async.dpToPx
import me.tuple.lily.async.AppContext
import tuple.me.lily.Settings
import tuple.me.lily.util.FileUtils
import tuple.me.vlcremote.R
import tuple.me.vlcremote.module.video.model.IndexedFile
import tuple.me.vlcremote.util.IconHolder
import java.io.File

class FileAdapter(items: ListDataHolder<File, FileViewHolder>, private val iconHolder: IconHolder)
    : BaseItemAdapter<File, FileAdapter.FileViewHolder>(items) {

    /**
     * Hands off to createFileViewHolder, which returns the concrete FileViewHolder type instead of
     * the base RecyclerView.ViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createFileViewHolder(parent, viewType)
    }

    fun createFileViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.audio_song_item, parent, false)
        return FileViewHolder(rootView)
    }

    /**
     * An inner class, so every holder can reach the adapter's iconHolder when binding file
     * thumbnails.
     */
    inner class FileViewHolder(mainView: View) : ItemViewHolder<File>(mainView) {
        private val nameView = findView<TextView>(R.id.song_item_name)
        private val artistView = findView<TextView>(R.id.song_item_artist)
        private val menuView = findView<View>(R.id.song_item_menu)
        private val thumbnailView = findView<ImageView>(R.id.song_item_img)

        @SuppressLint("SetTextI18n")
        override fun bind(data: File) {

            nameView.text = data.name

            // IndexedFile rows are shown as folders, and their index value is shown as the item
            // count.
            if (data is IndexedFile) {
                thumbnailView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                thumbnailView.setImageResource(R.drawable.ic_folder)
                thumbnailView.setColorFilter(-0x1)
                thumbnailView.setBackgroundResource(R.drawable.circle_shape)
                // The second line shows the index value followed by the localized videos string.
                artistView.text = "${data.index} ${AppContext.getString(R.string.videos)}"
                (thumbnailView.background as GradientDrawable).setColor(Settings.accentColor)
                // Ten dp of padding on every side keeps the folder icon inside the circle.
                val padding = dpToPx(10)
                thumbnailView.setPadding(padding, padding, padding, padding)
            } else {
                // A recycled folder row loses its icon styling before the thumbnail loads.
                thumbnailView.scaleType = ImageView.ScaleType.CENTER_CROP
                thumbnailView.clearColorFilter()
                thumbnailView.background = null
                thumbnailView.setPadding(0, 0, 0, 0)
                // The thumbnail is loaded from the file's path through the shared IconHolder.
                iconHolder.loadImage(thumbnailView, data.path)
                // The size comes from FileUtils.formatBytes, given the file length in bytes as a
                // Double and shown after the "Size :" label.
                artistView.text = "Size :" + FileUtils.formatBytes(data.length().toDouble())
            }
        }
    }
}
