/*
 * Drives MainActivity's controls with clicks and key events under Robolectric and reads the
 * outcome from system services (music volume, screen brightness), started intents, dialogs and
 * toasts. Each test launches its own activity through AppHost, and the private helpers wrap the
 * audio, app-op and dialog calls. Some tests depend on the order of steps: the network check is
 * shown to come before the permission check only after the permission is already denied, and the
 * back-key test needs listening to be over before fullscreen is tried.
 */
package com.ralrilix.stttoyt.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.ralrilix.stttoyt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenControlsTest {

    private static int music(MainActivity activity) {
        return activity.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private static void setMusic(MainActivity activity, int volume) {
        activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /** The user's answer on the system's "modify system settings" screen. */
    private static void allowWriteSettings(MainActivity activity, int mode) {
        // MODE_ALLOWED lets the dark-mode tap write brightness; MODE_ERRORED makes it show the
        // strSetBJ dialog instead, as the two dark-mode tests check.
        shadowOf(activity.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), mode);
    }

    private static String dialogTitle() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
    }

    private static void back(MainActivity activity) {
        // Only a down event is dispatched, with no matching up event; the AppHost.idle(1) after it
        // gives the activity's response time to show before the caller asserts.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.idle(1);
    }

    @Test
    public void volumeIconsStepByTwoAndFloatingButtonRaisesLowVolume() throws Exception {
        MainActivity activity = AppHost.launch();
        int max = activity.getSystemService(AudioManager.class).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        setMusic(activity, 5);
        activity.findViewById(R.id.ivVolumeUp).performClick();
        // Each icon tap moves the volume by two: 5 goes up to 7, then two taps down bring it to 3.
        assertEquals(7, music(activity));
        activity.findViewById(R.id.ivVolumeDown).performClick();
        activity.findViewById(R.id.ivVolumeDown).performClick();
        assertEquals(3, music(activity));

        // One value on each side of the floating button's limit: max - 8 is raised by one to max -
        // 7, max - 6 is left alone; max - 7 itself is not tested, and max comes from AudioManager
        // so the check holds for any stream maximum.
        setMusic(activity, max - 8);
        activity.findViewById(R.id.btnOpenFloatingWD).performClick();
        assertEquals(max - 7, music(activity));
        setMusic(activity, max - 6);
        activity.findViewById(R.id.btnOpenFloatingWD).performClick();
        assertEquals(max - 6, music(activity));
    }

    @Test
    public void darkModeDimsAndMaskTapRestores() throws Exception {
        MainActivity activity = AppHost.launch();
        allowWriteSettings(activity, AppOpsManager.MODE_ALLOWED);
        activity.findViewById(R.id.ivDarkMode).performClick();
        // 1 is the brightness dark mode writes; the mask laid over the screen is what the user
        // taps to undo it.
        assertEquals(1, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        View mask = activity.findViewById(R.id.vDarkModeMask);
        assertEquals(View.VISIBLE, mask.getVisibility());

        mask.performClick();
        assertEquals(View.GONE, mask.getVisibility());
        // The test sets no brightness beforehand, so 255 may be either a fixed value written back
        // or a restored default; both pass.
        assertEquals(255, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void darkModeWithoutPermissionOpensWriteSettings() throws Exception {
        MainActivity activity = AppHost.launch();
        allowWriteSettings(activity, AppOpsManager.MODE_ERRORED);
        activity.findViewById(R.id.ivDarkMode).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Without the permission no brightness is written and the mask stays gone; the dialog's
        // positive button leads to the system screen.
        assertEquals(activity.getString(R.string.strSetBJ), shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.vDarkModeMask).getVisibility());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:com.ralrilix.stttoyt", settings.getDataString());
    }

    @Test
    public void settingsIconChecksNetworkThenPermission() throws Exception {
        MainActivity activity = AppHost.launch();
        activity.findViewById(R.id.ivSetting).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vgChangeSetting).getVisibility());

        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.ivSetting).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // -1 is PackageManager.PERMISSION_DENIED, so this plays the user refusing the mic; the
        // dialog check below passes only if the activity acts on request code 1.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        assertEquals(activity.getString(R.string.strNeedMicPermission), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // RECORD_AUDIO is still denied here, yet the tap shows the network dialog rather than a
        // permission request, so the network is checked first.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.ivSetting).performClick();
        assertEquals(activity.getString(R.string.strConnecNetwork), dialogTitle());
    }

    @Test
    public void backKeyToastsWhileListeningLeavesFullscreenElseAsksToClose() throws Exception {
        MainActivity activity = AppHost.launch();
        // The mic tap starts listening; a back press during listening only shows the toast and
        // keeps the activity open.
        activity.findViewById(R.id.ivMicOn).performClick();
        back(activity);
        assertEquals("語意理解中，請勿操作返回",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView2)).getText().toString());
        assertFalse(activity.isFinishing());
        // The later back presses expect no listening toast, so listening must be over by the end
        // of this idle(10).
        AppHost.idle(10);

        YouTubePlayerView player = activity.findViewById(R.id.youtube_player_view);
        // A click on the player view toggles fullscreen, which is how this test enters it.
        player.performClick();
        back(activity);
        assertFalse(player.isFullScreen());

        // Only with no listening and no fullscreen does back ask to close; the negative button
        // keeps the activity, the positive one finishes it.
        back(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.strCloseApp), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        back(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playerFullscreenTurnsLandscapeAndHidesBars() throws Exception {
        MainActivity activity = AppHost.launch();
        YouTubePlayerView player = activity.findViewById(R.id.youtube_player_view);
        View adContainer = (View) activity.findViewById(R.id.ivAD).getParent();
        player.performClick();
        // The first click reaches the activity's enter-fullscreen handler through the player's
        // fullscreen listener, the second click its exit handler.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.vgActionBar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.vgSearchBar).getVisibility());
        assertEquals(View.GONE, adContainer.getVisibility());

        player.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vgActionBar).getVisibility());
        assertEquals(View.VISIBLE, adContainer.getVisibility());
    }

    @Test
    public void startingInLandscapeGoesImmersiveWithFullHeightPlayer() throws Exception {
        // The +land qualifier is set before launch so the activity starts in landscape instead of
        // rotating later.
        RuntimeEnvironment.setQualifiers("+land");
        MainActivity activity = AppHost.launch();
        assertEquals(View.GONE, activity.findViewById(R.id.vgActionBar).getVisibility());
        // The flags are compared as one raw value, so adding or dropping any system UI flag the
        // activity sets fails this check.
        assertEquals(5380, activity.getWindow().getDecorView().getSystemUiVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.findViewById(R.id.youtube_player_view).getLayoutParams().height);
    }

    @Test
    public void poweredByTextOpensDeveloperPage() throws Exception {
        MainActivity activity = AppHost.launch();
        activity.findViewById(R.id.tvPowerByWhynot).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
    }
}
