/*
 * Loads typefaces by file name from the assets fonts folder through AppContext and memoizes them,
 * so each name is read from assets at most once.
 */
package me.tuple.lily.font

import android.graphics.Typeface
import me.tuple.lily.async.AppContext

object FontCache {
    private val cache = HashMap<String, Typeface>()

    fun getTypeface(name: String?, defaultFont: Typeface = Typeface.DEFAULT): Typeface {
        // Null or blank names skip the cache and return defaultFont directly.
        if (name == null || name.isNullOrBlank()) {
            return defaultFont
        }
        var typeface: Typeface;
        if (cache.containsKey(name)) {
            typeface = cache[name]!!
        } else {
            var tf: Typeface? = null
            try {
                tf = Typeface.createFromAsset(AppContext.assets, "fonts/" + name);
            } catch (ex: Exception) {
            }
            // A font that fails to load is cached as the fallback font
            cache[name] = if (tf == null) defaultFont else tf
            typeface = if (tf == null) defaultFont else tf
        }
        return typeface
    }
}
