/*
 * Extension helpers that fetch system services from a Context and read the default display's size
 * in pixels. screenWidth and screenHeight both go through displayMetrics, which fills a fresh
 * DisplayMetrics from the WindowManager's default display on every call.
 */
@file:JvmName("ContextKt")
package me.tuple.lily.async

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.WindowManager

fun Context.layoutInflater(): LayoutInflater {
    return getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
}

fun Context.windowManager(): WindowManager {
    return getSystemService(Context.WINDOW_SERVICE) as WindowManager
}

fun dpToPx(dp: Int): Int = AppContext.dpToPx(dp)

fun Context.screenWidth(): Int {
    return this.displayMetrics().widthPixels
}

fun Context.screenHeight(): Int {
    return this.displayMetrics().heightPixels
}

@Suppress("DEPRECATION")
fun Context.displayMetrics(): DisplayMetrics {
    val d = this.windowManager().defaultDisplay
    val metrics = DisplayMetrics();
    d.getMetrics(metrics);
    return metrics;
}
