/*
 * Maps file extensions to MIME types for the file server and picks media files out of a directory.
 * The static table drives both: getMimeType looks an extension up in it, and listMediaFiles keeps
 * only files whose extension is one of its keys.
 */
package tuple.me.vlcremote.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import tuple.me.lily.util.FileUtils;

public class MimeTypes {
    public static final HashMap<String, String> mimeTypes = new HashMap<>();

    static {
        mimeTypes.put("avi", "video/x-msvideo");
        mimeTypes.put("flv", "video/x-flv");
        mimeTypes.put("f4v", "video/x-f4v");
        mimeTypes.put("m4v", "video/x-m4v");
        mimeTypes.put("mkv", "video/mp4");
        mimeTypes.put("mp4", "video/mp4");
        mimeTypes.put("mp3", "audio/mpeg");
        mimeTypes.put("wmv", "video/x-ms-wmv");
        mimeTypes.put("webm", "video/webm");
    }

    public static String getMimeType(String extension) {
        extension = extension.toLowerCase();
        // The lookup is made in lower case; an extension not in the table comes back as it is, so
        // 'TXT' gives 'txt'.
        return mimeTypes.containsKey(extension) ? mimeTypes.get(extension) : extension;
    }

    public static String getMimeType(File file) {
        return getMimeType(FileUtils.getFileExtension(file));
    }

    public static List<File> listMediaFiles(File dir) {
        // A path that is not a directory gives null rather than an empty list.
        if (dir.isDirectory()) {
            return Arrays.asList(dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // Hidden files are left out even when their extension matches.
                    return !file.isHidden() && mimeTypes.containsKey(FileUtils.getFileExtension(file));
                }
            }));
        }

        return null;
    }
}
