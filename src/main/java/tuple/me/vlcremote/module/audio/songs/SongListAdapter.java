/*
 * Turns each Song into a row showing its title, its artist and an album-art thumbnail.
 * onCreateViewHolder inflates the row and wraps it in a SongViewHolder. bind sets the texts and
 * starts a Glide request for the artwork.
 */
package tuple.me.vlcremote.module.audio.songs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import me.tuple.lily.adapter.BaseItemAdapter;
import me.tuple.lily.adapter.ItemViewHolder;
import me.tuple.lily.adapter.ListDataHolder;
import me.tuple.lily.async.ContextKt;

import tuple.me.vlcremote.R;
import tuple.me.vlcremote.module.audio.model.Song;

public final class SongListAdapter extends BaseItemAdapter<Song, ItemViewHolder<Song>> {

    /**
     * Converted once per adapter and used below as both width and height, so every thumbnail is
     * decoded at 50dp square.
     */
    private final int thumbSize = ContextKt.dpToPx(50);

    public SongListAdapter(ListDataHolder<Song, ItemViewHolder<Song>> dataHolder) {
        super(dataHolder);
    }

    @Override
    public ItemViewHolder<Song> onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_song_item, parent, false);
        return new SongViewHolder(itemView);
    }

    public final class SongViewHolder extends ItemViewHolder<Song> {

        /**
         * Looked up once when the holder is built and reused on every bind.
         */
        private TextView nameText = (TextView) findView(R.id.song_item_name);
        private TextView artistText = (TextView) findView(R.id.song_item_artist);
        private ImageView imageView = (ImageView) findView(R.id.song_item_img);

        public SongViewHolder(View mainView) {
            super(mainView);
        }

        @Override
        public void bind(Song data) {
            nameText.setText(data.getTitle());
            artistText.setText(data.getArtist());

            // Glide loads the album-art URI in the background and shows ic_album meanwhile. It
            // decodes at thumbSize and centre-crops to fill the square. A new request into the
            // same ImageView replaces the earlier one, so a recycled row does not show stale art.
            Glide.with(imageView.getContext())
                    .load(data.getAlbumArtUri())
                    .placeholder(R.drawable.ic_album)
                    .override(thumbSize, thumbSize)
                    .centerCrop()
                    .into(imageView);
        }
    }

}
