/*
 * Builds and shows custom toasts made of a dark gray card, the message and an icon. showSuccess
 * and showError share createToast and differ only in the icon they set. The message length picks
 * both the duration and the layout.
 */
package tuple.me.lily.views.toast;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.CardView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import me.tuple.lily.async.AppContext;
import tuple.me.lily.R;

public class ToastHelper {
	public static void showSuccess(@NonNull Context context, int resId) {
		// Resolves the string resource first, then delegates to the String overload.
		showSuccess(context, context.getString(resId));
	}

	public static void showSuccess(@NonNull Context context, @NonNull String msgRes) {
		Pair<Toast, ImageView> pair = createToast(context, Color.DKGRAY, msgRes);
		Toast toast = pair.first;
		ImageView toastIcon = pair.second;

		toastIcon.setImageResource(R.drawable.ic_check_circle);

		toast.show();
	}

	public static void showError(@StringRes int resId) {
		// Uses the AppContext singleton for both the context and the string, so callers need no
		// Context.
		showError(AppContext.INSTANCE.getContext(), AppContext.INSTANCE.getString(resId));
	}

	public static void showError(@NonNull Context context, @NonNull String msg) {
		Pair<Toast, ImageView> pair = createToast(context, Color.DKGRAY, msg);
		Toast toast = pair.first;
		ImageView toastIcon = pair.second;

		toastIcon.setImageResource(R.drawable.ic_alert_circle);

		toast.show();
	}

	private static Pair<Toast, ImageView> createToast(@NonNull Context context,
													  int bgColor, @NonNull String msg) {
		Toast toast = new Toast(context);
		// Example: a 29-character message gets LENGTH_SHORT and toast_layout; messages of 30
		// characters or more get LENGTH_LONG and toast_layout_vertical.
		toast.setDuration(msg.length() < 30 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(msg.length() < 30 ? R.layout.toast_layout : R.layout.toast_layout_vertical, null);
		toast.setView(v);

		((CardView) v.findViewById(R.id.toast_bg))
				.setCardBackgroundColor(bgColor);

		TextView message = v.findViewById(R.id.message);
		message.setText(msg);

		ImageView icon = v.findViewById(R.id.toast_icon);

		// The toast is returned unshown together with its icon view, so callers set the image
		// before calling show.
		return Pair.create(toast, icon);
	}
}
