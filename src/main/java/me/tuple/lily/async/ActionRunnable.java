/*
 * Adapts a Kotlin Function0 to Runnable so it can be posted to a Handler; run invokes the
 * function.
 */
package me.tuple.lily.async;

import kotlin.jvm.functions.Function0;

final class ActionRunnable implements Runnable {

    private final Function0 action;

    ActionRunnable(Function0 action) {
        this.action = action;
    }

    public final void run() {
        this.action.invoke();
    }
}
