/*
 * Reads songs, albums and artists from the external MediaStore through a ContentResolver and turns
 * each cursor row into a Song, Album or Artist. Albums and artists are also offered as Singles
 * built on AlbumsEmitter and ArtistsEmitter, which run on the io scheduler and call back into the
 * static sort helpers. The song queries, the search and the album-art lookup run synchronously on
 * the caller's thread. Every list is sorted in place by the models' natural ordering before it is
 * returned, and the synchronous methods swallow exceptions, so callers get an empty or partial
 * list, or a null art path, instead of an error.
 */
package tuple.me.vlcremote.module.audio;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import tuple.me.lily.util.IoUtils;
import tuple.me.vlcremote.module.audio.model.Album;
import tuple.me.vlcremote.module.audio.model.Artist;
import tuple.me.vlcremote.module.audio.model.AudioSections;
import tuple.me.vlcremote.module.audio.model.Song;

public final class AudioRepository {
    /**
     * The class keeps no fields besides this instance, so results depend only on the arguments and
     * the media store.
     */
    public static final AudioRepository instance = new AudioRepository();

    private AudioRepository() {
    }

    // Entry points for the emitters, which cannot reach the private helpers.
    public static final void sortAlbums(AudioRepository repository, ArrayList list) {
        // The static form takes the repository explicitly, so the emitters pass
        // AudioRepository.instance.
        repository.sortAlbumList(list);
    }

    public static final void sortArtists(AudioRepository repository, ArrayList list) {
        repository.sortArtistList(list);
    }

    /**
     * Nothing is queried until subscription; each subscription reruns AlbumsEmitter on an io
     * thread and delivers the sorted list, or its error, on the Android main thread.
     */
    public final Single<ArrayList<Album>> loadAlbums() {
        Single single = Single.create((SingleOnSubscribe) AlbumsEmitter.instance)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
        return single;
    }

    /**
     * Same pattern as loadAlbums, for artists through ArtistsEmitter; every subscription queries
     * again.
     */
    public final Single<ArrayList<Artist>> loadArtists() {
        Single single = Single.create((SingleOnSubscribe) ArtistsEmitter.instance)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
        return single;
    }

    /**
     * Runs on the calling thread with no scheduler; the provider orders rows by title, but the
     * final order comes from sortSongList.
     */
    public final ArrayList<Song> querySongs(Context context) {
        ArrayList result = new ArrayList();
        Cursor cursor = (Cursor) null;

        try {
            // is_music=1 keeps only media rows flagged as music.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (String[]) null, "is_music=1", (String[]) null, "title");
            if (cursor != null && cursor.moveToFirst()) {
                // Column indexes are looked up once, before the loop, and reused for every row.
                int titleColumn = cursor.getColumnIndex("title");
                int idColumn = cursor.getColumnIndex("_id");
                int artistColumn = cursor.getColumnIndex("artist");
                int pathColumn = cursor.getColumnIndex("_data");
                int albumIdColumn = cursor.getColumnIndex("album_id");
                int albumColumn = cursor.getColumnIndex("album");
                int timeColumn = cursor.getColumnIndex("date_added");
                int durationColumn = cursor.getColumnIndex("duration");

                do {
                    // The fifth constructor argument is false for every Song built here.
                    Song song = new Song(cursor.getLong(idColumn), cursor.getString(titleColumn), cursor.getString(artistColumn), cursor.getString(pathColumn), false, cursor.getLong(albumIdColumn), cursor.getString(albumColumn), cursor.getLong(timeColumn), cursor.getLong(durationColumn));
                    result.add(song);
                } while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            IoUtils.close(cursor);
        }

        // Rows read before a swallowed exception are kept, sorted and returned, so a failure gives
        // a partial or empty list.
        this.sortSongList(result);
        return result;
    }

    /**
     * The boxed id goes straight into the selection: 42 gives is_music=1 AND artist_id='42', and
     * StringBuilder writes a null Long as the text null.
     */
    public final ArrayList<Song> querySongsByArtist(Context context, Long artistId) {
        ArrayList result = new ArrayList();
        StringBuilder queryBuild = new StringBuilder();
        queryBuild.append("is_music=1 AND ");
        queryBuild.append("artist_id=");
        queryBuild.append('\'');
        queryBuild.append(artistId);
        queryBuild.append('\'');
        String selection = queryBuild.toString();
        Cursor cursor = (Cursor) null;

        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (String[]) null, selection, (String[]) null, "title");
            if (cursor != null && cursor.moveToFirst()) {
                int titleColumn = cursor.getColumnIndex("title");
                int idColumn = cursor.getColumnIndex("_id");
                int artistColumn = cursor.getColumnIndex("artist");
                int pathColumn = cursor.getColumnIndex("_data");
                int albumIdColumn = cursor.getColumnIndex("album_id");
                int albumColumn = cursor.getColumnIndex("album");
                int timeColumn = cursor.getColumnIndex("date_added");
                int durationColumn = cursor.getColumnIndex("duration");

                do {
                    Song song = new Song(cursor.getLong(idColumn), cursor.getString(titleColumn), cursor.getString(artistColumn), cursor.getString(pathColumn), false, cursor.getLong(albumIdColumn), cursor.getString(albumColumn), cursor.getLong(timeColumn), cursor.getLong(durationColumn));
                    result.add(song);
                } while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            IoUtils.close(cursor);
        }

        this.sortSongList(result);
        return result;
    }

