/*
 * Turns playlist entries into list rows and removes entries both in VLC and locally.
 * onCreateViewHolder inflates dir_list_item into a PlaylistViewHolder, and bind fills in the name,
 * icon and text color from Settings. removeItem reads the item's id through getItem, asks
 * VlcController to delete it, and then drops that row from the shared data holder.
 */
package tuple.me.vlcremote.module.playlist

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import me.tuple.lily.adapter.BaseItemAdapter
import me.tuple.lily.adapter.ItemViewHolder
import me.tuple.lily.adapter.ListDataHolder
import tuple.me.lily.Settings
import tuple.me.vlcremote.R
import tuple.me.vlcremote.model.PlaylistItem
import tuple.me.vlcremote.vlc.VlcController

class PlaylistAdapter(private val context: Context, dataSet: ListDataHolder<PlaylistItem, ItemViewHolder<PlaylistItem>>)
    : BaseItemAdapter<PlaylistItem, ItemViewHolder<PlaylistItem>>(dataSet) {

    fun createItemViewHolder(parent: ViewGroup, position: Int): ItemViewHolder<PlaylistItem> = PlaylistViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.dir_list_item, parent, false))

    override fun onCreateViewHolder(parent: ViewGroup, position: Int)= createItemViewHolder(parent, position)

    /**
     * The item id must be read before dataHolder.removeItem, because after removal the same
     * position refers to the next entry.
     */
    fun removeItem(position: Int) {
        VlcController.deletePlaylistItem(getItem(position).itemId)
        dataHolder.removeItem(position)
    }

    class PlaylistViewHolder(itemView: View) : ItemViewHolder<PlaylistItem>(itemView) {

        private val title = itemView.findViewById<View>(R.id.file_item_name) as TextView
        private val icon = itemView.findViewById<View>(R.id.file_item_icon) as ImageView
        private val moreButton = itemView.findViewById<View>(R.id.more) as ImageView
        private val container = itemView.findViewById<View>(R.id.file_item) as RelativeLayout

        /**
         * Text color: the entry VLC marks current gets Settings.highlightColor. Otherwise it is
         * opaque white (0xFFFFFFFF) on the dark theme and opaque black (0xFF000000) on the light
         * theme.
         */
        override fun bind(item: PlaylistItem) {
            icon.setImageResource(R.drawable.ic_play_wt)
            title.text = item.name
            if (item.current) {
                title.setTextColor(Settings.highlightColor)
            } else if (Settings.isDarkTheme()){
                title.setTextColor(0xFFFFFFFF.toInt())
            } else {
                title.setTextColor(0xFF000000.toInt())
            }
            // The icon is always tinted white. The next line casts the icon's background to
            // GradientDrawable, so the layout must give the icon that kind of background or
            // binding throws ClassCastException.
            icon.setColorFilter(0xFFFFFFFF.toInt())
            (icon.background as GradientDrawable).setColor(Settings.iconBackgroundColor)
        }
    }
}
