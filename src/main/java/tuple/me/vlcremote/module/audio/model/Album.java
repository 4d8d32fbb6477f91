/*
 * Holds one album's details and orders albums by name through StringUtils.compare, ignoring case,
 * with null names first. Its fields are set once in the constructor and have no setters.
 */
package tuple.me.vlcremote.module.audio.model;

import tuple.me.lily.util.StringUtils;

/**
 * Ordered by name alone, so albums sharing a name compare equal whatever their id or artist.
 */
public class Album implements Comparable {

    private long id;
    private String name;
    private String artist;
    private boolean isMusic;
    private String albumArtPath;
    private int songCount;

    /**
     * Comparing with anything but an Album throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        // The raw Comparable takes Object, hence the cast.
        return compareName((Album) o);
    }

    public Album(long id, String name, String artist, boolean isMusic, String albumArtPath, int songCount) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.isMusic = isMusic;
        this.albumArtPath = albumArtPath;
        this.songCount = songCount;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    /**
     * The media store's album_art column; null when the album has no art.
     */
    public String getAlbumArtPath() {
        return albumArtPath;
    }

    public int compareName(Album other) {
        // StringUtils.compare handles a null name on either side, but a null other throws
        // NullPointerException.
        return StringUtils.compare(name, other.name);
    }
}
