/*
 * Keeps Callback objects without duplicates and answers whether any of them currently reports
 * itself satisfied. add and remove both go through indexOf, which compares by reference, not by
 * equals.
 */
package tuple.me.lily.util;

import java.util.ArrayList;

public class CallbackList
{
    private ArrayList<Callback> callbacks = new ArrayList<>();

    public interface Callback
    {
        boolean isSatisfied();
    }

    public void add(Callback newCb)
    {
        if (indexOf(newCb) == -1) {
            callbacks.add(newCb);
        }
    }

    public void remove(Callback toRemove)
    {
        int removeIndex = indexOf(toRemove);
        if (removeIndex != -1) {
            callbacks.remove(removeIndex);
        }
    }

    public int indexOf(Callback toCheck)
    {
        for (int i = 0; i < callbacks.size(); i++) {
            if (callbacks.get(i) == toCheck) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns true at the first non-null callback whose isSatisfied is true; an empty list gives
     * false.
     */
    public boolean hasActiveCallback()
    {
        for (int i = 0; i < callbacks.size(); i++) {
            Callback cb = callbacks.get(i);
            if (cb != null && cb.isSatisfied()) {
                return true;
            }
        }
        return false;
    }
}
