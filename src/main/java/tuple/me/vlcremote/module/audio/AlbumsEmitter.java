/*
 * Queries every album in the external MediaStore when a Single subscribes, builds one Album per
 * row and emits the list sorted through AudioRepository.sortAlbums. The work runs on the
 * subscribing thread; AudioRepository.loadAlbums is what moves it to the io scheduler.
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
import tuple.me.vlcremote.module.audio.model.Album;

final class AlbumsEmitter<T> implements SingleOnSubscribe<ArrayList<Album>> {
    /**
     * It holds no fields, so one shared instance serves every subscription.
     */
    public static final AlbumsEmitter instance = new AlbumsEmitter();

    @Override
    public final void subscribe(SingleEmitter<ArrayList<Album>> e) {
        ArrayList result = new ArrayList();
        Cursor cursor = (Cursor) null;

        try {
            // subscribe receives only the emitter, so the context comes from AppContext.
            Context context = AppContext.INSTANCE.getContext();
            cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, (String[]) null, (String) null, (String[]) null, "album");
            // A null or empty cursor leaves the list empty, and that empty list is still emitted
            // as a success.
            if (cursor != null && cursor.moveToFirst()) {
                int nameColumn = cursor.getColumnIndex("album");
                int idColumn = cursor.getColumnIndex("_id");
                int artistColumn = cursor.getColumnIndex("artist");
                int songsColumn = cursor.getColumnIndex("numsongs");
                int artworkColumn = cursor.getColumnIndex("album_art");

                do {
                    Album album = new Album(cursor.getLong(idColumn), cursor.getString(nameColumn), cursor.getString(artistColumn), false, cursor.getString(artworkColumn), cursor.getInt(songsColumn));
                    result.add(album);
                } while (cursor.moveToNext());
            }
        } catch (Exception error) {
            e.onError((Throwable) error);

            // Returning here skips sorting and onSuccess, so the error is the only signal; the
            // finally block still closes the cursor.
            return;
        } finally {
            IoUtils.close(cursor);
        }

        AudioRepository.sortAlbums(AudioRepository.instance, result);
        // A subscriber that disposed while the query ran receives nothing.
        if (!e.isDisposed()) {
            e.onSuccess(result);
        }
    }
}
