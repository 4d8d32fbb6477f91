/*
 * A LinearLayout that reaches its icon, title, message and action views and an inner LinearLayout
 * through private getters that force a Lazy. viewProperties keeps Kotlin property references to
 * those five getters in the same order. onLayout is overridden so that, when layoutMode is
 * Gravity.TOP, the superclass lays out children as if the view's top were 0.
 */
package me.tuple.lily.toast;

import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Lazy;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class Snacky
  extends LinearLayout
{
  /**
   * Each getter casts whatever its Lazy yields, so a Lazy producing the wrong view type throws
   * ClassCastException. A field left null throws NullPointerException at first access.
   */
  private Lazy iconViewLazy;
  private Lazy titleViewLazy;
  private Lazy messageViewLazy;
  private Lazy actionViewLazy;
  private Lazy snackyViewLazy;
  /**
   * Only Gravity.TOP changes how children are laid out; any other value uses the bounds as given.
   */
  private int layoutMode;
  
  private final ImageView getIconView()
  {
    return (ImageView)iconViewLazy.getValue();
  }
  
  private final TextView getTitleView()
  {
    return (TextView)titleViewLazy.getValue();
  }
  
  private final TextView getMessageView()
  {
    return (TextView)messageViewLazy.getValue();
  }
  
  private final TextView getActionView()
  {
    return (TextView)actionViewLazy.getValue();
  }
  
  private final LinearLayout getSnackyView()
  {
    return (LinearLayout)snackyViewLazy.getValue();
  }
  
  /**
   * Entries run iconView, titleView, messageView, actionView, snackyView, indices 0 to 4. Each one
   * records the JVM signature of its getter.
   */
  static final KProperty[] viewProperties = { Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Snacky.class), "iconView", "getIconView()Landroid/widget/ImageView;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Snacky.class), "titleView", "getTitleView()Landroid/widget/TextView;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Snacky.class), "messageView", "getMessageView()Landroid/widget/TextView;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Snacky.class), "actionView", "getActionView()Landroid/widget/TextView;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Snacky.class), "snackyView", "getSnackyView()Landroid/widget/LinearLayout;")) };
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    // pin the layout to the top edge
    if (layoutMode == Gravity.TOP) {
      // Example: with bounds top 300, bottom 420 and a measured height of 120, super receives top
      // 0 and bottom 120. The span stays 120, but the given offsets are discarded.
      super.onLayout(changed, left, 0, right, getMeasuredHeight());
    } else {
      super.onLayout(changed, left, top, right, bottom);
    }
  }
  
  /**
   * Being protected, this constructor can be reached only from subclasses or from this package.
   */
  protected Snacky()
  {
    super(null);
  }
}
