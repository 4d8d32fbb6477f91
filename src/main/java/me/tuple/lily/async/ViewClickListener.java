/*
 * Adapts a Kotlin Function1 to View.OnClickListener, handing the clicked view to the function on
 * each click.
 */
package me.tuple.lily.async;

import android.view.View;

import kotlin.jvm.functions.Function1;

final class ViewClickListener implements View.OnClickListener {

    private final Function1 callback;

    ViewClickListener(Function1 callback) {
        this.callback = callback;
    }

    public final void onClick(View view) {
        this.callback.invoke(view);
    }
}
