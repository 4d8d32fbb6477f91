/*
 * Image view that shows its content description as a short toast on a long press, positioned from
 * the view's place in its window. Every constructor registers the view as its own long-click
 * listener, and the overridden setter stores any other listener in a field, so onLongClick can
 * offer the press to that listener before falling back to the toast.
 */
package tuple.me.lily.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class ToastImageView extends AppCompatImageView implements View.OnLongClickListener {

    private OnLongClickListener longClickListener;

    public ToastImageView(Context context) {
        super(context);
        setOnLongClickListener(this);
    }

    public ToastImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(this);
    }

    public ToastImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnLongClickListener(this);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // Only the view itself reaches the platform setter. Any other value, null included, just
        // replaces the stored listener, so passing null removes it while the toast behavior stays.
        if (l == this)
            super.setOnLongClickListener(l);
        else
            longClickListener = l;
    }

    /**
     * The toast shows only when there is no stored listener or it returns false. Either way the
     * long click is consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null) {
            if (!longClickListener.onLongClick(v))
                showToast();
            else
                return true;
        } else {
            showToast();
        }

        return true;
    }

    private void showToast() {
		String description;
		if (getContentDescription() != null)
			description = getContentDescription().toString();
		else
			description = null;


		// TextUtils.isEmpty rejects both a null description and an empty one, so no toast appears
		// without text.
		if (!TextUtils.isEmpty(description)) {
            int[] screenPos = new int[2];
            getLocationInWindow(screenPos);
            // Example: an 11-character description gives an x shift of 11 / 2 * 12 = 60 with
            // integer division, the same as for 10 characters; y is the view's window top minus
            // 128.
            Toast toast = Toast.makeText(getContext(), description, Toast.LENGTH_SHORT);
			// Shift left by roughly half the text width and place above the view
            toast.setGravity(Gravity.TOP | Gravity.START,
                    screenPos[0] - (description.length() / 2 * 12),
                    screenPos[1] - (128));
            toast.show();
        }
    }
}
