/*
 * Finds UPnP media servers, UPnP renderers and cast routes, lets the user browse a server's
 * folders, and drives the chosen renderer through AVTransport and RenderingControl actions.
 * Discovery events and action replies come in on library threads and are posted to a main-looper
 * Handler. That Handler also runs a 500 ms poll that turns the renderer's transport state into the
 * player states the screens read. Actions, polls and volume reads share sequence counters, so a
 * reply that arrives after a newer command or a player switch is dropped. powerOn sets up the
 * context, preferences, binding and poll, powerOff tears them down, and playlists persist as JSON
 * in the default SharedPreferences.
 */
package com.syvorix.asus2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONObject;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Icon;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Random;

/**
 * The app's engine: one shared instance that holds the settings, the devices found on the network,
 * the folders being browsed, the playlists and the state of the chosen player. Every list is
 * changed on the main thread; UPnP replies arrive on other threads and are posted there.
 */
public class AiPlayerEngine
{
	// Listener told on the main thread when devices or their states change
	public interface UpnpCallbacks
	{
		/**
		 * Called only through deviceChanged, from a Runnable posted on the main looper, after a
		 * device list, a device icon or a refresh flag has changed.
		 */
		void onUpnpDeviceChanged();
	}

	/**
	 * Lazily created by getInstance; both static methods are synchronized on the class, so two
	 * threads asking at once get the same object.
	 */
	private static AiPlayerEngine instance = null;

	public static synchronized AiPlayerEngine getInstance()
	{
		if (instance == null) {
			instance = new AiPlayerEngine();
		}
		return instance;
	}

	/**
	 * The next getInstance builds a fresh engine with default fields; powerOff is not called on
	 * the old one here.
	 */
	public static synchronized void resetInstance()
	{
		instance = null;
	}

	// Context, preferences, callbacks
	public Context mainContext = null;
	/**
	 * Set in powerOn and null before that; savePreference, playlistSave and playCurrentItem skip
	 * writing while it is null.
	 */
	public SharedPreferences sharedPreferences = null;
	public UpnpCallbacks upnpCallbacks = null;
	/**
	 * Once true, a repeat powerOn only swaps the Context and does not bind or start the poll a
	 * second time; powerOff clears it at the end.
	 */
	public boolean appEnabled = false;

	// Settings and app info
	public String appVersion = "";
	public String appProvider = "Syvorix";
	public boolean appKeepScreenAwake = false;
	public boolean appOptimizeMusicPlay = true;
	public boolean appShowWelcomeNextTime = true;
	public boolean appAlbumThumbnailEnabled = true;
	public boolean appShowBetaTestingFeature = true;
	public boolean appFullPlaylistEnabled = false;
	/**
	 * When set, transportStateChanged writes the raw transport state, position, duration and
	 * volume into debugMessage on every poll that returns.
	 */
	public volatile boolean debugEnabled = false;
	public String debugMessage = "";
	public boolean xiiaLivePlaying = false;
	public double appCacheDataSize = 0;

	// Devices
	public ArrayList<ASUpnpDevice> libraries = new ArrayList<ASUpnpDevice>();
	public ArrayList<ASUpnpDevice> players = new ArrayList<ASUpnpDevice>();
	/**
	 * Never null: a blank ASUpnpDevice stands for no chosen library, and libraryRemoved and
	 * setLibraryIndex put a new blank one back. refreshFolders gives an empty folder list when
	 * findService finds no ContentDirectory on it.
	 */
	public ASUpnpDevice remoteLibrary = new ASUpnpDevice();
	public volatile String remotePlayerLedName = "";
	public volatile String remotePlayerLedNameList = "FactoryDefaults";
	/**
	 * The renderer every player action targets, or null when the players list is empty; only
	 * selectPlayer and playerRemoved assign it.
	 */
	private ASUpnpDevice remotePlayer = null;

	// Folder browsing
	public String currentFolderID = "";
	public String currentFolderName = "";
	public String currentFolderIconURL = "";
	public ArrayList<ASUpnpFolder> folders = new ArrayList<ASUpnpFolder>();
	/**
	 * Parent folder IDs, names and listings; libraryRemoved clears all three together with the
	 * current folder when the chosen library goes.
	 */
	public ArrayList<String> parentFolderIDs = new ArrayList<String>();
	public ArrayList<String> parentFolderNames = new ArrayList<String>();
	public ArrayList<ArrayList<ASUpnpFolder>> parentFolders = new ArrayList<ArrayList<ASUpnpFolder>>();
	public int folderIndex = 0;

	// Playlists and now playing
	public ArrayList<ASUpnpPlaylist> playlists = new ArrayList<ASUpnpPlaylist>();
	public ASUpnpPlaylist currentPlaylist = new ASUpnpPlaylist();
	/**
	 * May be the same object as one of the entries in playlists (see playlistLoad), so edits made
	 * through one show in the other.
	 */
	public ASUpnpPlaylist nowplayingPlaylist = new ASUpnpPlaylist();
	public String currentPlaylistID = "";
	/**
	 * Index into nowplayingPlaylist.items; powerOn clamps an out-of-range stored value to 0, and
	 * playCurrentItem saves it on every step.
	 */
	public int playIndex = 0;
	/**
	 * As playerTrackCompleted reads it: 1 wraps from the last item to the first, 2 replays the
	 * same item, any other value stops after the last item.
	 */
	public int playRepeatState = 0;
	public int playShuffleState = 0;
	public Bitmap nowplayingCoverBitmap = null;
	public String nowplayingCoverURL = "";

	// Prompt states: 0 idle, 1 asked by the engine, 2 handled by the UI
	public int showNetworkChangedState = 0;
	public int showRemoteLibraryGoneState = 0;
	public int showRemotePlayerGoneState = 0;
	public int showAskingDefaultPlayerState = 0;
	public int showAskingDeviceSetupState = 0;
	public int showRefreshLibrariesDoneState = 0;
	public int showRefreshPlayersDoneState = 0;
	public int showRefreshFoldersDoneState = 0;
	public String showAskingDefaultPlayerName = "";
	public String lastLibraryName = "";
	public String lastPlayerName = "";

	// Player state read by the UI (cached, updated by the poll on the main thread)
	private volatile String playerState = "";
	/**
	 * Milliseconds, filled from the poll's RelTime and TrackDuration through parseTime; the
	 * duration is only replaced by a reply above 0, so a renderer that reports none keeps the
	 * item's own fileDuration.
	 */
	private volatile int playerPosition = 0;
	private volatile int playerDuration = 0;
	private volatile int playerVolume = 0;
	private volatile boolean playerMute = false;
	/**
	 * Preset names as ListPresets returns them for the chosen player; reset to FactoryDefaults on
	 * every selectPlayer until that reply comes back.
	 */
	private volatile String playerPresetNameList = "FactoryDefaults";
	private String playerPreset = "";
	private String playerURI = "";
	/**
	 * Set when a poll sees PLAYING; together with playerUserStopped it lets a later STOPPED be
	 * read as the end of a track rather than a user stop.
	 */
	private boolean playerSawPlaying = false;
	private boolean playerUserStopped = false;
	/**
	 * Bumped on every player switch, by playerPlayURL and its replies, and at the start and end of
	 * each transport action. A poll remembers the value it started with and discards its reply if
	 * it changed, so a state read before a Play or Stop cannot undo the state that call set.
	 */
	private int actionSeq = 0;
	/**
	 * Commands still waiting for their reply; no poll starts while it is above 0.
	 */
	private int actionsInFlight = 0;
	/**
	 * Identifies the latest playerPlayURL; replies for an older load see a different token and
	 * neither send Play nor set Stopped.
	 */
	private int loadToken = 0;
	/**
	 * Bumped on each volume or mute change and again when its reply arrives; a GetVolume or
	 * GetMute reply is applied only if the value still matches the one seen when the read was
	 * sent.
	 */
	private int volumeSeq = 0;
	/**
	 * True while a GetTransportInfo and GetPositionInfo pair is outstanding, so polls never stack
	 * up; pollPlayer clears it after 10 s if no reply came.
	 */
	private boolean pollBusy = false;
	private long pollBusySince = 0;
	/**
	 * Counts polls that got past the guards; only every fourth one (0, 4, 8, ...) also reads
	 * volume and mute, about every 2 s at the 500 ms interval. Setting it to 0 makes the next poll
	 * read them.
	 */
	private int pollCount = 0;

	// Network state
	private boolean networkKnown = false;
	private boolean networkConnected = false;
	private boolean networkWiFi = false;

