/*
 * Shared setup for the activity tests. prepare sets the emulated phone's state and resets the
 * app's static fields; launch also starts the report server and drives MainActivity to resumed.
 * type, await, serverGot and idle run the main looper for the tests. The server runs as a child
 * JVM, once per test JVM, and everything it prints is collected in serverOutput, which tests
 * search through serverGot.
 */
package com.ralrilix.stttoyt.activitys;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ralrilix.stttoyt.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import app.data.DatabaseHelper;

import com.ralrilix.stttoyt.services.HandCoverService;

/** The phone's part, done through Robolectric's shadows, then the app launched as a user would. */
public final class AppHost {
    /**
     * Set only when prepare is asked for a sensor; tests send proximity events from it.
     */
    public static Sensor proximity;
    /** What the stand-in server printed: one line per report it received. */
    public static final List<String> serverOutput = new CopyOnWriteArrayList<>();
    /**
     * Non-null once started, so later startServer calls return at once.
     */
    private static Process server;

    private AppHost() {
    }

    /** Signing certificate, device id, the sound effect's media info, the microphone grant and, if asked, a proximity sensor. */
    public static Application prepare(boolean withProximitySensor) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] der;
        // Installed below as the package's signature, so code reading the app's signatures sees
        // this certificate.
        try (InputStream in = AppHost.class.getResourceAsStream("/signing-cert.der")) {
            der = in.readAllBytes();
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(der)};
        // ShadowMediaPlayer rejects a data source it has no media info for. This registers the raw
        // sound with a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.se_v1),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A constant ANDROID_ID keeps the device id sent in reports the same on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c0a9e71d2b846");
        if (withProximitySensor) {
            proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
            // With a maximum range of 5, a reading of 0 counts as covered in HandCoverService.
            shadowOf(proximity).setMaximumRange(5f);
            shadowOf((SensorManager) app.getSystemService(Application.SENSOR_SERVICE)).addSensor(proximity);
        }
        // The app keeps its state in statics, as one process would: each test starts a fresh one.
        MainActivity.currentVideoId = null;
        MainActivity.currentVideoTitle = null;
        MainActivity.searchWord = "";
        HandCoverService.isRunning = false;
        // Closing the shared handle makes the app open its database anew in this test.
        DatabaseHelper.getDatabase(app).close();
        return app;
    }

    public static MainActivity launch() throws Exception {
        return launch(true).get();
    }

    public static ActivityController<MainActivity> launch(boolean withProximitySensor) throws Exception {
        // Started before the activity so the server is already listening when the activity runs.
        startServer();
        prepare(withProximitySensor);
        // setup runs create, start, postCreate, resume and visible. idle then runs work posted up
        // to one second ahead.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1);
        return controller;
    }

    /** Starts stubs/server/StandInServer.java once for this JVM and waits until it listens. */
    public static synchronized void startServer() throws Exception {
        if (server != null) {
            return;
        }
        // Uses the java launcher of the running JDK, which can run a single .java source file
        // directly.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The keystore path comes from the server.keystore system property. stderr is merged into
        // stdout so the reader thread records both.
        server = new ProcessBuilder(java, "-Djava.awt.headless=true", "stubs/server/StandInServer.java",
                System.getProperty("server.keystore"), "changeit", "stubs/server").redirectErrorStream(true).start();
        // Kills the server when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    System.out.println("[server] " + line);
                    serverOutput.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        // A daemon thread, so its blocked read never keeps the JVM alive.
        reader.setDaemon(true);
        reader.start();
        // Polls the server's port every 200 ms for up to 60 seconds; the first connection that
        // succeeds means the server is listening.
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            try (Socket ignored = new Socket("127.0.0.1", 18443)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(200);
            }
        }
        // The message carries everything the server printed so far.
        throw new IllegalStateException("stand-in server did not start: " + serverOutput);
    }

    /** Runs the main looper's due work until the condition holds, for at most 15 seconds of real time. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            // Runs only tasks already due, without moving the looper clock. The sleep lets
            // background threads, such as network callbacks, post their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        // Returns false on timeout instead of throwing, so callers wrap it in assertTrue.
        return false;
    }

    /** Types text into the search bar and presses the keyboard's search key. */
    public static void type(MainActivity activity, String text) {
        EditText edit = activity.findViewById(R.id.etSearchWord);
        edit.setText(text);
        // Calls the field's editor-action listener as the keyboard's search key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    public static boolean serverGot(String fragment) throws InterruptedException {
        // True once any collected line contains the fragment. serverOutput is never cleared, so
        // lines from earlier tests in the same JVM also count.
        return await(() -> serverOutput.stream().anyMatch(line -> line.contains(fragment)));
    }

    public static void idle(long seconds) {
        // Advances the main looper's clock by the given seconds, running every task scheduled
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
