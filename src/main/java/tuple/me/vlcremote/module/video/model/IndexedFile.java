/*
 * A File that keeps the path of the given file together with an int index chosen by the caller.
 */
package tuple.me.vlcremote.module.video.model;

import java.io.File;

public class IndexedFile extends File {
    public int index;

    public IndexedFile(File dir, int i) {
        super(dir.getPath());
        index = i;
    }
}
