/*
 * Opens the shared database through DatabaseHelper on construction and keeps the handle privately.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseHolder {

    private SQLiteDatabase database;

    public DatabaseHolder(Context context) {
        database = DatabaseHelper.getDatabase(context);
    }
}
