/*
 * Notified after a long click has toggled a row's selection, receiving the adapter's data holder.
 */
package me.tuple.lily.adapter;

public interface DataHolderCallback<T> {

    void onDataHolderChanged(DataHolder<T, ? extends ItemViewHolder<? super T>> dataHolder);
}