	// UPnP service
	private AndroidUpnpService upnpService = null;
	/**
	 * Result of bindService, so powerOff only unbinds after a bind that was accepted.
	 */
	private boolean upnpBound = false;
	/**
	 * Bound to the main looper: list changes, UI callbacks and the poll all run through it, and
	 * powerOff empties it.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private Random random = new Random();

	// Cast
	private MediaRouter mediaRouter = null;
	private MediaRouteSelector mediaRouteSelector = null;

	// XiiaLive
	private ASXiiaLiveReceiver xiiaLiveReceiver = null;

	// Image cache
	private final HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
	/**
	 * Decoded once in powerOn and put back into the memory cache under the key Default CD Cover
	 * each time appCacheClearMemory runs.
	 */
	private Bitmap defaultCoverBitmap = null;
	private File imageCacheDir = null;

	public AiPlayerEngine()
	{
	}

	// === Lifecycle

	public void powerOn(Context context)
	{
		// A repeat call, such as from a recreated activity, only takes the new Context; settings,
		// binding and poll are already in place.
		if (appEnabled) {
			mainContext = context;
			return;
		}
		mainContext = context;

		// settings, read at once because the caller uses them right after
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		appKeepScreenAwake = sharedPreferences.getBoolean("appKeepScreenAwake", false);
		appOptimizeMusicPlay = sharedPreferences.getBoolean("appOptimizeMusicPlay", true);
		appShowWelcomeNextTime = sharedPreferences.getBoolean("appShowWelcomeNextTime", true);
		appAlbumThumbnailEnabled = sharedPreferences.getBoolean("appAlbumThumbnailEnabled", true);
		playIndex = sharedPreferences.getInt("playIndex", 0);
		playRepeatState = sharedPreferences.getInt("playRepeatState", 0);
		playShuffleState = sharedPreferences.getInt("playShuffleState", 0);
		remotePlayerLedName = sharedPreferences.getString("remotePlayerLedName", "");
		playerPreset = sharedPreferences.getString("playerPreset", "");
		// Loaded before the clamp below, because the valid range of playIndex depends on how many
		// items were restored. Example: a stored playIndex of 7 with 5 restored items becomes 0.
		playlistLoad();
		if (playIndex < 0 || playIndex >= nowplayingPlaylist.items.size()) {
			playIndex = 0;
		}

		// image cache with the default CD cover
		imageCacheDir = new File(context.getCacheDir(), "images");
		imageCacheDir.mkdirs();
		defaultCoverBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_cd);
		// Empties the memory cache and seeds it with the default cover.
		appCacheClearMemory();

		// the network as it is now is the starting point for network changes
		networkKnown = false;
		// Because networkKnown was just cleared, the first networkUpdateState after this only
		// stores a baseline and posts no prompt.
		new ASNetworkReceiver().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		// UPnP service
		upnpBound = context.bindService(new Intent(context, ASUpnpServiceImpl.class), upnpConnection, Context.BIND_AUTO_CREATE);

		// notification
		sendNotification("notificationPowerOn");

