/*
 * Draws a scroll thumb for an attached RecyclerView and turns drags on a right-hand strip into
 * jumps to items. Nothing shows until attachTo stores the list and hooks a redraw on each scroll.
 * onDraw maps the list's scroll offset to a thumb position, and jumpTo maps a touch height back to
 * an adapter position. The dragging flag ties one gesture together, from a DOWN inside the strip
 * to its UP or CANCEL.
 */
package tuple.me.vlcremote.views.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A fast-scroll handle for a RecyclerView: a thumb at the right edge that follows the list's scroll
 * position and, when dragged, jumps the list to the matching item. Touches outside the thumb's
 * strip pass through to the views below.
 */
public class RecyclerFastScroller extends View {
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF thumb = new RectF();
    private final float thumbWidth;
    private final float thumbHeight;
    private final float touchWidth;
    private RecyclerView recyclerView;
    private boolean dragging = false;

    public RecyclerFastScroller(Context context) {
        this(context, null);
    }

    public RecyclerFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        thumbPaint.setColor(a.getColor(0, Color.GRAY));
        a.recycle();
        // Sizes are given in dp and converted to pixels once; at density 2 the thumb is 12 by 96
        // px and the touch strip is 48 px wide.
        float density = getResources().getDisplayMetrics().density;
        thumbWidth = 6 * density;
        thumbHeight = 48 * density;
        touchWidth = 24 * density;
    }

    /**
     * Follows this list from now on; the thumb is redrawn on every scroll.
     */
    public void attachTo(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                invalidate();
            }
        });
        invalidate();
    }

    /**
     * wrap_content gives the width of the touch strip.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) touchWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    private int scrollRange() {
        if (recyclerView == null) return 0;
        // Scrollable distance in the list's own units: the total range minus the visible extent,
        // so it is 0 or less when everything fits. With no list attached it is 0, which keeps
        // onDraw and a DOWN touch from reaching recyclerView.
        return recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
    }

    private float thumbTravel() {
        // Pixels that the thumb's top can move through, clamped to 0 when the view is shorter than
        // the thumb.
        return Math.max(getHeight() - getPaddingTop() - getPaddingBottom() - thumbHeight, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int range = scrollRange();
        // Nothing to draw when the whole list fits on screen.
        if (range <= 0) return;
        float fraction = Math.min(1f, recyclerView.computeVerticalScrollOffset() / (float) range);
        // Example: height 1000 px, no padding and a 96 px thumb give a travel of 904; offset 500
        // of range 1000 gives fraction 0.5 and a top of 452.
        float top = getPaddingTop() + fraction * thumbTravel();
        float right = getWidth() - getPaddingRight();
        thumb.set(right - thumbWidth, top, right, top + thumbHeight);
        canvas.drawRoundRect(thumb, thumbWidth / 2, thumbWidth / 2, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollRange() <= 0 || event.getX() < getWidth() - getPaddingRight() - touchWidth) {
                    // Returning false on DOWN declines the gesture, so the rest of it goes to the
                    // views below.
                    return false;
                }
                dragging = true;
                // Stops ancestors from intercepting the following MOVE events while the thumb is
                // held; this is undone on UP or CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);
                jumpTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) return false;
                jumpTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return false;
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return dragging;
    }

    private void jumpTo(float y) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) return;
        float travel = thumbTravel();
        // The touch is taken as the thumb's centre. With travel 904, thumb 96 and y 500, (500 -
        // 48) / 904 = 0.5, and 101 items give position round(0.5 * 100) = 50. Touches above or
        // below the travel clamp to the first or last item.
        float fraction = travel > 0 ? (y - getPaddingTop() - thumbHeight / 2) / travel : 0f;
        fraction = Math.max(0f, Math.min(1f, fraction));
        int position = Math.round(fraction * (adapter.getItemCount() - 1));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Offset 0 puts the chosen item at the top of the list; other layout managers only scroll
        // it into view.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        invalidate();
    }
}
