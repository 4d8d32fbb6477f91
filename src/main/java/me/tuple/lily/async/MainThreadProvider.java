/*
 * Zero-argument Kotlin function returning the main Looper's thread. ThreadingKt keeps it behind a
 * lazy, so the thread is looked up once and reused by isMainThread.
 */
package me.tuple.lily.async;

import android.os.Looper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MainThreadProvider extends Lambda<Thread> implements Function0<Thread> {

    public static final MainThreadProvider INSTANCE = new MainThreadProvider();

    MainThreadProvider() {
        super(0);
    }

    public final Thread getMainLooperThread() {
        Looper mainLooper = Looper.getMainLooper();
        return mainLooper.getThread();
    }

    @Override
    public Thread invoke() {
        return getMainLooperThread();
    }
}
