/*
 * Flattens songs, albums and artists into one list for a single adapter, in that fixed order. A
 * SectionHeader is put before each group that is not empty, and the whole list is wrapped in a
 * ListDataHolder.
 */
package tuple.me.vlcremote.module.audio.model;

import java.util.ArrayList;

import me.tuple.lily.adapter.ItemViewHolder;
import me.tuple.lily.adapter.ListDataHolder;

public class AudioSections {

    public ListDataHolder<Object, ItemViewHolder<Object>> sections;

    public AudioSections(ArrayList<Song> songs, ArrayList<Album> albums, ArrayList<Artist> artists) {
        // Reserves one slot per item plus one per non-empty group for its header; for example 3
        // songs, no albums and 2 artists give 5 + 2 = 7.
        int capacity = songs.size() + albums.size() + artists.size();
        if (songs.size() > 0) capacity++;
        if (albums.size() > 0) capacity++;
        if (artists.size() > 0) capacity++;

        ArrayList<Object> items = new ArrayList<>(capacity);

        // An empty group gets neither its header nor any items, so no header ever appears without
        // items under it.
        if (songs.size() > 0) {
            items.add(new SectionHeader("Songs"));
            items.addAll(songs);
        }

        if (albums.size() > 0) {
            items.add(new SectionHeader("Albums"));
            items.addAll(albums);
        }

        if (artists.size() > 0) {
            items.add(new SectionHeader("Artists"));
            items.addAll(artists);
        }

        sections = new ListDataHolder<>(items);
    }

    public static class SectionHeader {
        public String title;
        public SectionHeader(String title) {
            this.title = title;
        }
    }
}
