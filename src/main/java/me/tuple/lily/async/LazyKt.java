/*
 * Wraps Kotlin's lazy with LazyThreadSafetyMode.NONE, so the initializer runs on first access
 * without locking and the value should be read from one thread only.
 */
package me.tuple.lily.async;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;

public final class LazyKt {

    // Lazy value without synchronization.
    public static final <T> Lazy<T> lazy(Function0<? extends T> initializer) {
        return kotlin.LazyKt.lazy(LazyThreadSafetyMode.NONE, (Function0) initializer);
    }
}
