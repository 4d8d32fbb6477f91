/*
 * The four calls that an indicator view's show and hide animation must answer.
 */
package tuple.me.lily.views.fastscroll.indicator;

/**
 * Shows and hides one view of a FastScroller.
 */
public interface ScrollerAnimation
{
    void show();

    void hide();

    void updatePivot();

    void cancel();
}
