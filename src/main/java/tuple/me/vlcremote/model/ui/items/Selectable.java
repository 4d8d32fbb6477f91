/*
 * Lets list entries report whether they can be selected.
 */
package tuple.me.vlcremote.model.ui.items;

public interface Selectable {
	boolean isSelectable();
}
