/*
 * Implements AppDB by giving Room an open helper that creates, checks and opens the computers
 * table, an invalidation tracker on that table, and a lazily built ComputerDao. When the database
 * opens, Room checks the stored identity hash against the one given here. onOpen then records the
 * database and starts change tracking before any registered callbacks run.
 */
package tuple.me.vlcremote.data;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class AppDB_Impl extends AppDB {
	private volatile ComputerDao _computerDao;

	@Override
	protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
		// Schema version 1; the first hash argument after the delegate must equal the one written
		// in createAllTables, or opening fails.
		final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
			@Override
			public void createAllTables(SupportSQLiteDatabase _db) {
				// Only ip_address may be NULL; validateMigration below must describe exactly these
				// columns.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `computers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `ip_address` INTEGER, `port` INTEGER NOT NULL, `password` TEXT NOT NULL, `is_default` INTEGER NOT NULL)");
				_db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// A fixed row id lets INSERT OR REPLACE keep a single hash row.
				_db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"921f30a846737eec07c474e1b5325ae0\")");
			}

			@Override
			public void dropAllTables(SupportSQLiteDatabase _db) {
				_db.execSQL("DROP TABLE IF EXISTS `computers`");
			}

			@Override
			protected void onCreate(SupportSQLiteDatabase _db) {
				if (AppDB_Impl.this.mCallbacks != null) {
					int _size = AppDB_Impl.this.mCallbacks.size();

					for (int _i = 0; _i < _size; ++_i) {
						((RoomDatabase.Callback) AppDB_Impl.this.mCallbacks.get(_i)).onCreate(_db);
					}
				}

			}

			@Override
			public void onOpen(SupportSQLiteDatabase _db) {
				// Storing the database and starting the tracker first means onOpen callbacks can
				// already query and observe changes.
				AppDB_Impl.this.mDatabase = _db;
				AppDB_Impl.this.internalInitInvalidationTracker(_db);
				if (AppDB_Impl.this.mCallbacks != null) {
					int _size = AppDB_Impl.this.mCallbacks.size();

					for (int _i = 0; _i < _size; ++_i) {
						((RoomDatabase.Callback) AppDB_Impl.this.mCallbacks.get(_i)).onOpen(_db);
					}
				}

			}

			@Override
			protected void validateMigration(SupportSQLiteDatabase _db) {
				// Each Column gives name, type, NOT NULL flag and primary-key position; id is the
				// sole key column.
				HashMap<String, TableInfo.Column> _columnsComputers = new HashMap<>(6);
				_columnsComputers.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
				_columnsComputers.put("name", new TableInfo.Column("name", "TEXT", true, 0));
				_columnsComputers.put("ip_address", new TableInfo.Column("ip_address", "INTEGER", false, 0));
				_columnsComputers.put("port", new TableInfo.Column("port", "INTEGER", true, 0));
				_columnsComputers.put("password", new TableInfo.Column("password", "TEXT", true, 0));
				_columnsComputers.put("is_default", new TableInfo.Column("is_default", "INTEGER", true, 0));
				HashSet<TableInfo.ForeignKey> _foreignKeysComputers = new HashSet<>(0);
				HashSet<TableInfo.Index> _indicesComputers = new HashSet<>(0);
				TableInfo _infoComputers = new TableInfo("computers", _columnsComputers, _foreignKeysComputers, _indicesComputers);
				TableInfo _existingComputers = TableInfo.read(_db, "computers");
				// Any difference from the table on disk aborts opening, and the message shows both
				// the expected and the found layout.
				if (!_infoComputers.equals(_existingComputers)) {
					throw new IllegalStateException("Migration didn't properly handle computers(tuple.me.vlcremote.data.Computer).\n Expected:\n" + _infoComputers + "\n" + " Found:\n" + _existingComputers);
				}
			}
		}, "921f30a846737eec07c474e1b5325ae0", "678db095e4f952223fa95ae00fb36ae6");
		SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
		return config.sqliteOpenHelperFactory.create(_sqliteConfig);
	}

	@Override
	public void clearAllTables() {
		super.assertNotMainThread();
		final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
		try {
			super.beginTransaction();
			_db.execSQL("DELETE FROM `computers`");
			super.setTransactionSuccessful();
		} finally {
			super.endTransaction();
			// After the transaction ends, a full WAL checkpoint writes the deletion into the main
			// file. VACUUM then shrinks the file, but SQLite allows it only outside a transaction.
			_db.query("PRAGMA wal_checkpoint(FULL)").close();
			if (!_db.inTransaction()) {
				_db.execSQL("VACUUM");
			}
		}
	}

	@Override
	protected InvalidationTracker createInvalidationTracker() {
		return new InvalidationTracker(this, "computers");
	}

	@Override
	public ComputerDao computerDao() {
		// Double-checked creation: once the field is set, the volatile read skips the lock, and
		// the recheck under the lock keeps two threads from each building a DAO.
		if (this._computerDao != null) {
			return this._computerDao;
		} else {
			synchronized (this) {
				if (this._computerDao == null) {
					this._computerDao = new ComputerDao_Impl(this);
				}

				return this._computerDao;
			}
		}
	}
}
