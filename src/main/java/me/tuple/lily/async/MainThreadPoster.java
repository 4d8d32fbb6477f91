/*
 * Posts a Kotlin action to the main thread and returns the Handler's answer on whether the task
 * was queued.
 */
package me.tuple.lily.async;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MainThreadPoster {

    public final boolean post(Function0<Unit> task) {
        return ThreadingKt.getMainHandler().post(new ActionRunnable(task));
    }
}
