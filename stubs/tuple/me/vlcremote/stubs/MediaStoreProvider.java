// Stand-in for the device's media store (the system provider behind android.provider.MediaStore),
// which a Robolectric host does not have: a ContentProvider for the "media" authority that a test
// or the start command registers with Robolectric and fills with rows pointing at real files.
// Backed by an in-memory SQLite database, it answers the app's own queries (projection, selection,
// selectionArgs, sort order) on external audio media, audio albums, audio artists and video media.
// As on a device, albums and artists are derived from the audio rows (albums carry no art), and an
// inserted song without album_id/artist_id gets the id of its album/artist name.
package tuple.me.vlcremote.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "media";
    private static final String[] TABLES = {"audio", "albums", "artists", "video"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only these four list URIs match; an item URI such as external/audio/media/5, which a
        // device answers, throws IllegalArgumentException here.
        MATCHER.addURI(AUTHORITY, "external/audio/media", 0);
        MATCHER.addURI(AUTHORITY, "external/audio/albums", 1);
        MATCHER.addURI(AUTHORITY, "external/audio/artists", 2);
        MATCHER.addURI(AUTHORITY, "external/video/media", 3);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database lives in memory, so rows last only as long as this provider instance; a
        // device keeps them on disk and fills them by scanning files itself.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " title TEXT, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER,"
                + " is_music INTEGER DEFAULT 1, date_added INTEGER DEFAULT 0, duration INTEGER DEFAULT 0,"
                + " _size INTEGER DEFAULT 0)");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, MIN(artist) AS artist,"
                + " COUNT(*) AS numsongs, NULL AS album_art FROM audio WHERE is_music=1 GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(DISTINCT album_id)"
                + " AS number_of_albums, COUNT(*) AS number_of_tracks FROM audio WHERE is_music=1 GROUP BY artist_id");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " title TEXT, _size INTEGER DEFAULT 0, duration INTEGER DEFAULT 0, resolution TEXT,"
                + " date_added INTEGER DEFAULT 0)");
        return true;
    }

    private static String table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0) throw new IllegalArgumentException("Unknown media store URI " + uri);
        return TABLES[match];
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table.equals("audio")) {
            groupId(values, "album_id", "album");
            groupId(values, "artist_id", "artist");
        }
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table, null, values));
    }

    /** The id already given to rows with the same name, or the next free one. */
    private void groupId(ContentValues values, String idColumn, String nameColumn) {
        if (values.containsKey(idColumn) || !values.containsKey(nameColumn)) return;
        long id = DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT " + idColumn + " FROM audio WHERE "
                + nameColumn + "=? LIMIT 1), IFNULL(MAX(" + idColumn + "), 0) + 1) FROM audio",
                new String[]{values.getAsString(nameColumn)});
        values.put(idColumn, id);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given; the system media provider answers directory and item types for
        // these URIs.
        return null;
    }
}
