/*
 * Runs background work tied to an object without keeping that object alive, and brings follow-up
 * work back to the main thread. The runIn*Background methods wrap the target in a WeakLifecycleRef
 * and submit to AppExecutors' worker pool or serial executor. Each task checks isAlive before
 * invoking the action, which receives the ref and can call runIfAlive to get onto the main thread.
 * The main Handler and main Thread come from lazies built once on first use.
 */
package me.tuple.lily.async;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Handler;

import java.lang.ref.WeakReference;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference0Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class ThreadingKt {

    static final KProperty[] properties = new KProperty[]{Reflection.property0(new PropertyReference0Impl(Reflection.getOrCreateKotlinPackage(ThreadingKt.class, "lilycore_release"), "handler", "getHandler()Landroid/os/Handler;")), Reflection.property0(new PropertyReference0Impl(Reflection.getOrCreateKotlinPackage(ThreadingKt.class, "lilycore_release"), "mainThread", "getMainThread()Ljava/lang/Thread;"))};

    /**
     * kotlin.LazyKt.lazy without a mode locks the first access, so the Handler is created once
     * even if several threads ask at the same time.
     */
    private static final Lazy mainHandlerLazy = kotlin.LazyKt.lazy((Function0) MainHandlerProvider.INSTANCE);

    private static final Lazy mainThreadLazy = kotlin.LazyKt.lazy((Function0) MainThreadProvider.INSTANCE);

    public static final Handler getMainHandler() {
        return resolveMainHandler();
    }

    public static final boolean isMainThread(Thread thread) {
        // areEqual is a null-safe equals, here compared against the main Looper's thread.
        return Intrinsics.areEqual(thread, resolveMainThread());
    }

    public static final void runIfAlive(WeakLifecycleRef ref, final Function0<Unit> action) {
        // A cleared reference means the target was collected, so there is nothing to act on.
        if (ref.getRef().get() == null) {
            return;
        }
        // isAlive is also true when the target is a LifecycleOwner below CREATED, which ends the
        // call here.
        if (ref.isAlive()) {
            return;
        }
        Thread currentThread = Thread.currentThread();
        // On the main thread the action runs at once; from any other thread it is posted and runs
        // later, after runIfAlive has returned.
        if (isMainThread(currentThread)) {
            action.invoke();
        } else {
            resolveMainHandler().post(new Runnable() {
                @Override
                public final void run() {
                    action.invoke();
                }
            });
        }
    }

    public static final <T> void runInBackground(Object target, Function1<? super WeakLifecycleRef, ? extends T> action) {
        // Only a weak reference is kept, so a queued task does not stop the target from being
        // collected.
        final WeakLifecycleRef ref = new WeakLifecycleRef(new WeakReference(target));
        final Function1 task = action;
        AppExecutors.INSTANCE.getWorkerPool().submit(new Runnable() {
            public final void run() {
                // This check runs on the worker thread when the task starts, not at submission.
                if (!ref.isAlive()) {
                    task.invoke(ref);
                }
            }
        });
    }

    public static final <T> void launchInBackground(Object target, Function1<? super WeakLifecycleRef, ? extends T> action) {
        runInBackground(target, action);
    }

    public static final <T> void runInSerialBackground(Object target, Function1<? super WeakLifecycleRef, ? extends T> action) {
        final WeakLifecycleRef ref = new WeakLifecycleRef(new WeakReference(target));
        final Function1 task = action;
        // The single thread runs these tasks one after another in submission order, unlike the
        // three-thread pool.
        AppExecutors.INSTANCE.getSerialExecutor().submit(new Runnable() {
            public final void run() {
                if (!ref.isAlive()) {
                    task.invoke(ref);
                }
            }
        });
    }

    public static final boolean isCreated(LifecycleOwner owner) {
        Lifecycle lifecycle = owner.getLifecycle();
        // isAtLeast(CREATED) holds for CREATED, STARTED and RESUMED, and fails for INITIALIZED and
        // DESTROYED.
        return lifecycle.getCurrentState().isAtLeast(Lifecycle.State.CREATED);
    }

    private static final Handler resolveMainHandler() {
        Lazy lazy = mainHandlerLazy;
        KProperty property = properties[0];
        return (Handler) lazy.getValue();
    }

    private static final Thread resolveMainThread() {
        Lazy lazy = mainThreadLazy;
        KProperty property = properties[1];
        return (Thread) lazy.getValue();
    }
}
