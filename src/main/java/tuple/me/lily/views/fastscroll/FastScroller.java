/*
 * A LinearLayout that reports whether it scrolls vertically. Its orientation attribute or
 * setOrientation decides the direction, which is horizontal by default.
 */
package tuple.me.lily.views.fastscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The container a ScrollerViewProvider makes its handle and bubble for; it scrolls along its
 * orientation.
 */
public class FastScroller extends LinearLayout
{
    public FastScroller(Context context)
    {
        super(context);
    }

    public FastScroller(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public boolean isVertical()
    {
        // Any orientation other than VERTICAL counts as horizontal.
        return getOrientation() == VERTICAL;
    }
}
