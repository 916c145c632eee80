/*
 * Plays through MainActivity against UPnP devices that AppHost starts on a temporary music folder:
 * a media server and a renderer, plus a second renderer in the player test. Each test starts the
 * devices and the activity, waits until the Library lists the server, then acts through clicks,
 * touch events, popup menu items and dialog buttons. It checks both the screen and the fields of
 * the AiPlayerEngine singleton, as well as the renderer's transport and rendering state. Rows are
 * found by the text of the list adapter's items, so tests name rows instead of using positions.
 * Waits use host.await with FIND_MS for device discovery and WAIT_MS for every other step.
 */
package com.syvorix.asus2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valvibex.aiwizardlibrary.AiWizardMainActivity;

import org.jupnp.support.model.TransportState;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInAVTransport;
import standin.StandInRenderingControl;

/**
 * Playback through MainActivity against the stand-in devices: start, library, folders, play and
 * pause, saved playlists, Now Playing, players.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {
    /**
     * Discovery over the network gets the longer limit; single steps such as playback changes get
     * WAIT_MS.
     */
    static final long FIND_MS = 60000;
    static final long WAIT_MS = 15000;

    /**
     * A new instance is made for each test, so each test starts its own devices and tearDown
     * closes them.
     */
    final AppHost host = new AppHost();
    MainActivity activity;

    @After
    public void tearDown() {
        host.tearDown();
    }

    /** Root with one folder "Music": Album/ (Album Song, Disc 2/Disc Song), Empty/, Song 1..3 (20 s WAVs). */
    static File musicFolder() throws IOException {
        // The temporary root is what the server shares, so "Music" is its only top-level folder.
        File root = Files.createTempDirectory("play").toFile();
        root.deleteOnExit();
        File music = AppHost.writeWavFolder(new File(root, "Music"), 3, 20);
        AppHost.dir(music, "Empty");
        // AppHost.dir is given the path "Album/Disc 2", giving Album a subfolder and, as the
        // folder tests expect, a song of its own.
        AppHost.writeWav(new File(AppHost.dir(music, "Album/Disc 2"), "Disc Song.wav"), 20, 440);
        return root;
    }

    static AiPlayerEngine engine() {
        return AiPlayerEngine.getInstance();
    }

    void start() throws Exception {
        host.startDevices(musicFolder());
        activity = host.startMain();
        // Four rows are the server, two saved playlists and the radio entry, as the library test
        // asserts.
        host.await("the library lists the stand-in server", () -> engine().libraries.size() == 1 && rows().size() == 4, FIND_MS);
    }

    List<String> rows() {
        List<String> rows = new ArrayList<String>();
        // With no list or no adapter the result is an empty list, not an exception, so await
        // conditions can poll before the screen exists.
        Adapter adapter = host.list() == null ? null : host.list().getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            rows.add(String.valueOf(adapter.getItem(i)));
        return rows;
    }

    View rowView(String name) {
        // indexOf gives -1 for a name that is not listed, so callers check the name exists first
        // or wait for it.
        return AppHost.rowView(host.list(), rows().indexOf(name));
    }

    void click(String name) {
        int position = rows().indexOf(name);
        // Fails with the rows actually listed, which shows what the screen held at that moment.
        assertTrue("no row " + name + " in " + rows(), position >= 0);
        AppHost.clickRow(host.list(), position);
    }

    /** Opens the server from the Library screen; "optimize music play" goes straight into "Music". */
    void openMusic() {
        click("Stand-in Library");
        // Folders are listed before songs, and the list must be visible, not only filled.
        host.await("the Music folder listed", () -> "Music".equals(engine().currentFolderID) && host.list().getVisibility() == View.VISIBLE
                && rows().equals(Arrays.asList("Album", "Empty", "Song 1", "Song 2", "Song 3")), WAIT_MS);
    }

    void touch(View view, int action, float x, float y, long downTime, long time) {
        // The coordinates are relative to the view the event is sent to; the event is recycled
        // once dispatched because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger tap on the row with this name. */
    void tap(String name) {
        // ListView only keeps child views for rows on screen, so the child index is the row's
        // adapter position minus the first visible position.
        host.await("row " + name + " laid out", () -> host.list().getChildAt(rows().indexOf(name) - host.list().getFirstVisiblePosition()) != null, WAIT_MS);
        View row = rowView(name);
        // The centre of the row in the list's coordinates, which is where the touches sent to the
        // list below land.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(host.list(), MotionEvent.ACTION_DOWN, x, y, t, t);
        // The finger lifts 30 ms after touching down at the same point, so the list treats it as a
        // tap; host.run then lets the resulting click run.
        touch(host.list(), MotionEvent.ACTION_UP, x, y, t, t + 30);
        host.run(300);
    }

    /** A fast finger swipe from left to right over the list. */
    void flingRight() {
        ListView list = host.list();
        // The swipe covers 230 px, from x 10 to 240, in 30 ms, at a third of the list's height so
        // it starts on a row.
        float y = list.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, 10, y, t, t);
        touch(list, MotionEvent.ACTION_MOVE, 80, y, t, t + 10);
        touch(list, MotionEvent.ACTION_MOVE, 160, y, t, t + 20);
        touch(list, MotionEvent.ACTION_UP, 240, y, t, t + 30);
        host.run(100);
    }

    AlertDialog dialogSaying(String text) {
        // Returns the first showing AlertDialog whose message contains the text, or null when none
        // does, so it works as an await condition.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                CharSequence message = ((ShadowAlertDialog) shadowOf(dialog)).getMessage();
                if (message != null && message.toString().contains(text))
                    return (AlertDialog) dialog;
            }
        return null;
    }

    /** Opens the row's menu (its button) and picks the item. */
    void rowMenu(String name, int itemId) {
        // Clicks the row's menu button, then calls the popup's listener with the chosen menu item
        // as a tap on that item would.
        rowView(name).findViewById(R.id.imageButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull("no popup menu", popup);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    static boolean playing(StandInAVTransport transport, String file) {
        // Spaces in the file name appear as %20 in the URI, so "Song 2.wav" matches a URI ending
        // in "/Song%202.wav"; the transport must also be PLAYING.
        return transport.getState() == TransportState.PLAYING && transport.getURI().endsWith("/" + file.replace(" ", "%20"));
    }

    List<String> names(ASUpnpPlaylist playlist) {
        List<String> names = new ArrayList<String>();
        for (ASUpnpFolder item : playlist.items)
            names.add(item.name);
        return names;
    }

    int icon(int id) {
        android.graphics.drawable.Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        // The resource id the drawable was created from, or 0 when the ImageView has none, so
        // results compare directly with R.drawable ids.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startOpensLibraryWithDrawerPowersOnAndOffersSetup() throws Exception {
        start();
        AiPlayerEngine engine = engine();
        // Startup turns the app on, loads its preferences, builds the drawer with six rows and
        // opens the Library.
        assertTrue(engine.appEnabled);
        assertNotNull(engine.sharedPreferences);
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertEquals(6, ((ListView) activity.findViewById(R.id.navigation_drawer)).getAdapter().getCount());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("ASLibraryFragment"));
        assertEquals("Library", String.valueOf(activity.getSupportActionBar().getTitle()));

        AlertDialog welcome = dialogSaying("Do you want to set up a new device?");
        assertNotNull("no welcome prompt", welcome);
        // Accepting the welcome prompt starts AiWizardMainActivity for a result.
        welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertEquals(AiWizardMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void libraryListsServerPlaylistsAndRadioAndRefreshSearchesAgain() throws Exception {
        start();
        // The server comes first, then the two saved playlists and the radio entry.
        assertEquals(Arrays.asList("Stand-in Library", "Playlist 01", "Playlist 02", "XiiaLive Internet Radio"), rows());

        // Waiting for the first search to finish means the 0 read after the refresh shows that a
        // new search has started.
        host.await("the first search done", () -> engine().showRefreshLibrariesDoneState == 2, WAIT_MS);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout);
        // The listener is a private field of SwipeRefreshLayout, read by reflection and called as
        // a pull-down gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The state is 0 right after onRefresh returns, so the search starts before the call
        // returns.
        assertEquals("pull-to-refresh starts a search", 0, engine().showRefreshLibrariesDoneState);
        host.await("the pulled search done", () -> engine().showRefreshLibrariesDoneState == 2, WAIT_MS);

        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals("the refresh menu starts a search", 0, engine().showRefreshLibrariesDoneState);
        host.await("the menu search done", () -> engine().showRefreshLibrariesDoneState == 2 && rows().size() == 4, WAIT_MS);
        assertEquals("Stand-in Library", rows().get(0));
    }

    @Test
    public void foldersEnterAndLeaveByTapSwipeBackAndUp() throws Exception {
        start();
        openMusic();
        // With the "optimize music play" setting, the server opens straight into Music and no
        // parent folder is recorded.
        assertEquals("optimize music play enters Music without a parent", 0, engine().parentFolderIDs.size());

        tap("Album");
        host.await("Album opened by a tap", () -> rows().equals(Arrays.asList("Disc 2", "Album Song")), WAIT_MS);
        assertEquals("Album", String.valueOf(activity.getSupportActionBar().getTitle()));
        // The swipe from left to right acts as a step back to the parent folder.
        flingRight();
        host.await("a swipe steps back to Music", () -> rows().contains("Song 1") && "Music".equals(engine().currentFolderID), WAIT_MS);

        tap("Empty");
        host.await("the empty-folder text", () -> text(R.id.messageTextView).equals("This folder is empty.")
                && activity.findViewById(R.id.messageTextView).getVisibility() == View.VISIBLE, WAIT_MS);
        View view = activity.getFragmentManager().findFragmentByTag("ASFolderFragment").getView();
        // The back key is sent down and up to the folder screen's view, and the step up happens
        // before dispatch returns.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("back steps up to Music", "Music", engine().currentFolderID);
        assertTrue(rows().contains("Song 1"));

        // Up from the top folder clears currentFolderID to "" and returns to the Library.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        host.run(200);
        assertEquals("up from the top folder leaves the server", "", engine().currentFolderID);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("ASLibraryFragment"));
    }

    @Test
    public void tapOnItemPlaysTheFolderAndBottomBarPlaysOrPauses() throws Exception {
        start();
        openMusic();
        // Tapping a song queues every song in its folder; playIndex is zero-based, so Song 2 is
        // index 1.
        click("Song 2");
        assertEquals(Arrays.asList("Song 1", "Song 2", "Song 3"), names(engine().nowplayingPlaylist));
        assertEquals(1, engine().playIndex);
        StandInAVTransport transport = host.devices.transport;
        host.await("Song 2 plays, the bar shows pause", () -> playing(transport, "Song 2.wav") && engine().playerGetState() == "Started"
                && icon(R.id.playButton) == R.drawable.ic_action_pause_over_video, WAIT_MS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomLinearLayout).getVisibility());
        assertEquals("Song 2", text(R.id.bottomTextView));

        // The bottom bar's button pauses the renderer, and its icon changes to play.
        activity.findViewById(R.id.playButton).performClick();
        host.await("paused, the bar shows play", () -> transport.getState() == TransportState.PAUSED_PLAYBACK
                && engine().playerGetState() == "Paused" && icon(R.id.playButton) == R.drawable.ic_action_play_over_video, WAIT_MS);
        activity.findViewById(R.id.playButton).performClick();
        host.await("playing again", () -> playing(transport, "Song 2.wav") && engine().playerGetState() == "Started", WAIT_MS);
    }

    @Test
    public void savedPlaylistsAddOpenPlayRemoveAndKeep() throws Exception {
        start();
        openMusic();
        // "add to playlist1" adds only the tapped song to the first playlist, while "add all to
        // playlist2" adds every song of the folder to the second.
        rowMenu("Song 1", R.id.action_add_to_playlist1);
        rowMenu("Song 3", R.id.action_add_all_to_playlist2);
        assertEquals(Arrays.asList("Song 1"), names(engine().playlists.get(0)));
        assertEquals(Arrays.asList("Song 1", "Song 2", "Song 3"), names(engine().playlists.get(1)));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        host.await("back on the Library", () -> rows().contains("Playlist 02"), WAIT_MS);
        click("Playlist 02");
        host.await("Playlist 02 open", () -> activity.getFragmentManager().findFragmentByTag("ASPlaylistFragment") != null
                && rows().equals(Arrays.asList("Song 1", "Song 2", "Song 3")), WAIT_MS);
        click("Song 3");
        // Playing from a saved playlist makes that playlist object the now-playing one.
        assertSame(engine().currentPlaylist, engine().nowplayingPlaylist);
        host.await("Song 3 plays", () -> playing(host.devices.transport, "Song 3.wav"), WAIT_MS);
        // Removing Song 1 while Song 3 plays at index 2 moves playIndex to 1, so Song 3 stays the
        // current item.
        rowMenu("Song 1", R.id.action_remove);
        assertEquals(Arrays.asList("Song 2", "Song 3"), rows());
        assertEquals("the playing item keeps its place", 1, engine().playIndex);

        // The activity is destroyed and started again to check that playlists, the now-playing
        // playlist and playIndex are restored.
        host.activity.pause().stop().destroy();
        activity = host.startMain();
        host.await("the Library again", () -> rows().size() == 4, FIND_MS);
        AiPlayerEngine engine = engine();
        assertEquals(Arrays.asList("Song 1"), names(engine.playlists.get(0)));
        assertEquals(Arrays.asList("Song 2", "Song 3"), names(engine.playlists.get(1)));
        assertSame(engine.playlists.get(1), engine.nowplayingPlaylist);
        assertEquals(1, engine.playIndex);

        click("Playlist 02");
        host.await("Playlist 02 open", () -> rows().equals(Arrays.asList("Song 2", "Song 3")), WAIT_MS);
        // "remove all" empties both the screen and the now-playing playlist, because they are the
        // same playlist.
        rowMenu("Song 2", R.id.action_removeall);
        assertEquals(0, rows().size());
        assertEquals("This playlist is empty.", text(R.id.messageTextView));
        assertEquals(0, engine.nowplayingPlaylist.items.size());
    }

    @Test
    public void nowPlayingControlsTheTrack() throws Exception {
        start();
        openMusic();
        click("Song 1");
        StandInAVTransport transport = host.devices.transport;
        StandInRenderingControl rendering = host.devices.renderingControl;
        host.await("Song 1 plays", () -> playing(transport, "Song 1.wav") && engine().playerGetState() == "Started", WAIT_MS);
        // Tapping the bottom bar opens Now Playing, which marks the playing row and shows a cover.
        activity.findViewById(R.id.bottomLinearLayout).performClick();
        host.await("Now Playing shown", () -> activity.getFragmentManager().findFragmentByTag("ASNowPlayingFragment") != null
                && rows().equals(Arrays.asList("Song 1", "Song 2", "Song 3")), WAIT_MS);
        assertTrue(((CheckedTextView) rowView("Song 1").findViewById(R.id.textView)).isChecked());
        assertNotNull("cover", ((ImageView) activity.findViewById(R.id.coverImageView)).getDrawable());
        assertNotNull(engine().nowplayingCoverBitmap);

        activity.findViewById(R.id.playButton).performClick();
        host.await("paused", () -> transport.getState() == TransportState.PAUSED_PLAYBACK, WAIT_MS);
        activity.findViewById(R.id.playButton).performClick();
        host.await("resumed", () -> playing(transport, "Song 1.wav"), WAIT_MS);
        activity.findViewById(R.id.nextButton).performClick();
        host.await("next", () -> playing(transport, "Song 2.wav") && engine().playIndex == 1, WAIT_MS);
        activity.findViewById(R.id.previousButton).performClick();
        host.await("previous", () -> playing(transport, "Song 1.wav") && engine().playIndex == 0, WAIT_MS);

        // Each press moves the repeat state along the cycle 1, 2, 0.
        for (int state : new int[] { 1, 2, 0 }) {
            activity.findViewById(R.id.repeatButton).performClick();
            assertEquals(state, engine().playRepeatState);
        }
        activity.findViewById(R.id.shuffleButton).performClick();
        assertEquals(1, engine().playShuffleState);
        // Shuffle toggles back to 0, and the value is saved under "playShuffleState" in the
        // default preferences.
        activity.findViewById(R.id.shuffleButton).performClick();
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(host.app).getInt("playShuffleState", -1));

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar);
        // The seek bar's maximum is the track length in ms, 20000 for the 20 s WAV.
        host.await("the seek bar spans the track", () -> engine().playerGetState() == "Started" && seekBar.getMax() == 20000, WAIT_MS);
        // Seeking to 18500 ms leaves about 1.5 s; the track may already have moved on by the
        // check, which the second condition accepts.
        seekBar.setProgress(18500);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        host.await("seeked", () -> transport.getPositionMs() >= 18000 || !playing(transport, "Song 1.wav"), WAIT_MS);
        // No button is pressed; the end of Song 1 starts Song 2 and moves playIndex to 1.
        host.await("the next track follows at the end", () -> playing(transport, "Song 2.wav") && engine().playIndex == 1, WAIT_MS);
        host.await("the list marks it", () -> ((CheckedTextView) rowView("Song 2").findViewById(R.id.textView)).isChecked(), WAIT_MS);

        activity.findViewById(R.id.volumeButton).performClick();
        Dialog volume = ShadowDialog.getLatestDialog();
        SeekBar volumeBar = (SeekBar) volume.findViewById(R.id.volumeSeekBar);
        volumeBar.setProgress(35);
        // The volume is sent to the renderer when the finger leaves the seek bar, so
        // onStopTrackingTouch is called after setProgress.
        shadowOf(volumeBar).getOnSeekBarChangeListener().onStopTrackingTouch(volumeBar);
        volume.findViewById(R.id.muteButton).performClick();
        host.await("volume 35 and muted on the player", () -> rendering.getVolume() == 35 && rendering.getMute(), WAIT_MS);

        Button playlistButton = (Button) activity.findViewById(R.id.playlistButton);
        // The button toggles between "Full" and "Normal", hiding and showing the player controls.
        playlistButton.performClick();
        assertEquals("Full", playlistButton.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.cdplayerLayout).getVisibility());
        playlistButton.performClick();
        assertEquals("Normal", playlistButton.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cdplayerLayout).getVisibility());
    }

    @Test
    public void playersChooseTheDefaultAndSwitchPlayback() throws Exception {
        host.startDevices(musicFolder());
        // A second renderer makes two players, which brings up the default-player prompt.
        StandInAVTransport secondTransport = host.devices.addRenderer("Second Player");
        activity = host.startMain();
        host.await("both players found and the default-player prompt shown",
                () -> engine().players.size() == 2 && dialogSaying("Set as the default player?") != null, FIND_MS);
        AlertDialog prompt = dialogSaying("Set as the default player?");
        String promptName = shadowOf(prompt).getTitle().toString();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(100);
        // The prompt's title names the player that becomes the default, and its UDN is saved under
        // "defaultPlayerUDN".
        ASUpnpDevice chosen = engine().players.get(engine().getPlayerIndex());
        assertEquals(promptName, chosen.name);
        assertEquals(chosen.udnString, PreferenceManager.getDefaultSharedPreferences(host.app).getString("defaultPlayerUDN", ""));

        // Either renderer may be the one in the prompt, so the chosen and the other transport and
        // name are worked out from it.
        StandInAVTransport chosenTransport = chosen.name.equals("Second Player") ? secondTransport : host.devices.transport;
        StandInAVTransport otherTransport = chosenTransport == secondTransport ? host.devices.transport : secondTransport;
        String otherName = chosen.name.equals("Second Player") ? "Stand-in Player" : "Second Player";
        host.await("the Library lists the server", () -> rows().size() == 4, FIND_MS);
        openMusic();
        click("Song 1");
        host.await("Song 1 plays on the chosen player", () -> playing(chosenTransport, "Song 1.wav")
                && engine().playerGetState() == "Started", WAIT_MS);

        host.drawer(2);
        host.await("the Player screen lists both players", () -> activity.getFragmentManager().findFragmentByTag("ASPlayerFragment") != null
                && rows().size() == 2 && rows().contains(otherName), WAIT_MS);
        // Picking the other player stops playback on the old one and plays the same song on the
        // new one.
        click(otherName);
        assertEquals(otherName, engine().players.get(engine().getPlayerIndex()).name);
        host.await("stopped on the old player and resumed on the new", () -> chosenTransport.getState() == TransportState.STOPPED
                && playing(otherTransport, "Song 1.wav"), WAIT_MS);
        assertTrue(((CheckedTextView) rowView(otherName).findViewById(R.id.textView)).isChecked());
    }
}
