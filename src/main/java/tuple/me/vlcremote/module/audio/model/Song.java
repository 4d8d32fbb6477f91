/*
 * Holds one audio track's metadata and orders tracks by title through StringUtils.compare. As a
 * Task, executing a song streams its file through VlcController. Because compareTo casts a raw
 * Object, comparing against anything that is not a Song throws ClassCastException.
 */
package tuple.me.vlcremote.module.audio.model;

import android.content.ContentUris;
import android.net.Uri;

import java.io.File;

import tuple.me.lily.util.StringUtils;
import tuple.me.vlcremote.vlc.Task;
import tuple.me.vlcremote.vlc.VlcController;

public class Song implements Comparable, Task {

    private long id;
    private String title;
    private String artist;
    private String path;
    private boolean isMusic;
    private long duration;
    private long albumId;
    private String album;
    private long size;

    @Override
    public int compareTo(Object other) {
        return compareTitle((Song) other);
    }

    public Song(long id, String title, String artist, String path, boolean isMusic, long albumId, String album, long duration, long size) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.path = path;
        this.isMusic = isMusic;
        this.duration = duration;
        this.albumId = albumId;
        this.album = album;
        this.size = size;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public Uri getAlbumArtUri() {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    public int compareTitle(Song other) {
        // Goes through getTitle rather than the field, so both sides are compared the same way.
        return StringUtils.compare(getTitle(), other.getTitle());
    }

    @Override
    public void execute() {
        // The File is built straight from the stored path, so path must be non-null, since the
        // File constructor throws NullPointerException on null.
        VlcController.INSTANCE.streamFile(new File(path));
    }
}
