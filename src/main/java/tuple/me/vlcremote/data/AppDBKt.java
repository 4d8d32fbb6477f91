package tuple.me.vlcremote.data;

public final class AppDBKt {
	// Shared database accessor callable from any object
	public static final AppDB getDB(Object receiver) {
		// The receiver is ignored; every caller gets the same database.
		return AppDB.Companion.getDB();
	}
}
