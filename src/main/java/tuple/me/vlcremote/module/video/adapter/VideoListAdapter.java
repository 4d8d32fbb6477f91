/*
 * Shows a list of videos in a RecyclerView: the adapter inflates one row per item, and each row
 * holder fills in the name, a formatted duration and a thumbnail. Items come from the DataHolder
 * given to the base adapter, and every row holder shares the adapter's IconHolder to load its
 * thumbnail.
 */
package tuple.me.vlcremote.module.video.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.tuple.lily.adapter.BaseItemAdapter;
import me.tuple.lily.adapter.DataHolder;
import me.tuple.lily.adapter.ItemViewHolder;

import tuple.me.vlcremote.R;
import tuple.me.vlcremote.module.video.model.VideoItem;
import tuple.me.vlcremote.util.FormatUtils;
import tuple.me.vlcremote.util.IconHolder;

public final class VideoListAdapter extends BaseItemAdapter<VideoItem, ItemViewHolder<VideoItem>> {
    private final IconHolder iconHolder;

    public VideoListAdapter(DataHolder<VideoItem, ItemViewHolder<VideoItem>> dataHolder, IconHolder iconHolder) {
        super(dataHolder);
        this.iconHolder = iconHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to createItemViewHolder, so every view type gets the same video row.
        return createItemViewHolder(parent, viewType);
    }

    public ItemViewHolder<VideoItem> createItemViewHolder(ViewGroup parent, int viewType) {
        // The song row layout is reused for videos; attachToRoot is false because the RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.audio_song_item, parent, false);
        return new VideoViewHolder(view);
    }

    /**
     * An inner class, so bind can reach the adapter's iconHolder.
     */
    public final class VideoViewHolder extends ItemViewHolder<VideoItem> {
        private final TextView nameView;
        private final TextView artistView;
        private final ImageView thumbnailView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) findView(R.id.song_item_name);
            // The artist field of the row is used here to show the duration.
            artistView = (TextView) findView(R.id.song_item_artist);
            thumbnailView = (ImageView) findView(R.id.song_item_img);
        }

        @Override
        public void bind(VideoItem data) {
            nameView.setText(data.getName());
            // The duration is in milliseconds and is shown in whole seconds; adding one first
            // turns 59999 into 60000 / 1000 = 60, shown as 01:00 rather than 00:59.
            artistView.setText(FormatUtils.formatDuration((data.getDuration() + 1) / 1000));
            // The video's own path is the image source; IconHolder skips the load when its owner
            // is not created.
            iconHolder.loadImage(thumbnailView, data.getPath());
        }
    }
}
