/*
 * Toggles a menu item's visibility by id and returns the same menu for chaining; the id must exist
 * in the menu.
 */
package tuple.me.vlcremote;

import android.view.Menu;
import android.view.MenuItem;

public final class MenuExtensionsKt {

    public static final Menu show(Menu menu, int id) {
        MenuItem item = menu.findItem(id);
        item.setVisible(true);
        return menu;
    }

    public static final Menu hide(Menu menu, int id) {
        MenuItem item = menu.findItem(id);
        item.setVisible(false);
        return menu;
    }
}
