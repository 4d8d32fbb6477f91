/*
 * DataHolder backed by a List that is stored by reference. Replacing the list clears the
 * selection. Removing an item deletes it from the list, shifts the selected positions after it
 * down by one and only then tells the adapter, so rows rebound by that notification see the
 * shifted selection.
 */
package me.tuple.lily.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.List;

public class ListDataHolder<T, VH extends RecyclerView.ViewHolder> extends DataHolder<T, VH> {

    private List<T> items;

    public ListDataHolder(List<T> items) {
        this.items = items;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public int getItemCount() {
        return items.size();
    }

    public final List<T> getItems() {
        return items;
    }

    public final void setItems(List<T> items) {
        this.items = items;
        clearSelection();
    }

    public void removeItem(int position) {
        items.remove(position);
        removeSelection(position);
        getAdapter().notifyItemRemoved(position);
    }
}
