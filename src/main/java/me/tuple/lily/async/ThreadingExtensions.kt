/*
 * Kotlin entry points for the background and lifecycle helpers of ThreadingKt. Each one passes its
 * arguments straight through, or passes its receiver as the first argument.
 */
package me.tuple.lily.async

import android.arch.lifecycle.LifecycleOwner

// Kotlin top-level and extension forms of the ThreadingKt statics. Each call goes straight to the
// Java static of the same name; the receiver forms carry their own JVM names so both forms can
// live in this file.

fun runIfAlive(ref: WeakLifecycleRef, action: () -> Unit) = ThreadingKt.runIfAlive(ref, action)

/**
 * On the JVM, this and runIfAlive above would otherwise share one signature: a static runIfAlive
 * taking the ref and the action. That is why this form gets its own name.
 */
@JvmName("runIfAliveOnRef")
fun WeakLifecycleRef.runIfAlive(action: () -> Unit) = ThreadingKt.runIfAlive(this, action)

fun <T> runInBackground(target: Any, action: WeakLifecycleRef.() -> T) = ThreadingKt.runInBackground(target, action)

/**
 * On the JVM an extension receiver is passed as the first argument, so without its own name this
 * would collide with runInBackground(target, action).
 */
@JvmName("runInBackgroundOnReceiver")
fun <T> Any.runInBackground(action: WeakLifecycleRef.() -> T) = ThreadingKt.runInBackground(this, action)

fun <T> launchInBackground(target: Any, action: WeakLifecycleRef.() -> T) = ThreadingKt.launchInBackground(target, action)

fun <T> runInSerialBackground(target: Any, action: WeakLifecycleRef.() -> T) = ThreadingKt.runInSerialBackground(target, action)

fun isCreated(owner: LifecycleOwner): Boolean = ThreadingKt.isCreated(owner)

@JvmName("isCreatedOnReceiver")
fun LifecycleOwner.isCreated(): Boolean = ThreadingKt.isCreated(this)
