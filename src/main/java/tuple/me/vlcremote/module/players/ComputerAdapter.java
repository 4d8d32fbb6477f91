/*
 * Shows saved Computer entries in a RecyclerView, one row per item in the DataHolder passed to the
 * constructor. onCreateViewHolder inflates computer_list_item through createHolder. Each
 * ComputerViewHolder then fills a row's name, address and default icon from the Computer it is
 * bound to.
 */
package tuple.me.vlcremote.module.players;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.tuple.lily.adapter.BaseItemAdapter;
import me.tuple.lily.adapter.DataHolder;
import me.tuple.lily.adapter.ItemViewHolder;
import me.tuple.lily.async.ViewKt;

import tuple.me.vlcremote.R;
import tuple.me.vlcremote.data.Computer;

public final class ComputerAdapter extends BaseItemAdapter {
    private final Context context;

    /**
     * Field initializers run after super(v), so the three views are found once per holder on the
     * inflated row, and bind only sets values as rows are recycled.
     */
    public final class ComputerViewHolder extends ItemViewHolder<Computer> {
        private TextView nameText = (TextView) findView(R.id.computer_name);
        private TextView addressText = (TextView) findView(R.id.address);
        private ImageView defaultIcon = (ImageView) findView(R.id.is_default_icon);

        @Override
        public void bind(Computer data) {
            this.nameText.setText(data.getName());
            this.addressText.setText(data.getAddress());
            // Both branches are needed because holders are reused: a row last bound to the default
            // computer would otherwise keep its icon.
            if (data.isDefault()) {
                ViewKt.show(this.defaultIcon);
            } else {
                ViewKt.invisible(this.defaultIcon);
            }
        }

        public ComputerViewHolder(View v) {
            super(v);
        }
    }

    public ItemViewHolder<Computer> createHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself, while parent
        // still supplies the layout parameters.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.computer_list_item, parent, false);
        return new ComputerViewHolder(v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ComputerAdapter(Context context, DataHolder<Computer, ItemViewHolder<Computer>> dataHolder) {
        super(dataHolder);
        this.context = context;
    }
}
