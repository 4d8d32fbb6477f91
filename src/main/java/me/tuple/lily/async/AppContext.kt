/*
 * Holds one process-wide Context and offers helpers that convert dp to pixels and read colors,
 * strings and dimensions from resources or the current theme. The context field must be assigned
 * before any other member is used. The resources value is captured once on first access, while
 * assets is read from context on every call.
 */
package me.tuple.lily.async

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.AssetManager
import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.TypedValue
import android.support.v4.content.ContextCompat

@SuppressLint("StaticFieldLeak")
object AppContext {
    lateinit var context: Context
    val resources: Resources by lazy { context.resources }

    val assets: AssetManager get() = context.assets

    /**
     * Scales dp by densityDpi over the 160 dpi baseline and rounds the result. For example, 16 dp
     * at 480 dpi gives 48 px.
     */
    fun dpToPx(dp: Int): Int {
        return Math.round(dp * (resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT))
    }

    fun getThemeColor(attr: Int, defaultColor: Int): Int {
        val tintValues = context.theme.obtainStyledAttributes(intArrayOf(attr))
        try {
            return tintValues.getColor(0, defaultColor)
        } finally {
            // Recycling happens in finally, so the TypedArray is released even when getColor
            // throws.
            tintValues.recycle()
        }

    }

    fun getColor(colorId: Int): Int {
        return ContextCompat.getColor(context,colorId);
    }

    fun getString(stringId:Int):String{
        return resources.getString(stringId);
    }

    fun getThemeString(attr:Int): String? {
        val resolvedAttr = TypedValue()
        // resolve the attribute
        if (context.theme.resolveAttribute(attr, resolvedAttr, true)) {
            return resolvedAttr.string?.toString();
        } else {
            return null;
        }
    }

    fun getThemeDimensionPixelSize(attr: Int, defaultVal:Int): Int {
        val tintValues = context.theme.obtainStyledAttributes(intArrayOf(attr))
        try {
            return tintValues.getDimensionPixelSize(0,defaultVal);
        } finally {
            tintValues.recycle()
        }
    }
}
