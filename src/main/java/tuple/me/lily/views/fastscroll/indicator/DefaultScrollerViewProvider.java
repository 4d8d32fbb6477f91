/*
 * Builds the fast scroller's handle as a plain View whose background is the default handle
 * drawable, inset along the cross axis, and inflates the bubble from a layout. Every method reads
 * the orientation from getFastScroller(), so setFastScroller must be called before any of them.
 * getBubbleOffset reads the on-screen sizes of both views, so it needs both created and laid out.
 * Only the bubble animates; the handle animator is null, and the base class skips null animators.
 */
package tuple.me.lily.views.fastscroll.indicator;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tuple.me.lily.R;
import tuple.me.lily.util.ViewUtils;

/**
 * Default provider with an inset drawable as handle and an inflated text bubble.
 */
public class DefaultScrollerViewProvider extends ScrollerViewProvider {

    protected View handle;
    protected View bubble;

    @Override
    public View createHandle(ViewGroup parent) {
        handle = new View(getContext());
        // Only the cross-axis sides are inset: a vertical scroller insets left and right, a
        // horizontal one top and bottom, and the other pair stays 0.
        int insetBottomAndTop = getFastScroller().isVertical() ? 0 : getContext().getResources().getDimensionPixelSize(R.dimen.fastscroll__handle_inset);
        int insetLeftAndRight = !getFastScroller().isVertical() ? 0 : getContext().getResources().getDimensionPixelSize(R.dimen.fastscroll__handle_inset);

        Drawable handleDrawable = ContextCompat.getDrawable(getContext(),
                R.drawable.fastscroll_default_handle);
        InsetDrawable insetHandleDrawable = new InsetDrawable(handleDrawable,
                insetLeftAndRight, insetBottomAndTop, insetLeftAndRight, insetBottomAndTop);

        ViewUtils.setBackgroundCompat(handle, insetHandleDrawable);

        // The two dimensions swap with orientation: vertical gives width = clickable width and
        // height = handle height, and horizontal gives the reverse, so the touch area keeps its
        // size while the drawn part is narrowed by the inset.
        int clickableWidth = getContext().getResources().getDimensionPixelSize(getFastScroller().isVertical() ? R.dimen.fastscroll__handle_clickable_width : R.dimen.fastscroll__handle_height);
        int clickableHeight = getContext().getResources()
                .getDimensionPixelSize(getFastScroller().isVertical() ? R.dimen.fastscroll__handle_height : R.dimen.fastscroll__handle_clickable_width);

        ViewGroup.LayoutParams handleLayoutParams = new ViewGroup.LayoutParams(clickableWidth, clickableHeight);
        handle.setLayoutParams(handleLayoutParams);
        return handle;
    }

    @Override
    public View createBubble(ViewGroup parent) {
        // Passing false for attachToRoot makes parent supply only the layout params; the caller
        // must add the returned view itself.
        bubble = LayoutInflater.from(getContext()).inflate(R.layout.fastscroll__default_bubble, parent, false);
        return bubble;
    }

    @Override
    public TextView getBubble() {
        // The cast requires the bubble layout's root to be a TextView; this returns null until
        // createBubble has run.
        return (TextView) bubble;
    }

    @Override
    public int getBubbleOffset() {
        float handleCenter;
        float bubbleSize;
        // The result is the handle's center minus the whole bubble size along the scroll axis, so
        // the bubble's far edge meets the handle center; e.g. a handle height of 41 and a bubble
        // height of 60 give 20.5 - 60 = -39.5, which the int cast truncates to -39.
        if (getFastScroller().isVertical()) {
            handleCenter = handle.getHeight() / 2f;
            bubbleSize = bubble.getHeight();
        } else {
            handleCenter = handle.getWidth() / 2f;
            bubbleSize = bubble.getWidth();
        }

        //noinspection SuspiciousNameCombination
        return (int) (handleCenter - bubbleSize);
    }

    @Override
    protected ScrollerAnimation createBubbleAnimator() {
        // Pivot fractions of 1 make the scale pivot the bubble's bottom-right corner; the animator
        // resources and the 1000 ms hide delay come from the builder defaults.
        return new ScrollerAnimationAdapter(new ScrollerAnimator.Builder(bubble)
                .setPivotXFraction(1)
                .setPivotYFraction(1)
                .build());
    }

    @Override
    protected ScrollerAnimation createHandleAnimator() {
        // Null means the handle is never shown or hidden by animation, because every base-class
        // caller null-checks it.
        return null;
    }
}