    /**
     * Runs the three searches one after another on the calling thread with the same raw query;
     * each escapes it on its own and swallows its own errors.
     */
    public final AudioSections search(Context context, String sQuery) {
        ArrayList foundSongs = this.searchSongs(context, sQuery);
        ArrayList foundAlbums = this.searchAlbums(context, sQuery);
        ArrayList foundArtists = this.searchArtists(context, sQuery);
        return new AudioSections(foundSongs, foundAlbums, foundArtists);
    }

    /**
     * Matches music rows whose title contains the query anywhere.
     */
    private final ArrayList<Song> searchSongs(Context context, String originalQuery) {
        ArrayList result = new ArrayList();
        StringBuilder queryBuild = new StringBuilder();
        queryBuild.append("is_music=1 AND ");
        queryBuild.append("title");
        queryBuild.append(" LIKE ");
        queryBuild.append('\'');
        queryBuild.append("%");
        // Doubling single quotes keeps the text inside the SQL string literal: rock'n becomes
        // title LIKE '%rock''n%'.
        String query = originalQuery.replace("'", "''");
        queryBuild.append(query);
        queryBuild.append("%");
        queryBuild.append('\'');
        // For the query abc the selection reads is_music=1 AND title LIKE '%abc%'.
        String selection = queryBuild.toString();
        Cursor cursor = (Cursor) null;

        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (String[]) null, selection, (String[]) null, "title");
            if (cursor != null && cursor.moveToFirst()) {
                int titleColumn = cursor.getColumnIndex("title");
                int idColumn = cursor.getColumnIndex("_id");
                int artistColumn = cursor.getColumnIndex("artist");
                int pathColumn = cursor.getColumnIndex("_data");
                int albumIdColumn = cursor.getColumnIndex("album_id");
                int albumColumn = cursor.getColumnIndex("album");
                int timeColumn = cursor.getColumnIndex("date_added");
                int durationColumn = cursor.getColumnIndex("duration");

                do {
                    Song song = new Song(cursor.getLong(idColumn), cursor.getString(titleColumn), cursor.getString(artistColumn), cursor.getString(pathColumn), false, cursor.getLong(albumIdColumn), cursor.getString(albumColumn), cursor.getLong(timeColumn), cursor.getLong(durationColumn));
                    result.add(song);
                } while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            IoUtils.close(cursor);
        }

