/*
 * View and display helpers. They cover window position, image and background setters that handle
 * API level or repeated calls, right-to-left and theme-color lookups, and screen size and dp
 * conversion from the default display's metrics.
 */
package tuple.me.lily.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import me.tuple.lily.async.AppContext;
import tuple.me.lily.Settings;

public class ViewUtils
{
    public static int getViewTopInWindow(View childView)
    {
        int[] topOfRvInWindow = {0,(int)childView.getY()};
        View parentView = (View) childView.getParent();
        // getLocationInWindow overwrites both slots with the parent's window position, so the
        // returned value is the parent's top; the child's Y stored in slot 1 does not survive.
        parentView.getLocationInWindow(topOfRvInWindow);

        return topOfRvInWindow[1];
    }

    /*
     * Only sets the image resource when it differs from the one remembered in the view's tag.
     */
    public static void setImageResourceIfChanged(ImageView imageView, int resId)
    {
        Integer oldId = (Integer) imageView.getTag();

        // The tag holds the last id set here, and a missing tag counts as 0, so resId 0 on an
        // untagged view does nothing; a non-Integer tag makes the cast throw.
        if (resId != (oldId == null ? 0 : oldId)) {
            imageView.setImageResource(resId);
            imageView.setTag(resId);
        }
    }

    public static void setTintedImage(ImageView view, int imageId)
    {
        // Wrapping lets the tint apply on older API levels; the method also makes the view
        // visible.
        Drawable imageDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(AppContext.INSTANCE.getContext(), imageId));
        DrawableCompat.setTint(imageDrawable, Settings.iconTintColor);

        view.setImageDrawable(imageDrawable);
        view.setVisibility(View.VISIBLE);
    }

    public static void setBackgroundCompat(View v, Drawable drawable)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(drawable);
        } else {
            //noinspection deprecation
            v.setBackgroundDrawable(drawable);
        }
    }

    public static boolean isRtl(Context context){
        // Layout direction is not available below API 17, so those versions always report
        // left-to-right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        else
            return false;
    }

    public static int getThemeColor(Context context, int id)
    {
        // Resolves one theme attribute as a color, or 0 if it is unset; recycle hands the
        // TypedArray back after reading.
        TypedArray a = context.obtainStyledAttributes(new int[]{id});
        int result = a.getColor(0, 0);
        a.recycle();

        return result;
    }

    public static int dpToPx(Context context, float dp)
    {
        // Scales by the screen's physical horizontal dpi over 160, not by the density bucket: at
        // an xdpi of 320, 8 dp gives 16 px.
        return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static int getScreenWidth(Context context)
    {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context)
    {
        return getDisplayMetrics(context).heightPixels;
    }

    public static DisplayMetrics getDisplayMetrics(Context cxt)
    {
        // Get the default display's metrics

        WindowManager wm = (WindowManager) cxt.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Each call fills a new DisplayMetrics, which the screen width and height getters read
        // from.
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics;
    }
}
