/*
 * Drives MainActivity under Robolectric with the real AiPlayerEngine against the devices AppHost
 * starts in this JVM. It checks equalizer presets and LED modes through menu dialogs, the firmware
 * check and upgrade, settings kept across a restart, the FAQ, network and device-removal prompts,
 * the playback notification, the XiiaLive hand-off and memory trims. Each test starts the app
 * through host, alone or after startWithDevices. It then advances the main looper with
 * host.waitUntil while polling device and engine state. tearDown after each test stops the
 * activity, services and devices and resets the engine singleton.
 */
package com.syvorix.asus2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.support.model.TransportState;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Supplier;

import standin.StandInDevices;
import standin.StandInDeviceApi;
import standin.StandInRenderingControl;

/**
 * MainActivity with the real engine against the stand-in devices: equalizer, LED mode, firmware,
 * settings, FAQ, network and device changes, notification, XiiaLive, back and close, memory trims.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Timeout in ms for waits that depend on devices being found or answering; waitUntil counts it
     * in real time as well as looper time.
     */
    static final long FIND_MS = 30000;
    /**
     * A fresh AppHost per test, since JUnit makes a new instance of the class for each test
     * method.
     */
    final AppHost host = new AppHost();
    /**
     * Both set by start(), so after a restart inside a test they refer to the new activity.
     */
    MainActivity activity;
    AiPlayerEngine engine;

    /**
     * Runs after failed assertions too, so the devices and the UPnP port are freed before the next
     * test.
     */
    @After
    public void tearDown() {
        host.tearDown();
    }

    /** Starts the stand-ins and the app, and waits until the server and the renderer are listed. */
    void startWithDevices() throws Exception {
        // Two 20-second songs plus one in the Album subfolder, served by the devices' media
        // server.
        host.startDevices(AppHost.writeWavFolder(2, 20));
        start();
        // Waits up to 60 s for exactly one library and one player.
        host.awaitServerAndPlayer();
    }

    void start() {
        // startMain starts the services only when host has none yet, so a second call reuses the
        // bound UPnP service.
        activity = host.startMain();
        engine = AiPlayerEngine.getInstance();
    }

    /** Lays the list out and returns the row view at the position. */
    static View row(ListView list, int position) {
        // Lays the list out at 480x800 so rows become real children; without layout, rowView falls
        // back to a fresh adapter view that is not attached to the list.
        AppHost.layout(list, View.MeasureSpec.EXACTLY, 480, 800);
        return AppHost.rowView(list, position);
    }

    /** The text of the TextView id in the view. */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Writes a file of the given size into the app's image cache. */
    File cacheFile(String name, int size) throws IOException {
        // The images folder must exist already, since Files.write creates no parent folders.
        File file = new File(new File(host.app.getCacheDir(), "images"), name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    static String message(AlertDialog dialog) {
        // String.valueOf turns a null message into "null", so the later contains and startsWith
        // checks fail rather than throw.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Once the engine has the device's list, opens the menu item's dialog and checks it lists the same. */
    AlertDialog menuList(int menuItem, Supplier<String> engineList, String expected) throws Exception {
        startWithDevices();
        // Opens the dialog only once the engine holds the device's list.
        assertTrue(host.waitUntil(() -> engineList.get().equals(expected), FIND_MS));
        shadowOf(activity).clickMenuItem(menuItem);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Joins the dialog items with commas and no spaces, the same form as the engine's list and
        // expected.
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++)
            items.append(i == 0 ? "" : ",").append(dialog.getListView().getAdapter().getItem(i));
        assertEquals(expected, items.toString());
        return dialog;
    }

    @Test
    public void equalizerDialogListsAndSelectsTheDevicePresets() throws Exception {
        // Item 2 of PRESETS is expected to be Jazz; the wait checks the device, then the engine's
        // own value.
        AlertDialog dialog = menuList(R.id.action_equalizer, () -> engine.playerGetPresetNameList(), StandInRenderingControl.PRESETS);
        shadowOf(dialog).clickOnItem(2);
        assertTrue(host.waitUntil(() -> host.devices.renderingControl.getPreset().equals("Jazz"), 10000));
        assertEquals("Jazz", engine.playerGetPreset());
    }

    @Test
    public void ledDialogListsAndSetsTheDeviceLedMode() throws Exception {
        AlertDialog dialog = menuList(R.id.action_led, () -> engine.playerGetLedNameList(), StandInDeviceApi.LED_LIST);
        assertEquals(1, dialog.getListView().getCheckedItemPosition());   // the device's mode, Rhythm
        // Item 3 of LED_LIST is expected to be Static; the device side is polled for up to 15 s.
        shadowOf(dialog).clickOnItem(3);
        assertTrue(host.waitUntil(() -> host.devices.deviceApi.getLedName().equals("Static"), 15000));
    }

    @Test
    public void playerScreenChecksAndUpgradesTheFirmware() throws Exception {
        startWithDevices();
        // Drawer position 2 is the player screen.
        host.drawer(2);
        // The check passes only when row 0's button both reads Upgrade and is visible.
        host.await("check found the new firmware", () -> "Upgrade".equals(button(0).getText().toString())
                && button(0).getVisibility() == View.VISIBLE, FIND_MS);
        button(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Passing the message as the assertion text shows the whole dialog text on failure.
        assertTrue(message(dialog), message(dialog).contains("Current Version : 3.0.0.43"));
        assertTrue(message(dialog), message(dialog).contains("Upgrade Version : 3.0.0.52"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Catches the in-between state within 5 s; matches needs the whole text to be one of the
        // two words.
        assertTrue(host.waitUntil(() -> button(0).getText().toString().matches("Downloading|Installing"), 5000));
        host.await("upgraded", () -> "Upgraded".equals(button(0).getText().toString()), 60000);
        assertEquals("30052", host.devices.deviceApi.getFirmwareVersion());
    }

    Button button(int position) {
        // Re-lays the list on each call, so the button reflects the adapter's current state.
        return (Button) row(host.list(), position).findViewById(R.id.button1);
    }

    @Test
    public void settingsChangeAndAreKeptAcrossARestart() throws Exception {
        // No devices needed: the settings screen works from the app alone.
        start();
        // 3 * 1024 bytes, so row 5 reads Cache (3KB).
        File cached = cacheFile("cached.img", 3 * 1024);
        host.drawer(3);
        ListView list = host.list();
        assertEquals("Syvorix", text(row(list, 0), R.id.textView2));
        PackageInfo info = host.app.getPackageManager().getPackageInfo(host.app.getPackageName(), 0);
        assertEquals(info.versionName, text(row(list, 1), R.id.textView2));
        // Five taps on the version row turn on debug mode, confirmed by the toast.
        for (int i = 0; i < 5; i++)
            AppHost.clickRow(list, 1);
        assertTrue(engine.debugEnabled);
        assertEquals("Debug Mode", ShadowToast.getTextOfLatestToast());

        ((Switch) row(list, 2).findViewById(R.id.switch1)).performClick();   // keep screen awake on
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ((Switch) row(list, 3).findViewById(R.id.switch1)).performClick();   // show welcome off
        ((Switch) row(list, 4).findViewById(R.id.switch1)).performClick();   // album thumbnails off
        assertEquals("Cache (3KB)", text(row(list, 5), R.id.textView1));
        row(list, 5).findViewById(R.id.button1).performClick();
        // Gives the cache clearing 500 ms on the main looper before the row is read again.
        host.run(500);
        assertEquals("Cache (0KB)", text(row(list, 5), R.id.textView1));
        assertFalse(cached.exists());

        // Destroys only the activity; host.upnpService is still set, so start() builds a new
        // MainActivity without starting the services again.
        host.activity.pause().stop().destroy();
        // Counts the dialogs shown so far, so a welcome prompt from the new activity would raise
        // the count.
        int dialogsBefore = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
        start();
        assertTrue(engine.appKeepScreenAwake);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertFalse(engine.appShowWelcomeNextTime);
        assertEquals("no welcome prompt", dialogsBefore, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
        assertFalse(engine.appAlbumThumbnailEnabled);
        host.drawer(3);
        // The three switches come back in the states set before the restart.
        assertTrue(((Switch) row(host.list(), 2).findViewById(R.id.switch1)).isChecked());
        assertFalse(((Switch) row(host.list(), 3).findViewById(R.id.switch1)).isChecked());
        assertFalse(((Switch) row(host.list(), 4).findViewById(R.id.switch1)).isChecked());

        // leaving the screen right after clearing the cache
        row(host.list(), 5).findViewById(R.id.button1).performClick();
        // Switching to the FAQ at once must still leave the FAQ fragment in place.
        host.drawer(4);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("ASFaqFragment"));
    }

    @Test
    public void faqItemShowsTheFaqText() {
        start();
        host.drawer(4);
        TextView faq = (TextView) activity.findViewById(R.id.faqTextView);
        // Compares against the resources rather than fixed text.
        assertEquals(activity.getString(R.string.faq), faq.getText().toString());
        assertEquals(activity.getString(R.string.title_faq), activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void networkChangesAndDevicesGoingAwayArePrompted() throws Exception {
        startWithDevices();
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected WiFi network, then broadcasts CONNECTIVITY_ACTION; the app must
        // answer with the network-changed dialog.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.await("network-changed dialog", () -> dialogSays(R.string.network_has_been_changed), 10000);

        // open the server's folder, then the server leaves
        assertTrue(host.waitUntil(() -> host.list().getCount() == 1 + engine.playlists.size() + 1, FIND_MS));
        // Row 0 is the library server; the wait before it expects one library row, the playlists
        // and one more row.
        AppHost.clickRow(host.list(), 0);
        assertTrue(host.waitUntil(() -> activity.getFragmentManager().findFragmentByTag("ASFolderFragment") != null, 5000));
        // Takes the server off the devices' UPnP registry while its folder is open in the app.
        host.devices.upnpService.getRegistry().removeDevice(host.devices.server);
        host.await("server-removed dialog", () -> dialogSays(R.string.media_server_has_been_removed), FIND_MS);
        // The dialog names the server that left.
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("Stand-in Library"));
        // Losing the server closes the folder screen and returns to the library screen.
        assertTrue(host.waitUntil(() -> activity.getFragmentManager().findFragmentByTag("ASFolderFragment") == null
                && activity.getFragmentManager().findFragmentByTag("ASLibraryFragment") != null, 5000));

        host.devices.removeRenderer();
        host.await("player-removed dialog", () -> dialogSays(R.string.player_has_been_removed), FIND_MS);
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("Stand-in Player"));
        // Losing the renderer also empties the engine's player list.
        assertTrue(engine.players.isEmpty());
    }

    /**
     * True only while the latest dialog is still showing and its message begins with the string;
     * the message may go on after it, for example with the device name.
     */
    boolean dialogSays(int text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && message(dialog).startsWith(activity.getString(text));
    }

    @Test
    public void notificationShowsTheItemAndItsPlayAndCloseWork() throws Exception {
        startWithDevices();
        assertTrue(host.waitUntil(() -> host.list().getCount() == 1 + engine.playlists.size() + 1, FIND_MS));
        AppHost.clickRow(host.list(), 0);
        // A nonzero showRefreshFoldersDoneState marks the listing done; the row count must then
        // match the engine's non-empty folders.
        assertTrue(host.waitUntil(() -> engine.showRefreshFoldersDoneState != 0 && host.list().getCount() == engine.folders.size()
                && !engine.folders.isEmpty(), FIND_MS));
        // Skips folder entries to reach the first song; this throws IndexOutOfBoundsException if
        // the folder holds no song.
        int song = 0;
        while (engine.folders.get(song).type.equalsIgnoreCase("folder"))
            song++;
        String name = engine.folders.get(song).name;
        AppHost.clickRow(host.list(), song);
        // == compares references, so this holds only when playerGetState returns that same String
        // object.
        assertTrue(host.waitUntil(() -> engine.playerGetState() == "Started", FIND_MS));

        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is the playback notification; FLAG_ONGOING_EVENT keeps the user from
        // swiping it away.
        Notification notification = shadowOf(nm).getNotification(1);
        assertNotNull(notification);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Inflates the RemoteViews to read the subtitle, which must show the song's name.
        View content = notification.contentView.apply(host.app, new FrameLayout(host.app));
        assertEquals(name, text(content, R.id.subtitleTextView));

        // With music playing, the Play action pauses the renderer.
        send("com.syvorix.asus2.ASNotificationService.Play");
        assertTrue(host.waitUntil(() -> host.devices.transport.getState() == TransportState.PAUSED_PLAYBACK, 10000));
        assertEquals("Paused", engine.playerGetState());

        send("com.syvorix.asus2.ASNotificationService.Close");
        // Close must finish the activity, clear appEnabled and remove the notification.
        assertTrue(host.waitUntil(activity::isFinishing, 5000));
        assertFalse(engine.appEnabled);
        assertTrue(host.waitUntil(() -> shadowOf(nm).getNotification(1) == null, 5000));
    }

    /**
     * Delivers the notification button's PendingIntent to ASNotificationService, as a tap on it does
     * (the host's part: Robolectric refuses implicit service intents that a target SDK 19 app may send).
     */
    void send(String action) throws Exception {
        // FLAG_NO_CREATE returns the existing matching PendingIntent or null, so the assert checks
        // that the notification registered this action.
        PendingIntent pending = PendingIntent.getService(host.app, 0, new Intent(action), PendingIntent.FLAG_NO_CREATE);
        assertNotNull(action, pending);
        // startId 1000 keeps clear of the ids deliverStartedServices counts up from 1.
        host.notificationService.get().onStartCommand(shadowOf(pending).getSavedIntent(), 0, 1000);
        // Then hands on any startService calls the command made.
        host.deliverStartedServices();
    }

    @Test
    public void xiiaLiveRowConnectsAndItsStreamPlaysOnThePlayer() throws Exception {
        startWithDevices();
        // Written into the served folder, so the HTTP server offers it at /files/radio.wav.
        AppHost.writeWav(new File(host.devices.folder, "radio.wav"), 20, 440);
        // The XiiaLive row follows the library and playlist rows and is the last row.
        int row = engine.libraries.size() + engine.playlists.size();
        assertTrue(host.waitUntil(() -> host.list().getCount() == row + 1, FIND_MS));

        // Without the XiiaLive player installed, confirming opens the store page of the lite app.
        AppHost.clickRow(host.list(), row);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(300);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.android.DroidLiveLite", store.getDataString());

        // Registers a launcher activity for the player package, so the second attempt finds and
        // launches it.
        ComponentName app = new ComponentName("com.android.DroidLivePlayer", "com.android.DroidLivePlayer.Main");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(app, launcher);
        AppHost.clickRow(host.list(), row);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(300);
        assertEquals("com.android.DroidLivePlayer", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(activity.getString(R.string.xiialive_connected), ShadowToast.getTextOfLatestToast());

        String uri = "http://" + StandInDevices.HOST + ":" + StandInDevices.HTTP_PORT + "/files/radio.wav";
        // Sends the broadcasts XiiaLive would send: playback state 1, then metadata pointing at
        // the served stream.
        host.app.sendBroadcast(new Intent("com.vblast.xiialive.playstatechanged").putExtra("playback_state", 1));
        host.app.sendBroadcast(new Intent("com.vblast.xiialive.metachanged").putExtra("playing", true)
                .putExtra("album", "Radio One").putExtra("uri", uri).putExtra("mime", "audio/wav"));
        // The renderer must end up playing that URI, and the engine's now-playing list takes the
        // album name as its first item's name.
        assertTrue(host.waitUntil(() -> host.devices.transport.getState() == TransportState.PLAYING
                && uri.equals(host.devices.transport.getURI()), FIND_MS));
        assertEquals("Radio One", engine.nowplayingPlaylist.items.get(0).name);
        assertEquals(activity.getString(R.string.play_xiialive_in_aiplayer), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backStepsThroughTheScreensThenAsksAndCloseMenuCloses() {
        start();
        host.drawer(2);
        host.drawer(4);
        // Back walks the screens in reverse: FAQ to player, then player to library.
        activity.onBackPressed();
        host.run(300);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("ASPlayerFragment"));
        activity.onBackPressed();
        host.run(300);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("ASLibraryFragment"));
        activity.onBackPressed();
        // On the library screen back asks to close instead; the message ends in a newline.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.close_app) + "\n", message(prompt));
        // The neutral button keeps the app open.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertFalse(activity.isFinishing());

        // The close menu item finishes at once without asking and clears appEnabled.
        shadowOf(activity).clickMenuItem(R.id.action_close);
        assertTrue(activity.isFinishing());
        assertFalse(engine.appEnabled);
    }

    @Test
    public void memoryTrimsClearTheImageCacheAndCastSearchAddsNoPlayer() throws Exception {
        startWithDevices();
        // Copies an app drawable into the served folder to give a real PNG to download; the
        // relative path needs the module folder as the working directory.
        Files.copy(Paths.get("src/main/res/drawable-nodpi/folder.png"), new File(host.devices.folder, "cover.png").toPath());
        String url = "http://" + StandInDevices.HOST + ":" + StandInDevices.HTTP_PORT + "/files/cover.png";
        assertNotNull(engine.appCacheGetBitmapWithDownload(url));
        // TRIM_MEMORY_RUNNING_LOW drops the downloaded bitmap, while the default cover stays
        // available.
        activity.onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertNull(engine.appCacheGetBitmapWithoutDownload(url));
        Bitmap cover = engine.appCacheGetBitmapWithoutDownload("Default CD Cover");
        assertNotNull(cover);
        // Downloads it again so onLowMemory has something to drop.
        assertNotNull(engine.appCacheGetBitmapWithDownload(url));
        activity.onLowMemory();
        assertNull(engine.appCacheGetBitmapWithoutDownload(url));
        assertNotNull(engine.appCacheGetBitmapWithoutDownload("Default CD Cover"));

        host.drawer(2);
        // A refresh on the player screen, given 4 s, must leave the single player without a cast
        // route.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        host.run(4000);
        assertEquals(1, engine.players.size());
        assertNull(engine.players.get(0).castRouteInfo);
    }
}
