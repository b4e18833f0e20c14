/*
 * Foreground service that registers a proximity listener on its first start command and broadcasts
 * actionSongPlay for every reading nearer than the sensor's maximum range. isRunning is static so
 * MainActivity and tests can see whether the listener is registered. onDestroy unregisters the
 * listener and clears the flag, so a later start registers it again.
 */
package com.ralrilix.stttoyt.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.ralrilix.stttoyt.activitys.MainActivity;

/**
 * Foreground service that watches the proximity sensor. Covering it broadcasts actionSongPlay with
 * hcsAction = startCommand, and MainActivity's playbackReceiver starts a voice search.
 */
public class HandCoverService extends Service implements SensorEventListener {
    public static boolean isRunning = false;
    private static final int NOTIFICATION_ID = 1;
    private SensorManager sensorManager;
    private Sensor proximity;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every start, before the guard, so each start command puts the service in the
        // foreground with NotificationSetup's notification.
        startForeground(NOTIFICATION_ID, MainActivity.notificationSetup.buildNotification());
        // Skips registering a second listener when the service is started again while it is
        // already running.
        if (!isRunning) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
            isRunning = true;
        }
        // The system does not recreate the service if it is killed; MainActivity has to start it
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading below the sensor's range means something is near: the hand covers it.
        if (event.values[0] < proximity.getMaximumRange()) {
            // Example: with a maximum range of 5, a reading of 0 broadcasts and a reading of 5
            // doesn't. Each covered reading sends its own broadcast.
            Intent intent = new Intent(MainActivity.actionSongPlay);
            intent.putExtra(MainActivity.hcsAction, MainActivity.startCommand);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        isRunning = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
