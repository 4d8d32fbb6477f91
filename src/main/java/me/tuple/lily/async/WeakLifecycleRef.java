package me.tuple.lily.async;

import android.arch.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;

/**
 * Holds its target weakly, so background work doesn't keep it reachable.
 */
public final class WeakLifecycleRef {

    private final WeakReference<Object> ref;

    public WeakLifecycleRef(WeakReference<Object> weakRef) {
        this.ref = weakRef;
    }

    public final WeakReference<Object> getRef() {
        return this.ref;
    }

    // Returns true once the referent is gone or its lifecycle is no longer at least CREATED.
    public final boolean isAlive() {
        Object referent = this.ref.get();
        if (referent != null) {
            // A referent that is not a LifecycleOwner gives false here, so callers go ahead with
            // it.
            return (referent instanceof LifecycleOwner) && !ThreadingKt.isCreated((LifecycleOwner) referent);
        }
        return true;
    }
}
