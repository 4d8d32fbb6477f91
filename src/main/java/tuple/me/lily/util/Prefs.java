/*
 * Thin wrapper over a private SharedPreferences file for int and long values. Writes go through
 * commit, so they finish before the method returns. saveInt and saveLong return whether the write
 * succeeded, while setInt returns the value it stored.
 */
package tuple.me.lily.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs
{
    private static Prefs instance;
    private final SharedPreferences prefs;

    /**
     * Create a prefs manager using the given context and preferences id
     */
    public Prefs(Context context, String prefKey)
    {
        prefs = context.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
    }

    /**
     * Creates the static instance only on the first call, using a file named after the app
     * package; later calls keep that instance even when given another context.
     */
    public static synchronized void init(Context context)
    {
        if (instance == null) {
            // we use the app package name to get the shared prefs
            instance = new Prefs(context, context.getPackageName());
        }
    }

    public boolean saveInt(String key, int value)
    {
        return prefs.edit().putInt(key, value).commit();
    }

    public boolean saveLong(String key, long value)
    {
        return prefs.edit().putLong(key, value).commit();
    }

    public int setInt(String key, int value)
    {
        prefs.edit().putInt(key, value).commit();
        return value;
    }

    public int getInt(String key, int defaultValue)
    {
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue)
    {
        return prefs.getLong(key, defaultValue);
    }

    public boolean contains(String key)
    {
        return prefs.contains(key);
    }
}
