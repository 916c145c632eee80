/*
 * Checks smaller rules of MainActivity and AiPlayerEngine under Robolectric: the back-button
 * history, the order in which flag-driven prompts appear, the Player row's firmware button for
 * each firmware state, how a firmware upgrade ends when the device stops answering, and how the
 * cache size is written. Most tests call start() first, which runs a DeviceJobsTest instance's
 * start and copies that instance's activity and engine into this test's fields. Tests steer the
 * engine by setting its public state fields, then call host.run so posted jobs run before dialogs
 * or rows are checked.
 */
package com.syvorix.asus2;

import static com.syvorix.asus2.DeviceJobsTest.FIND_MS;
import static com.syvorix.asus2.DeviceJobsTest.message;
import static com.syvorix.asus2.DeviceJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.Arrays;

/** The rules behind DeviceJobsTest: back history, prompt states, firmware states and outcomes, cache size. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {
    /** DeviceJobsTest's helpers (host, start, rows, cache files) on this test's host. */
    final DeviceJobsTest ui = new DeviceJobsTest();
    /**
     * The same AppHost object as the DeviceJobsTest helper's, so start(), the row helpers and
     * tearDown all act on one host.
     */
    final AppHost host = ui.host;
    /**
     * Null until start() copies it from ui, so every test that touches activity or engine calls
     * start() first.
     */
    MainActivity activity;
    AiPlayerEngine engine;

    @After
    public void tearDown() {
        host.tearDown();
    }

    void start() {
        // Copying comes after ui.start(), because that call is what sets ui.activity and
        // ui.engine.
        ui.start();
        activity = ui.activity;
        engine = ui.engine;
    }

    View row(int position) {
        // Asks for a new layout before reading a row, so row views made for earlier data are
        // rebuilt from the adapter as it is now, for example after a firmware state change.
        host.list().requestLayout();
        return DeviceJobsTest.row(host.list(), position);
    }

    @Test
    public void backHistoryCountsRepeatedVisitsOnceAndUnknownScreensPromptToClose() {
        start();
        // Opening the Player screen twice in a row records both visits, so the history below holds
        // Library followed by Player twice.
        host.drawer(2);
        host.drawer(2);
        assertEquals(Arrays.asList("ASLibraryFragment", "ASPlayerFragment", "ASPlayerFragment"), activity.fragmentNamesForBackButton);
        // One back press pops both Player entries and returns to the Library, so a repeated visit
        // costs only one press.
        activity.onBackPressed();
        host.run(300);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("ASLibraryFragment"));
        assertEquals(Arrays.asList("ASLibraryFragment"), activity.fragmentNamesForBackButton);

        // An unknown name put before the Player gives the back press a screen the activity cannot
        // reopen.
        activity.fragmentNamesForBackButton.clear();
        activity.fragmentNamesForBackButton.addAll(Arrays.asList("SomeOtherScreen", "ASPlayerFragment"));
        // Kept so the check below can tell a newly shown prompt from a dialog that was already
        // there.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt != before && prompt.isShowing());
        // The close-app prompt shows the close_app text followed by a newline, and the unknown
        // entry is dropped from the history while the Player entry stays.
        assertEquals(activity.getString(R.string.close_app) + "\n", message(prompt));
        assertEquals(Arrays.asList("ASPlayerFragment"), activity.fragmentNamesForBackButton);
    }

    @Test
    public void promptStatesShowOneDialogAtATimeWithNetworkChangeFirst() {
        start();
        host.run(3500);   // the first search's end has been reported
        // 2 is the value the other flags reach once their dialog has been shown, so the dialog
        // counts that follow include no device-setup prompt.
        engine.showAskingDeviceSetupState = 2;

        // network-changed first; it folds the pending gone states into itself
        engine.showNetworkChangedState = 1;
        engine.showRemoteLibraryGoneState = 1;
        engine.showRemotePlayerGoneState = 1;
        // Two callbacks produce only one dialog, the network-changed one, and all three flags move
        // to 2 together.
        assertEquals(1, newDialogs(2));
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith(activity.getString(R.string.network_has_been_changed)));
        assertEquals(Arrays.asList(2, 2, 2), Arrays.asList(engine.showNetworkChangedState, engine.showRemoteLibraryGoneState, engine.showRemotePlayerGoneState));

        // library gone before player gone, one per callback, with the name as it was when posted
        engine.showRemoteLibraryGoneState = 1;
        engine.showRemotePlayerGoneState = 1;
        engine.lastLibraryName = "Library A";
        engine.lastPlayerName = "Player B";
        int shown = ShadowDialog.getShownDialogs().size();
        // Both callbacks are queued before any job runs; the library name is changed afterwards to
        // check that the message keeps "Library A", the name when the job was posted.
        activity.onUpnpDeviceChanged();
        activity.onUpnpDeviceChanged();
        engine.lastLibraryName = "Library Z";
        host.run(500);
        // Two callbacks still show just one dialog, the library-gone one, and the player flag
        // stays at 1 so its prompt waits for a later callback.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith(activity.getString(R.string.media_server_has_been_removed)));
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("Library A"));
        assertEquals(1, engine.showRemotePlayerGoneState);
        // The next callback shows the waiting player-gone prompt and moves its flag to 2.
        assertEquals(1, newDialogs(1));
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith(activity.getString(R.string.player_has_been_removed)));
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("Player B"));
        assertEquals(2, engine.showRemotePlayerGoneState);

        // the default-player question
        engine.showAskingDefaultPlayerState = 1;
        engine.showAskingDefaultPlayerName = "Player C";
        assertEquals(1, newDialogs(2));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The player's name goes in the title and the question in the message.
        assertEquals("Player C", String.valueOf(shadowOf(ask).getTitle()));
        assertEquals(activity.getString(R.string.set_as_the_default_player) + "\n", message(ask));
        assertEquals(2, engine.showAskingDefaultPlayerState);
        // Once the flag is 2, another callback shows nothing.
        assertEquals(0, newDialogs(1));
    }

    /** Calls onUpnpDeviceChanged the given times, runs the posted jobs, and returns how many dialogs appeared. */
    int newDialogs(int calls) {
        // ShadowDialog's shown list only grows as dialogs are shown, so the difference in size
        // after the run is the number of new dialogs.
        int shown = ShadowDialog.getShownDialogs().size();
        for (int i = 0; i < calls; i++)
            activity.onUpnpDeviceChanged();
        // 500 ms lets the jobs the callbacks posted run before counting.
        host.run(500);
        return ShadowDialog.getShownDialogs().size() - shown;
    }

    @Test
    public void playerScreenShowsEachFirmwareState() {
        start();
        ASUpnpDevice player = new ASUpnpDevice();
        player.name = "Player F";
        engine.players.add(player);
        host.drawer(2);
        // Each pair is a firmwareUpgradeAvailable value and the button label expected for it; null
        // means the button is hidden.
        String[][] states = { { "1", "Upgrade" }, { "1.5", "Downloading" }, { "1.75", "Installing" }, { "1.9", "Restarting" },
                { "2", "Upgraded" }, { "-1.5", "Download Fail" }, { "0", null }, { "0.5", null } };
        for (String[] state : states) {
            player.firmwareUpgradeAvailable = state[0];
            // Setting this flag to 1 makes the Player screen rebuild its rows, so each state is
            // read again.
            engine.showRefreshPlayersDoneState = 1;
            host.run(300);
            Button button = (Button) row(0).findViewById(R.id.button1);
            assertEquals(state[0], state[1] == null ? View.GONE : View.VISIBLE, button.getVisibility());
            if (state[1] != null)
                assertEquals(state[1], button.getText().toString());
        }
        // After the loop the value is expected to be "0.6", so one of the hidden states has
        // started a check and the later one has not started another.
        assertEquals("a check is asked once", "0.6", player.firmwareUpgradeAvailable);

        player.firmwareUpgradeAvailable = "-1.5";
        engine.showRefreshPlayersDoneState = 1;
        host.run(300);
        // Clicking the button in the "-1.5" state shows the "Download Fail." dialog instead of
        // starting an upgrade.
        row(0).findViewById(R.id.button1).performClick();
        assertEquals("Download Fail.", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void firmwareUpgradeWithNothingFoundFails() throws Exception {
        // One WAV file of 5 s is enough for the devices to start, and their player offers no
        // firmware to find.
        host.startDevices(AppHost.writeWavFolder(1, 5));
        start();
        assertTrue(host.waitUntil(() -> engine.players.size() == 1, FIND_MS));
        ASUpnpDevice player = engine.players.get(0);
        engine.firmwareUpgrade(player);
        // With nothing found the upgrade is expected to end at "-1.5", the Download Fail state,
        // within 30 s and leave the player enabled.
        assertTrue(host.waitUntil(() -> player.firmwareUpgradeAvailable == "-1.5", 30000));
        assertTrue(player.deviceEnabled);
    }

    @Test
    public void firmwareUpgradeEndsWithTheDeviceEnabledWhenTheDeviceStopsAnswering() throws Exception {
        // The %s in each format is replaced with a webs_state_upgrade value taken from the queue.
        String json = "{\"webs_state_update\":\"1\",\"webs_state_error\":\"0\",\"webs_state_info\":\"30052\","
                + "\"webs_state_upgrade\":\"%s\",\"firmver\":\"30043\"}";
        String page = "var webs_state_update = '1';var webs_state_error = '0';var webs_state_info = '30052';var webs_state_upgrade = '%s';";
        // A single JSON status answer with an empty upgrade state, followed by silence, ends at
        // "-1.5"; adding an answer of "1" ends at "1.9" (Restarting); the same empty state in the
        // script-page format also ends at "-1.5".
        assertEquals("-1.5", upgradeOnDeviceThatFallsSilent("/app_none.cgi", json, ""));
        assertEquals("1.9", upgradeOnDeviceThatFallsSilent("/app_none.cgi", json, "", "1"));
        assertEquals("-1.5", upgradeOnDeviceThatFallsSilent("/ajax_detect_firmware_status.asp", page, ""));
    }

    /**
     * Upgrades a device whose status page, at statusPath in the format, answers once for each
     * webs_state_upgrade given and then no more; returns the state once the device is enabled again.
     */
    String upgradeOnDeviceThatFallsSilent(String statusPath, String format, String... upgradeStates) throws Exception {
        // Each status request takes one state off the front of this queue, so n states answer
        // exactly n requests.
        ArrayDeque<String> states = new ArrayDeque<String>(Arrays.asList(upgradeStates));
        // Port 0 has the system pick a free port; the actual port is read back when the player's
        // address is built.
        HttpServer device = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        device.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The firmware-detect page answers "OK" to every request, while the status path
            // answers only while states remain; every other request, and the status path once the
            // queue is empty, gets a 404.
            String reply = path.equals("/ajax_detect_firmware.asp") ? "OK"
                    : path.equals(statusPath) && !states.isEmpty() ? String.format(format, states.poll()) : null;
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length());
            if (reply != null)
                exchange.getResponseBody().write(reply.getBytes("UTF-8"));
            exchange.close();
        });
        device.start();
        try {
            ASUpnpDevice player = new ASUpnpDevice();
            player.hostString = "127.0.0.1:" + device.getAddress().getPort();
            // The singleton is used because this helper does not call start(), so the engine field
            // may still be null.
            AiPlayerEngine.getInstance().firmwareUpgrade(player);
            // Waits up to 15000 ms for the upgrade to finish and re-enable the player.
            host.await("device enabled again", () -> player.deviceEnabled, 15000);
            return player.firmwareUpgradeAvailable;
        } finally {
            // Runs in finally, so the server's port is released even when the wait fails.
            device.stop(0);
        }
    }

    @Test
    public void cacheSizeIsShownInKBThenMB() throws Exception {
        start();
        // 1024 + 512 = 1536 bytes, 1.5 KB, is expected to show as "2KB".
        ui.cacheFile("a.img", 1024);
        ui.cacheFile("b.img", 512);
        host.drawer(3);
        assertEquals("Cache (2KB)", text(row(5), R.id.textView1));
        // Adding 1536 * 1024 = 1572864 bytes makes 1574400 in all, which is expected to show as
        // "1.5MB".
        ui.cacheFile("c.img", 1536 * 1024);
        // Opening Settings again rebuilds the screen, so the cache row (position 5) reads the new
        // size.
        host.drawer(3);
        assertEquals("Cache (1.5MB)", text(row(5), R.id.textView1));
    }
}
