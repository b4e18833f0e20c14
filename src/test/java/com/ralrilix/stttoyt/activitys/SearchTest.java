/*
 * Runs MainActivity's text and voice searches under Robolectric and reads the outcome from the
 * player's recorded videoId and playing fields, the video list, toasts and what the server
 * received. Search replies arrive asynchronously, so the tests poll with AppHost.await instead of
 * asserting at once. Speech results are injected through Robolectric's ShadowSpeechRecognizer,
 * whose listener d_2 relays them to its h listener.
 */
package com.ralrilix.stttoyt.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.ralrilix.stttoyt.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import app.data.SongItem;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static YouTubePlayerView player(MainActivity activity) {
        return activity.findViewById(R.id.youtube_player_view);
    }

    @Test
    public void textSearchLoadsFirstMatchAndFillsVideoList() throws Exception {
        MainActivity activity = AppHost.launch();
        activity.findViewById(R.id.ivSearch).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vgSearchBar).getVisibility());

        // Typing an empty word must leave the cued start-up video in place.
        AppHost.type(activity, "");
        AppHost.idle(1);
        assertEquals("3q6D0wMX_H0", player(activity).player.videoId);

        AppHost.type(activity, "小幸運 live");
        // Title matching ignores case, so live finds a title holding Live; the first match is
        // loaded, which also sets playing.
        assertTrue(AppHost.await(() -> "Ee4Ff5Gg6Hh".equals(player(activity).player.videoId)));
        assertTrue(player(activity).player.playing);
        ListView list = activity.findViewById(R.id.lvVideolist);
        // The adapter is set asynchronously too, so it is awaited on its own before its rows are
        // counted.
        assertTrue(AppHost.await(() -> list.getAdapter() != null));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("小幸運 Live 現場版", ((SongItem) list.getAdapter().getItem(0)).getTitle());

        activity.findViewById(R.id.ivSearchOff).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.vgSearchBar).getVisibility());
    }

    @Test
    public void searchWithoutMatchShowsNoSongToast() throws Exception {
        MainActivity activity = AppHost.launch();
        AppHost.type(activity, "no such song");
        // The toast appears only after the search finishes, so it is polled for.
        assertTrue(AppHost.await(() -> ShadowToast.getLatestToast() != null));
        // The toast uses a custom view whose text sits in textView2.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.textView2);
        assertEquals(activity.getString(R.string.strNoSongToPlay), text.getText().toString());
    }

    @Test
    public void voiceSearchShowsPhraseThenPlaysItsVideo() throws Exception {
        MainActivity activity = AppHost.launch();
        activity.findViewById(R.id.ivMicOn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vgStopRecordMask).getVisibility());
        TextView example = activity.findViewById(R.id.tvCommandExample);
        assertTrue(example.getText().toString().startsWith(activity.getString(R.string.strCommandExampleA)));
        AppHost.idle(1);

        Bundle results = new Bundle();
        // Two candidates are given; only the first fills the search box.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("稻香", "道香")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        assertEquals("稻香", ((EditText) activity.findViewById(R.id.etSearchWord)).getText().toString());
        // Right after the result the video has not changed yet; playback waits for the idle(3)
        // below and then the search reply.
        assertFalse("Mm0Nn1Oo2Pp".equals(player(activity).player.videoId));

        AppHost.idle(3);
        assertTrue(AppHost.await(() -> "Mm0Nn1Oo2Pp".equals(player(activity).player.videoId)));
        // The spoken word reaches a request as search_word, checked through AppHost.serverGot.
        assertTrue(AppHost.serverGot("search_word=稻香"));
    }

    @Test
    public void voiceSearchWithoutResultReturnsToMainScreenAfterTenSeconds() throws Exception {
        MainActivity activity = AppHost.launch();
        activity.findViewById(R.id.ivMicOn).performClick();
        View mask = activity.findViewById(R.id.vgStopRecordMask);
        // idle(9) and then idle(2) straddle the timeout: the mask must still be up after the first
        // and gone after the second, with the add-to-list button hidden and shown to match.
        AppHost.idle(9);
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnAddInLoveList).getVisibility());
        AppHost.idle(2);
        assertEquals(View.INVISIBLE, mask.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnAddInLoveList).getVisibility());
    }

    @Test
    public void stopRecognizerBroadcastDuringVoiceSearchStopsListening() throws Exception {
        MainActivity activity = AppHost.launch();
        activity.findViewById(R.id.ivMicOn).performClick();
        // The broadcast clears the static isListening flag but does not by itself hide the mask.
        activity.sendBroadcast(new Intent("com.ralrilix.stttoyt.STOP_RECOGNIZER"));
        AppHost.idle(1);
        assertFalse(MainActivity.isListening);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vgStopRecordMask).getVisibility());
    }

    @Test
    public void micAsksForPermissionThenForNetwork() throws Exception {
        MainActivity activity = AppHost.launch();
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.ivMicOn).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The mask staying INVISIBLE shows that listening did not start while the permission is
        // missing.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.vgStopRecordMask).getVisibility());

        // The permission is still denied here, yet the network dialog comes first.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.ivMicOn).performClick();
        assertEquals(activity.getString(R.string.strConnecNetwork),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void tappingVideoListTitlePlaysThatRow() throws Exception {
        MainActivity activity = AppHost.launch();
        AppHost.type(activity, "official mv");
        ListView list = activity.findViewById(R.id.lvVideolist);
        // Waiting for exactly four rows makes sure the reply is in before a row is picked.
        assertTrue(AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4));

        SongItem third = (SongItem) list.getAdapter().getItem(2);
        // getView(2, null, list) builds a fresh row from the adapter, so the title's click
        // listener must be set inside getView for this tap to play the row.
        list.getAdapter().getView(2, null, list).findViewById(R.id.nameTxt).performClick();
        assertEquals(third.getTrackId(), player(activity).player.videoId);
        assertTrue(player(activity).player.playing);
    }

    @Test
    public void buttonTapIsReported() throws Exception {
        MainActivity activity = AppHost.launch();
        activity.findViewById(R.id.ivSearch).performClick();
        // Tapping a button sends a request whose fields include token set to the view's id name.
        assertTrue(AppHost.serverGot("token=ivSearch"));
    }
}
