package tuple.me.vlcremote.c.c.items;

/**
 * Lets list entries report whether they can be selected.
 */
public interface Selectable {
	boolean isSelectable();
}
