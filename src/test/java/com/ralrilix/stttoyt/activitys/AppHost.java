package com.ralrilix.stttoyt.activitys;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.ralrilix.stttoyt.R;

import java.io.InputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import app.data.DatabaseHelper;

/** The phone's part, done through Robolectric's shadows, then the app launched as a user would. */
public final class AppHost {
    public static Sensor proximity;

    private AppHost() {
    }

    /** Signing certificate, the sound effect's media info, the microphone grant and, if asked, a proximity sensor. */
    public static Application prepare(boolean withProximitySensor) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] der;
        try (InputStream in = AppHost.class.getResourceAsStream("/signing-cert.der")) {
            der = in.readAllBytes();
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(der)};
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.se_v1),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        if (withProximitySensor) {
            proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
            shadowOf(proximity).setMaximumRange(5f);
            shadowOf((SensorManager) app.getSystemService(Application.SENSOR_SERVICE)).addSensor(proximity);
        }
        // The app keeps its state in statics, as one process would: each test starts a fresh one.
        MainActivity.currentVideoId = null;
        MainActivity.currentVideoTitle = null;
        MainActivity.searchWord = "";
        DatabaseHelper.getDatabase(app).close();
        return app;
    }

    public static MainActivity launch() throws Exception {
        prepare(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1);
        return activity;
    }

    public static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
