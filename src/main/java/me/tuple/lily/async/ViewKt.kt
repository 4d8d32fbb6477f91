/*
 * Null-tolerant visibility and padding setters, plus typed view lookups whose casts are unchecked,
 * so a wrong type fails only where the result is used.
 */
@file:JvmName("ViewKt")
package me.tuple.lily.async

import android.app.Activity
import android.view.View

fun hide(view: View?) {
    view?.visibility = View.GONE
}

fun show(view: View?) {
    view?.visibility = View.VISIBLE
}

fun invisible(view: View?) {
    view?.visibility = View.INVISIBLE
}

fun setPaddingAll(view: View?, padding: Int) {
    view?.setPadding(padding, padding, padding, padding)
}

/**
 * The lookup runs on first access, so the property can be declared before the layout is set.
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> Activity.lazyFindView(id: Int): Lazy<T> = LazyKt.lazy { this.findViewById<View>(id) as T }

@Suppress("UNCHECKED_CAST")
fun <T : View> View.findView(id: Int): T = this.findViewById<View>(id) as T

fun View.setOnClick(id: Int, function: (View) -> Unit) {
    this.findView<View>(id).setOnClickListener(function)
}
