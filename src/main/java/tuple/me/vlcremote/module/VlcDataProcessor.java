/*
 * Click callback that runs the clicked Task by calling execute and then returns true for the
 * click.
 */
package tuple.me.vlcremote.module;

import me.tuple.lily.adapter.ItemClickCallback;
import tuple.me.vlcremote.vlc.Task;

public final class VlcDataProcessor<T extends Task> implements ItemClickCallback<T> {

    @Override
    public boolean onItemClick(T task, int position) {
        task.execute();
        return true;
    }

}