		appEnabled = true;
		// Removing first keeps a single poll loop even if the job was already queued; the first
		// poll runs after 500 ms and pollJob then reposts itself.
		mainHandler.removeCallbacks(pollJob);
		mainHandler.postDelayed(pollJob, 500);
		// Needs mainContext, set above, to obtain the MediaRouter.
		castSearchNetwork();
	}

	public void powerOff()
	{
		// Saved before anything is torn down, while sharedPreferences is still set.
		playlistSave();
		// Drops every pending Runnable on the main handler: the poll loop, the search timeout and
		// any posted device or action callbacks.
		mainHandler.removeCallbacksAndMessages(null);
		if (upnpService != null) {
			// The listener is removed before the reference is dropped, so registry events stop
			// posting device changes.
			upnpService.getRegistry().removeListener(registryListener);
			upnpService = null;
		}
		if (upnpBound && mainContext != null) {
			try {
				// unbindService throws if the connection is not bound; the exception is logged and
				// ignored.
				mainContext.unbindService(upnpConnection);
			} catch (Exception e) {
				Log.i("AiPlayer", "AiPlayerEngine unbindService exception");
			}
			upnpBound = false;
		}
		xiiaLiveReceiverPowerOff();
		if (mediaRouter != null) {
			mediaRouter.removeCallback(mediaRouterCallback);
			mediaRouter = null;
		}
		sendNotification("notificationPowerOff");
		synchronized (imageCache) {
			imageCache.clear();
		}
		appEnabled = false;
	}

	/**
	 * Bound in powerOn. On connect the registry listener is added and the lists are first synced
	 * with the devices the registry already holds, then a new search is sent.
	 */
	private ServiceConnection upnpConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			upnpService = (AndroidUpnpService) binder;
			upnpService.getRegistry().addListener(registryListener);
			if (syncWithRegistry()) {
				deviceChanged();
			}
			// This also starts the 3 s search window that ends in searchDoneJob.
			upnpSearchNetwork();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Only the reference is dropped; the lists keep their devices until the next sync or
			// network change.
			upnpService = null;
		}
	};

	/**
	 * Cling calls these on its own threads; each event is posted to the main handler so the lists
	 * are only touched there.
	 */
	private RegistryListener registryListener = new RegistryListener()
	{
		@Override
		public void remoteDeviceAdded(Registry registry, final RemoteDevice device)
		{
			mainHandler.post(new Runnable() {
				@Override
				public void run()
				{
					if (deviceAdded(device)) {
						deviceChanged();
					}
				}
			});
		}

		@Override
		public void remoteDeviceRemoved(Registry registry, final RemoteDevice device)
		{
			mainHandler.post(new Runnable() {
				@Override
				public void run()
				{
					// Matched by UDN, so a device listed as both library and player leaves both
					// lists.
					if (deviceRemoved(udnOf(device))) {
						deviceChanged();
					}
				}
			});
		}
	};

	// === Network and discovery

	public void networkUpdateState(boolean isConnected, boolean isWiFi)
	{
		// The first report after powerOn only records the state.
		if (!networkKnown) {
			networkKnown = true;
			networkConnected = isConnected;
			networkWiFi = isWiFi;
			return;
		}
		// Repeats of the same state are ignored, so only a real change raises the prompt and
		// resyncs.
		if (networkConnected == isConnected && networkWiFi == isWiFi) {
			return;
		}
		networkConnected = isConnected;
		networkWiFi = isWiFi;
		showNetworkChangedState = 1;
		mainHandler.post(new Runnable() {
			@Override
			public void run()
			{
				// On reconnect, devices still in the registry are taken over at once and a new
				// search is sent; on disconnect every device goes through libraryRemoved and
				// playerRemoved, so the chosen library and player are reset and their gone prompts
				// raised.
				if (networkConnected) {
					syncWithRegistry();
					upnpSearchNetwork();
				} else {
					removeAllDevices();
				}
				// Both lists are marked refreshed and the UI told in either case.
				devicesRefreshed();
			}
		});
	}

	public void upnpSearchNetwork()
	{
		// Without a bound service there is nothing to search with, and the done flags are left as
		// they are.
		if (upnpService == null) {
			return;
		}
		// Cleared so the UI can show a refresh in progress; deviceAdded, devicesRefreshed and the
		// removal paths set them back to 1.
		showRefreshLibrariesDoneState = 0;
		showRefreshPlayersDoneState = 0;
		upnpService.getControlPoint().search();
		// the search window ends after a few seconds, found or not
		mainHandler.removeCallbacks(searchDoneJob);
		// Restarting the 3000 ms timer means repeated searches lead to a single searchDoneJob, 3 s
		// after the last one.
		mainHandler.postDelayed(searchDoneJob, 3000);
	}

	private Runnable searchDoneJob = new Runnable()
	{
		@Override
		public void run()
		{
			// Reconciles once more, dropping devices the registry no longer holds, then sets both
			// done flags even if nothing was found.
			syncWithRegistry();
			devicesRefreshed();
		}
	};

	public void castSearchNetwork()
	{
		if (mainContext == null) {
			return;
		}
		// The router and selector are made once and kept until powerOff; only routes that support
		// remote playback match the selector.
		if (mediaRouter == null) {
			mediaRouter = MediaRouter.getInstance(mainContext);
			mediaRouteSelector = new MediaRouteSelector.Builder()
					.addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
					.build();
		}
		// Removing before adding avoids registering the same callback twice when this runs again;
		// the active scan flag asks the router to look for routes now.
		mediaRouter.removeCallback(mediaRouterCallback);
		mediaRouter.addCallback(mediaRouteSelector, mediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
		boolean changed = false;
		// Routes the router already knows are taken over directly rather than waiting for
		// callbacks.
		for (MediaRouter.RouteInfo route : mediaRouter.getRoutes()) {
			if (castRouteAdded(route)) {
				changed = true;
			}
		}
		if (changed) {
			deviceChanged();
		}
	}

	private MediaRouter.Callback mediaRouterCallback = new MediaRouter.Callback()
	{
		@Override
		public void onRouteAdded(MediaRouter router, final MediaRouter.RouteInfo route)
		{
			mainHandler.post(new Runnable() {
				@Override
				public void run()
				{
					if (castRouteAdded(route)) {
						deviceChanged();
					}
				}
			});
		}

		@Override
		public void onRouteRemoved(MediaRouter router, final MediaRouter.RouteInfo route)
		{
			mainHandler.post(new Runnable() {
				@Override
				public void run()
				{
					if (deviceRemoved("cast:" + route.getId())) {
						deviceChanged();
					}
				}
			});
		}
	};

	private boolean castRouteAdded(MediaRouter.RouteInfo route)
	{
		// The default route is the phone's own output, and routes outside the selector cannot play
		// remotely; neither becomes a player.
		if (route.isDefault() || !route.matchesSelector(mediaRouteSelector)) {
			return false;
		}
		// The cast: prefix keeps route IDs apart from UPnP UDNs in the shared players list;
		// onRouteRemoved builds the same form to find it.
		String udn = "cast:" + route.getId();
		ASUpnpDevice d = findDevice(players, udn);
		// A known route only has its RouteInfo refreshed and does not count as a change.
		if (d != null) {
			d.castRouteInfo = route;
			return false;
		}
		// No UPnP device is assigned to a cast player here; it enters the players list and the
		// default-player logic like any renderer.
		d = new ASUpnpDevice();
		d.name = route.getName();
		d.type = "Chromecast";
		d.udnString = udn;
		d.castRouteInfo = route;
		d.deviceEnabled = true;
		players.add(d);
		playerListChanged(d);
		return true;
	}

	/**
	 * Reconciles with the registry without sending a new search, raises the players-done flag and
	 * zeroes pollCount so the next poll rereads volume and mute.
	 */
	public void refreshPlayers()
	{
		if (syncWithRegistry()) {
			deviceChanged();
		}
		showRefreshPlayersDoneState = 1;
		pollCount = 0;
	}

	// Brings the lists in line with the devices the UPnP registry knows now; returns true if a list changed (main thread)
	private boolean syncWithRegistry()
	{
		if (upnpService == null) {
			return false;
		}
		// known collects the UDN of every registry device; listed entries whose UDN is missing
		// from it are removed below.
		Collection<Device> devices = upnpService.getRegistry().getDevices();
		ArrayList<String> known = new ArrayList<String>();
		boolean changed = false;
		for (Device d : devices) {
			known.add(udnOf(d));
			if (deviceAdded(d)) {
				changed = true;
			}
		}
		// A copy of both lists is walked because deviceRemoved removes from the real lists during
		// the loop.
		ArrayList<ASUpnpDevice> all = new ArrayList<ASUpnpDevice>(libraries);
		all.addAll(players);
		for (ASUpnpDevice d : all) {
			// Only entries that carry a UPnP device are compared, so entries without one are left
			// alone.
			if (d.device != null && !known.contains(d.udnString)) {
				if (deviceRemoved(d.udnString)) {
					changed = true;
				}
			}
		}
		return changed;
	}

	private static String udnOf(Device<?, ?, ?> d)
	{
		// The UDN identifier string is the key both lists are matched by.
		return d.getIdentity().getUdn().getIdentifierString();
	}

	private static Service findService(Device<?, ?, ?> d, String type)
	{
		if (d == null) {
			return null;
		}
		// UDAServiceType builds the standard upnp-org service type from a short name such as
		// AVTransport.
		return d.findService(new UDAServiceType(type));
	}

	// Adds a media server or renderer; returns true if a list changed (main thread)
	private boolean deviceAdded(Device<?, ?, ?> d)
	{
		String udn = udnOf(d);
		// A device is a library if it offers ContentDirectory and a player if it offers
		// AVTransport; one offering both gets a separate entry in each list.
		boolean isLibrary = findService(d, "ContentDirectory") != null;
		boolean isPlayer = findService(d, "AVTransport") != null;
		boolean changed = false;

		if (isLibrary) {
			ASUpnpDevice lib = findDevice(libraries, udn);
			if (lib == null) {
				lib = newDevice(d);
				libraries.add(lib);
				showRefreshLibrariesDoneState = 1;
				changed = true;
			} else {
				// Already listed: only the Cling device reference is refreshed, which is not
				// counted as a change.
				lib.device = d;
			}
		}
		if (isPlayer) {
			ASUpnpDevice player = findDevice(players, udn);
			if (player == null) {
				player = newDevice(d);
				players.add(player);
				playerListChanged(player);
				changed = true;
			} else {
				player.device = d;
			}
		}
		return changed;
	}

	private void playerListChanged(ASUpnpDevice added)
	{
		showRefreshPlayersDoneState = 1;
		// The default player UDN that setPlayerIndex saves; empty when none has been saved.
		String defaultUDN = sharedPreferences == null ? "" : sharedPreferences.getString("defaultPlayerUDN", "");
		// With no player chosen, the new one is selected at once.
		if (remotePlayer == null) {
			selectPlayer(players.indexOf(added));
		} else if (added.udnString.equals(defaultUDN) && !remotePlayer.udnString.equals(defaultUDN)
				&& playerState != "Started" && playerState != "Preparing") {
			// A newly found default player takes over from a non-default one only while nothing is
			// playing or preparing, so a running track is not cut off.
			selectPlayer(players.indexOf(added));
		}
		// While no default is saved, each new UPnP player raises the ask-default prompt with its
		// name; cast routes carry a RouteInfo and never do.
		if (defaultUDN.isEmpty() && added.castRouteInfo == null) {
			showAskingDefaultPlayerName = added.name;
			showAskingDefaultPlayerState = 1;
		}
	}

	private static ASUpnpDevice findDevice(ArrayList<ASUpnpDevice> list, String udn)
	{
		// Linear search by UDN; returns the first match or null.
		for (ASUpnpDevice d : list) {
			if (d.udnString.equals(udn)) {
				return d;
			}
		}
		return null;
	}

	private ASUpnpDevice newDevice(Device<?, ?, ?> d)
	{
		final ASUpnpDevice device = new ASUpnpDevice();
		device.device = d;
		device.udnString = udnOf(d);
		device.deviceEnabled = true;
		// Friendly name and manufacturer are taken only when present, so missing details keep
		// ASUpnpDevice's own values.
		if (d.getDetails() != null) {
			if (d.getDetails().getFriendlyName() != null) {
				device.name = d.getDetails().getFriendlyName();
			}
			if (d.getDetails().getManufacturerDetails() != null && d.getDetails().getManufacturerDetails().getManufacturer() != null) {
				device.manufacturer = d.getDetails().getManufacturerDetails().getManufacturer();
			}
		}
		if (d.getType() != null) {
			device.type = d.getType().getType();
		}
		// Host and port come from the descriptor URL unless a presentation URL resolves, which
		// then takes over.
		if (d instanceof RemoteDevice) {
			RemoteDevice rd = (RemoteDevice) d;
			URL url = rd.getIdentity().getDescriptorURL();
			URI presentation = d.getDetails() == null ? null : d.getDetails().getPresentationURI();
			if (presentation != null) {
				URL presentationURL = rd.normalizeURI(presentation);
				if (presentationURL != null) {
					url = presentationURL;
					// the device's own HTTP API is there: its firmware can be checked
					if (findService(d, "AVTransport") != null) {
						device.firmwareUpgradeAvailable = "0.5";
					}
				}
			}
			if (url != null) {
				// getPort returns -1 when the URL names no port, leaving the bare host and an
				// empty portString; with port 49152 they become host:49152 and 49152.
				device.hostString = url.getHost() + (url.getPort() > 0 ? ":" + url.getPort() : "");
				device.portString = url.getPort() > 0 ? String.valueOf(url.getPort()) : "";
			}
			// Only the first icon is used, resolved against the device's base URL.
			Icon[] icons = d.getIcons();
			if (icons != null && icons.length > 0) {
				URL iconURL = rd.normalizeURI(icons[0].getUri());
				if (iconURL != null) {
					device.iconURL = iconURL.toString();
					// Fetched in the background; iconBitmap stays unchanged until the download
					// succeeds.
					loadDeviceIcon(device);
				}
			}
		}
		return device;
	}

	private void loadDeviceIcon(final ASUpnpDevice device)
	{
		// A plain thread because appCacheGetBitmapWithDownload blocks on disk and HTTP; the bitmap
		// is handed to the device on the main thread and the UI told through devicesRefreshed. A
		// failed download changes nothing.
		new Thread() {
			@Override
			public void run()
			{
				final Bitmap bitmap = appCacheGetBitmapWithDownload(device.iconURL);
				if (bitmap != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run()
						{
							device.iconBitmap = bitmap;
							devicesRefreshed();
						}
					});
				}
			}
		}.start();
	}

	// Removes the device with this UDN from both lists; returns true if a list changed (main thread)
	private boolean deviceRemoved(String udn)
	{
		boolean changed = false;
		ASUpnpDevice lib = findDevice(libraries, udn);
		if (lib != null) {
			libraries.remove(lib);
			libraryRemoved(lib);
			changed = true;
		}
		// The library entry of the same UDN is removed above regardless of the player's state.
		ASUpnpDevice player = findDevice(players, udn);
		// a player that is upgrading its firmware restarts; it stays in the list meanwhile
		if (player != null && player.deviceEnabled) {
			players.remove(player);
			playerRemoved(player);
			changed = true;
		}
		return changed;
	}

	private void removeAllDevices()
	{
		// Removes from the end of each list and runs the removal handler for each entry, so the
		// chosen library and player are reset and their gone prompts raised; playerRemoved
		// reselects among the players still left, and remotePlayer ends null once the list is
		// empty.
		while (!libraries.isEmpty()) {
			libraryRemoved(libraries.remove(libraries.size() - 1));
		}
		while (!players.isEmpty()) {
			playerRemoved(players.remove(players.size() - 1));
		}
	}

	private void libraryRemoved(ASUpnpDevice lib)
	{
		showRefreshLibrariesDoneState = 1;
		// Only the chosen library resets browsing; folders gets a new list object rather than
		// being cleared.
		if (lib == remoteLibrary) {
			lastLibraryName = lib.name;
			showRemoteLibraryGoneState = 1;
			// A blank device keeps remoteLibrary non-null for every caller.
			remoteLibrary = new ASUpnpDevice();
			currentFolderID = "";
			currentFolderName = "";
			currentFolderIconURL = "";
			folders = new ArrayList<ASUpnpFolder>();
			parentFolderIDs.clear();
			parentFolderNames.clear();
			parentFolders.clear();
		}
	}

	private void playerRemoved(ASUpnpDevice player)
	{
		showRefreshPlayersDoneState = 1;
		// Only the chosen player matters; selectPlayer(0) then picks the first remaining player,
		// or null if none are left.
		if (player == remotePlayer) {
			lastPlayerName = player.name;
			showRemotePlayerGoneState = 1;
			remotePlayer = null;
			selectPlayer(0);
		}
	}

	// Marks both device lists refreshed and tells the UI
	private void devicesRefreshed()
	{
		// Used after a search window, a network change and an icon download, whether or not a list
		// changed.
		showRefreshLibrariesDoneState = 1;
		showRefreshPlayersDoneState = 1;
		deviceChanged();
	}

	// Tells the UI on the main thread
	private void deviceChanged()
	{
		// Posted even when already on the main thread, so the callback runs after the caller has
		// finished changing the lists.
		mainHandler.post(new Runnable() {
			@Override
			public void run()
			{
				if (upnpCallbacks != null) {
					upnpCallbacks.onUpnpDeviceChanged();
				}
			}
		});
	}

	// === Library and player selection

	// The indexes are those of the chosen devices in their lists, 0 when none is chosen
	public int getLibraryIndex()
	{
		// indexOf gives -1 for the blank placeholder or a null player, which Math.max turns into
		// 0.
		return Math.max(0, libraries.indexOf(remoteLibrary));
	}

	public void setLibraryIndex(int i)
	{
		// An out-of-range index falls back to the first library, or to a blank placeholder when
		// there are none.
		if (i >= 0 && i < libraries.size()) {
			remoteLibrary = libraries.get(i);
		} else {
			remoteLibrary = libraries.isEmpty() ? new ASUpnpDevice() : libraries.get(0);
		}
	}

	public int getPlayerIndex()
	{
		return Math.max(0, players.indexOf(remotePlayer));
	}

	public void setPlayerIndex(int i)
	{
		// Reselects only when the index names a different player or is out of range, so choosing
		// the current player again keeps its cached state and does not restart LED control.
		if (i < 0 || i >= players.size() || players.get(i) != remotePlayer) {
			selectPlayer(i);
		}
		if (remotePlayer != null) {
			// Saved as the default that playerListChanged prefers when that player is found again.
			savePreference("defaultPlayerUDN", remotePlayer.udnString);
		}
	}

	private void savePreference(String key, String value)
	{
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(key, value);
			// commit writes synchronously before returning.
			editor.commit();
		}
	}

	// Makes player i the target of every player call and loads its presets, LED modes and volume
	private void selectPlayer(int i)
	{
		// Out-of-range indexes, including -1 from indexOf, select the first player; an empty list
		// leaves remotePlayer null.
		if (i < 0 || i >= players.size()) {
			i = 0;
		}
		remotePlayer = players.isEmpty() ? null : players.get(i);
		playerState = "";
		playerPosition = 0;
		playerDuration = 0;
		playerURI = "";
		playerSawPlaying = false;
		playerUserStopped = false;
		// Bumping both counters makes any poll or volume read still in flight for the previous
		// player discard its reply.
		actionSeq++;
		volumeSeq++;
		pollCount = 0;
		playerPresetNameList = "FactoryDefaults";
		remotePlayerLedNameList = "FactoryDefaults";
		// Presets and LED control need a UPnP device; without one only the reset above and the
		// notification happen.
		if (remotePlayer != null && remotePlayer.device != null) {
			final ASUpnpDevice player = remotePlayer;
			Service rcs = findService(player.device, "RenderingControl");
			// ListPresets is sent only when the service declares that action.
			if (upnpService != null && rcs != null && rcs.getAction("ListPresets") != null) {
				upnpService.getControlPoint().execute(new ListPresets(rcs) {
					@Override
					public void received(ActionInvocation actionInvocation, final String output)
					{
						mainHandler.post(new Runnable() {
							@Override
							public void run()
							{
								// Applied only if the user has not switched players meanwhile.
								if (player == remotePlayer) {
									playerPresetNameList = output;
								}
							}
						});
					}

					@Override
					public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg)
					{
						debugMessage = "ListPresets " + defaultMsg;
					}
				});
			}
			startLedControl(player);
		}
		sendNotification("notificationUpdate");
	}

	// === Folders

	public void refreshFolders()
	{
		// Cleared now; foldersLoaded sets it to 1 once the listing for this library and folder is
		// in.
		showRefreshFoldersDoneState = 0;
		// Library and folder are captured so foldersLoaded can recognise a result for a place the
		// user has since left.
		final ASUpnpDevice library = remoteLibrary;
		final String folderID = currentFolderID;
		Service cds = findService(library.device, "ContentDirectory");
		if (upnpService == null || cds == null) {
			// Without a service or ContentDirectory the folder becomes empty at once, without a
			// network call.
			foldersLoaded(library, folderID, new ArrayList<ASUpnpFolder>());
			return;
		}
		// Paging starts at index 0 with a fresh list that every page appends to.
		browse(cds, library, folderID, 0, new ArrayList<ASUpnpFolder>());
	}

	private void browse(final Service cds, final ASUpnpDevice library, final String folderID, final int start, final ArrayList<ASUpnpFolder> list)
	{
		// Asks for the direct children of folderID, up to 200 per call, with all properties and no
		// sorting.
		Object[] args = { "ObjectID", folderID, "BrowseFlag", "BrowseDirectChildren", "Filter", "*",
				"StartingIndex", new UnsignedIntegerFourBytes(start), "RequestedCount", new UnsignedIntegerFourBytes(200),
				"SortCriteria", "" };
		upnpExecute(cds, "Browse", args, new UpnpResult() {
			@Override
			public void done(ActionInvocation invocation)
			{
				if (invocation == null) {
					// A failed page delivers whatever earlier pages collected.
					foldersLoaded(library, folderID, list);
					return;
				}
				// Example: a folder of 450 entries is read as 200 from 0, 200 from 200 and 50 from
				// 400; then 400 + 50 is not below 450 and the list is delivered. A page that
				// yields 0 entries also ends the loop, whatever TotalMatches says.
				int count = parseDIDL(output(invocation, "Result"), library, list);
				int total = parseInt(output(invocation, "TotalMatches"));
				if (count > 0 && start + count < total) {
					browse(cds, library, folderID, start + count, list);
				} else {
					foldersLoaded(library, folderID, list);
				}
			}
		});
	}

	private void foldersLoaded(ASUpnpDevice library, String folderID, ArrayList<ASUpnpFolder> list)
	{
		// the user may have moved elsewhere meanwhile: then the result is not wanted
		if (library != remoteLibrary || !folderID.equals(currentFolderID)) {
			return;
		}
		// The list object is taken over, not copied.
		folders = list;
		showRefreshFoldersDoneState = 1;
	}

	// Reads DIDL-Lite containers and items into the list; returns how many entries it read
	private int parseDIDL(String didl, ASUpnpDevice library, ArrayList<ASUpnpFolder> list)
	{
		// Counting from the size before parsing gives the entries this page added, although the
		// list already holds earlier pages.
		int before = list.size();
		if (didl == null || didl.isEmpty()) {
			return 0;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			// With namespaces processed getName returns local names, so dc:title and upnp:class
			// match as title and class.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(new StringReader(didl));
			ASUpnpFolder entry = null;
			String artist = "";
			String album = "";
			String upnpClass = "";
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					// A container or item opens a new entry that takes the library's UDN, host and
					// port; entries join the list only at their end tag.
					if (tag.equals("container") || tag.equals("item")) {
						entry = new ASUpnpFolder();
						artist = "";
						album = "";
						upnpClass = "";
						entry.udnString = library.udnString;
						entry.hostString = library.hostString;
						entry.portString = library.portString;
						if (tag.equals("container")) {
							entry.type = "folder";
							// Containers are browsed by their own id; items keep their id and
							// their parent's id.
							entry.containerID = attr(parser, "id");
						} else {
							entry.itemID = attr(parser, "id");
							entry.containerID = attr(parser, "parentID");
							// Items start with the current folder's icon, replaced by albumArtURI
							// when one is given.
							entry.iconURL = currentFolderIconURL;
						}
					} else if (entry != null && tag.equals("res")) {
						String protocolInfo = attr(parser, "protocolInfo");
						String duration = attr(parser, "duration");
						String url = parser.nextText().trim();
						// Only the first res element is kept. Example: protocolInfo
						// http-get:*:audio/mpeg:* splits into four parts and gives audio/mpeg;
						// duration 0:03:25.500 gives 205500 ms.
						if (entry.fileURL.isEmpty()) {
							entry.fileURL = url;
							String[] parts = protocolInfo.split(":");
							if (parts.length > 2) {
								entry.fileMimeType = parts[2];
							}
							entry.fileDuration = parseTime(duration);
						}
					} else if (entry != null && tag.equals("title")) {
						entry.name = parser.nextText().trim();
					} else if (entry != null && (tag.equals("artist") || tag.equals("creator"))) {
						String text = parser.nextText().trim();
						// The first artist or creator wins; later ones are read and ignored.
						if (artist.isEmpty()) {
							artist = text;
						}
					} else if (entry != null && tag.equals("album")) {
						album = parser.nextText().trim();
					} else if (entry != null && tag.equals("albumArtURI")) {
						String text = parser.nextText().trim();
						if (!text.isEmpty()) {
							entry.iconURL = text;
						}
					} else if (entry != null && tag.equals("class")) {
						upnpClass = parser.nextText().trim();
					}
				} else if (event == XmlPullParser.END_TAG && entry != null) {
					String tag = parser.getName();
					if (tag.equals("container") || tag.equals("item")) {
						if (tag.equals("item")) {
							// Items take their upnp:class as type, or item when none was given;
							// the description prefers the artist and falls back to the album.
							// Containers keep type folder.
							entry.type = upnpClass.isEmpty() ? "item" : upnpClass;
							entry.description = artist.isEmpty() ? album : artist;
						}
						list.add(entry);
						entry = null;
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			// On a parse error the entries completed so far stay in the list and still count.
			Log.i("AiPlayer", "AiPlayerEngine parseDIDL exception " + e);
			debugMessage = "DIDL " + e;
		}
		return list.size() - before;
	}

	private static String attr(XmlPullParser parser, String name)
	{
		String value = parser.getAttributeValue(null, name);
		// Missing attributes read as an empty string, so callers never see null.
		return value == null ? "" : value;
	}

	// DIDL-Lite metadata of one item, for SetAVTransportURI
	private static String itemMetadata(ASUpnpFolder item)
	{
		try {
			// A type that is already a UPnP item class is kept; otherwise the class comes from the
			// type or MIME type. Example: type item with video/mp4 gives object.item.videoItem,
			// and an empty MIME type stays object.item.audioItem.
			String upnpClass = item.type.startsWith("object.item") ? item.type : "object.item.audioItem";
			if (item.type.equals("XiiaLive")) {
				upnpClass = "object.item.audioItem.audioBroadcast";
			} else if (!item.type.startsWith("object.item") && item.fileMimeType.startsWith("video")) {
				upnpClass = "object.item.videoItem";
			} else if (!item.type.startsWith("object.item") && item.fileMimeType.startsWith("image")) {
				upnpClass = "object.item.imageItem";
			}
			StringWriter writer = new StringWriter();
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer);
			serializer.setPrefix("", "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/");
			serializer.setPrefix("dc", "http://purl.org/dc/elements/1.1/");
			serializer.setPrefix("upnp", "urn:schemas-upnp-org:metadata-1-0/upnp/");
			serializer.startTag("urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/", "DIDL-Lite");
			serializer.startTag("urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/", "item");
			// Empty IDs are written as 0 and -1 so the element always carries both attributes.
			serializer.attribute(null, "id", item.itemID.isEmpty() ? "0" : item.itemID);
			serializer.attribute(null, "parentID", item.containerID.isEmpty() ? "-1" : item.containerID);
			serializer.attribute(null, "restricted", "1");
			serializer.startTag("http://purl.org/dc/elements/1.1/", "title");
			serializer.text(item.name);
			serializer.endTag("http://purl.org/dc/elements/1.1/", "title");
			serializer.startTag("urn:schemas-upnp-org:metadata-1-0/upnp/", "class");
			serializer.text(upnpClass);
			serializer.endTag("urn:schemas-upnp-org:metadata-1-0/upnp/", "class");
			serializer.startTag("urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/", "res");
			// Example: audio/mpeg gives http-get:*:audio/mpeg:*; an empty MIME type becomes
			// http-get:*:*:*.
			serializer.attribute(null, "protocolInfo", "http-get:*:" + (item.fileMimeType.isEmpty() ? "*" : item.fileMimeType) + ":*");
			if (item.fileDuration > 0) {
				// 205500 ms is written as 0:03:25.000, because formatTime drops the milliseconds.
				serializer.attribute(null, "duration", formatTime(item.fileDuration) + ".000");
			}
			serializer.text(item.fileURL);
			serializer.endTag("urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/", "res");
			serializer.endTag("urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/", "item");
			serializer.endTag("urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/", "DIDL-Lite");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			// Any serializer error yields empty metadata, and the caller still sends
			// SetAVTransportURI with it.
			return "";
		}
	}

	// "H:MM:SS[.fff]" to ms; 0 if it is not a time
	private static int parseTime(String text)
	{
		try {
			String[] parts = text.trim().split(":");
			// Exactly three parts are required: 3:25 gives 0, 0:03:25.5 gives 205500. Hours and
			// minutes must be whole numbers; seconds may carry a fraction.
			if (parts.length != 3) {
				return 0;
			}
			double seconds = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Double.parseDouble(parts[2]);
			// Rounded, so 0:00:01.0004 gives 1000 ms.
			return (int) Math.round(seconds * 1000);
		} catch (Exception e) {
			return 0;
		}
	}

	// ms to "H:MM:SS"
	private static String formatTime(int ms)
	{
		int s = ms / 1000;
		// Example: 3725999 ms gives s = 3725 and 1:02:05; the part below a second is dropped.
		return String.format("%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
	}

	private static int parseInt(String text)
	{
		try {
			// Blank or non-numeric text gives 0; a missing TotalMatches therefore ends browse
			// paging.
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	// === UPnP actions

	private interface UpnpResult
	{
		// invocation is null when the action failed; called on the main thread
		void done(ActionInvocation invocation);
	}

	// Runs an action of a service with its input arguments given as name, value pairs
	private void upnpExecute(Service service, String actionName, Object[] args, final UpnpResult result)
	{
		// A missing service or an undeclared action fails like a failed call: done(null) is
		// posted.
		Action action = service == null ? null : service.getAction(actionName);
		if (upnpService == null || action == null) {
			postFailed(result);
			return;
		}
		ActionInvocation invocation = new ActionInvocation(action);
		// Arguments go in name, value pairs; a trailing name without a value is ignored.
		for (int i = 0; i + 1 < args.length; i += 2) {
			invocation.setInput((String) args[i], args[i + 1]);
		}
		// success and failure may run on library threads; both hand over to the main handler, so
		// done runs on the main thread.
		upnpService.getControlPoint().execute(new ActionCallback(invocation) {
			@Override
			public void success(final ActionInvocation invocation)
			{
				mainHandler.post(new Runnable() {
					@Override
					public void run()
					{
						result.done(invocation);
					}
				});
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg)
			{
				Log.i("AiPlayer", "AiPlayerEngine " + actionName + " failed: " + defaultMsg);
				debugMessage = actionName + " failed: " + defaultMsg;
				postFailed(result);
			}
		});
	}

	// Tells the caller on the main thread that the action failed
	private void postFailed(final UpnpResult result)
	{
		mainHandler.post(new Runnable() {
			@Override
			public void run()
			{
				result.done(null);
			}
		});
	}

	private static String output(ActionInvocation invocation, String name)
	{
		// A missing output or one without a value reads as an empty string, which parseTime and
		// parseInt turn into 0.
		ActionArgumentValue value = invocation.getOutput(name);
		if (value == null || value.getValue() == null) {
			return "";
		}
		return value.getValue().toString();
	}

	private Service playerService(String type)
	{
		// Null when no player is chosen or it lacks the service, which makes the callers skip
		// their action.
		if (remotePlayer == null) {
			return null;
		}
		return findService(remotePlayer.device, type);
	}

	// A transport action on the current player; polls wait until it is done
	private void transportAction(String actionName, Object[] args)
	{
		Service avt = playerService("AVTransport");
		if (avt == null) {
			return;
		}
		// actionSeq is bumped when the action starts and again when it ends, so no poll reply
		// spanning either moment is applied; actionsInFlight keeps new polls from starting until
		// the reply.
		actionSeq++;
		actionsInFlight++;
		upnpExecute(avt, actionName, args, new UpnpResult() {
			@Override
			public void done(ActionInvocation invocation)
			{
				actionsInFlight--;
				actionSeq++;
			}
		});
	}

	private static Object[] instanceArgs(Object... more)
	{
		// Example: instanceArgs(Speed, 1) gives InstanceID, 0, Speed, 1; every AVTransport and
		// RenderingControl call here addresses instance 0.
		Object[] args = new Object[more.length + 2];
		args[0] = "InstanceID";
		args[1] = new UnsignedIntegerFourBytes(0);
		System.arraycopy(more, 0, args, 2, more.length);
		return args;
	}

	// === Player

	public String playerGetState()
	{
		return playerState;
	}

	public void playerPlayURL(ASUpnpFolder item)
	{
		if (item == null) {
			return;
		}
		// The shown cover is dropped only when the new item's icon differs from it.
		if (!item.iconURL.equals(nowplayingCoverURL)) {
			nowplayingCoverBitmap = null;
		}
		Service avt = playerService("AVTransport");
		if (avt == null) {
			// With no renderer to send to, the state is emptied and only the notification is
			// updated.
			playerState = "";
			debugMessage = "no player";
			sendNotification("notificationUpdate");
			return;
		}
		// Preparing shows at once; actionsInFlight holds off the poll until both calls finish, and
		// the next poll then replaces it with what the renderer reports.
		playerState = "Preparing";
		playerPosition = 0;
		playerDuration = item.fileDuration;
		playerURI = item.fileURL;
		playerSawPlaying = false;
		playerUserStopped = false;
		actionSeq++;
		actionsInFlight++;
		// Each load takes a new token; a reply whose token is no longer current belongs to a load
		// the user has already replaced.
		final int token = ++loadToken;
		Object[] args = instanceArgs("CurrentURI", item.fileURL, "CurrentURIMetaData", itemMetadata(item));
		upnpExecute(avt, "SetAVTransportURI", args, new UpnpResult() {
			@Override
			public void done(ActionInvocation invocation)
			{
				// SetAVTransportURI failed or was overtaken: release the in-flight slot, and only
				// the current load reports Stopped.
				if (invocation == null || token != loadToken) {
					actionsInFlight--;
					actionSeq++;
					if (token == loadToken) {
						playerState = "Stopped";
						sendNotification("notificationUpdate");
					}
					return;
				}
				// Chained in the first reply, so Play reaches the renderer only after it has
				// accepted the new URI.
				upnpExecute(avt, "Play", instanceArgs("Speed", "1"), new UpnpResult() {
					@Override
					public void done(ActionInvocation invocation)
					{
						// One decrement covers both calls of this load.
						actionsInFlight--;
						actionSeq++;
						if (invocation == null && token == loadToken) {
							playerState = "Stopped";
							sendNotification("notificationUpdate");
						}
					}
				});
			}
		});
		// Sent before either reply, so the notification shows Preparing immediately.
		sendNotification("notificationUpdate");
	}

	public void playerPlayStart()
	{
		// nothing loaded on this player yet, or not the current item: load the current item
		if (playIndex < nowplayingPlaylist.items.size() && !playerURI.equals(nowplayingPlaylist.items.get(playIndex).fileURL)) {
			playerPlayURL(nowplayingPlaylist.items.get(playIndex));
			return;
		}
		// Reached when playIndex is past the list or the current item is already loaded; an empty
		// URI means nothing can be resumed.
		if (playerURI.isEmpty()) {
			return;
		}
		// A resume of the loaded item: playerSawPlaying is cleared so a later STOPPED counts as a
		// track end only after PLAYING has been seen again.
		playerUserStopped = false;
		playerSawPlaying = false;
		playerState = "Started";
		transportAction("Play", instanceArgs("Speed", "1"));
		sendNotification("notificationUpdate");
	}

	public void playerPlayPause()
	{
		// Set before the reply so the UI reacts at once; the poll, held off until the reply, then
		// confirms or corrects it.
		playerState = "Paused";
		transportAction("Pause", instanceArgs());
		sendNotification("notificationUpdate");
	}

	public void playerPlayStop()
	{
		// Marks the stop as the user's, so the STOPPED the poll will see is not taken as the end
		// of a track.
		playerUserStopped = true;
		playerState = "Stopped";
		transportAction("Stop", instanceArgs());
		sendNotification("notificationUpdate");
	}

	public void playerPlayNext()
	{
		playerPlayStep(true);
	}

	public void playerPlayPrevious()
	{
		playerPlayStep(false);
	}

	private void playerPlayStep(boolean forward)
	{
		int size = nowplayingPlaylist.items.size();
		if (size == 0) {
			return;
		}
		// Shuffle picks a random other item, in either direction.
		if (playShuffleState != 0) {
			playIndex = shuffleIndex(size);
		} else if (forward) {
			// Example with 3 items: forward from 2 wraps to 0, back from 0 wraps to 2. Repeat is
			// not consulted here.
			playIndex = (playIndex + 1) % size;
		} else {
			playIndex = (playIndex - 1 + size) % size;
		}
		playCurrentItem();
	}

	private int shuffleIndex(int size)
	{
		if (size < 2) {
			return 0;
		}
		// Draws among the size - 1 other positions and shifts those at or past playIndex up by
		// one, so the current item is never picked again. Example: size 5 and playIndex 2 map
		// draws 0..3 to 0, 1, 3, 4.
		int index = random.nextInt(size - 1);
		return index >= playIndex ? index + 1 : index;
	}

	private void playCurrentItem()
	{
		// Saved before loading, so a restart resumes at this item.
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("playIndex", playIndex);
			editor.commit();
		}
		playerPlayURL(nowplayingPlaylist.items.get(playIndex));
	}

	// At the end of a track: the next item as repeat and shuffle say
	private void playerTrackCompleted()
	{
		// Shown even when nothing follows; the poll keeps it while the renderer stays stopped.
		playerState = "PlaybackCompleted";
		sendNotification("notificationUpdate");
		int size = nowplayingPlaylist.items.size();
		// A live stream, or an empty list, has no next item.
		if (xiiaLivePlaying || size == 0) {
			return;
		}
		// The list may have shrunk since this item started, so the index is moved onto the last
		// item.
		if (playIndex >= size) {
			playIndex = size - 1;
		}
		if (playRepeatState == 2) {
			// repeat one
		} else if (playShuffleState != 0) {
			playIndex = shuffleIndex(size);
		} else if (playIndex + 1 < size) {
			playIndex++;
		} else if (playRepeatState == 1) {
			// Example with 4 items: after the last one, repeat 1 restarts at 0; with repeat 0 the
			// method returns and PlaybackCompleted stays.
			playIndex = 0;
		} else {
			return;
		}
		playCurrentItem();
	}

	public int playerGetPosition()
	{
		return playerPosition;
	}

	public int playerGetDuration()
	{
		return playerDuration;
	}

	public void playerSetPosition(int ms)
	{
		// Set now so the seek bar does not jump back before the next poll; the target is whole
		// seconds, so 65400 ms seeks to 0:01:05.
		playerPosition = ms;
		transportAction("Seek", instanceArgs("Unit", "REL_TIME", "Target", formatTime(ms)));
	}

	public int playerGetVolume()
	{
		return playerVolume;
	}

	public void playerSetVolume(int v)
	{
		// Set at once and volumeSeq bumped, so a GetVolume already sent, whose reply would still
		// show the old level, is ignored.
		playerVolume = v;
		volumeSeq++;
		Service rcs = playerService("RenderingControl");
		if (rcs != null) {
			upnpExecute(rcs, "SetVolume", instanceArgs("Channel", "Master", "DesiredVolume", Integer.valueOf(v)), volumeDone);
		}
	}

	public boolean playerGetMute()
	{
		return playerMute;
	}

	public void playerSetMute(boolean m)
	{
		playerMute = m;
		volumeSeq++;
		Service rcs = playerService("RenderingControl");
		if (rcs != null) {
			upnpExecute(rcs, "SetMute", instanceArgs("Channel", "Master", "DesiredMute", Boolean.valueOf(m)), volumeDone);
		}
	}

	private UpnpResult volumeDone = new UpnpResult()
	{
		@Override
		public void done(ActionInvocation invocation)
		{
			// Bumped again when the set call answers, so reads sent while it was pending are
			// dropped too.
			volumeSeq++;
		}
	};

	public String playerGetPresetNameList()
	{
		return playerPresetNameList;
	}

	public String playerGetPreset()
	{
		return playerPreset;
	}

	public void playerSetPreset(String p)
	{
		// Stored even when no player can take it, so the choice survives a restart.
		playerPreset = p;
		savePreference("playerPreset", p);
		Service rcs = playerService("RenderingControl");
		// SelectPreset is sent only when the service declares that action; a failure only sets
		// debugMessage.
		if (upnpService != null && rcs != null && rcs.getAction("SelectPreset") != null) {
			upnpService.getControlPoint().execute(new SelectPreset(rcs, p) {
				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg)
				{
					debugMessage = "SelectPreset " + defaultMsg;
				}
			});
		}
	}

	public String playerGetLedNameList()
	{
		return remotePlayerLedNameList;
	}

	public String playerGetLedName()
	{
		return remotePlayerLedName;
	}

	public void playerSetLedName(String n)
	{
		// Kept and saved even without a player; LED control runs only for a player with a UPnP
		// device.
		remotePlayerLedName = n;
		savePreference("remotePlayerLedName", n);
		if (remotePlayer != null && remotePlayer.device != null) {
			startLedControl(remotePlayer);
		}
	}

	// Reads or sets the player's LED mode on a thread of its own
	private static void startLedControl(ASUpnpDevice player)
	{
		// A new thread per call; init hands it the player before start.
		ASLedControlThread ledThread = new ASLedControlThread();
		ledThread.init(player);
		ledThread.start();
	}

	// Reads the renderer's transport state, position and volume every 500 ms
	private Runnable pollJob = new Runnable()
	{
		@Override
		public void run()
		{
			// Rescheduled before polling, so the loop keeps its 500 ms pace even when pollPlayer
			// returns early.
			mainHandler.postDelayed(this, 500);
			pollPlayer();
		}
	};

	private void pollPlayer()
	{
		// A poll whose replies never came would block every later one; after 10 s the flag is
		// cleared.
		if (pollBusy && System.currentTimeMillis() - pollBusySince > 10000) {
			pollBusy = false;
		}
		// No poll while a command is in flight, so its state is not overwritten by a read taken
		// before the renderer applied it.
		if (remotePlayer == null || pollBusy || actionsInFlight > 0) {
			return;
		}
		final Service avt = playerService("AVTransport");
		if (avt == null || upnpService == null) {
			return;
		}
		// seq and player pin this poll to the current action count and renderer; its replies are
		// applied only if neither changed.
		final int seq = actionSeq;
		final ASUpnpDevice player = remotePlayer;
		pollBusy = true;
		pollBusySince = System.currentTimeMillis();
		upnpExecute(avt, "GetTransportInfo", instanceArgs(), new UpnpResult() {
			@Override
			public void done(ActionInvocation invocation)
			{
				if (invocation == null || seq != actionSeq || player != remotePlayer) {
					pollBusy = false;
					return;
				}
				final String transportState = output(invocation, "CurrentTransportState");
				// Position is read after transport state, and the state is applied only once both
				// are in, so position, duration and state update together.
				upnpExecute(avt, "GetPositionInfo", instanceArgs(), new UpnpResult() {
					@Override
					public void done(ActionInvocation invocation)
					{
						// Cleared in the second reply whatever it brings; a failed position read
						// still lets the first reply's state through.
						pollBusy = false;
						if (seq != actionSeq || player != remotePlayer) {
							return;
						}
						if (invocation != null) {
							playerPosition = parseTime(output(invocation, "RelTime"));
							int duration = parseTime(output(invocation, "TrackDuration"));
							if (duration > 0) {
								playerDuration = duration;
							}
						}
						transportStateChanged(transportState);
					}
				});
			}
		});

		// These reads do not wait for the transport replies; only volumeSeq and the player check
		// decide whether their results are applied.
		if (pollCount++ % 4 == 0) {
			final Service rcs = playerService("RenderingControl");
			final int vseq = volumeSeq;
			if (rcs != null) {
				upnpExecute(rcs, "GetVolume", instanceArgs("Channel", "Master"), new UpnpResult() {
					@Override
					public void done(ActionInvocation invocation)
					{
						if (invocation != null && vseq == volumeSeq && player == remotePlayer) {
							playerVolume = parseInt(output(invocation, "CurrentVolume"));
						}
					}
				});
				upnpExecute(rcs, "GetMute", instanceArgs("Channel", "Master"), new UpnpResult() {
					@Override
					public void done(ActionInvocation invocation)
					{
						if (invocation != null && vseq == volumeSeq && player == remotePlayer) {
							String mute = output(invocation, "CurrentMute");
							// Mute counts when the renderer reports 1 or true in any case;
							// anything else reads as not muted.
							playerMute = mute.equals("1") || mute.equalsIgnoreCase("true");
						}
					}
				});
			}
		}
	}

	// Maps the UPnP transport state to the player states the screens compare with
	private void transportStateChanged(String transportState)
	{
		// Transport states not handled below leave the player state unchanged.
		String old = playerState;
		String state = old;
		if (transportState.equals("PLAYING")) {
			state = "Started";
			playerSawPlaying = true;
		} else if (transportState.startsWith("PAUSED")) {
			state = "Paused";
		} else if (transportState.equals("TRANSITIONING")) {
			state = "Preparing";
		} else if (transportState.equals("STOPPED") || transportState.equals("NO_MEDIA_PRESENT")) {
			// Once PlaybackCompleted is set, later STOPPED reports keep it until a new load.
			if (old == "PlaybackCompleted") {
				state = old;
			} else if (playerSawPlaying && !playerUserStopped) {
				playerSawPlaying = false;
				debugMessage = transportState + " after " + playerPosition + "/" + playerDuration + " ms";
				playerTrackCompleted();
				return;
			} else {
				// Otherwise STOPPED maps to Stopped and NO_MEDIA_PRESENT to Idle.
				state = transportState.equals("STOPPED") ? "Stopped" : "Idle";
			}
		}
		if (debugEnabled) {
			debugMessage = transportState + " " + playerPosition + "/" + playerDuration + " vol " + playerVolume;
		}
		// A notification goes out only when the state changes, not on every poll.
		if (state != old) {
			playerState = state;
			sendNotification("notificationUpdate");
		}
	}

	// === Playlists

	public void playlistSave()
	{
		if (sharedPreferences == null) {
			return;
		}
		// If the now-playing list is one of the stored playlists, only its index is saved and
		// nowplayingPlaylist is stored empty; otherwise its items are saved and the number is -1.
		// apply writes in the background.
		int playing = playlists.indexOf(nowplayingPlaylist);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		for (int i = 0; i < playlists.size(); i++) {
			editor.putString("playlist" + (i + 1), playlistToJSON(playlists.get(i)));
		}
		editor.putString("nowplayingPlaylist", playing >= 0 ? "" : playlistToJSON(nowplayingPlaylist));
		editor.putInt("nowplayingPlaylistNumber", playing);
		editor.apply();
	}

	private void playlistLoad()
	{
		playlists = new ArrayList<ASUpnpPlaylist>();
		// Exactly two playlists, named Playlist 01 and Playlist 02, are rebuilt from keys
		// playlist1 and playlist2; a missing key gives an empty playlist.
		for (int i = 0; i < 2; i++) {
			ASUpnpPlaylist playlist = playlistFromJSON(sharedPreferences.getString("playlist" + (i + 1), ""));
			playlist.name = String.format("Playlist %02d", i + 1);
			playlists.add(playlist);
		}
		int playing = sharedPreferences.getInt("nowplayingPlaylistNumber", -1);
		// A saved index makes the now-playing list the same object as that playlist, matching how
		// playlistSave stores it.
		if (playing >= 0 && playing < playlists.size()) {
			nowplayingPlaylist = playlists.get(playing);
		} else {
			nowplayingPlaylist = playlistFromJSON(sharedPreferences.getString("nowplayingPlaylist", ""));
		}
	}

	private static String playlistToJSON(ASUpnpPlaylist playlist)
	{
		JSONArray array = new JSONArray();
		try {
			// Every item field is written; if JSON throws, the array keeps the items written
			// before that point.
			for (ASUpnpFolder item : playlist.items) {
				JSONObject json = new JSONObject();
				json.put("name", item.name);
				json.put("description", item.description);
				json.put("type", item.type);
				json.put("iconURL", item.iconURL);
				json.put("fileURL", item.fileURL);
				json.put("fileDuration", item.fileDuration);
				json.put("fileMimeType", item.fileMimeType);
				json.put("fileIsLocal", item.fileIsLocal);
				json.put("udnString", item.udnString);
				json.put("hostString", item.hostString);
				json.put("portString", item.portString);
				json.put("containerID", item.containerID);
				json.put("itemID", item.itemID);
				array.put(json);
			}
		} catch (Exception e) {
			Log.i("AiPlayer", "AiPlayerEngine playlistToJSON exception");
		}
		return array.toString();
	}

	private static ASUpnpPlaylist playlistFromJSON(String text)
	{
		ASUpnpPlaylist playlist = new ASUpnpPlaylist();
		// Empty or missing text gives an empty playlist; malformed JSON keeps the items read
		// before the error.
		if (text == null || text.isEmpty()) {
			return playlist;
		}
		try {
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				ASUpnpFolder item = new ASUpnpFolder();
				// The opt getters return an empty string, 0 or false for missing keys, so entries
				// lacking a field still load.
				item.name = json.optString("name");
				item.description = json.optString("description");
				item.type = json.optString("type");
				item.iconURL = json.optString("iconURL");
				item.fileURL = json.optString("fileURL");
				item.fileDuration = json.optInt("fileDuration");
				item.fileMimeType = json.optString("fileMimeType");
				item.fileIsLocal = json.optBoolean("fileIsLocal");
				item.udnString = json.optString("udnString");
				item.hostString = json.optString("hostString");
				item.portString = json.optString("portString");
				item.containerID = json.optString("containerID");
				item.itemID = json.optString("itemID");
				playlist.items.add(item);
			}
		} catch (Exception e) {
			Log.i("AiPlayer", "AiPlayerEngine playlistFromJSON exception");
		}
		return playlist;
	}

	// === Image cache

	public Bitmap appCacheGetBitmapWithoutDownload(String key)
	{
		// Memory only; a miss returns null without any I/O.
		synchronized (imageCache) {
			return imageCache.get(key);
		}
	}

	/**
	 * Tries memory, then the file cache, then a download with 5 s connect and read timeouts. It
	 * blocks on disk and network; loadDeviceIcon calls it from its own thread.
	 */
	public Bitmap appCacheGetBitmapWithDownload(String url)
	{
		Bitmap bitmap = appCacheGetBitmapWithoutDownload(url);
		if (bitmap != null || url == null) {
			return bitmap;
		}
		// Files are named after the URL's hash code in hex, such as img1a2b3c4d; no file is used
		// before powerOn sets imageCacheDir.
		File file = imageCacheDir == null ? null : new File(imageCacheDir, "img" + Integer.toHexString(url.hashCode()));
		try {
			byte[] data = null;
			if (file != null && file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getPath());
			}
			if (bitmap == null) {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				// read returns -1 at the end of the stream; the loop also stops on a 0 read.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				in.close();
				connection.disconnect();
				data = out.toByteArray();
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				// Written to disk only if the data decoded, so a non-image reply is never cached.
				if (bitmap != null && file != null) {
					FileOutputStream fileOut = new FileOutputStream(file);
					fileOut.write(data);
					fileOut.close();
				}
			}
		} catch (Exception e) {
			Log.i("AiPlayer", "AiPlayerEngine image download failed " + url);
			// Any failure returns null and caches nothing, so the next call tries the download
			// again.
			return null;
		}
		if (bitmap != null) {
			synchronized (imageCache) {
				imageCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	public void appCacheDataSizeUpdate()
	{
		long size = 0;
		File[] files = imageCacheDir == null ? null : imageCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.length();
			}
		}
		// In KiB: 3072 bytes in the cache directory give 3.0.
		appCacheDataSize = size / 1024.0;
	}

	public void appCacheClearFiles()
	{
		File[] files = imageCacheDir == null ? null : imageCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				// Memory is left alone; appCacheDataSize is recomputed afterwards.
				f.delete();
			}
		}
		appCacheDataSizeUpdate();
	}

	public void appCacheClearMemory()
	{
		synchronized (imageCache) {
			imageCache.clear();
			if (defaultCoverBitmap != null) {
				// The default cover stays available under its fixed key after every clear.
				imageCache.put("Default CD Cover", defaultCoverBitmap);
			}
		}
	}

	// === Firmware

	public void firmwareCheck(ASUpnpDevice d)
	{
		// Runs on the shared thread pool so a check does not wait behind other AsyncTasks on the
		// serial executor.
		new ASFirmwareCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, d);
	}

	public void firmwareUpgrade(ASUpnpDevice d)
	{
		d.firmwareUpgradeAvailable = "1.5";
		// Marked before the task starts, so a removal that arrives during the upgrade already
		// finds the player disabled.
		d.deviceEnabled = false;
		new ASFirmwareUpgradeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, d);
	}

	// === XiiaLive

	public void xiiaLiveReceiverPowerOn()
	{
		// Registered at most once, and only after a Context is known; powerOff unregisters it.
		if (xiiaLiveReceiver != null || mainContext == null) {
			return;
		}
		xiiaLiveReceiver = new ASXiiaLiveReceiver();
		IntentFilter filter = new IntentFilter();
		// The receiver hears two broadcast actions: play state changes and metadata changes.
		filter.addAction("com.vblast.xiialive.playstatechanged");
		filter.addAction("com.vblast.xiialive.metachanged");
		mainContext.registerReceiver(xiiaLiveReceiver, filter);
	}

	public void xiiaLiveReceiverPowerOff()
	{
		if (xiiaLiveReceiver == null) {
			return;
		}
		try {
			// unregisterReceiver throws if the receiver is not registered; the error is logged and
			// the field is cleared anyway.
			mainContext.unregisterReceiver(xiiaLiveReceiver);
		} catch (Exception e) {
			Log.i("AiPlayer", "AiPlayerEngine unregisterReceiver exception");
		}
		xiiaLiveReceiver = null;
	}

	// === Notification

	private void sendNotification(String action)
	{
		// Nothing is sent before powerOn supplies a Context.
		if (mainContext == null) {
			return;
		}
		// Each call starts ASNotificationService with the action as its command; a service already
		// running receives it as a new start request.
		Intent intent = new Intent(mainContext, ASNotificationService.class);
		intent.setAction(action);
		mainContext.startService(intent);
	}
}
