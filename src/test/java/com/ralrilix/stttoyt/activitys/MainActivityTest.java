/*
 * Checks, under Robolectric, what MainActivity does on start: with a network it cues a video
 * without playing it, stores that video as the single favourite, shows the version line and
 * fetches an ad image whose tap opens a link; without a network it shows the connect-network
 * dialog and the offline icon.
 */
package com.ralrilix.stttoyt.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.ralrilix.stttoyt.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.data.FavoriteDao;
import app.data.FavoriteTrack;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startCuesFallbackVideoLoadsFavouritesAndShowsVersion() throws Exception {
        MainActivity activity = AppHost.launch();

        assertEquals(2, MainActivity.keyList.length);

        YouTubePlayerView player = activity.findViewById(R.id.youtube_player_view);
        // The player keeps the id it was given; cueVideo leaves playing false, which is how the
        // test tells a cue from a load.
        assertEquals("3q6D0wMX_H0", player.player.videoId);
        assertFalse(player.player.playing);
        List<FavoriteTrack> favourites = new FavoriteDao(activity).getAll();
        assertEquals(1, favourites.size());
        assertEquals("3q6D0wMX_H0", favourites.get(0).getTrackId());
        TextView version = activity.findViewById(R.id.tvPowerByWhynot);
        assertTrue(version.getText().toString().endsWith("Version: 1.0"));

        ImageView ad = activity.findViewById(R.id.ivAD);
        // The ad image arrives asynchronously, so the test polls for a drawable before tapping.
        assertTrue(AppHost.await(() -> ad.getDrawable() != null));
        ad.performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // Host and port are those StandInServer listens on.
        assertEquals("https://127.0.0.1:18443/promo/en", link.getDataString());
    }

    @Test
    public void startingOfflineShowsNetworkDialogAndOfflineIcon() throws Exception {
        AppHost.startServer();
        // Connectivity is cleared before the activity is built, so its start-up already sees no
        // active network; the activity is built here rather than through AppHost.launch to get
        // that order.
        shadowOf(AppHost.prepare(true).getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(activity.getString(R.string.strConnecNetwork),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivOffline).getVisibility());
        // The mic icon stays visible even while offline.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivMicOn).getVisibility());
    }
}
