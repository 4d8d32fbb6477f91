/*
 * Turns each Artist into a row built from the song-item layout, showing the name, the album and
 * track counts, and a round icon holding the name's first letter. onCreateViewHolder inflates the
 * row and wraps it in an ArtistViewHolder, and bind fills that holder's views. bind hands the icon
 * work to the adapter's bindArtist, which reaches the image through getImageView.
 */
package tuple.me.vlcremote.module.audio.artists;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.tuple.lily.adapter.BaseItemAdapter;
import me.tuple.lily.adapter.ItemViewHolder;
import me.tuple.lily.adapter.ListDataHolder;
import me.tuple.lily.async.ViewKt;

import me.tuple.lily.async.AppContext;
import tuple.me.lily.Settings;
import tuple.me.vlcremote.R;
import tuple.me.vlcremote.module.audio.model.Artist;
import tuple.me.vlcremote.views.textdrawable.TextDrawable;

public final class ArtistListAdapter extends BaseItemAdapter<Artist, ItemViewHolder<Artist>> {

    public ArtistListAdapter(ListDataHolder<Artist, ItemViewHolder<Artist>> dataHolder) {
        super(dataHolder);
    }

    @Override
    public ItemViewHolder<Artist> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The song-item layout is reused for artists, and passing false leaves the parent
        // supplying only layout params, not attaching the row.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_song_item, parent, false);
        return new ArtistViewHolder(itemView);
    }

    // Shows the artist's first letter as a round icon
    private void bindArtist(Artist artist, ArtistViewHolder holder) {
        // Concatenating with "" turns the char into a String, so a name such as "Queen" gives a
        // round "Q" tinted with Settings.iconColor.
        TextDrawable textDrawable = TextDrawable.builder().buildRound("" + artist.getName().charAt(0), Settings.iconColor);
        holder.getImageView().setImageDrawable(textDrawable);
    }

    public final class ArtistViewHolder extends ItemViewHolder<Artist> {


        /**
         * Field initialisers run right after super(mainView) returns, so each view is looked up
         * once per holder rather than on every bind.
         */
        private TextView nameText = (TextView) findView(R.id.song_item_name);
        private TextView detailsText = (TextView) findView(R.id.song_item_artist);
        private View menuView = findView(R.id.song_item_menu);
        private ImageView imageView = (ImageView) findView(R.id.song_item_img);

        public ArtistViewHolder(View mainView) {
            super(mainView);
        }

        public final ImageView getImageView() {
            return imageView;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void bind(Artist data) {
            nameText.setText(data.getName());


            detailsText.setText(AppContext.INSTANCE.getString(R.string.albums) + " :" + data.getAlbumCount() + " \u2022 " + AppContext.INSTANCE.getString(R.string.songs) + " :" + data.getTrackCount());
            // Size and padding are set again on every bind, so a recycled row always ends up with
            // the same styling.
            detailsText.setTextSize(12);
            ViewKt.setPaddingAll(detailsText, 1);

            bindArtist(data, this);


        }
    }

}
