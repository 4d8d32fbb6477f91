package me.tuple.lily.async;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

final class ViewClickListener implements View.OnClickListener {

    private final Function1 callback;

    ViewClickListener(Function1 callback) {
        this.callback = callback;
    }

    public final void onClick(View view) {
        Object invoke = this.callback.invoke(view);
        // Throws if the callback returns null instead of Unit.
        Intrinsics.checkExpressionValueIsNotNull(invoke, "invoke(...)");
    }
}
