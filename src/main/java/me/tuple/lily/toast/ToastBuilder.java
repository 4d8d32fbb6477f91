/*
 * Collects toast settings through chained setters; show then fills unset styling from the app
 * theme and builds a Toast around an inflated layout. Control runs show, applyDefaults,
 * createToast, Toast.show. applyDefaults has to come first because createToast unboxes
 * backgroundColor, textColor and textSize, which are null until then. No method writes duration,
 * so it keeps its initial value 0, Toast.LENGTH_SHORT. Each show builds a new Toast from the
 * builder's current fields.
 */
package me.tuple.lily.toast;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

import me.tuple.lily.R;
import me.tuple.lily.async.AppContext;
import me.tuple.lily.async.ContextKt;
import me.tuple.lily.async.ViewKt;
import me.tuple.lily.font.FontCache;

public final class ToastBuilder
{
  private String message;
  private int duration;
  private Integer iconRes;
  private Integer backgroundColor;
  private Integer textColor;
  private Typeface typeface;
  private Integer textSize;
  private final Context context;
  
  public ToastBuilder(Context context)
  {
    this.context = context;
  }
  
  private final void applyDefaults()
  {
    // Each default fills in only a null field, so values set before show win. A second call keeps
    // the values resolved the first time.
    Integer color = backgroundColor;
    // -12303292 is opaque dark grey
    backgroundColor = color != null ? color.intValue() : AppContext.INSTANCE.getThemeColor(R.attr.toasty_bg, -12303292);
    Typeface font = typeface;
    // The font name is read from the theme attribute toasty_font and looked up in FontCache, with
    // Typeface.DEFAULT passed as the fallback.
    typeface = font == null ? FontCache.INSTANCE.getTypeface(AppContext.INSTANCE.getThemeString(R.attr.toasty_font), Typeface.DEFAULT) : font;
    Integer size = textSize;
    // The fallback size of 16 dp is converted to pixels here, which is why createToast later sets
    // the size in pixel units.
    textSize = size != null ? size.intValue() : AppContext.INSTANCE.getThemeDimensionPixelSize(R.attr.toasty_font_size, ContextKt.dpToPx(16));
    Integer fontColor = textColor;
    // -1 is opaque white (every ARGB byte 0xFF).
    textColor = fontColor != null ? fontColor.intValue() : AppContext.INSTANCE.getThemeColor(R.attr.toasty_font_color, -1);
  }
  
  private final Toast createToast()
  {
    Toast toast = new Toast(context);
    toast.setDuration(duration);
    // With no parent given, layout_* attributes on the layout's root view are not applied.
    View view = ContextKt.layoutInflater(context).inflate(R.layout.toasty_layout, null);
    toast.setView(view);
    ((CardView)ViewKt.findView(view, R.id.toast_bg)).setCardBackgroundColor(backgroundColor.intValue());
    // The icon view is made visible only when an icon was set; otherwise it keeps the visibility
    // declared in the layout.
    if (iconRes != null)
    {
      ImageView iconView = (ImageView)ViewKt.findView(view, R.id.toasty_icon);
      ViewKt.show((View)iconView);
      iconView.setImageResource(iconRes.intValue());
    }
    TextView messageView = (TextView)ViewKt.findView(view, R.id.toasty_message);
    // A message is required. Calling show without setMessage throws
    // UninitializedPropertyAccessException.
    if (message == null) {
      Intrinsics.throwUninitializedPropertyAccessException("message");
    }
    messageView.setText((CharSequence)message);
    messageView.setTypeface(typeface);
    messageView.setTextColor(textColor.intValue());
    // unit 0 is pixels
    messageView.setTextSize(0, textSize.intValue());
    return toast;
  }
  
  public final ToastBuilder setMessage(int messageRes)
  {
    // The string is resolved at this call with the builder's context, not later at show.
    String text = context.getString(messageRes);
    setMessage(text);
    return this;
  }
  
  public final ToastBuilder setMessage(String message)
  {
    this.message = message;
    return this;
  }
  
  public final ToastBuilder setIconRes(int iconRes)
  {
    // The value is boxed so that null can stand for no icon.
    this.iconRes = Integer.valueOf(iconRes);
    return this;
  }
  
  public final void show()
  {
    applyDefaults();
    createToast().show();
  }
}