        this.sortSongList(result);
        return result;
    }

    /**
     * Matches on the album name with no is_music condition, as the albums table is queried
     * directly.
     */
    private final ArrayList<Album> searchAlbums(Context context, String originalQuery) {
        ArrayList result = new ArrayList();
        StringBuilder queryBuild = new StringBuilder();
        queryBuild.append("album");
        queryBuild.append(" LIKE ");
        queryBuild.append('\'');
        queryBuild.append("%");
        String query = originalQuery.replace("'", "''");
        queryBuild.append(query);
        queryBuild.append("%");
        queryBuild.append('\'');
        String selection = queryBuild.toString();
        Cursor cursor = (Cursor) null;

        try {
            // No sort order is requested from the provider, so the order comes only from
            // sortAlbumList.
            cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, (String[]) null, selection, (String[]) null, (String) null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameColumn = cursor.getColumnIndex("album");
                int idColumn = cursor.getColumnIndex("_id");
                int artistColumn = cursor.getColumnIndex("artist");
                int songsNumber = cursor.getColumnIndex("numsongs");
                int artColumn = cursor.getColumnIndex("album_art");

                do {
                    Album album = new Album(cursor.getLong(idColumn), cursor.getString(nameColumn), cursor.getString(artistColumn), false, cursor.getString(artColumn), cursor.getInt(songsNumber));
                    result.add(album);
                } while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            IoUtils.close(cursor);
        }

        this.sortAlbumList(result);
        return result;
    }

    /**
     * Matches artist names containing the query; as in searchAlbums, the provider gives no order
     * and sortArtistList decides it.
     */
    private final ArrayList<Artist> searchArtists(Context context, String originalQuery) {
        ArrayList result = new ArrayList();
        StringBuilder queryBuild = new StringBuilder();
        queryBuild.append("artist");
        queryBuild.append(" LIKE ");
        queryBuild.append('\'');
        queryBuild.append("%");
        String query = originalQuery.replace("'", "''");
        queryBuild.append(query);
        queryBuild.append("%");
        queryBuild.append('\'');
        String selection = queryBuild.toString();
        Cursor cursor = (Cursor) null;

        try {
            // Any failure leaves the artists read so far, which are still sorted and returned.
            cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, (String[]) null, selection, (String[]) null, (String) null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameColumn = cursor.getColumnIndex("artist");
                int idColumn = cursor.getColumnIndex("_id");
                int albumsCountColumn = cursor.getColumnIndex("number_of_albums");
                int tracksCountColumn = cursor.getColumnIndex("number_of_tracks");

                do {
                    Artist artist = new Artist(cursor.getLong(idColumn), cursor.getString(nameColumn), cursor.getInt(albumsCountColumn), cursor.getInt(tracksCountColumn));
                    result.add(artist);
                } while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            IoUtils.close(cursor);
        }

        this.sortArtistList(result);
        return result;
    }

    /**
     * Unlike the other song queries, this one binds the id through a ? placeholder and has no
     * is_music condition, so every media row carrying that album_id is returned.
     */
    public final ArrayList<Song> querySongsByAlbum(Context context, long albumId) {
        Cursor cursor = (Cursor) null;
        ArrayList tracks = new ArrayList();
        // String.valueOf turns the id into argument text, for example 7 into "7", which is bound
        // to the ? in album_id=?.
        String[] selectionArgs = new String[]{String.valueOf(albumId)};

        try {
            // The provider orders by _id, but sortSongList below replaces that order.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (String[]) null, "album_id=?", selectionArgs, "_id");
            if (cursor != null && cursor.moveToFirst()) {
                int titleColumn = cursor.getColumnIndex("title");
                int idColumn = cursor.getColumnIndex("_id");
                int artistColumn = cursor.getColumnIndex("artist");
                int pathColumn = cursor.getColumnIndex("_data");
                int albumIdColumn = cursor.getColumnIndex("album_id");
                int albumColumn = cursor.getColumnIndex("album");
                int timeColumn = cursor.getColumnIndex("date_added");
                int durationColumn = cursor.getColumnIndex("duration");

                do {
                    Song song = new Song(cursor.getLong(idColumn), cursor.getString(titleColumn), cursor.getString(artistColumn), cursor.getString(pathColumn), false, cursor.getLong(albumIdColumn), cursor.getString(albumColumn), cursor.getLong(timeColumn), cursor.getLong(durationColumn));
                    tracks.add(song);
                } while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            IoUtils.close(cursor);
        }

        this.sortSongList(tracks);
        return tracks;
    }

    /**
     * Returns null when the row is missing, the cursor is null or the query throws; otherwise the
     * album_art value of the first matching row, which may itself be null.
     */
    public final String getAlbumArt(Context context, long albumId) {
        String artPath = (String) null;
        Cursor cursor = (Cursor) null;

        try {
            // The projection limits the result to the two columns this lookup needs.
            cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{"_id", "album_art"}, "_id=?", new String[]{String.valueOf(albumId)}, (String) null);
            if (cursor != null && cursor.moveToFirst()) {
                artPath = cursor.getString(cursor.getColumnIndex("album_art"));
            }
        } catch (Exception ignored) {
        } finally {
            IoUtils.close(cursor);
        }

        return artPath;
    }

    /**
     * CollectionsKt.sort sorts the list in place by the elements' natural ordering.
     */
    private final void sortSongList(ArrayList<Song> songs) {
        CollectionsKt.sort((List) songs);
    }

    /**
     * Shared with ArtistsEmitter through sortArtists, so emitted and searched artist lists follow
     * the same order.
     */
    private final void sortArtistList(ArrayList<Artist> artists) {
        CollectionsKt.sort((List) artists);
    }

    /**
     * Shared with AlbumsEmitter through sortAlbums, so both album paths end in the same order.
     */
    private final void sortAlbumList(ArrayList<Album> albums) {
        CollectionsKt.sort((List) albums);
    }
}
