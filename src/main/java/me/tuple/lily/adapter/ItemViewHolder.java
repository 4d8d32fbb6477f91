/*
 * Row holder that BaseItemAdapter.bindItem fills through bind with the item at its position.
 * findView hands lookups on the row's itemView to ViewKt.findView, with V chosen by the caller's
 * target type.
 */
package me.tuple.lily.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import me.tuple.lily.async.ViewKt;

@SuppressWarnings("RedundantTypeArguments")
public abstract class ItemViewHolder<T> extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public final <V extends View> V findView(int viewId) {
        return ViewKt.<V>findView(this.itemView, viewId);
    }

    public abstract void bind(T item);
}
