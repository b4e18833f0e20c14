/*
 * Robolectric tests of the hand cover feature. The on button asks for HandCoverService, covering
 * the proximity sensor starts a voice search and reports it, and off or pausing stops the service.
 * A phone without the sensor hides the button, and leaving while listening finishes the activity.
 * Robolectric only records service start and stop requests, so the tests build and destroy the
 * service themselves with ServiceController.
 */
package com.ralrilix.stttoyt.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.ralrilix.stttoyt.R;
import com.ralrilix.stttoyt.services.HandCoverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HandCoverTest {

    /**
     * Toasts use a custom layout, and the text lives in its textView2.
     */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView2)).getText().toString();
    }

    /** Taps "on" and lets the system start the service the app asked for. */
    private static ServiceController<HandCoverService> turnOn(MainActivity activity) {
        activity.findViewById(R.id.ivHandCoverOn).performClick();
        AppHost.idle(1);
        // Takes the start request the tap recorded; it must name HandCoverService.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(HandCoverService.class.getName(), started.getComponent().getClassName());
        // startCommand runs onStartCommand with flags 0 and start id 1, which registers the
        // proximity listener and sets isRunning.
        return Robolectric.buildService(HandCoverService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void coveringTheSensorStartsAVoiceSearch() throws Exception {
        MainActivity activity = AppHost.launch();
        ServiceController<HandCoverService> service = turnOn(activity);
        // The toast shows the same text as the service's notification.
        assertEquals(activity.getString(R.string.strHCS_D), toastText());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ivHandCoverOn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivHandCoverOff).getVisibility());
        assertTrue(HandCoverService.isRunning);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        SensorManager sensors = (SensorManager) activity.getSystemService(SensorManager.class);
        // A value of 0 is below the maximum range of 5 set in AppHost, so the service broadcasts
        // and MainActivity starts listening.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(AppHost.proximity)
                .setValues(new float[]{0f}).setTimestamp(1L).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
        AppHost.idle(1);

        // The mask, an example command and a recognizer intent show the voice search began; the
        // server line shows the report was sent.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vgStopRecordMask).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.tvCommandExample)).getText().length() > 0);
        assertNotNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
        assertTrue(AppHost.serverGot("token=hcs, session_key=start"));
        // Destroying the service unregisters the listener and clears isRunning for the next test.
        service.destroy();
    }

    @Test
    public void offAndPausingStopTheService() throws Exception {
        ActivityController<MainActivity> controller = AppHost.launch(true);
        MainActivity activity = controller.get();
        ServiceController<HandCoverService> service = turnOn(activity);

        activity.findViewById(R.id.ivHandCoverOff).performClick();
        AppHost.idle(1);
        assertEquals(HandCoverService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(activity.getString(R.string.strHCS_E), toastText());
        // Stopping is only recorded, so the test destroys the service to see isRunning cleared.
        service.destroy();
        assertFalse(HandCoverService.isRunning);

        turnOn(activity);
        // Pausing the activity sends a stop request as well.
        controller.pause();
        assertEquals(HandCoverService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withoutSensorTheButtonIsHiddenAndTapShowsDialog() throws Exception {
        AppHost.prepare(false);
        // Only create runs at first, so the button's state is checked before start or resume can
        // change it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ivHandCoverOn).getVisibility());
        controller.start().postCreate(null).resume().visible();

        // performClick works on an invisible view, so the tap still reaches the listener, which
        // shows a dialog and starts no service.
        activity.findViewById(R.id.ivHandCoverOn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.strHCS_C), shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(activity).getNextStartedService() == null);
    }

    @Test
    public void leavingWhileListeningStopsServiceAndFinishes() throws Exception {
        MainActivity activity = AppHost.launch();
        // While the microphone is listening, onUserLeaveHint stops the service and finishes the
        // activity.
        activity.findViewById(R.id.ivMicOn).performClick();
        activity.onUserLeaveHint();
        assertEquals(HandCoverService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
