/*
 * Lays out and paints divider lines for a linear RecyclerView. getItemOffsets reserves a gap
 * before or after each row, and onDraw paints the theme's divider drawable into exactly those
 * gaps, so both must use the same size and the same first and last rules. The orientation given at
 * construction decides whether the gaps are vertical, for stacked rows, or horizontal.
 */
package tuple.me.vlcremote.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider between the rows of a list, and optionally before the first row
 * and after the last one.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int orientation;
    private final boolean showFirstDivider;
    private final boolean showLastDivider;

    public DividerDecoration(Context context, int orientation, boolean showFirstDivider, boolean showLastDivider) {
        // Reads the theme's listDivider; if the theme defines none the drawable is null, and both
        // callbacks then return without reserving or drawing anything.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        this.divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
        this.showFirstDivider = showFirstDivider;
        this.showLastDivider = showLastDivider;
    }

    private boolean isVertical() {
        return orientation == LinearLayoutManager.VERTICAL;
    }

    private int dividerSize() {
        // A drawable with no intrinsic size reports -1 here; callers clamp it to 0 so no negative
        // gap is reserved.
        return isVertical() ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) return;
        int position = parent.getChildAdapterPosition(view);
        // Views being removed have no adapter position and get no gap.
        if (position == RecyclerView.NO_POSITION) return;
        int size = Math.max(dividerSize(), 0);
        int before = position == 0 && showFirstDivider ? size : 0;
        // Every row but the last gets a trailing gap. With 3 items and neither flag, positions 0
        // and 1 get size after them and position 2 gets 0, giving two dividers; showLastDivider
        // adds a third below row 2.
        int after = position < state.getItemCount() - 1 || showLastDivider ? size : 0;
        if (isVertical()) {
            outRect.set(0, before, 0, after);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) return;
        int size = Math.max(dividerSize(), 0);
        // The item count comes from the state, not from the attached children, so the last row is
        // recognised even when only some rows are on screen.
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (isVertical()) {
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                if (position == 0 && showFirstDivider) {
                    // The leading divider sits just above the child's top margin, filling the
                    // before gap that getItemOffsets reserved.
                    int bottom = child.getTop() - params.topMargin;
                    divider.setBounds(left, bottom - size, right, bottom);
                    divider.draw(canvas);
                }
                if (position < count - 1 || showLastDivider) {
                    int top = child.getBottom() + params.bottomMargin;
                    divider.setBounds(left, top, right, top + size);
                    divider.draw(canvas);
                }
            } else {
                int top = parent.getPaddingTop();
                int bottom = parent.getHeight() - parent.getPaddingBottom();
                if (position == 0 && showFirstDivider) {
                    int right = child.getLeft() - params.leftMargin;
                    divider.setBounds(right - size, top, right, bottom);
                    divider.draw(canvas);
                }
                if (position < count - 1 || showLastDivider) {
                    int left = child.getRight() + params.rightMargin;
                    divider.setBounds(left, top, left + size, bottom);
                    divider.draw(canvas);
                }
            }
        }
    }
}
