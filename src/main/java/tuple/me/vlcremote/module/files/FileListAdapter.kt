/*
 * Renders each BrowseItem of a folder listing as a row from dir_list_item. The adapter inflates
 * one FileViewHolder per row, and bind paints the item's icon and name. Colours are read from
 * Settings on every bind, so a theme change shows once rows are bound again.
 */
package tuple.me.vlcremote.module.files

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import me.tuple.lily.adapter.BaseItemAdapter
import me.tuple.lily.adapter.DataHolder
import me.tuple.lily.adapter.ItemViewHolder

import me.tuple.lily.async.AppContext
import tuple.me.lily.Settings
import tuple.me.vlcremote.R
import tuple.me.vlcremote.model.browse.BrowseItem

class FileListAdapter(dataHolder: DataHolder<BrowseItem, ItemViewHolder<BrowseItem>>) : BaseItemAdapter<BrowseItem, ItemViewHolder<BrowseItem>>(dataHolder) {

    override fun createHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<BrowseItem> {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.dir_list_item, parent, false)
        return FileViewHolder(v)
    }

    class FileViewHolder(itemView: View) : ItemViewHolder<BrowseItem>(itemView) {
        /**
         * Both views are looked up once per holder and reused by every later bind.
         */
        private val nameView = findView(R.id.file_item_name) as TextView
        private val iconView = findView(R.id.file_item_icon) as ImageView

        override fun bind(data: BrowseItem) {
            iconView.setImageResource(data.icon)
            // The icon is always tinted white so it stands out on the coloured background set
            // below.
            iconView.setColorFilter(Color.WHITE)
            nameView.text = data.name
            if (Settings.isDarkTheme()) {
                nameView.setTextColor(AppContext.getColor(android.R.color.white))
            } else {
                nameView.setTextColor(AppContext.getColor(R.color.accent_black))
            }
            // The cast requires the icon's background in the layout to be a GradientDrawable;
            // setColor then changes only its fill and keeps its shape.
            val background = iconView.background as GradientDrawable
            background.setColor(Settings.iconBackgroundColor)
        }

    }
}
