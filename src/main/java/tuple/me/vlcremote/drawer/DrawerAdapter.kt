/*
 * Supplies the rows of a navigation drawer list from a fixed list of icon entries with one
 * HeaderItem between them. Factory.create builds that list from string and drawable resources and
 * hands it to the constructor, which keeps it in items for getView. getView picks one of two
 * shapes per position. Items reporting isSelectable() become a thin divider image, and all others
 * are inflated from drawer_row with a label and a tinted icon. Colors and backgrounds for both
 * shapes follow Settings.isDarkTheme().
 */
package tuple.me.vlcremote.drawer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import me.tuple.lily.async.dpToPx
import me.tuple.lily.async.layoutInflater
import tuple.me.lily.Settings
import tuple.me.vlcremote.R
import tuple.me.vlcremote.model.ui.items.HeaderItem
import tuple.me.vlcremote.model.ui.items.IconItem as EntryItem
import tuple.me.vlcremote.model.ui.items.Selectable

class DrawerAdapter(mContext: Context, values: ArrayList<Selectable>) : ArrayAdapter<Selectable>(mContext, R.layout.drawer_row, values) {
    companion object Factory {
        /**
         * The order here is display order: positions 0 to 5 are entries, 6 is the HeaderItem, and
         * 7 to 9 are entries.
         */
        fun create(context: Context): DrawerAdapter {
            val dataList = arrayListOf<Selectable>();

            dataList.add(EntryItem(context.getString(R.string.browse_pc), R.drawable.ic_folder));

            dataList.add(EntryItem(context.getString(R.string.youtube), R.drawable.ic_youtube));
            dataList.add(EntryItem(context.getString(R.string.stream_video), R.drawable.ic_movie));
            dataList.add(EntryItem(context.getString(R.string.stream_audio), R.drawable.ic_audiotrack));
            dataList.add(EntryItem(context.getString(R.string.playlist), R.drawable.ic_playlist));
            dataList.add(EntryItem(context.getString(R.string.add_new_player), R.drawable.ic_playlist_plus));
            dataList.add(HeaderItem())
            dataList.add(EntryItem(context.getString(R.string.settings), R.drawable.ic_cog));
            dataList.add(EntryItem(context.getString(R.string.share), R.drawable.ic_share_variant));
            dataList.add(EntryItem(context.getString(R.string.change_log), R.drawable.ic_check_all));

            return DrawerAdapter(context, dataList)
        }
    }

    private val items: ArrayList<Selectable> = values
    private val inflater: LayoutInflater = context.layoutInflater()

    @SuppressLint("PrivateResource")
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {

        // Selectable items are drawn as a full-width, 2 px high, non-clickable, non-focusable
        // ImageView filled with the divider color for the current theme.
        if (items[position].isSelectable()) {
            val img = ImageView(context);

            if (Settings.isDarkTheme()) {
                img.setImageResource(R.color.divider)
            } else {
                img.setImageResource(R.color.divider_dark)
            }
            img.setClickable(false)
            img.setFocusable(false)
            if (Settings.isDarkTheme()) {
                img.setBackgroundResource(R.color.background_material_dark)
            } else {
                img.setBackgroundColor(Color.WHITE)
            }
            img.setLayoutParams(AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, 2));
            img.setPadding(0, dpToPx(16), 0, dpToPx(16))
            return img;
        }

        // Every other item must be an EntryItem (IconItem), since the cast below throws
        // ClassCastException otherwise.
        val rowView = inflater.inflate(R.layout.drawer_row, parent, false);
        val firstLine = rowView.findViewById<TextView>(R.id.firstline);
        val iconImg = rowView.findViewById<ImageView>(R.id.icon);
        if (Settings.isDarkTheme()) {
            rowView.setBackgroundResource(R.drawable.safr_ripple_black)
        } else {
            rowView.setBackgroundResource(R.drawable.safr_ripple_white)
        }
        val item = items[position];
        firstLine.setText((item as EntryItem).label);


        iconImg.setImageDrawable(getIcon(position));
        // Any earlier filter is cleared before the theme tint is applied: light gray on the dark
        // theme, dark gray on the light one.
        iconImg.clearColorFilter();

        if (Settings.isDarkTheme()) {
            iconImg.setColorFilter(Color.LTGRAY);
        } else {
            iconImg.setColorFilter(Color.DKGRAY);
        }

        return rowView
    }

    /**
     * Reads through getItem, which serves the same list the constructor passed to ArrayAdapter, so
     * it matches items[position].
     */
    private fun getIcon(position: Int): Drawable {
        return (getItem(position) as EntryItem).icon;
    }
}
