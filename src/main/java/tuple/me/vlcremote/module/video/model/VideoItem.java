/*
 * Holds one video's metadata and, as a Task, plays it by having VlcController stream the file at
 * its path. Only the path, name and duration are read back here, by the list row; the id, size and
 * thumbnail are set by the constructor.
 */
package tuple.me.vlcremote.module.video.model;

import java.io.File;

import tuple.me.vlcremote.vlc.Task;
import tuple.me.vlcremote.vlc.VlcController;

public class VideoItem implements Task {
    private long mediaId;
    private String path;
    private String name;
    private long size;
    private long duration;

    private String thumbnail;

    public VideoItem(long mediaId, String path, String name, long size, long duration, String thumbnail) {
        this.mediaId = mediaId;
        this.path = path;
        this.name = name;
        this.size = size;
        this.duration = duration;
        this.thumbnail = thumbnail;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public void execute() {
        // Builds a new File from the stored path on each call.
        VlcController.INSTANCE.streamFile(new File(path));
    }
}
