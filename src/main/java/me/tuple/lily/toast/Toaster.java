package me.tuple.lily.toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import me.tuple.lily.R;
import me.tuple.lily.async.AppContext;

/**
 * Shortcuts that build a toast on the context from AppContext and show it immediately.
 */
public final class Toaster
{
  /**
   * No icon is set, so the icon view stays as the layout leaves it.
   */
  public static final void show(String message)
  {
    ToastBuilder builder = new ToastBuilder(AppContext.INSTANCE.getContext());
    builder.setMessage(message);
    builder.show();
  }
  
  // Default-argument overload: no block
  public static void showResWith(int messageRes)
  {
    showResWith(messageRes, null);
  }
  
  /**
   * The icon and message are set before the block runs, so the block can replace either one. It
   * also runs before show, so its styling takes precedence over theme defaults.
   */
  public static final void showResWith(int messageRes, Function1<? super ToastBuilder, Unit> block)
  {
    ToastBuilder builder = new ToastBuilder(AppContext.INSTANCE.getContext());
    builder.setIconRes(R.drawable.ic_alert_circle);
    builder.setMessage(messageRes);
    if (block != null) {
      block.invoke(builder);
    }
    builder.show();
  }
  
  /**
   * No icon is set here.
   */
  public static final void showRes(int messageRes)
  {
    ToastBuilder builder = new ToastBuilder(AppContext.INSTANCE.getContext());
    builder.setMessage(messageRes);
    builder.show();
  }
  
  // Default-argument bridge: bit 0x2 drops the block
  public static void showWith(String message, Function1 block, int mask, Object marker)
  {
    showWith(message, (mask & 0x2) != 0 ? (Function1)null : block);
  }
  
  public static final void showWith(String message, Function1<? super ToastBuilder, Unit> block)
  {
    ToastBuilder builder = new ToastBuilder(AppContext.INSTANCE.getContext());
    builder.setMessage(message);
    builder.setIconRes(R.drawable.ic_alert_circle);
    if (block != null) {
      block.invoke(builder);
    }
    builder.show();
  }
  
  // Default-argument overload: no block
  public static void showSuccess(int messageRes)
  {
    showSuccess(messageRes, null);
  }
  
  /**
   * Uses the check icon instead of the alert icon; the block can still override it.
   */
  public static final void showSuccess(int messageRes, Function1<? super ToastBuilder, Unit> block)
  {
    ToastBuilder builder = new ToastBuilder(AppContext.INSTANCE.getContext());
    builder.setMessage(messageRes);
    builder.setIconRes(R.drawable.ic_check_circle);
    if (block != null) {
      block.invoke(builder);
    }
    builder.show();
  }
}
