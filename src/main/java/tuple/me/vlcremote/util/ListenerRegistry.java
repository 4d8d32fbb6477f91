/*
 * Lets components subscribe to int-valued changes under an int id and be called back with both the
 * id and the new value. A shared static instance keeps a concurrent map from each id to its list
 * of listeners; add and remove edit those lists, and notifyListeners calls every listener
 * registered for a key.
 */
package tuple.me.vlcremote.util;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class ListenerRegistry {

    public interface Listener{
        void onChanged(int forId, int withValue);
    }

    public static ListenerRegistry instance = new ListenerRegistry();

    public ConcurrentHashMap<Integer, ArrayList<Listener>> listeners;

    public ListenerRegistry(){
        listeners = new ConcurrentHashMap<>();
    }

    /**
     * Unknown ids and unregistered listeners are ignored; a list that becomes empty stays in the
     * map.
     */
    public void removeListener(int forId, Listener l){
        if(listeners.containsKey(forId)) {
            listeners.get(forId).remove(l);
        }
    }

    /**
     * Adding the same listener twice for one id has no effect; a new id gets a fresh list.
     */
    public void addListener(Integer forId, Listener l){
        if(listeners.containsKey(forId)) {
            if(!listeners.get(forId).contains(l))
                listeners.get(forId).add(l);
        }else{
            ArrayList<Listener> lists = new ArrayList<>(3);
            lists.add(l);
            listeners.put(forId, lists);
        }
    }

    public void notifyListeners(int key, int value){
        if(listeners.containsKey(key)) {
            ArrayList<Listener> ls = listeners.get(key);
            // Walks the list from the end, so a listener that removes itself in its callback does
            // not make the loop skip the next one.
            for (int i = ls.size() - 1; i >= 0; i--)
                ls.get(i).onChanged(key, value);
        }
    }

}
