/*
 * Takes streams away from the XiiaLive radio player in two steps and plays them here instead. A
 * play-state broadcast with state 1 marks a new request in mNewRequest and asks XiiaLive to pause.
 * A later metadata broadcast that reports playing, not preparing and with a URI clears the mark,
 * stops XiiaLive and calls onPlayUri. onPlayUri stops any current playback, replaces the engine's
 * now-playing list with a single item for that stream, saves play index 0 and starts it.
 */
package com.syvorix.asus2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

// Receiver for XiiaLive player broadcasts
public class ASXiiaLiveReceiver extends BroadcastReceiver
{
	// Private
	private boolean mNewRequest;

	// Receive XiiaLive broadcasts
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Both flags are read for every action but only matter in the metadata branch.
		boolean preparing = intent.getBooleanExtra("preparing", false);
		boolean playing = intent.getBooleanExtra("playing", false);
		Intent playbackIntent;

		if ("com.vblast.xiialive.playstatechanged".equals(action))
		{
			// Defaults to 0 when the extra is missing, which does not start a takeover.
			int state = intent.getIntExtra("playback_state", 0);

			// New stream request: pause XiiaLive playback
			if (1 == state)
			{
				mNewRequest = true;

				playbackIntent = new Intent("com.vblast.xiialive.intent.action.PLAYBACK_PAUSE");
				context.sendBroadcast(playbackIntent);
			}
		} 
		else
		if ("com.vblast.xiialive.metachanged".equals(action))
		{
			String album = intent.getStringExtra("album");
			String uri = intent.getStringExtra("uri");
			String mime = intent.getStringExtra("mime");

			// Acts only once per marked request: without a preceding state-1 broadcast, or while
			// the stream is still preparing or has no URI, the metadata is ignored and the mark
			// stays.
			if (mNewRequest && !preparing && playing && null != uri)
			{
				// Cleared before acting, so further metadata updates for the same stream do not
				// restart it.
				mNewRequest = false;

				// Stop XiiaLive stream
				playbackIntent = new Intent("com.vblast.xiialive.intent.action.PLAYBACK_STOP");
				context.sendBroadcast(playbackIntent);

				// Play stream in AiPlayer
				onPlayUri(album, uri, mime);

				Log.i("AiPlayer", "com.vblast.xiialive.metachanged\n\n" + album + "\n\n" + uri + "\n\n" + mime);

				CharSequence text = context.getString(R.string.play_xiialive_in_aiplayer);
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
			}
		}
	}

	// Play incoming HTTP media stream
	private void onPlayUri(String mediaName, String uri, String mime)
	{
		Log.i("AiPlayer", "playUri() -> mediaName=" + mediaName + " uri=" + uri + " mime=" + mime);

		// Get Engine instance
		AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();

		// Check player state
		if (dataEngine.playerGetState() == "Started")
		{
			dataEngine.playerPlayStop();
		}

		// Create Media object
		ASUpnpFolder mediaItem = new ASUpnpFolder();
		// The name comes from the broadcast's album extra and may be null if that extra is absent.
		mediaItem.name = mediaName;
		mediaItem.description = "XiiaLive Internet Radio";
		mediaItem.type = "XiiaLive";
		mediaItem.iconURL = "XiiaLive";
		mediaItem.fileURL = uri;
		mediaItem.fileDuration = 0;
		mediaItem.fileMimeType = mime;
		mediaItem.fileIsLocal = false;
		// Stream items carry XiiaLive markers in place of a UPnP server identity, and host and
		// port stay empty.
		mediaItem.udnString = "XiiaLive";
		mediaItem.hostString = "";
		mediaItem.portString = "";

		// Create Playlist
		dataEngine.nowplayingPlaylist = new ASUpnpPlaylist();

		// Add item to Playlist
		dataEngine.nowplayingPlaylist.items.add(mediaItem);
		// The new playlist holds only this item, so index 0 is the stream; it is also saved so the
		// stored index matches the list.
		dataEngine.playIndex = 0;

		// Save playIndex to preference
		SharedPreferences.Editor editor = dataEngine.sharedPreferences.edit();
		editor.putInt("playIndex", dataEngine.playIndex);
		editor.commit();

		// Play media item
		dataEngine.playerPlayURL(mediaItem);
		// Set after playback is requested, marking that the current stream came from XiiaLive.
		dataEngine.xiiaLivePlaying = true;
	}
}
