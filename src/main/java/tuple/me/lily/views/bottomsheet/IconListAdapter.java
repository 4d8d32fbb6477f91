/*
 * Adapter that turns each ParcelablePair into a bottom-sheet row showing its label and a tinted
 * icon.
 */
package tuple.me.lily.views.bottomsheet;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tuple.me.lily.R;
import tuple.me.lily.model.ParcelablePair;
import tuple.me.lily.util.ViewUtils;

/**
 * Bottom-sheet rows. Each pair gives the label in value and the tinted icon in subValue.
 */
public class IconListAdapter extends ArrayAdapter<ParcelablePair> {

    private final Context context;
    /**
     * The same list is handed to ArrayAdapter, and getView reads rows from it by position.
     */
    private ArrayList<ParcelablePair> items;

    public IconListAdapter(Context context, ArrayList<ParcelablePair> items) {
        super(context, R.layout.bottom_icon_list_item, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused. The cast means the
        // context passed to the constructor must be an Activity.
        View rowView = ((Activity) context).getLayoutInflater()
                .inflate(R.layout.bottom_icon_list_item, parent, false);

        TextView textView = (TextView) rowView.findViewById(R.id.bottom_item_name);
        ImageView iconView = (ImageView) rowView.findViewById(R.id.bottom_item_icon);
        textView.setText(items.get(position).value);
        ViewUtils.setTintedImage(iconView, items.get(position).subValue);

        return rowView;
    }
}
