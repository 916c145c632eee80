package com.syvorix.asus2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.support.model.TransportState;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInAVTransport;

/**
 * The rule of removing items from the playlist that is playing: a later item leaves the current
 * one playing, the playing item itself stops the player.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {
    static final long FIND_MS = 30000;
    static final long WAIT_MS = 15000;

    final AppHost host = new AppHost();
    MainActivity activity;
    AiPlayerEngine engine;

    @After
    public void tearDown() {
        host.tearDown();
    }

    void await(String what, BooleanSupplier condition, long ms) {
        assertTrue("timed out: " + what + ", rows " + rows(), host.waitUntil(condition, ms));
    }

    void start() {
        activity = host.startMain();
        engine = AiPlayerEngine.getInstance();
    }

    /** Stand-ins on the folder, the app, and the server opened from the Library screen. */
    void openServer(File folder, String... rootRows) throws Exception {
        host.startDevices(folder);
        start();
        await("server and player found", () -> engine.libraries.size() == 1 && engine.players.size() == 1 && rows().size() == 4, FIND_MS);
        click("Stand-in Library");
        await("the server's root listed", () -> list().getVisibility() == View.VISIBLE && rows().equals(Arrays.asList(rootRows)), WAIT_MS);
    }

    ListView list() {
        return (ListView) activity.findViewById(R.id.listView);
    }

    List<String> rows() {
        List<String> rows = new ArrayList<String>();
        Adapter adapter = list() == null ? null : list().getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            rows.add(String.valueOf(adapter.getItem(i)));
        return rows;
    }

    View rowView(String name) {
        ListView list = list();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(rows().indexOf(name) - list.getFirstVisiblePosition());
    }

    void click(String name) {
        int position = rows().indexOf(name);
        assertTrue("no row " + name + " in " + rows(), position >= 0);
        shadowOf(list()).performItemClick(position);
    }

    /** Opens the row's popup menu and picks the item. */
    void popup(String row, int itemId) {
        rowView(row).findViewById(R.id.imageButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    boolean playing(String name) {
        StandInAVTransport transport = host.devices.transport;
        return transport.getState() == TransportState.PLAYING && transport.getURI().endsWith("/" + name.replace(" ", "%20") + ".wav");
    }

    @Test
    public void removingFromThePlayingPlaylistKeepsOrStopsTheCurrentItem() throws Exception {
        openServer(AppHost.writeWavFolder(3, 20), "Album", "Song 1", "Song 2", "Song 3");
        popup("Song 1", R.id.action_add_all_to_playlist1);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        await("back on the Library", () -> rows().contains("Playlist 01"), WAIT_MS);
        click("Playlist 01");
        await("Playlist 01 open", () -> rows().equals(Arrays.asList("Song 1", "Song 2", "Song 3")), WAIT_MS);
        click("Song 2");
        assertSame(engine.currentPlaylist, engine.nowplayingPlaylist);
        await("Song 2 plays", () -> playing("Song 2") && engine.playerGetState() == "Started", WAIT_MS);

        popup("Song 3", R.id.action_remove);
        assertEquals(Arrays.asList("Song 1", "Song 2"), rows());
        assertEquals("a later item leaves the index", 1, engine.playIndex);
        assertTrue(playing("Song 2"));

        popup("Song 2", R.id.action_remove);
        assertEquals(Arrays.asList("Song 1"), rows());
        assertEquals("the playing item goes: back to the first", 0, engine.playIndex);
        assertEquals("Stopped", engine.playerGetState());
        await("the player stops", () -> host.devices.transport.getState() == TransportState.STOPPED, WAIT_MS);
    }

}
