/*
 * Reads entries from the MediaStore external video table and turns them into models for the video
 * screens. loadVideos and searchVideos map each row to a VideoItem, and searchVideos also narrows
 * rows by a substring of the display name. loadFolders groups file paths by parent directory and
 * counts the matching files in each. All three query through the ContentResolver, close the cursor
 * in finally and swallow any exception, so a failure returns whatever was gathered so far. They
 * then sort the result by name, ignoring case.
 */
package tuple.me.vlcremote.module.video;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import tuple.me.lily.util.FileUtils;
import tuple.me.lily.util.IoUtils;
import tuple.me.vlcremote.module.video.model.IndexedFile;
import tuple.me.vlcremote.module.video.model.VideoItem;
import tuple.me.vlcremote.util.MimeTypes;

public class VideoLoader {
    public static ArrayList<VideoItem> loadVideos(Context context) {
        ArrayList<VideoItem> videos = new ArrayList<>();

        // Only these columns are fetched. The indexes are looked up by name below, so the order
        // here does not matter.
        String[] cols = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA ,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.RESOLUTION
        } ;

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cols, null, null, MediaStore.Video.Media.DISPLAY_NAME);
            // moveToFirst returns false for an empty result, so an empty table yields an empty
            // list without entering the loop.
            if (cursor != null && cursor.moveToFirst()) {
                int ID = cursor.getColumnIndex(MediaStore.Video.Media._ID) ;
                int DATA = cursor.getColumnIndex(MediaStore.Video.Media.DATA) ;
                int DISPLAY_NAME = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME) ;
                int SIZE = cursor.getColumnIndex(MediaStore.Video.Media.SIZE) ;
                int DURATION = cursor.getColumnIndex(MediaStore.Video.Media.DURATION) ;
                int RESOLUTION = cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION) ;
                do {
                    // Rows without a display name are skipped, and every other row becomes one
                    // VideoItem, in cursor order.
                    if (cursor.getString(DISPLAY_NAME) != null) {
                        VideoItem video = new VideoItem(
                                cursor.getLong(ID),
                                cursor.getString(DATA),
                                cursor.getString(DISPLAY_NAME),
                                cursor.getLong(SIZE),
                                cursor.getLong(DURATION),
                                cursor.getString(RESOLUTION)
                        );
                        videos.add(video);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) { /* Eat it */}
        finally {
            IoUtils.close(cursor);
        }

        sortVideos(videos);
        return videos;
    }

    public static ArrayList<File> loadFolders(Context context) {
        ArrayList<File> files = new ArrayList<>();

        String[] cols = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA
        } ;

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cols, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int path = cursor.getColumnIndex(MediaStore.Video.Media.DATA);

                // foldersPath holds each distinct parent directory, and indexedFiles maps each
                // directory to the number of matching files seen in it.
                Set<String> foldersPath = new HashSet<>();
                Map<String, Integer> indexedFiles = new HashMap<>();
                do {
                    int count;
                    String pathName = cursor.getString(path);

                    if (!TextUtils.isEmpty(pathName)) {
                        File file = new File(pathName);

                        // A path counts only if the file still exists and its lowercased extension
                        // is a key of MimeTypes.mimeTypes. Stale rows and other file types add
                        // nothing.
                        if (file.exists() && MimeTypes.mimeTypes.containsKey(FileUtils.getFileExtension(file).toLowerCase())) {
                            // Set.add returns false for a directory already seen, so its running
                            // count is read; a new directory starts from 0. With three matching
                            // files under /sdcard/Movies, the stored count goes 1, 2, 3.
                            if (!foldersPath.add(file.getParent()))
                                count = indexedFiles.get(file.getParent());
                            else
                                count = 0;

                            indexedFiles.put(file.getParent(), count + 1);
                        }
                    }
                } while (cursor.moveToNext());

                for (String folderPath : foldersPath) {
                    File folder = new File(folderPath);

                    // Directories that have disappeared, or are not directories, are dropped even
                    // though their files were counted.
                    if (folder.exists() && folder.isDirectory()) {
                        // new File may normalize the path string, so this lookup can miss a key; a
                        // miss falls back to a count of 0.
                        Integer items = indexedFiles.get(folder.getPath());
                        // An IndexedFile is stored in a File list, so callers see it as a File
                        // unless they cast it.
                        files.add(new IndexedFile(folder, items != null ? items : 0));
                    }

                }
            }
        } catch (Exception e) { /* Eat it */ }
        finally {
            IoUtils.close(cursor);
        }

        // Folders are ordered by their last path segment, not the full path. Same-named folders
        // under different parents keep the HashSet's unspecified iteration order.
        sortFolders(files);
        return files;
    }

    public static ArrayList<VideoItem> searchVideos(Context context, String constraint) {
        ArrayList<VideoItem> videos = new ArrayList<>();

        String[] cols = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA ,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.RESOLUTION
        } ;

        Cursor cursor = null;

        // Doubling each single quote keeps the constraint inside the SQL literal: it's becomes
        // LIKE '%it''s%'. The surrounding % signs match the text anywhere in the name, and a % or
        // _ in the constraint also acts as a wildcard. This line runs outside the try, so a null
        // constraint throws to the caller.
        String query = MediaStore.Video.Media.DISPLAY_NAME + " LIKE '%" + constraint.replace("'", "''") + "%'";

        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cols, query, null, MediaStore.Video.Media.DISPLAY_NAME);

            if (cursor != null && cursor.moveToFirst()) {
                int ID = cursor.getColumnIndex(MediaStore.Video.Media._ID) ;
                int DATA = cursor.getColumnIndex(MediaStore.Video.Media.DATA) ;
                int DISPLAY_NAME = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME) ;
                int SIZE = cursor.getColumnIndex(MediaStore.Video.Media.SIZE) ;
                int DURATION = cursor.getColumnIndex(MediaStore.Video.Media.DURATION) ;
                int RESOLUTION = cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION) ;
                // Unlike loadVideos, this loop does not skip rows with a null display name.
                do {
                    VideoItem video = new VideoItem(
                            cursor.getLong(ID),
                            cursor.getString(DATA),
                            cursor.getString(DISPLAY_NAME),
                            cursor.getLong(SIZE),
                            cursor.getLong(DURATION),
                            cursor.getString(RESOLUTION)
                    );
                    videos.add(video);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) { /* Eat it */}
        finally {
            IoUtils.close(cursor);
        }

        sortVideos(videos);
        return videos;
    }

    private static void sortVideos(ArrayList<VideoItem> videos) {
        // Compares getName values ignoring case. Collections.sort is stable, so names that compare
        // equal keep their cursor order.
        Collections.sort(videos, new Comparator<VideoItem>(){
            @Override
            public int compare(VideoItem item1, VideoItem item2) {
                return compareByName(item1, item2);
            }

            public int compareByName(VideoItem audio1, VideoItem audio2) {
                return audio1.getName().compareToIgnoreCase(audio2.getName());
            }
        });
    }


    private static void sortFolders(ArrayList<File> files) {
        // Compares File.getName, the last path segment, ignoring case, so "movies" and "Movies"
        // compare as equal.
        Collections.sort(files, new Comparator<File>(){
            @Override
            public int compare(File item1, File item2) {
                return compareByName(item1, item2);
            }

            public int compareByName(File audio1, File audio2) {
                return audio1.getName().compareToIgnoreCase(audio2.getName());
            }
        });
    }
}
