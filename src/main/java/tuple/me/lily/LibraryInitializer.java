/*
 * Wires the library up at app start. The order matters: refresh reads the stored theme and colours
 * through AppContext, which setContext must fill first.
 */
package tuple.me.lily;

import android.app.Application;

import me.tuple.lily.async.AppContext;
import tuple.me.lily.util.Trial;

public class LibraryInitializer
{
    /**
     * Called first in Application.onCreate: gives the library the application context, applies
     * the stored theme and starts the trial bookkeeping.
     */
    public static void init(Application application)
    {
        AppContext.INSTANCE.setContext(application);
        ThemeEngine.refresh();
        Trial.init();
    }
}
