/*
 * List entry pairing a label with a drawable; it is never selectable.
 */
package tuple.me.vlcremote.model.ui.items;

import android.graphics.drawable.Drawable;

import android.support.v4.content.ContextCompat;

import me.tuple.lily.async.AppContext;

public class IconItem implements Selectable {
	public String label;
	public int resId;
	public Drawable icon;

	public IconItem(String label, int id) {
		this.label = label;
		this.resId = id;
		// The drawable is resolved once, here, from the application context.
		this.icon = ContextCompat.getDrawable(AppContext.INSTANCE.getContext(), id);
	}

	@Override
	public boolean isSelectable() {
		return false;
	}
}
