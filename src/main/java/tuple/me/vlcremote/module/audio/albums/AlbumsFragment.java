/*
 * Shows the albums in a two-column grid backed by AlbumAdapter and a list data holder. The data
 * holder is a field, so it belongs to the fragment instance rather than to its view. On every
 * resume it asks AudioRepository for the albums and puts the result into that holder, and on pause
 * it disposes the pending subscription. Tapping an album opens AlbumActivity with the album's name
 * and id.
 */
package tuple.me.vlcremote.module.audio.albums;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import me.tuple.lily.adapter.ItemClickCallback;
import me.tuple.lily.adapter.ItemViewHolder;
import me.tuple.lily.adapter.ListDataHolder;

import tuple.me.vlcremote.R;
import tuple.me.vlcremote.module.audio.AudioRepository;
import tuple.me.vlcremote.module.audio.model.Album;
import tuple.me.vlcremote.views.indicator.RecyclerFastScroller;

public final class AlbumsFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Despite its name this is the data holder, not the adapter; AlbumAdapter reads items from it
     * and loadAlbums replaces them.
     */
    private ListDataHolder<Album, ItemViewHolder<Album>> adapter = new ListDataHolder<>
        (new ArrayList<Album>());
    private Disposable disposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_audio_songs, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.list);

        // Two spans match AlbumAdapter, which sizes each item to half the screen width.
        GridLayoutManager layoutMgr = new GridLayoutManager(getContext(), 2);
        layoutMgr.setOrientation(GridLayoutManager.VERTICAL);
        layoutMgr.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutMgr);

        RecyclerFastScroller fastScroller = rootView.findViewById(R.id.indicator);
        fastScroller.attachTo(recyclerView);

        Context context = getContext();
        // getContext returns null when the fragment is not attached; the adapter needs a Context
        // for screen size and Glide.
        if (context == null) {
            throw new NullPointerException();
        }
        // The RecyclerView is passed so the adapter can measure its height when working out how
        // many items fit on the first screen.
        AlbumAdapter albumAdapter = new AlbumAdapter(context, adapter, recyclerView);
        albumAdapter.attachTo(recyclerView).setItemClickCallback(
            new ItemClickCallback<Album>() {
                @Override
                public boolean onItemClick(Album data, int clickedPosition) {
                    Intent intent = new Intent(getActivity(), AlbumActivity.class);
                    // The name and id travel under the keys "albumName" and "albumId".
                    intent.putExtra("albumName", data.getName());
                    intent.putExtra("albumId", data.getId());
                    startActivity(intent);
                    return true;
                }
            }
        );
    }

    private void loadAlbums() {
        AudioRepository.instance.loadAlbums().subscribe(new SingleObserver<ArrayList<Album>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so onPause can cancel a load that has not finished yet.
                disposable = d;
            }

            @Override
            public void onSuccess(ArrayList<Album> albumList) {
                // Replaces the whole list, so each resume shows the latest result rather than
                // appending to it.
                adapter.setItems(albumList);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAlbums();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guards against a pause that comes before any subscription has been made.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
