/*
 * Binds albums into a two-column grid, giving each cover a square of half the screen width. Each
 * cover is loaded from the album-art file with Glide, or drawn as a round letter when the file is
 * absent. After the cover, each bind applies the panel colours and may run an entrance animation.
 * The static cardHeight and animated fields are shared by every adapter instance. When position 0
 * binds, cardHeight is set to how many items fit on the first screen. Items below that count slide
 * in until one at or past it binds, which sets animated and ends all later entrance animations.
 */
package tuple.me.vlcremote.module.audio.albums;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;

import me.tuple.lily.adapter.BaseItemAdapter;
import me.tuple.lily.adapter.DataHolder;
import me.tuple.lily.adapter.ItemViewHolder;
import me.tuple.lily.async.ContextKt;

import tuple.me.lily.Settings;
import tuple.me.lily.util.FileUtils;
import tuple.me.vlcremote.R;
import tuple.me.vlcremote.module.audio.model.Album;
import tuple.me.vlcremote.views.textdrawable.ColorGenerator;
import tuple.me.vlcremote.views.textdrawable.TextDrawable;

public final class AlbumAdapter extends BaseItemAdapter<Album, ItemViewHolder<Album>> {

    /**
     * Static, so once set to true it stays true for every later AlbumAdapter in the process, not
     * just this one.
     */
    private static boolean animated;
    /**
     * Despite its name this holds an item count; zero means not yet computed, and bind only
     * recomputes it from position 0 while it is still zero.
     */
    private static int cardHeight;
    private static long animationDuration = 500L;

    private final Context context;
    private final RecyclerView recyclerView;
    private final int itemWidth;
    
    public final class AlbumViewHolder extends ItemViewHolder<Album> {

        private View itemView;
        private TextView nameView;
        private TextView artistView;
        private ImageView coverView;
        private View bottomView;

        public AlbumViewHolder(View mainView) {
            super(mainView);
            itemView = mainView;
            nameView = (TextView) findView(R.id.album_list_name);
            artistView = (TextView) findView(R.id.album_list_artist);
            coverView = (ImageView) findView(R.id.album_list_img);
            bottomView = findView(R.id.album_list_bottom);
        }

        public View getItemView() {
            return itemView;
        }

        @Override
        public void bind(Album data) {
            nameView.setText(data.getName());
            artistView.setText(data.getArtist());

            applyItemWidth(this);

            // Runs before bindAlbum so the first bind already sees the computed count; if the
            // RecyclerView has no height yet the result is 0 and position 0 itself ends the
            // animations.
            if (getAdapterPosition() == 0 && AlbumAdapter.cardHeight == 0) {
                updateCardHeight(itemWidth);
            }

            bindAlbum(this, getAdapterPosition(), itemWidth);
        }

        public TextView getNameView() {
            return nameView;
        }

        public TextView getArtistView() {
            return artistView;
        }

        public ImageView getCoverView() {
            return coverView;
        }

        public View getBottomView() {
            return bottomView;
        }
    }

    public AlbumAdapter(Context context, DataHolder<Album, ItemViewHolder<Album>> albumDataHolder, RecyclerView recyclerView) {
        super(albumDataHolder);
        this.context = context;
        this.recyclerView = recyclerView;
        // Splits the screen into two columns with a 1dp gap, using integer division; for example a
        // 1080px screen with 1dp = 3px gives (1080 - 3) / 2 = 538px per item.
        itemWidth = (ContextKt.screenWidth(context) - ContextKt.dpToPx(1)) / 2;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_grid_item, parent, false);
        return new AlbumViewHolder(view);
    }

    private void bindAlbum(AlbumViewHolder holder, int position, int imgSize) {
        Album album = getDataHolder().getItem(position);

        String albumArtPath = album.getAlbumArtPath();
        // The same square size used for the layout is passed to Glide so the decoded bitmap
        // matches the view.
        if (FileUtils.isExistingFile(albumArtPath)) {
            Glide.with(context)
                    .load(new File(albumArtPath))
                    .centerCrop()
                    .override(imgSize, imgSize)
                    .into(holder.getCoverView());
        } else {
            // Takes the first character of the album name as the letter, so this branch needs a
            // non-empty name.
            TextDrawable drawable = TextDrawable
                    .builder()
                    .buildRound("" + album.getName().charAt(0), Settings.iconColor);
            holder.getCoverView().setImageDrawable(drawable);
        }

        animateItem(holder, position);

        styleItem(holder);
    }

    private void animateItem(AlbumViewHolder holder, int position) {
        // With cardHeight 6, positions 0 to 5 animate on first bind; the first bind at position 6
        // or later sets animated, and from then on even scrolling back to the top skips the
        // animation.
        if (!animated && position < cardHeight) {
            animateEntrance(holder, position);
        } else {
            animated = true;
        }
    }

    private void styleItem(AlbumViewHolder holder) {
        holder.getBottomView().setBackgroundColor(ColorGenerator.MATERIAL.getColor());
        holder.getNameView().setTextColor(Color.WHITE);
        holder.getArtistView().setTextColor(Color.WHITE);
        holder.getArtistView().setAlpha(0.7f);
    }

    private void animateEntrance(AlbumViewHolder holder, int position) {
        // The view starts invisible and 800px lower, then slides up and fades in; the delay
        // staggers items by 100ms each, so position 3 starts after 310ms.
        holder.getItemView().setAlpha(0);
        holder.getItemView().setTranslationY(800.f);
        holder.getItemView()
                .animate()
                .setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator())
                .translationY(0)
                .alpha(1.f)
                .setDuration(animationDuration)
                .setStartDelay(position * 100 + 10)
                .start();
    }

    private void applyItemWidth(AlbumViewHolder holder) {
        // Applied on every bind because holders are recycled and must keep the square cover size.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(itemWidth, itemWidth);
        holder.getCoverView().setLayoutParams(layoutParams);
    }

    // Number of grid items that fit on the first screen (two per row)
    private void updateCardHeight(int width) {
        // The divisor is a float because getDimension returns one, so truncation happens only
        // after doubling; for example height 1600, width 538, panel 150 and 3px gap give 1600 /
        // 691 ≈ 2.32, times 2 ≈ 4.63, stored as 4.
        cardHeight = (int) ((recyclerView.getHeight() /
                (width + context.getResources().getDimension(R.dimen.album_grid_text_panel_height) + ContextKt.dpToPx(1))) * 2);
    }
}
