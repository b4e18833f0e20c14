/*
 * Reads and writes favorite tracks in the love_list table of the database from DatabaseHelper.
 * getAll returns rows newest first by updated_at. getRecord reads columns by index, so the table's
 * first four columns must be the row id, content, track id and update time, in that order. close
 * does nothing, so the shared database stays open.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FavoriteDao {

    // 表格名稱
    private static final String TABLE_NAME = "love_list";

    private SQLiteDatabase database;

    public FavoriteDao(Context context) {
        database = DatabaseHelper.getDatabase(context);
    }

    public void close() {
    }

    public boolean deleteById(long id) {
        // The id is a long written straight into the clause against the pid column. The method
        // returns true when at least one row was removed.
        String where = "pid" + "=" + id;
        return database.delete(TABLE_NAME, where, null) > 0;
    }

    public List<FavoriteTrack> getAll() {
        List<FavoriteTrack> result = new ArrayList<>();
        Cursor cursor = database.query(
                TABLE_NAME, null, null, null, null, null,
                "updated_at" + "  DESC", null);

        while (cursor.moveToNext()) {
            result.add(getRecord(cursor));
        }
        cursor.close();
        return result;
    }

    public int count() {
        int result = 0;
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM love_list", null);

        if (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }

        cursor.close();
        return result;
    }

    public FavoriteTrack getRecord(Cursor cursor) {
        FavoriteTrack result = new FavoriteTrack();
        result.setId(cursor.getLong(0));
        result.setContent(cursor.getString(1));
        result.setTrackId(cursor.getString(2));
        result.setUpdatedAt(cursor.getLong(3));
        return result;
    }
    public FavoriteTrack insert(FavoriteTrack item) {
        ContentValues cv = new ContentValues();
        cv.put("content", item.getContent());
        cv.put("track_id", item.getTrackId());
        cv.put("updated_at", item.getUpdatedAt());
        // SQLiteDatabase.insert returns -1 on failure, and that -1 then becomes the item's id.
        long id = database.insert(TABLE_NAME, null, cv);
        item.setId(id);
        return item;
    }

    /**
     * Puts the player's fallback video in as the default row.
     */
    public void insertDefaults() {
        // The id 0 is replaced by the new row id, as in every insert.
        insert(new FavoriteTrack(0, "預設影片", "3q6D0wMX_H0", new Date().getTime()));
    }
}
