/*
 * Queries the listen_log table in the shared database: a row count, and a lookup of the latest id
 * and artist recorded for a track name.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ListenLogDao {

    private SQLiteDatabase database;

    public ListenLogDao(Context context) {
        database = DatabaseHelper.getDatabase(context);
    }

    public int count() {
        int result = 0;
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM listen_log", null);

        if (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }
    /**
     * Among rows with check_value 1 and exactly this track name, sorted by insert_date, the last
     * one wins. The result is "trackId,artist", or an empty string when nothing matches. Example:
     * two matches with earlier and later dates return the later row's values. A null name is bound
     * as the text "null".
     */
    public String findTrackInfo(String trackName) {
        String result = "";
        Cursor cursor = database.rawQuery("SELECT track_id, clean_artist_name, insert_date From listen_log WHERE check_value = 1 AND track_name = ?"
                + " ORDER BY " + "insert_date", new String[]{String.valueOf(trackName)});
        if (cursor.moveToLast()) {
            result = cursor.getString(0) + ","
                    + cursor.getString(1);
        }
        cursor.close();
        return result;
    }
}
