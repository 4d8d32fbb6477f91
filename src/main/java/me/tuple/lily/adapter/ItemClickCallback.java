/*
 * Receives a row click with the item and its adapter position; returning true makes the adapter
 * rebind that row.
 */
package me.tuple.lily.adapter;

public interface ItemClickCallback<T> {

    boolean onItemClick(T item, int position);
}
