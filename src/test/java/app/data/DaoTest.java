/*
 * Robolectric tests for the two DAOs against the real schema from DatabaseHelper. Favourites come
 * back ordered by date, newest first, and deleting by id removes just one row. findTrackInfo picks
 * the newest checked listen_log row for a track name.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    private Application app;

    @Before
    public void freshDatabase() {
        app = RuntimeEnvironment.getApplication();
        // Closing the shared handle makes the next getDatabase open a handle in this test's
        // application instead of reusing one from an earlier test.
        DatabaseHelper.getDatabase(app).close();
    }

    @Test
    public void favouritesComeNewestFirstAndDeleteRemovesOnlyThatPid() {
        FavoriteDao dao = new FavoriteDao(app);
        // Inserted out of date order, so getAll's order can only come from updated_at: 3000, then
        // 2000, then 1000.
        FavoriteTrack old = dao.insert(new FavoriteTrack(1, "old", "a", 1000L));
        dao.insert(new FavoriteTrack(1, "newest", "b", 3000L));
        dao.insert(new FavoriteTrack(1, "middle", "c", 2000L));
        assertEquals(3, dao.count());

        List<FavoriteTrack> all = dao.getAll();
        assertEquals("newest", all.get(0).getContent());
        assertEquals("middle", all.get(1).getContent());
        assertEquals("old", all.get(2).getContent());
        assertEquals(old.getId(), all.get(2).getId());

        assertTrue(dao.deleteById(old.getId()));
        // A second delete of the same pid finds no row and reports false.
        assertFalse(dao.deleteById(old.getId()));
        assertEquals(2, dao.count());
    }

    @Test
    public void findTrackInfoGivesNewestCheckedRowOfThatName() {
        SQLiteDatabase db = DatabaseHelper.getDatabase(app);
        ListenLogDao dao = new ListenLogDao(app);
        // An empty table gives an empty string.
        assertEquals("", dao.findTrackInfo("稻香"));
        String insert = "INSERT INTO listen_log (track_id, clean_artist_name, insert_date, check_value, track_name) VALUES (?, ?, ?, ?, ?)";
        db.execSQL(insert, new Object[]{"t1", "周杰倫", 100, 1, "稻香"});
        db.execSQL(insert, new Object[]{"t2", "周杰倫", 300, 1, "稻香"});
        db.execSQL(insert, new Object[]{"t3", "other", 200, 1, "稻香"});
        // t4 has the newest date, 400, but check_value 0 excludes it; t5 has another track name.
        db.execSQL(insert, new Object[]{"t4", "unchecked", 400, 0, "稻香"});
        db.execSQL(insert, new Object[]{"t5", "other song", 500, 1, "晴天"});

        assertEquals(5, dao.count());
        // The checked rows for that name have dates 100, 300 and 200, so t2 wins, and the result
        // is its track_id and clean_artist_name joined by a comma. count includes unchecked rows
        // too.
        assertEquals("t2,周杰倫", dao.findTrackInfo("稻香"));
    }
}
