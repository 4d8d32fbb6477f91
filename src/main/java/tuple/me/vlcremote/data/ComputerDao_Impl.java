/*
 * Implements ComputerDao with Room statement adapters and cursor reads on the computers table.
 * insert and delete each run in their own transaction through an adapter that binds a Computer's
 * fields to SQL parameters. all and getDefault run a query and map rows to Computer objects by
 * column name. The cursor is closed and the pooled query released in finally blocks, so this
 * happens even when mapping throws.
 */
package tuple.me.vlcremote.data;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ComputerDao_Impl implements ComputerDao {
	private final RoomDatabase db;
	private final EntityInsertionAdapter insertionAdapterOfComputer;
	private final EntityDeletionOrUpdateAdapter deletionAdapterOfComputer;
	private final EntityDeletionOrUpdateAdapter updateAdapterOfComputer;

	public ComputerDao_Impl(RoomDatabase database) {
		this.db = database;
		this.insertionAdapterOfComputer = new EntityInsertionAdapter<Computer>(database) {
			@Override
			public void bind(SupportSQLiteStatement statement, Computer computer) {
				// Parameters follow the column order in createQuery; a null name, address or
				// password binds as SQL NULL, and the boolean is stored as 1 or 0.
				statement.bindLong(1, computer.getId());
				if (computer.getName() == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, computer.getName());
				}

				if (computer.getIpAddress() == null) {
					statement.bindNull(3);
				} else {
					statement.bindLong(3, computer.getIpAddress());
				}

				statement.bindLong(4, (long) computer.getPort());
				if (computer.getPassword() == null) {
					statement.bindNull(5);
				} else {
					statement.bindString(5, computer.getPassword());
				}

				statement.bindLong(6, (long) (computer.isDefault() ? 1 : 0));
			}

			@Override
			public String createQuery() {
				// nullif(?, 0) turns an id of 0 into NULL so AUTOINCREMENT picks the next id; for
				// example, a fresh Computer() with id 0 gets a new row. Any other id replaces the
				// row with that id through OR REPLACE.
				return "INSERT OR REPLACE INTO `computers`(`id`,`name`,`ip_address`,`port`,`password`,`is_default`) VALUES (nullif(?, 0),?,?,?,?,?)";
			}
		};
		this.deletionAdapterOfComputer = new EntityDeletionOrUpdateAdapter<Computer>(database) {
			@Override
			public void bind(SupportSQLiteStatement statement, Computer computer) {
				statement.bindLong(1, computer.getId());
			}

			@Override
			public String createQuery() {
				return "DELETE FROM `computers` WHERE `id` = ?";
			}
		};
		this.updateAdapterOfComputer = new EntityDeletionOrUpdateAdapter<Computer>(database) {
			@Override
			public void bind(SupportSQLiteStatement statement, Computer computer) {
				// Same bindings as insertion, with the id bound again as parameter 7 for the WHERE
				// clause.
				statement.bindLong(1, computer.getId());
				if (computer.getName() == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, computer.getName());
				}

				if (computer.getIpAddress() == null) {
					statement.bindNull(3);
				} else {
					statement.bindLong(3, computer.getIpAddress());
				}

				statement.bindLong(4, (long) computer.getPort());
				if (computer.getPassword() == null) {
					statement.bindNull(5);
				} else {
					statement.bindString(5, computer.getPassword());
				}

				statement.bindLong(6, (long) (computer.isDefault() ? 1 : 0));
				statement.bindLong(7, computer.getId());
			}

			@Override
			public String createQuery() {
				// OR ABORT stops this statement and undoes its changes if a constraint fails.
				return "UPDATE OR ABORT `computers` SET `id` = ?,`name` = ?,`ip_address` = ?,`port` = ?,`password` = ?,`is_default` = ? WHERE `id` = ?";
			}
		};
	}

	@Override
	public void insert(Computer computer) {
		// The transaction wraps the single insert; endTransaction in finally commits only if
		// setTransactionSuccessful was reached, and otherwise rolls back.
		this.db.beginTransaction();

		try {
			this.insertionAdapterOfComputer.insert(computer);
			this.db.setTransactionSuccessful();
		} finally {
			this.db.endTransaction();
		}

	}

	@Override
	public void delete(Computer... computers) {
		this.db.beginTransaction();

		try {
			// Every given computer is deleted by id inside one transaction, so they are removed
			// together or not at all.
			this.deletionAdapterOfComputer.handleMultiple(computers);
			this.db.setTransactionSuccessful();
		} finally {
			this.db.endTransaction();
		}

	}

	@Override
	public List<Computer> all() {
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM computers", 0);
		Cursor cursor = this.db.query(query);

		try {
			// Looking columns up by name keeps the mapping independent of SELECT * ordering; a
			// missing column throws IllegalArgumentException.
			int idColumn = cursor.getColumnIndexOrThrow("id");
			int nameColumn = cursor.getColumnIndexOrThrow("name");
			int ipAddressColumn = cursor.getColumnIndexOrThrow("ip_address");
			int portColumn = cursor.getColumnIndexOrThrow("port");
			int passwordColumn = cursor.getColumnIndexOrThrow("password");
			int isDefaultColumn = cursor.getColumnIndexOrThrow("is_default");
			List<Computer> computers = new ArrayList<>(cursor.getCount());

			// Each row starts from Computer()'s defaults and every field is then overwritten;
			// ip_address is checked for NULL first so a missing address stays null rather than
			// becoming a number.
			while (cursor.moveToNext()) {
				Computer computer = new Computer();
				computer.setId(cursor.getLong(idColumn));
				computer.setName(cursor.getString(nameColumn));
				Long ipAddress;
				if (cursor.isNull(ipAddressColumn)) {
					ipAddress = null;
				} else {
					ipAddress = cursor.getLong(ipAddressColumn);
				}

				computer.setIpAddress(ipAddress);
				computer.setPort(cursor.getInt(portColumn));
				computer.setPassword(cursor.getString(passwordColumn));
				computer.setDefault(cursor.getInt(isDefaultColumn) != 0);
				computers.add(computer);
			}

			return computers;
		} finally {
			cursor.close();
			// release returns the query object to Room's pool for reuse.
			query.release();
		}
	}

	@Override
	public Computer getDefault() {
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM computers WHERE is_default = 1", 0);
		Cursor cursor = this.db.query(query);

		try {
			int idColumn = cursor.getColumnIndexOrThrow("id");
			int nameColumn = cursor.getColumnIndexOrThrow("name");
			int ipAddressColumn = cursor.getColumnIndexOrThrow("ip_address");
			int portColumn = cursor.getColumnIndexOrThrow("port");
			int passwordColumn = cursor.getColumnIndexOrThrow("password");
			int isDefaultColumn = cursor.getColumnIndexOrThrow("is_default");
			Computer computer;
			// Only the first matching row is mapped; with no flagged row the result is null, and
			// any further flagged rows are ignored.
			if (cursor.moveToFirst()) {
				computer = new Computer();
				computer.setId(cursor.getLong(idColumn));
				computer.setName(cursor.getString(nameColumn));
				Long ipAddress;
				if (cursor.isNull(ipAddressColumn)) {
					ipAddress = null;
				} else {
					ipAddress = cursor.getLong(ipAddressColumn);
				}

				computer.setIpAddress(ipAddress);
				computer.setPort(cursor.getInt(portColumn));
				computer.setPassword(cursor.getString(passwordColumn));
				boolean isDefault;
				if (cursor.getInt(isDefaultColumn) != 0) {
					isDefault = true;
				} else {
					isDefault = false;
				}

				computer.setDefault(isDefault);
			} else {
				computer = null;
			}

			return computer;
		} finally {
			cursor.close();
			query.release();
		}
	}
}
