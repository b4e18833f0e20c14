/*
 * Opens one SQLite database holding love_list for favourites and listen_log for played tracks, and
 * gives every caller the same writable handle. getDatabase makes the handle lazily and makes a new
 * one whenever the old one was closed.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database. Every DAO shares the one SQLiteDatabase that getDatabase returns.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "stttoyt.db";
    private static final int VERSION = 1;
    private static SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    /**
     * Synchronized so two threads can't each open a handle. A closed handle, for example after a
     * test calls close, is replaced on the next call.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        if (database == null || !database.isOpen()) {
            database = new DatabaseHelper(context.getApplicationContext()).getWritableDatabase();
        }
        return database;
    }

    /**
     * Runs only when the database file is first created, so a schema change here reaches an
     * existing file only through a higher VERSION and onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // FavoriteDao reads love_list by column position: pid, content, track_id, updated_at.
        db.execSQL("CREATE TABLE love_list (pid INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, track_id TEXT, updated_at INTEGER)");
        db.execSQL("CREATE TABLE listen_log (track_id TEXT, clean_artist_name TEXT, insert_date INTEGER, check_value INTEGER, track_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
