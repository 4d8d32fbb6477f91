/*
 * Base for an adapter's data source that also tracks which positions are selected. Subclasses
 * supply item access and removal, while selection lives in a SparseBooleanArray plus a running
 * count. select, deselect and clearSelection notify the attached adapter, so setAdapter (through
 * BaseItemAdapter.attachTo) must happen before any of them.
 */
package me.tuple.lily.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import kotlin.jvm.internal.Intrinsics;

public abstract class DataHolder<T, VH extends RecyclerView.ViewHolder> {

    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    /**
     * Number of true entries in selectedItems; deselect stores false rather than deleting the key,
     * so the array's size can exceed this count.
     */
    private int selectedCount;

    private boolean selectable = true;

    public BaseItemAdapter<T, ?> adapter;

    public final BaseItemAdapter<T, ?> getAdapter() {
        BaseItemAdapter<T, ?> baseItemAdapter = adapter;
        if (baseItemAdapter == null) {
            // Throws UninitializedPropertyAccessException when no adapter has been set.
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        return baseItemAdapter;
    }

    public final void setAdapter(BaseItemAdapter<T, ?> baseItemAdapter) {
        adapter = baseItemAdapter;
    }

    public abstract T getItem(int position);

    public abstract int getItemCount();

    public abstract void removeItem(int position);

    public final boolean isSelectable(int position) {
        // Every position counts as selectable, but select and deselect still consult this check.
        return true;
    }

    public final boolean isNoneSelected() {
        return selectedCount == 0;
    }

    public final void clearSelection() {
        // A fresh array drops every key, and the full refresh redraws every row that was showing
        // as selected.
        selectedItems = new SparseBooleanArray();
        selectedCount = 0;
        getAdapter().notifyDataSetChanged();
    }

    public final boolean select(int position) {
        // Returns false without notifying when the position is already selected, so each position
        // adds to selectedCount at most once.
        if (!isSelectable(position) || selectedItems.get(position)) return false;
        selectedItems.put(position, true);
        selectedCount++;
        getAdapter().notifyItemChanged(position);
        return true;
    }

    public final boolean deselect(int position) {
        if (!isSelectable(position) || !selectedItems.get(position)) return false;
        selectedItems.put(position, false);
        selectedCount--;
        getAdapter().notifyItemChanged(position);
        return true;
    }

    /**
     * Drops a removed position from the selection and moves the positions after it down by one.
     */
    protected final void removeSelection(int position) {
        SparseBooleanArray shifted = new SparseBooleanArray();
        for (int i = 0; i < selectedItems.size(); i++) {
            int key = selectedItems.keyAt(i);
            // Example: with {1, 3, 5} selected and position 3 removed, the result is {1, 4} and
            // the count drops from 3 to 2. Stored false entries shift too but never change the
            // count.
            if (key != position) shifted.put(key > position ? key - 1 : key, selectedItems.valueAt(i));
            else if (selectedItems.valueAt(i)) selectedCount--;
        }
        selectedItems = shifted;
    }

    public final boolean isSelected(int position) {
        return selectedItems.get(position);
    }

    public final void toggleSelection(int position) {
        if (isSelected(position)) {
            deselect(position);
        } else {
            select(position);
        }
    }
}
