/*
 * Handles a row long click. After the clicks-disabled and position checks, it reports the item to
 * the long-click callback, toggles that position's selection in the data holder, then tells the
 * data-change callback if one is set. Every path returns true, so the long click is consumed and
 * no click follows it.
 */
package me.tuple.lily.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class LongClickForwarder<T> implements View.OnLongClickListener {

    final ItemLongClickCallback<T> callback;

    final BaseItemAdapter<T, ?> adapter;

    final ItemViewHolder<T> holder;

    LongClickForwarder(ItemLongClickCallback<T> callback, BaseItemAdapter<T, ?> adapter, ItemViewHolder<T> holder) {
        this.callback = callback;
        this.adapter = adapter;
        this.holder = holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final boolean onLongClick(View v) {
        if (adapter.getClicksDisabled()) return true;
        int pos = holder.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) return true;
        callback.onItemLongClick(adapter.getItem(pos), pos);
        adapter.getDataHolder().toggleSelection(pos);
        final DataHolderCallback<T> dataChangeCallback = adapter.getDataChangeCallback();
        if (dataChangeCallback != null) dataChangeCallback.onDataHolderChanged(adapter.getDataHolder());
        return true;
    }
}
