/*
 * Holds one saved computer's connection details and persists itself through the shared database's
 * ComputerDao. save inserts or replaces the row, delete removes it by id, and setDefault moves the
 * default flag onto this computer. Companion reads all computers or the default one, and each call
 * fetches the DAO from AppDB again.
 */
package tuple.me.vlcremote.data;

import java.util.ArrayList;

import tuple.me.vlcremote.util.FormatUtils;

public final class Computer {
	public static final Companion Companion = new Companion();
	private long id;
	private String name;
	private Long ipAddress;
	private int port;
	private String password;
	private boolean isDefault;

	public final long getId() {
		return this.id;
	}

	public final void setId(long id) {
		this.id = id;
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final Long getIpAddress() {
		return this.ipAddress;
	}

	public final void setIpAddress(Long ipAddress) {
		this.ipAddress = ipAddress;
	}

	public final int getPort() {
		return this.port;
	}

	public final void setPort(int port) {
		this.port = port;
	}

	public final String getPassword() {
		return this.password;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public final boolean isDefault() {
		return this.isDefault;
	}

	public final void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public Computer(long id, String name, Long ip, int port,
									String password, boolean isDefault) {
		this.id = id;
		this.name = name;
		this.ipAddress = ip;
		this.port = port;
		this.password = password;
		this.isDefault = isDefault;
	}

	public Computer() {
		// Defaults for a new entry; the insert query turns id 0 into NULL, so SQLite assigns a
		// fresh id on save.
		this(0L,
				"MY-PC",
				Long.valueOf(0L),
				8080,
				"1234",
				false);
	}

	public final String getAddress() {
		// Joins the formatted IP and the port with a colon.
		return FormatUtils.formatIp(this.ipAddress) + ":" + this.port;
	}

	public final void save() {
		Companion.dao().insert(this);
	}

	public final void delete() {
		Companion.dao().delete(this);
	}

	// Clears the flag on the previous default computer before marking this one
	public final void setDefault() {
		// Only the first row flagged default is read. When it is another computer, its flag is
		// cleared and saved first, and then this one is saved with the flag set. The two saves are
		// separate transactions, so a failure between them can leave no default.
		Computer previousDefault = Companion.dao().getDefault();
		if (previousDefault != null && previousDefault.id != this.id) {
			previousDefault.isDefault = false;
			previousDefault.save();
		}

		this.isDefault = true;
		this.save();
	}

	public static final class Companion {
		private Companion() {
		}

		public static ArrayList<Computer> getAll() {
			return new ArrayList<>(dao().all());
		}

		public static Computer findDefault() {
			return dao().getDefault();
		}

		private static ComputerDao dao() {
			return AppDBKt.getDB(Companion).computerDao();
		}
	}
}
