/*
 * Wraps SharedPreferences files behind typed get and set overloads, with one shared store object
 * per file. The companion keeps the default store and a map of named stores, so every caller
 * asking for the same name shares one object and one lazily opened file. Each write is its own
 * edit committed with apply. The Java-style names getInstance, getStore, getInt and put lead to
 * the same stores and overloads.
 */
package me.tuple.lily.font

import android.content.Context
import android.content.SharedPreferences
import android.support.v7.preference.PreferenceManager
import me.tuple.lily.async.AppContext

/**
 * One SharedPreferences file of the app. The default store is the file the app's preference
 * screens write to (PreferenceManager's default); a named store is the file of that name.
 * The file is opened on first use, so stores can be made before AppContext has its context.
 */
class PrefStore private constructor(private val name: String?) {

    /**
     * Resolved on the first read or write rather than at construction. Kotlin's default lazy is
     * synchronized, so concurrent first uses open the file once.
     */
    private val prefs: SharedPreferences by lazy {
        if (name == null) PreferenceManager.getDefaultSharedPreferences(AppContext.context)
        else AppContext.context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    fun get(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun get(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun get(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    // Writes are applied at once to the in-memory copy, so the next read sees them.
    fun set(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun set(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun set(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getInt(key: String, defaultValue: Int): Int = get(key, defaultValue)

    fun put(key: String, value: Int) = set(key, value)

    fun put(key: String, value: Boolean) = set(key, value)

    fun remove(key: String) = prefs.edit().remove(key).apply()

    companion object {
        /**
         * The same registry as Companion, for Java callers that use PrefStore.INSTANCE.
         */
        @JvmField
        val INSTANCE: Companion = this

        private val defaultStore = PrefStore(null)

        // Guarded by the synchronized getInstance(name); nothing else reads or writes it.
        private val namedStores = HashMap<String, PrefStore>()

        fun getDefault(): PrefStore = defaultStore

        fun getInstance(): PrefStore = defaultStore

        /**
         * One PrefStore per name, made on first request.
         */
        @Synchronized
        fun getInstance(name: String): PrefStore = namedStores.getOrPut(name) { PrefStore(name) }

        fun getStore(name: String): PrefStore = getInstance(name)

        // The cast picks the nullable String overload, so a missing key reads as null.
        fun getString(key: String): String? = defaultStore.get(key, null as String?)

        fun put(key: String, value: String?) = defaultStore.set(key, value)
    }
}
