/*
 * List entry type that always reports itself selectable.
 */
package tuple.me.vlcremote.model.ui.items;

public class HeaderItem implements Selectable {

	@Override
	public boolean isSelectable() {
		return true;
	}
}
