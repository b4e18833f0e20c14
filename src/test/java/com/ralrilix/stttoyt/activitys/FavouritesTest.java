/*
 * Robolectric tests of the favourites list, each starting from AppHost.launch. The list shows rows
 * newest first with a date line, tapping a title plays that video and hides the list, and delete
 * asks first and removes one row. The add button and the video list's hearts store rows in
 * FavoriteDao. After launch the list already holds one row, with track id 3q6D0wMX_H0, so every
 * count includes it.
 */
package com.ralrilix.stttoyt.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.ralrilix.stttoyt.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.adapter.FavoriteListAdapter;
import app.data.FavoriteDao;
import app.data.FavoriteTrack;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * Taps the open button and waits a second so the list is filled before it is returned.
     */
    private static ListView openList(MainActivity activity) {
        activity.findViewById(R.id.ivLoveListOn).performClick();
        AppHost.idle(1);
        return activity.findViewById(R.id.lls_list);
    }

    /**
     * Submits the words as a search and waits until the result list's adapter holds exactly rows
     * items. The adapter is read on each check because it is set only when the results arrive.
     */
    private static ListView search(MainActivity activity, String words, int rows) throws Exception {
        AppHost.type(activity, words);
        ListView list = activity.findViewById(R.id.lvVideolist);
        assertTrue(AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows));
        return list;
    }

    @Test
    public void listShowsNewestFirstAndTappedTitlePlays() throws Exception {
        MainActivity activity = AppHost.launch();
        // Dated a minute ahead so it sorts before the row present after launch.
        long added = System.currentTimeMillis() + 60_000;
        new FavoriteDao(activity).insert(new FavoriteTrack(0, "晴天 Official MV", "Ss4Tt5Uu6Vv", added));

        ListView list = openList(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vgLoveList).getVisibility());
        // The inserted row plus the one already there after launch.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("晴天 Official MV", ((TextView) row.findViewById(R.id.title_text)).getText().toString());
        // The date line is the prefix followed by the added time as MM/dd/yyyy in the default time
        // zone.
        assertEquals("加入日期：" + new SimpleDateFormat("MM/dd/yyyy").format(new Date(added)),
                ((TextView) row.findViewById(R.id.date_text)).getText().toString());
        assertEquals("3q6D0wMX_H0", ((FavoriteTrack) list.getAdapter().getItem(1)).getTrackId());

        list.performItemClick(row, 0, 0);
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);

        // A tap on the title text, not on the row, is what plays the video.
        row.findViewById(R.id.title_text).performClick();
        YouTubePlayerView player = activity.findViewById(R.id.youtube_player_view);
        assertEquals("Ss4Tt5Uu6Vv", player.player.videoId);
        assertTrue(player.player.playing);
        // Playing a video closes the list.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.vgLoveList).getVisibility());

        openList(activity);
        // The close button hides the list and brings the open button back.
        activity.findViewById(R.id.ivLoveListOff).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.vgLoveList).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivLoveListOn).getVisibility());
    }

    @Test
    public void deleteAsksThenRemovesOnlyThatRow() throws Exception {
        MainActivity activity = AppHost.launch();
        FavoriteDao dao = new FavoriteDao(activity);
        dao.insert(new FavoriteTrack(0, "稻香 Official MV", "Mm0Nn1Oo2Pp", System.currentTimeMillis() + 60_000));
        ListView list = openList(activity);

        // Row 1 is the older row from launch. This first tap is cancelled with the negative
        // button, so both rows stay.
        list.getAdapter().getView(1, null, list).findViewById(R.id.ivListDel).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(2, dao.count());

        list.getAdapter().getView(1, null, list).findViewById(R.id.ivListDel).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("刪除資料?", shadowOf(dialog).getTitle().toString());
        assertEquals("確定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Confirming deletes that row from the database and from the adapter.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        List<FavoriteTrack> left = dao.getAll();
        assertEquals(1, left.size());
        assertEquals("Mm0Nn1Oo2Pp", left.get(0).getTrackId());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void addButtonStoresPlayingVideo() throws Exception {
        MainActivity activity = AppHost.launch();
        // This word gives one search result; the add button then stores the video that is now
        // current.
        search(activity, "晴天", 1);
        activity.findViewById(R.id.btnAddInLoveList).performClick();
        AppHost.idle(1);

        FavoriteTrack newest = new FavoriteDao(activity).getAll().get(0);
        assertEquals("Ss4Tt5Uu6Vv", newest.getTrackId());
        assertEquals("晴天 Official MV", newest.getContent());
        // The toast uses a custom view, so its text is read from textView2.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.textView2);
        assertEquals(activity.getString(R.string.strSetBS), toast.getText().toString());
    }

    @Test
    public void videoListHeartsAddTheirRows() throws Exception {
        MainActivity activity = AppHost.launch();
        // Four results: row 0 is added through its text heart and row 3 through its red heart
        // image.
        ListView list = search(activity, "official mv", 4);
        list.getAdapter().getView(0, null, list).findViewById(R.id.tvAddHeartList).performClick();
        list.getAdapter().getView(3, null, list).findViewById(R.id.ivVideoListHeartRed).performClick();

        FavoriteDao dao = new FavoriteDao(activity);
        // The launch row plus the two tapped rows.
        assertEquals(3, dao.count());
        String ids = "";
        for (FavoriteTrack track : dao.getAll()) {
            ids += track.getTrackId() + " ";
        }
        // Only membership is checked, not order.
        assertTrue(ids.contains("Aa1Bb2Cc3Dd") && ids.contains("Ss4Tt5Uu6Vv"));
    }

    @Test
    public void listTakesAnEmptyAdapterAndRowsAddedAfterIt() throws Exception {
        MainActivity activity = AppHost.launch();
        ListView list = openList(activity);
        // The adapter starts empty and gets its rows through add, so this checks that the list
        // shows rows given after the adapter was set.
        FavoriteListAdapter adapter = new FavoriteListAdapter(activity, R.layout.single_item, new ArrayList<FavoriteTrack>());
        list.setAdapter(adapter);
        adapter.add(new FavoriteTrack(0, "晴天 Official MV", "Ss4Tt5Uu6Vv", 1000L));
        adapter.add(new FavoriteTrack(0, "稻香 Official MV", "Mm0Nn1Oo2Pp", 2000L));
        AppHost.idle(1);
        // The layout pass after idling creates the row views that getChildCount counts.
        list.requestLayout();
        AppHost.idle(1);
        assertEquals(2, list.getChildCount());
        // Rows keep the order they were added in.
        assertEquals("稻香 Official MV", ((TextView) list.getChildAt(1).findViewById(R.id.title_text)).getText().toString());
    }
}
