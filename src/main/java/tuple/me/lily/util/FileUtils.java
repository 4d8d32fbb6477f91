/*
 * Small file helpers: a human-readable byte-size formatter, a lowercase extension lookup and
 * existence checks on paths.
 */
package tuple.me.lily.util;

import java.io.File;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class FileUtils
{
    final static Pattern SLASH_PATTERN = Pattern.compile("/");

    public static String formatBytes(double bytes)
    {
        if (bytes <= 0)
            return "0 Bytes";

        String[] suffixes = new String[] {"Bytes","kB","MB","GB", "TB"};
        // The index is the whole power of 1024 below the size: 1536 gives a log ratio of about
        // 1.06, so index 1, and the result is "1.5 kB".
        int index = (int) (Math.log10(bytes) / Math.log10(1024));
        DecimalFormat formatter = new DecimalFormat("#,##0.#");
        return formatter.format(bytes / Math.pow(1024, index)) + ' ' + suffixes[index];
    }

    public static String getFileExtension(java.io.File file)
    {
        // Directories, missing paths and names without a dot all give an empty string.
        if (!file.isFile()) return "";
        String name = file.getName();
        int index = name.lastIndexOf('.');
        return index == -1 ? "" : name.substring(index + 1).toLowerCase();
    }

    public static boolean fileExists(String path)
    {
        return new java.io.File(path).exists();
    }

    public static boolean isExistingFile(String path)
    {
        return path != null && fileExists(path);
    }
}
