/*
 * Routes a row click. With no selection active, it reports the item at the holder's current
 * adapter position to the click callback; with a selection active, it turns the click into a long
 * click so the row's long-click listener toggles that row.
 */
package me.tuple.lily.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class ClickForwarder<T> implements View.OnClickListener {

    final ItemClickCallback<T> callback;

    final BaseItemAdapter<T, ?> adapter;

    final ItemViewHolder<T> holder;

    @SuppressWarnings("unchecked")
    ClickForwarder(ItemClickCallback<T> callback, BaseItemAdapter<T, ?> adapter, ItemViewHolder<T> holder) {
        this.callback = callback;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.getClicksDisabled()) return;
        if (adapter.getDataHolder().isNoneSelected()) {
            int pos = holder.getAdapterPosition();
            // NO_POSITION means the row has no current adapter position, for example while it is
            // being removed, so there is no item to report.
            if (pos == RecyclerView.NO_POSITION) return;
            // A true return from the callback asks for this row to be rebound.
            if (callback.onItemClick(adapter.getItem(pos), pos)) adapter.notifyItemChanged(pos);
        } else {
            // While a selection is active, a click toggles the item through the long-click path.
            holder.itemView.performLongClick();
        }
    }
}
