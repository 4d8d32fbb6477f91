/*
 * Zero-argument Kotlin function that builds a Handler on the main Looper. ThreadingKt passes it to
 * a lazy so the handler is created once on first use; each direct invoke would build a new one.
 */
package me.tuple.lily.async;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MainHandlerProvider extends Lambda<Handler> implements Function0<Handler> {

    public static final MainHandlerProvider INSTANCE = new MainHandlerProvider();

    MainHandlerProvider() {
        super(0);
    }

    public final Handler createMainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    @Override
    public Handler invoke() {
        return createMainHandler();
    }
}
