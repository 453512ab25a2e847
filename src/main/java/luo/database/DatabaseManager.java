/*
 * Keeps one SQLiteDatabase per process behind a singleton that initialize sets. Each openDatabase
 * call counts one use under the caller's tag and opens the database through the helper if it is
 * not open. Each closeDatabase call drops one use of that tag. When no tag has uses left, the
 * database is closed and forgotten. A close for a tag with no count does nothing.
 */
package luo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares one open database among its users: each opens it with a tag and closes it with the same
 * tag; the database is closed when no user holds it.
 */
public class DatabaseManager {
	private static DatabaseManager instance;
	private final SQLiteOpenHelper helper;
	/**
	 * Uses per tag; a tag that opened twice must close twice before its entry is removed.
	 */
	private final Map<String, Integer> users = new HashMap<String, Integer>();
	private SQLiteDatabase database;

	private DatabaseManager(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	public static synchronized void initialize(SQLiteOpenHelper helper) {
		instance = new DatabaseManager(helper);
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException("DatabaseManager is not initialized");
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase(String tag) {
		Integer count = users.get(tag);
		users.put(tag, count == null ? 1 : count + 1);
		if (database == null || !database.isOpen()) {
			database = helper.getWritableDatabase();
		}
		return database;
	}

	public synchronized void closeDatabase(String tag) {
		Integer count = users.get(tag);
		if (count == null) {
			return;
		}
		if (count > 1) {
			users.put(tag, count - 1);
		} else {
			users.remove(tag);
		}
		// Example: A opens, B opens, A closes; B still holds it, so the database stays open until
		// B closes.
		if (users.isEmpty() && database != null) {
			database.close();
			database = null;
		}
	}

	/** The database with the table of saved tracks. */
	public static class Helper extends SQLiteOpenHelper {
		public Helper(Context context) {
			super(context, "tracks.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The column names here, including time_elapased, are the same names BackupUtils and
			// the track list read and write.
			db.execSQL("CREATE TABLE track (_id INTEGER PRIMARY KEY AUTOINCREMENT, vehicle TEXT,"
					+ " start_time TEXT, end_time TEXT, time_elapased TEXT, distance REAL,"
					+ " max_speed REAL, avg_speed REAL, description TEXT, gpx_file_name TEXT,"
					+ " file_save_folder TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
