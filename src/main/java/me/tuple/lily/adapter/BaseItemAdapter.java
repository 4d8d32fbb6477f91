/*
 * Connects a DataHolder to a RecyclerView. The item count and the items come from the holder,
 * onCreateViewHolder defers to createHolder, and onBindViewHolder routes to bindItem, which binds
 * the item and attaches click and long-click forwarders. The forwarders read the callbacks, the
 * clicks-disabled flag and the data holder back from this adapter, so selection state lives in the
 * DataHolder while this class owns the callbacks. attachTo must run before any selection call,
 * because it gives the holder the adapter it notifies.
 */
package me.tuple.lily.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class BaseItemAdapter<T, VH extends ItemViewHolder<? super T>> extends RecyclerView.Adapter {

    private final DataHolder<T, ? extends ItemViewHolder<T>> dataHolder;

    private ItemClickCallback<T> itemClickCallback;

    private ItemLongClickCallback<T> itemLongClickCallback;

    private DataHolderCallback<T> dataChangeCallback;

    private boolean clicksDisabled;

    @SuppressWarnings("unchecked")
    public BaseItemAdapter(DataHolder<T, VH> dataHolder) {
        // The raw cast widens VH, whose bound is ItemViewHolder<? super T>, to the field's
        // ItemViewHolder<T> type.
        this.dataHolder = (DataHolder) dataHolder;
    }

    public final DataHolder<T, ? extends ItemViewHolder<T>> getDataHolder() {
        return dataHolder;
    }

    /**
     * Builds the holder for a new row. onCreateViewHolder calls it, so a subclass overrides one of
     * the two.
     */
    public VH createHolder(ViewGroup parent, int viewType) {
        throw new UnsupportedOperationException("Override createHolder or onCreateViewHolder");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder<? super T>) holder, position);
    }

    public final boolean getClicksDisabled() {
        return clicksDisabled;
    }

    public final void setItemClickCallback(ItemClickCallback<T> callback) {
        this.itemClickCallback = callback;
    }

    public final void setItemLongClickCallback(ItemLongClickCallback<T> callback) {
        this.itemLongClickCallback = callback;
    }

    public final DataHolderCallback<T> getDataChangeCallback() {
        return dataChangeCallback;
    }

    public final void setDataChangeCallback(DataHolderCallback<T> callback) {
        this.dataChangeCallback = callback;
    }

    @SuppressWarnings("unchecked")
    public void bindItem(ItemViewHolder<? super T> holder, int position) {
        // The raw cast lets bind accept a T even though the holder was passed in under the wider ?
        // super T type.
        ItemViewHolder<T> typedHolder = (ItemViewHolder) holder;
        typedHolder.bind(getItem(position));

        // Listeners are attached only when a callback is set at bind time, so a callback set later
        // reaches only rows bound after it.
        final ItemClickCallback<T> clickCallback = itemClickCallback;
        if (clickCallback != null) {
            typedHolder.itemView.setOnClickListener(new ClickForwarder<>(clickCallback, this, typedHolder));
        }

        final ItemLongClickCallback<T> longClickCallback = itemLongClickCallback;
        if (longClickCallback != null) {
            typedHolder.itemView.setOnLongClickListener(new LongClickForwarder<>(longClickCallback, this, typedHolder));
        }
    }

    public final T getItem(int position) {
        return dataHolder.getItem(position);
    }

    public final BaseItemAdapter<T, VH> attachTo(RecyclerView recyclerView) {
        // Registers with the RecyclerView first, then hands the DataHolder this adapter so its
        // select, deselect and clearSelection calls can post change notifications.
        recyclerView.setAdapter(this);
        dataHolder.setAdapter(this);
        return this;
    }

    @Override
    public int getItemCount() {
        return dataHolder.getItemCount();
    }
}
