package com.syvorix.asus2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.valvibex.aiwizardlibrary.AiWizardEngine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.teleal.cling.android.AndroidUpnpServiceImpl;

import standin.StandInDevices;

/**
 * The host's part that Robolectric doesn't do, for the launcher and the tests: it hands
 * ASUpnpServiceImpl's binder to bindService, delivers started-service intents to
 * ASNotificationService, runs the main looper while jupnp's threads post to it, and starts
 * and stops the stand-in devices.
 */
public class AppHost {
    /** Main looper step, in ms of both Robolectric's clock and real time. */
    private static final long STEP_MS = 50;

    public final Application app = RuntimeEnvironment.getApplication();
    public StandInDevices devices;
    public ServiceController<ASUpnpServiceImpl> upnpService;
    public ServiceController<ASNotificationService> notificationService;
    public ActivityController<MainActivity> activity;
    private int startId = 0;

    /** Starts the stand-in devices (media server on the folder, renderer, setup discovery answer) in this JVM. */
    public StandInDevices startDevices(File folder) throws Exception {
        devices = StandInDevices.start(folder);
        return devices;
    }

    /** Points the wizard's discovery at 127.0.0.1 and creates ASUpnpServiceImpl for bindService. */
    public void startServices() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(AiWizardEngine.DISCOVERY_ADDRESS_KEY, "127.0.0.1").commit();
        upnpService = Robolectric.buildService(ASUpnpServiceImpl.class).create();
        IBinder binder = upnpService.get().onBind(new Intent(app, ASUpnpServiceImpl.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ASUpnpServiceImpl.class), binder);
    }

    /** Starts the services (if not yet) and creates, starts, resumes and shows MainActivity. */
    public MainActivity startMain() {
        if (upnpService == null)
            startServices();
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        deliverStartedServices();
        return activity.get();
    }

    /** Runs the main looper for about ms milliseconds. */
    public void run(long ms) {
        waitUntil(() -> false, ms);
    }

    /** Runs the main looper until the condition holds (checked on the main thread) or timeoutMs passes; true if it held. */
    public boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            deliverStartedServices();
            if (condition.getAsBoolean())
                return true;
            if (System.currentTimeMillis() >= end)
                return false;
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** waitUntil, failing with "timed out: what" if the condition doesn't hold in time. */
    public void await(String what, BooleanSupplier condition, long ms) {
        assertTrue("timed out: " + what, waitUntil(condition, ms));
    }

    /** Waits until the engine lists the stand-in server and player. */
    public void awaitServerAndPlayer() {
        AiPlayerEngine engine = AiPlayerEngine.getInstance();
        await("server and player found", () -> engine.libraries.size() == 1 && engine.players.size() == 1, 60000);
    }

    /** MainActivity's content list (the current screen's R.id.listView). */
    public ListView list() {
        return (ListView) activity.get().findViewById(R.id.listView);
    }

    /** Clicks the drawer's row at position and runs the main looper 300 ms. */
    public void drawer(int position) {
        clickRow((ListView) activity.get().findViewById(R.id.navigation_drawer), position);
        run(300);
    }

    /** The row's laid-out child, else a view made by the adapter. */
    public static View rowView(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row != null ? row : list.getAdapter().getView(position, null, list);
    }

    /** Clicks the row as a tap does. */
    public static void clickRow(ListView list, int position) {
        list.performItemClick(rowView(list, position), position, list.getItemIdAtPosition(position));
    }

    /** Measures the view with the mode and lays it out at (0, 0). */
    public static void layout(View view, int mode, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, mode), View.MeasureSpec.makeMeasureSpec(height, mode));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** Hands each intent passed to startService so far to ASNotificationService (created at the first). */
    public void deliverStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (notificationService == null)
                notificationService = Robolectric.buildService(ASNotificationService.class).create();
            notificationService.get().onStartCommand(intent, 0, ++startId);
        }
    }

    /** Destroys MainActivity and the services, waits for the UPnP stack to stop, stops the stand-ins, resets the engine. */
    public void tearDown() {
        try {
            if (activity != null && !activity.get().isDestroyed())
                activity.pause().stop().destroy();
            deliverStartedServices();
            if (notificationService != null)
                notificationService.destroy();
            if (upnpService != null) {
                upnpService.destroy();
                waitUntil(AppHost::upnpPortFree, 10000);
            }
        } finally {
            if (devices != null)
                devices.stop();
            AiPlayerEngine.resetInstance();
        }
    }

    /** True once the app's UPnP stack has let go of its HTTP port (its shutdown runs in the background). */
    private static boolean upnpPortFree() {
        try {
            new ServerSocket(AndroidUpnpServiceImpl.STREAM_PORT, 1, InetAddress.getByName("127.0.0.1")).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes count WAV files of the given seconds into a new temporary folder, and one more into its subfolder "Album"; all go at exit. */
    public static File writeWavFolder(int count, int seconds) throws IOException {
        return writeWavFolder(Files.createTempDirectory("music").toFile(), count, seconds);
    }

    /** The same into the given folder (made if missing). */
    public static File writeWavFolder(File folder, int count, int seconds) throws IOException {
        folder.mkdir();
        folder.deleteOnExit();
        for (int i = 1; i <= count; i++)
            writeWav(new File(folder, "Song " + i + ".wav"), seconds, 220 * i);
        writeWav(new File(dir(folder, "Album"), "Album Song.wav"), seconds, 330);
        return folder;
    }

    /** Makes the folder parent/name, deleted at exit. */
    public static File dir(File parent, String name) {
        File dir = new File(parent, name);
        dir.mkdir();
        dir.deleteOnExit();
        return dir;
    }

    /** Writes a mono 8 kHz 16-bit WAV file (a sine tone of the given frequency), deleted at exit. */
    public static void writeWav(File file, int seconds, double hz) throws IOException {
        file.deleteOnExit();
        int rate = 8000;
        int samples = rate * seconds;
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        try {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + samples * 2));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));      // PCM
            out.writeShort(Short.reverseBytes((short) 1));      // mono
            out.writeInt(Integer.reverseBytes(rate));
            out.writeInt(Integer.reverseBytes(rate * 2));       // byte rate
            out.writeShort(Short.reverseBytes((short) 2));      // block align
            out.writeShort(Short.reverseBytes((short) 16));     // bits per sample
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples * 2));
            for (int i = 0; i < samples; i++)
                out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(2 * Math.PI * hz * i / rate))));
        } finally {
            out.close();
        }
    }
}
