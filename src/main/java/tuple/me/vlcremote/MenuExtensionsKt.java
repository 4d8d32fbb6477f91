package tuple.me.vlcremote;

import android.view.Menu;
import android.view.MenuItem;

public final class MenuExtensionsKt {

    public static final Menu show(Menu $receiver, int id) {
        // Menu.findItem returns null for an unknown id, so setVisible then throws
        // NullPointerException.
        MenuItem item = $receiver.findItem(id);
        item.setVisible(true);
        // Returns the menu so calls can be chained.
        return $receiver;
    }

    public static final Menu hide(Menu $receiver, int id) {
        MenuItem item = $receiver.findItem(id);
        item.setVisible(false);
        return $receiver;
    }
}
