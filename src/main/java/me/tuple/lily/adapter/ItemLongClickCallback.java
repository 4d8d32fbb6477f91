/*
 * Receives a row long click with the item and its adapter position, before that row's selection is
 * toggled.
 */
package me.tuple.lily.adapter;

public interface ItemLongClickCallback<T> {

    boolean onItemLongClick(T item, int position);
}
