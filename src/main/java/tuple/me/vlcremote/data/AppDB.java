/*
 * Room database exposing one DAO, with Companion.getDB handing out one process-wide instance from
 * a lazy holder. The first call builds the database from the application context, and later calls
 * return that same object.
 */
package tuple.me.vlcremote.data;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import me.tuple.lily.async.AppContext;

public abstract class AppDB extends RoomDatabase {
	public static final Companion Companion = new Companion();
	// The database is built on first access
	private static final Lazy dbDelegate = LazyKt.lazy(new Function0<AppDB>() {
		@Override
		public final AppDB invoke() {
			// Room pairs this abstract class with AppDB_Impl; the file name picks the on-disk
			// database, so renaming it starts from an empty one.
			return Room.databaseBuilder(
					AppContext.INSTANCE.getContext(), AppDB.class, "vlc_remote.db"
			).build();
		}
	});

	public abstract ComputerDao computerDao();

	public static final class Companion {
		static final KProperty[] delegatedProperties = new KProperty[]{
				Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "DB", "getDB()Ltuple/me/vlcremote/data/AppDB;"))};

		private Companion() {
		}

		public final AppDB getDB() {
			Lazy delegate = dbDelegate;
			KProperty property = delegatedProperties[0];
			return (AppDB) delegate.getValue();
		}
	}
}
