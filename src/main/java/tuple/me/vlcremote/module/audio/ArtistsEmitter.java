/*
 * Queries every artist in the external MediaStore when a Single subscribes, turning each row's id,
 * name, album count and track count into an Artist, and emits the list sorted through
 * AudioRepository.sortArtists. AudioRepository.loadArtists supplies the io and main-thread
 * schedulers.
 */
package tuple.me.vlcremote.module.audio;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.ArrayList;

import me.tuple.lily.async.AppContext;
import tuple.me.lily.util.IoUtils;
import tuple.me.vlcremote.module.audio.model.Artist;

final class ArtistsEmitter<T> implements SingleOnSubscribe<ArrayList<Artist>> {
    /**
     * Holds no state, so one instance is shared by all subscriptions.
     */
    public static final ArtistsEmitter instance = new ArtistsEmitter();

    @Override
    public final void subscribe(SingleEmitter<ArrayList<Artist>> e) {
        ArrayList result = new ArrayList();
        Cursor cursor = (Cursor) null;

        try {
            Context context = AppContext.INSTANCE.getContext();
            cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, (String[]) null, (String) null, (String[]) null, "artist");
            // A null cursor or zero rows yields an empty list that is emitted as a success.
            if (cursor != null && cursor.moveToFirst()) {
                int nameColumn = cursor.getColumnIndex("artist");
                int idColumn = cursor.getColumnIndex("_id");
                int albumsColumn = cursor.getColumnIndex("number_of_albums");
                int songsColumn = cursor.getColumnIndex("number_of_tracks");

                do {
                    Artist artist = new Artist(cursor.getLong(idColumn), cursor.getString(nameColumn), cursor.getInt(albumsColumn), cursor.getInt(songsColumn));
                    result.add(artist);
                } while (cursor.moveToNext());
            }
        } catch (Exception error) {
            e.onError((Throwable) error);

            // After onError nothing else is emitted; the finally block still closes the cursor.
            return;
        } finally {
            IoUtils.close(cursor);
        }

        // Sorting happens after the cursor is closed and before the disposal check.
        AudioRepository.sortArtists(AudioRepository.instance, result);
        if (!e.isDisposed()) {
            e.onSuccess(result);
        }

    }
}
