package tuple.me.lily.views.fastscroll.indicator;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

import tuple.me.lily.R;

/**
 * Helper class for showing and hiding a view with inflated animator sets.
 */
public class ScrollerAnimator {

    protected AnimatorSet showAnimator;
    protected AnimatorSet hideAnimator;
    protected final View target;

    private float pivotXFraction;
    private float pivotYFraction;

    protected ScrollerAnimator(View target, int showAnimatorRes, int hideAnimatorRes, float pivotXFraction,
                               float pivotYFraction, int startDelay) {
        this.target = target;
        this.pivotXFraction = pivotXFraction;
        this.pivotYFraction = pivotYFraction;

        // Both resources must have a set root, or these casts throw ClassCastException.
        hideAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(target.getContext(), hideAnimatorRes);
        // Only hiding is delayed; show starts at once.
        hideAnimator.setStartDelay(startDelay);
        hideAnimator.setTarget(target);
        showAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(target.getContext(), showAnimatorRes);
        showAnimator.setTarget(target);
        hideAnimator.addListener(new AnimatorListenerAdapter() {

            // Cancelling an Animator also calls onAnimationEnd. This flag keeps a hide cancelled
            // by show from making the view invisible. It is cleared afterwards so the next hide
            // still applies.
            boolean cancelled;

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!cancelled) {
                    target.setVisibility(View.INVISIBLE);
                }
                cancelled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
            }
        });

        // Measured sizes may still be 0 here, so show and hide recompute the pivot.
        updatePivot();
    }

    /**
     * Cancels any hide animation and, if the view is invisible, makes it visible and starts the show animation.
     */
    public void show() {
        // A pending or running hide is stopped first. An already visible view just stays visible,
        // without a new show animation.
        hideAnimator.cancel();
        if (target.getVisibility() == View.INVISIBLE) {
            target.setVisibility(View.VISIBLE);
            updatePivot();
            showAnimator.start();
        }
    }

    /**
     * Hides the view after the configured startDelay.
     */
    public void hide() {
        updatePivot();
        hideAnimator.start();
    }

    /**
     * Updates the pivot based on view size and set fractions.
     */
    protected void updatePivot() {
        // For example, a fraction of 1 and a measured width of 120 put pivot X at 120, the right
        // edge.
        target.setPivotX(pivotXFraction * target.getMeasuredWidth());
        target.setPivotY(pivotYFraction * target.getMeasuredHeight());
    }

    public static class Builder extends BaseBuilder<ScrollerAnimator> {

        public Builder(View target) {
            super(target);
        }

        @Override
        public ScrollerAnimator build() {
            return new ScrollerAnimator(view, showAnimatorRes, hideAnimatorRes, pivotXFraction,
                    pivotYFraction, startDelay);
        }
    }

    public static abstract class BaseBuilder<T extends ScrollerAnimator> {

        protected final View view;

        protected int showAnimatorRes = R.animator.fastscroll__default_show;
        protected int hideAnimatorRes = R.animator.fastscroll__default_hide;
        /**
         * Used with setStartDelay, so this is 1000 ms.
         */
        protected int startDelay = 1000;
        /**
         * 0.5 pivots scale transforms at the view's center.
         */
        protected float pivotXFraction = 0.5f;
        protected float pivotYFraction = 0.5f;

        /**
         * Creates a Builder instance.
         *
         * @param view The view to animate.
         */
        public BaseBuilder(View view) {
            this.view = view;
        }

        /**
         * Sets the x pivot fraction.
         * @param pivotXFraction The x fraction of the view width for scale transforms.
         * @return The Builder instance.
         */
        public BaseBuilder<T> setPivotXFraction(float pivotXFraction) {
            this.pivotXFraction = pivotXFraction;
            return this;
        }

        /**
         * Sets the y pivot fraction.
         * @param pivotYFraction The y fraction of the view height for scale transforms.
         * @return The Builder instance.
         */
        public BaseBuilder<T> setPivotYFraction(float pivotYFraction) {
            this.pivotYFraction = pivotYFraction;
            return this;
        }

        public abstract T build();

    }
}
