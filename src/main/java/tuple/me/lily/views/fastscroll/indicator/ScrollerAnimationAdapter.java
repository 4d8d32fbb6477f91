/*
 * Adapts a ScrollerAnimator to ScrollerAnimation, forwarding each call.
 */
package tuple.me.lily.views.fastscroll.indicator;

/**
 * A ScrollerAnimation played by a ScrollerAnimator.
 */
public class ScrollerAnimationAdapter implements ScrollerAnimation
{
    /**
     * Accessed directly for its showAnimator and hideAnimator fields.
     */
    private final ScrollerAnimator animator;

    public ScrollerAnimationAdapter(ScrollerAnimator animator)
    {
        this.animator = animator;
    }

    @Override
    public void show()
    {
        animator.show();
    }

    @Override
    public void hide()
    {
        animator.hide();
    }

    @Override
    public void updatePivot()
    {
        animator.updatePivot();
    }

    @Override
    public void cancel()
    {
        // Both animators are cancelled, since either show or hide may be running when cancel is
        // called.
        animator.showAnimator.cancel();
        animator.hideAnimator.cancel();
    }
}
