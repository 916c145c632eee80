/*
 * Drives AiPlayerEngine under Robolectric and checks its playback rules, either directly against
 * the devices that AppHost starts or through PlayJobsTest's screen helpers. It covers the state
 * strings the player reports, the end of a track under repeat and shuffle, next and previous
 * wrapping, the folder back stack, playlists kept across a restart, and removal from the playing
 * playlist. Every test gets the engine from PlayJobsTest's static engine(). Most tests power it on
 * through powerOnWithSongs or ui.start(), and tearDown switches it off before the host goes down.
 */
package com.syvorix.asus2;

import static com.syvorix.asus2.PlayJobsTest.WAIT_MS;
import static com.syvorix.asus2.PlayJobsTest.engine;
import static com.syvorix.asus2.PlayJobsTest.musicFolder;
import static com.syvorix.asus2.PlayJobsTest.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.model.TransportState;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.StandInAVTransport;

/** The rules behind PlayJobsTest: player states, next/previous/end of track, the folder back stack, playlist keeping, removing from the playing playlist. */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {
    /**
     * Instance ID 0 is passed to the transport's pause and play, so a test can change the
     * transport's state directly, without going through the engine.
     */
    private static final UnsignedIntegerFourBytes ID = new UnsignedIntegerFourBytes(0);

    /** PlayJobsTest's helpers (host, screen rows, clicks) on this test's host. */
    private final PlayJobsTest ui = new PlayJobsTest();
    /**
     * Taken from the ui helper, so the helper's clicks and this test's awaits work on one app and
     * one set of devices.
     */
    private final AppHost host = ui.host;

    @After
    public void tearDown() {
        // The engine is switched off here only when no activity was started and it is still
        // appEnabled, so a test that never powered it on is left alone; this runs before
        // host.tearDown.
        if (host.activity == null && engine().appEnabled)
            engine().powerOff();
        host.tearDown();
    }

    /** Powers the engine on without MainActivity against the stand-ins; returns the three songs of "Music". */
    private List<ASUpnpFolder> powerOnWithSongs(AiPlayerEngine engine) throws Exception {
        host.startDevices(musicFolder());
        host.startServices();
        engine.powerOn(host.app);
        host.awaitServerAndPlayer();
        // Library 0 with currentFolderID "Music" makes refreshFolders browse Music; the browse
        // finishes asynchronously, hence the wait for showRefreshFoldersDoneState to reach 1.
        engine.setLibraryIndex(0);
        engine.currentFolderID = "Music";
        engine.refreshFolders();
        host.await("Music browsed", () -> engine.showRefreshFoldersDoneState == 1, WAIT_MS);
        List<ASUpnpFolder> songs = new ArrayList<ASUpnpFolder>();
        // Entries of type "folder" are skipped so only items remain, and the assertion pins Music
        // at exactly three of them.
        for (ASUpnpFolder entry : engine.folders)
            if (!entry.type.equals("folder"))
                songs.add(entry);
        assertEquals(3, songs.size());
        // Appending the songs to the now-playing list lets playIndex values 0 to 2 address them.
        engine.nowplayingPlaylist.items.addAll(songs);
        return songs;
    }

    private void play(AiPlayerEngine engine, int index) {
        // playIndex is set before the URL starts so the engine's index matches what plays; the
        // wait needs both "Started" and the transport playing "Song N.wav" with N = index + 1, so
        // index 2 expects Song 3.wav.
        engine.playIndex = index;
        engine.playerPlayURL(engine.nowplayingPlaylist.items.get(index));
        host.await("item " + index + " started", () -> engine.playerGetState() == "Started"
                && playing(host.devices.transport, "Song " + (index + 1) + ".wav"), WAIT_MS);
    }

    @Test
    public void playerStatesAreTheLiteralConstantsOfTheTransportStates() throws Exception {
        AiPlayerEngine engine = engine();
        // assertSame and == compare identity, so these checks require playerGetState to return the
        // literal constants themselves, not equal strings built at run time.
        assertSame("no player", "", engine.playerGetState());
        List<ASUpnpFolder> songs = powerOnWithSongs(engine);
        StandInAVTransport transport = host.devices.transport;
        host.await("nothing loaded: Idle", () -> engine.playerGetState() == "Idle", WAIT_MS);

        engine.playIndex = 2;
        engine.playerPlayURL(songs.get(2));
        // Right after playerPlayURL, before the transport reports anything, the state already
        // reads Preparing.
        assertSame("Preparing", engine.playerGetState());
        host.await("PLAYING: Started", () -> engine.playerGetState() == "Started", WAIT_MS);
        // Pausing and resuming on the transport itself checks that the engine follows the
        // transport's PAUSED_PLAYBACK and PLAYING states.
        transport.pause(ID);
        host.await("PAUSED_PLAYBACK: Paused", () -> engine.playerGetState() == "Paused", WAIT_MS);
        transport.play(ID, "1");
        host.await("PLAYING again: Started", () -> engine.playerGetState() == "Started", WAIT_MS);

        engine.playerPlayStop();
        host.await("stopped on the player", () -> transport.getState() == TransportState.STOPPED, WAIT_MS);
        // The 1.5 s of host time after a user stop gives the engine a chance to take it for an end
        // of track; the state must stay Stopped and playIndex stay 2.
        host.run(1500);
        assertSame("a stop by the user is no end of track", "Stopped", engine.playerGetState());
        assertEquals(2, engine.playIndex);

        engine.playerPlayStart();
        host.await("Started after the stop", () -> engine.playerGetState() == "Started", WAIT_MS);
        // Seeking to 19000 ms lets item 2, the last of three, reach its end; with repeat off the
        // engine settles on PlaybackCompleted, keeps the index and leaves the transport stopped.
        engine.playerSetPosition(19000);
        host.await("the end of the last item without repeat: PlaybackCompleted",
                () -> engine.playerGetState() == "PlaybackCompleted", WAIT_MS);
        host.run(1500);
        assertSame("PlaybackCompleted", engine.playerGetState());
        assertEquals(2, engine.playIndex);
        assertEquals(TransportState.STOPPED, transport.getState());
    }

    @Test
    public void theEndOfATrackFollowsRepeatAndShuffle() throws Exception {
        AiPlayerEngine engine = engine();
        powerOnWithSongs(engine);
        StandInAVTransport transport = host.devices.transport;

        // With playRepeatState 1, the end of item 2 wraps to item 0, Song 1.wav.
        engine.playRepeatState = 1;
        play(engine, 2);
        engine.playerSetPosition(19000);
        host.await("repeat all wraps to the first item", () -> engine.playIndex == 0
                && playing(transport, "Song 1.wav"), WAIT_MS);

        // With repeat 2, the first await sees the position pass 19000 ms and the second sees it
        // back under 5000 ms with Song 1.wav still loaded, so the same item restarted and
        // playIndex stays 0.
        engine.playRepeatState = 2;
        host.await("Started", () -> engine.playerGetState() == "Started", WAIT_MS);
        engine.playerSetPosition(19000);
        host.await("near the end", () -> transport.getPositionMs() >= 19000, WAIT_MS);
        host.await("repeat one plays the item again", () -> playing(transport, "Song 1.wav")
                && transport.getPositionMs() < 5000, WAIT_MS);
        assertEquals(0, engine.playIndex);

        // With repeat off and shuffle on, the end of item 0 must move to another index, and that
        // index is saved in the default preferences under "playIndex".
        engine.playRepeatState = 0;
        engine.playShuffleState = 1;
        host.await("Started", () -> engine.playerGetState() == "Started", WAIT_MS);
        engine.playerSetPosition(19000);
        host.await("shuffle goes to another item", () -> engine.playIndex != 0
                && playing(transport, "Song " + (engine.playIndex + 1) + ".wav"), WAIT_MS);
        assertEquals(engine.playIndex, PreferenceManager.getDefaultSharedPreferences(host.app).getInt("playIndex", -1));
    }

    @Test
    public void nextAndPreviousWrapAtTheEndsAndShuffleNeverRepeats() {
        AiPlayerEngine engine = engine();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(host.app);
        // Only sharedPreferences is set and the engine is not powered on, so next and previous are
        // checked for index arithmetic and the saved index alone.
        engine.sharedPreferences = preferences;
        engine.playerPlayNext();
        engine.playerPlayPrevious();
        assertEquals("an empty list stays put", 0, engine.playIndex);

        // With three blank items, next from index 2 wraps to 0 and saves 0, and previous from 0
        // wraps back to 2.
        for (int i = 0; i < 3; i++)
            engine.nowplayingPlaylist.items.add(new ASUpnpFolder());
        engine.playIndex = 2;
        engine.playerPlayNext();
        assertEquals(0, engine.playIndex);
        assertEquals(0, preferences.getInt("playIndex", -1));
        engine.playerPlayPrevious();
        assertEquals(2, engine.playIndex);

        // Sixty alternating next and previous calls with shuffle on: each call must change the
        // index, and together they must reach all three indices.
        engine.playShuffleState = 1;
        Set<Integer> seen = new HashSet<Integer>();
        for (int i = 0; i < 60; i++) {
            int before = engine.playIndex;
            if (i % 2 == 0)
                engine.playerPlayNext();
            else
                engine.playerPlayPrevious();
            assertNotEquals("shuffle picks another item", before, engine.playIndex);
            seen.add(engine.playIndex);
        }
        assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 2)), seen);

        // Cutting the list to one item leaves shuffle no other choice, so next stays on 0.
        engine.nowplayingPlaylist.items.subList(1, 3).clear();
        engine.playIndex = 0;
        engine.playerPlayNext();
        assertEquals("shuffle on one item", 0, engine.playIndex);
    }

    @Test
    public void theFolderBackStackRestoresEachParentAndDropsLateResults() throws Exception {
        ui.start();
        ui.openMusic();
        AiPlayerEngine engine = engine();
        // music holds the Music listing object itself; the assertSame checks below require that
        // exact instance to be pushed and later restored.
        ArrayList<ASUpnpFolder> music = engine.folders;

        // Opening a folder pushes the current folder's ID, title and listing onto three parallel
        // lists, parentFolderIDs, parentFolderNames and parentFolders.
        ui.click("Album");
        assertEquals(Arrays.asList("Music"), engine.parentFolderIDs);
        assertEquals(Arrays.asList("Stand-in Library"), engine.parentFolderNames);
        assertSame(music, engine.parentFolders.get(0));
        host.await("Album listed", () -> ui.rows().equals(Arrays.asList("Disc 2", "Album Song")), WAIT_MS);
        ArrayList<ASUpnpFolder> album = engine.folders;
        ui.click("Disc 2");
        assertEquals(Arrays.asList("Music", "Music/Album"), engine.parentFolderIDs);
        assertEquals(Arrays.asList("Stand-in Library", "Album"), engine.parentFolderNames);
        assertSame(album, engine.parentFolders.get(1));
        host.await("Disc 2 listed", () -> ui.rows().equals(Arrays.asList("Disc Song")), WAIT_MS);

        // Home pops one level: currentFolderID, the action bar title and the rows return, and
        // folders is the same Album list instance that was pushed.
        shadowOf(ui.activity).clickMenuItem(android.R.id.home);
        assertEquals("Music/Album", engine.currentFolderID);
        assertEquals("Album", String.valueOf(ui.activity.getSupportActionBar().getTitle()));
        assertSame(album, engine.folders);
        assertEquals(Arrays.asList("Disc 2", "Album Song"), ui.rows());
        // A second home returns to Music and empties all three lists; their size sum being 0
        // checks them at once.
        shadowOf(ui.activity).clickMenuItem(android.R.id.home);
        assertSame(music, engine.folders);
        assertEquals(0, engine.parentFolderIDs.size() + engine.parentFolderNames.size() + engine.parentFolders.size());

        // Leaving Album straight after opening it: after 2 s its browse result must not have
        // replaced Music's listing, and showRefreshFoldersDoneState reads 2.
        ui.click("Album");
        shadowOf(ui.activity).clickMenuItem(android.R.id.home);
        host.run(2000);
        assertSame("a browse result that comes after leaving is dropped", music, engine.folders);
        assertEquals(2, engine.showRefreshFoldersDoneState);
        assertEquals(Arrays.asList("Album", "Empty", "Song 1", "Song 2", "Song 3"), ui.rows());

        // Home at the top of Music leaves the folder view: currentFolderID becomes empty, the done
        // state 0, and after 200 ms ASLibraryFragment is present.
        shadowOf(ui.activity).clickMenuItem(android.R.id.home);
        assertEquals("", engine.currentFolderID);
        assertEquals(0, engine.showRefreshFoldersDoneState);
        host.run(200);
        assertTrue(ui.activity.getFragmentManager().findFragmentByTag("ASLibraryFragment") != null);
    }

    private static ASUpnpFolder item(String tag) {
        // Every field is set from the tag, and the name carries a comma, quotes and non-ASCII
        // text, so the comparison after a restart also covers those characters.
        ASUpnpFolder item = new ASUpnpFolder();
        item.name = "Song, \"" + tag + "\" 音樂";
        item.description = "Artist " + tag;
        item.type = "object.item.audioItem.musicTrack";
        item.iconURL = "http://127.0.0.1:8202/" + tag + ".png";
        item.fileURL = "http://127.0.0.1:8202/files/" + tag + ".wav";
        item.fileDuration = 12345;
        item.fileMimeType = "audio/wav";
        item.fileIsLocal = true;
        item.udnString = "udn-" + tag;
        item.hostString = "127.0.0.1:8202";
        item.portString = "8202";
        item.containerID = "Music";
        item.itemID = "Music/" + tag;
        return item;
    }

    /** Every public field of every item, as text. */
    private static List<String> fields(ASUpnpPlaylist playlist) throws Exception {
        // getFields returns public fields only, and each value is compared by its printed form, so
        // two items match when every public field prints the same.
        List<String> values = new ArrayList<String>();
        for (ASUpnpFolder item : playlist.items)
            for (Field field : ASUpnpFolder.class.getFields())
                values.add(field.getName() + "=" + field.get(item));
        return values;
    }

    private AiPlayerEngine restart(AiPlayerEngine engine) {
        // Powering off, dropping the singleton and powering on a new instance means whatever
        // survives was reloaded during powerOn, not held in memory.
        engine.powerOff();
        AiPlayerEngine.resetInstance();
        AiPlayerEngine again = engine();
        again.powerOn(host.app);
        return again;
    }

    @Test
    public void playlistsAreKeptWithEveryFieldAndTheNowPlayingIdentity() throws Exception {
        host.startServices();
        AiPlayerEngine engine = engine();
        engine.powerOn(host.app);
        // powerOn supplies the playlists; the test fills the first two, named Playlist 01 and
        // Playlist 02.
        engine.playlists.get(0).items.add(item("a"));
        engine.playlists.get(1).items.add(item("b"));
        engine.playlists.get(1).items.add(item("c"));
        // The now-playing list is set to playlist 1's own object, and after the restart assertSame
        // expects it to be that playlist again, not a copy.
        engine.nowplayingPlaylist = engine.playlists.get(1);
        List<String> first = fields(engine.playlists.get(0));
        List<String> second = fields(engine.playlists.get(1));

        engine = restart(engine);
        assertEquals("Playlist 01", engine.playlists.get(0).name);
        assertEquals("Playlist 02", engine.playlists.get(1).name);
        assertEquals(first, fields(engine.playlists.get(0)));
        assertEquals(second, fields(engine.playlists.get(1)));
        assertSame(engine.playlists.get(1), engine.nowplayingPlaylist);

        // A now-playing list that is in no saved playlist must come back with its items yet stay
        // outside engine.playlists (indexOf is -1), while playlist 1 keeps its items.
        engine.nowplayingPlaylist = new ASUpnpPlaylist();
        engine.nowplayingPlaylist.items.add(item("d"));
        List<String> nowPlaying = fields(engine.nowplayingPlaylist);
        engine = restart(engine);
        assertEquals(nowPlaying, fields(engine.nowplayingPlaylist));
        assertEquals(-1, engine.playlists.indexOf(engine.nowplayingPlaylist));
        assertEquals(second, fields(engine.playlists.get(1)));
    }

    @Test
    public void removingFromThePlayingPlaylistKeepsOrStopsTheCurrentItem() throws Exception {
        ui.start();
        ui.openMusic();
        // Adds Music's songs to Playlist 01 through Song 1's row menu, then goes home to the
        // library list.
        ui.rowMenu("Song 1", R.id.action_add_all_to_playlist1);
        shadowOf(ui.activity).clickMenuItem(android.R.id.home);
        host.await("back on the Library", () -> ui.rows().contains("Playlist 01"), WAIT_MS);
        ui.click("Playlist 01");
        host.await("Playlist 01 open", () -> ui.rows().equals(Arrays.asList("Song 1", "Song 2", "Song 3")), WAIT_MS);
        ui.click("Song 2");
        host.await("Song 2 plays", () -> playing(host.devices.transport, "Song 2.wav") && engine().playerGetState() == "Started", WAIT_MS);

        // Removing an item after the playing one, Song 3 while index 1 plays, leaves playIndex at
        // 1 and playback running.
        ui.rowMenu("Song 3", R.id.action_remove);
        assertEquals(Arrays.asList("Song 1", "Song 2"), ui.rows());
        assertEquals("a later item leaves the index", 1, engine().playIndex);
        assertTrue(playing(host.devices.transport, "Song 2.wav"));

        // Removing the playing item sets playIndex to 0 and reports Stopped at once, before the
        // transport stops; the play button then plays index 0, Song 1.
        ui.rowMenu("Song 2", R.id.action_remove);
        assertEquals(Arrays.asList("Song 1"), ui.rows());
        assertEquals("the playing item goes: back to the first", 0, engine().playIndex);
        assertEquals("Stopped", engine().playerGetState());
        host.await("the player stops", () -> host.devices.transport.getState() == TransportState.STOPPED, WAIT_MS);
        ui.activity.findViewById(R.id.playButton).performClick();
        host.await("play plays the current item", () -> playing(host.devices.transport, "Song 1.wav"), WAIT_MS);
    }
}
