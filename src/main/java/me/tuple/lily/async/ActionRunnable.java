package me.tuple.lily.async;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

final class ActionRunnable implements Runnable {

    private final Function0 action;

    ActionRunnable(Function0 action) {
        this.action = action;
    }

    public final void run() {
        Object invoke = this.action.invoke();
        // Throws if the action returns null instead of Unit.
        Intrinsics.checkExpressionValueIsNotNull(invoke, "invoke(...)");
    }
}
