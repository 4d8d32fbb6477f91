package tuple.me.lily.views.fastscroll.indicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tuple.me.lily.views.fastscroll.FastScroller;

/**
 * Base class that supplies the handle and bubble views of a FastScroller and their animations.
 */
public abstract class ScrollerViewProvider {

    private FastScroller fastScroller;
    private ScrollerAnimation handleAnimator;
    private ScrollerAnimation bubbleAnimator;

    /**
     * Assigns the FastScroller this provider belongs to.
     * @param fastScroller The FastScroller using this ScrollerViewProvider.
     */
    public void setFastScroller(FastScroller fastScroller) {
        this.fastScroller = fastScroller;
    }

    /**
     * Creates the handle view of the current FastScroller.
     *
     * @param parent The parent view.
     * @return The handle view.
     */
    public abstract View createHandle(ViewGroup parent);

    /**
     * Retrieves the bubble view.
     *
     * @return The bubble view.
     */
    public abstract TextView getBubble();

    /**
     * Returns the offset of the bubble relative to the handle.
     * @return The offset of the bubble.
     */
    public abstract int getBubbleOffset();

    /**
     * Creates the bubble view of the current FastScroller.
     *
     * @param parent The parent view.
     * @return The bubble view.
     */
    public abstract View createBubble(ViewGroup parent);

    /**
     * Return the animation object to be used for animating the handle view.
     * @return The animation for the handle, or null.
     */
    protected abstract ScrollerAnimation createHandleAnimator();

    /**
     * Return the animation object to be used for animating the bubble view.
     * @return The animation for the bubble, or null.
     */
    protected abstract ScrollerAnimation createBubbleAnimator();

    /**
     * Retrieves the Context from the FastScroller.
     *
     * @return The Context of the FastScroller this ScrollerViewProvider is assigned to.
     */
    protected Context getContext() {
        // Throws NullPointerException if called before setFastScroller.
        return fastScroller.getContext();
    }

    /**
     * Retrieves the FastScroller this ScrollerViewProvider is assigned to.
     *
     * @return The FastScroller this ScrollerViewProvider is assigned to.
     */
    protected FastScroller getFastScroller() {
        return fastScroller;
    }

    /**
     * Retrieves or creates the handle animation object.
     *
     * @return The handle animation, or null.
     */
    protected ScrollerAnimation getHandleAnimator() {
        // Created on first use, so the views must already exist; createBubbleAnimator in
        // DefaultScrollerViewProvider reads the bubble field. A null result is not cached, so
        // createHandleAnimator is called again on every access.
        if (handleAnimator == null) {
            handleAnimator = createHandleAnimator();
        }

        return handleAnimator;
    }

    /**
     * Retrieves or creates the bubble animation object.
     *
     * @return The bubble animation, or null.
     */
    protected ScrollerAnimation getBubbleAnimator() {
        if (bubbleAnimator == null) {
            bubbleAnimator = createBubbleAnimator();
        }

        return bubbleAnimator;
    }

    /**
     * Plays the show animations of the handle and the bubble, where present.
     */
    public void showAnimations() {
        // Each animator is optional, so every call is null-checked. The handle is always handled
        // before the bubble.
        if (getHandleAnimator() != null) {
            getHandleAnimator().show();
        }
        if (getBubbleAnimator() != null) {
            getBubbleAnimator().show();
        }
    }

    /**
     * Plays the hide animations of the handle and the bubble, where present.
     */
    public void hideAnimations() {
        if (getHandleAnimator() != null) {
            getHandleAnimator().hide();
        }
        if (getBubbleAnimator() != null) {
            getBubbleAnimator().hide();
        }
    }

    /**
     * Updates the pivots of the handle and bubble animations, where present.
     */
    public void updatePivots() {
        if (getHandleAnimator() != null) {
            getHandleAnimator().updatePivot();
        }
        if (getBubbleAnimator() != null) {
            getBubbleAnimator().updatePivot();
        }
    }

    /**
     * Cancels the handle and bubble animations, where present.
     */
    public void cancelAnimations() {
        if (getHandleAnimator() != null) {
            getHandleAnimator().cancel();
        }
        if (getBubbleAnimator() != null) {
            getBubbleAnimator().cancel();
        }
    }
}
