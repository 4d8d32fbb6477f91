/*
 * Loads thumbnails with Glide into list rows, but only while the lifecycle owner counts as
 * created. loadImage checks the owner through ThreadingKt.isCreated on every call and skips the
 * load when that reports false.
 */
package tuple.me.vlcremote.util;

import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import me.tuple.lily.async.ThreadingKt;

import tuple.me.vlcremote.R;

public final class IconHolder implements LifecycleObserver {
    private final LifecycleOwner lifecycleOwner;
    private final Context context;

    public IconHolder(LifecycleOwner lifecycleOwner, Context context) {
        this.lifecycleOwner = lifecycleOwner;
        this.context = context;
    }

    private final boolean isActive() {
        return ThreadingKt.isCreated(lifecycleOwner);
    }

    public final void loadImage(ImageView imageView, String path) {
        if (isActive()) {
            Glide
                    .with(context)
                    .load(path != null ? path : "")
                    .asBitmap()
                    .placeholder(R.drawable.ic_album)
                    .centerCrop()
                    .into(imageView);
        }
    }
}
