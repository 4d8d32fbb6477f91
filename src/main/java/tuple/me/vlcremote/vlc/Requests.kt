/*
 * Top-level functions that forward to RequestUtilsKt; executeAsync runs with async false unless
 * the caller passes true.
 */
package tuple.me.vlcremote.vlc

// Kotlin call forms of the statics in RequestUtilsKt.java.
fun urlWithScheme(url: String): String = RequestUtilsKt.urlWithScheme(url)

fun executeAsync(params: Map<String, String>, async: Boolean = false) = RequestUtilsKt.executeAsync(params, async)
