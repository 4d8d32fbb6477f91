/*
 * Holds an artist's id, name and album and track counts, and orders artists by name through
 * StringUtils.compare. Because compareTo takes a raw Object and casts it, comparing against
 * anything that is not an Artist throws ClassCastException.
 */
package tuple.me.vlcremote.module.audio.model;

import tuple.me.lily.util.StringUtils;

public class Artist implements Comparable {

    private long id;
    private String name;
    private int albumCount;
    private int trackCount;

    @Override
    public int compareTo(Object o) {
        return compareName((Artist) o);
    }

    public Artist(long id, String name, int albumCount, int trackCount) {
        this.id = id;
        this.name = name;
        this.albumCount = albumCount;
        this.trackCount = trackCount;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    public int compareName(Artist other) {
        return StringUtils.compare(name, other.name);
    }
}
