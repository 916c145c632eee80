/*
 * Hosts the app's main screen. A navigation drawer swaps tagged content fragments into one
 * container, and the activity owns the shared player engine singleton and reacts to its
 * device-change callbacks. The engine is fetched, powered on and registered as the callback target
 * in onCreate, then powered off and reset on destroy or when the user closes the app.
 * onUpnpDeviceChanged turns the engine's integer show-state flags into at most one delayed dialog
 * job at a time, guarded by jobWaiting, and forwards the change to whichever tagged fragments
 * exist. A list of visited screen tags drives custom back navigation, and menu items open
 * equalizer, LED and auto-dismissing notice dialogs.
 */
package com.syvorix.asus2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Switch;
import android.widget.Toast;

import com.valvibex.aiwizardlibrary.AiWizardEngine;
import com.valvibex.aiwizardlibrary.AiWizardMainActivity;

import java.util.ArrayList;

public class MainActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, AiPlayerEngine.UpnpCallbacks {

	/**
	 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Used to store the last screen title. For use in {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;
	/**
	 * Engine singleton assigned in onCreate; most dialogs and jobs below read it through this
	 * field.
	 */
	private AiPlayerEngine dataEngine = null;
	/**
	 * Created in onCreate, so it posts the dialog jobs to the main thread's looper.
	 */
	private Handler jobHandler = null;
	/**
	 * Set when a dialog job is posted and cleared by that job when it runs; onUpnpDeviceChanged
	 * schedules nothing new while it is true, so at most one job is pending.
	 */
	private boolean jobWaiting = false;
	/**
	 * Each reference is kept so that a repeat show call can dismiss the earlier dialog before
	 * creating a new one.
	 */
	private AlertDialog askingDeviceSetupDialog = null;
	private AlertDialog networkChangedDialog = null;
	private AlertDialog remoteLibraryGoneDialog = null;
	private AlertDialog remotePlayerGoneDialog = null;
	/**
	 * Copied from the engine when a gone job is scheduled, so the dialog shown 100 ms later uses
	 * the name from that moment.
	 */
	private String lastLibraryName = "";
	private String lastPlayerName = "";

	/**
	 * Tags of the screens chosen in the drawer, oldest first; onBackPressed pops from the end to
	 * find the previous distinct screen.
	 */
	public ArrayList<String> fragmentNamesForBackButton = new ArrayList<String>();

	/**
	 * Runs 100 ms after a network change is seen and marks that notice as handled (2).
	 */
	private Runnable jobShowNetworkChanged = new Runnable() {
		@Override
		public void run() {
			dataEngine.showNetworkChangedState = 2;

			// Any pending (1) library-gone or player-gone notice is also marked handled, so the
			// network notice replaces it instead of being followed by it.
			if (dataEngine.showRemoteLibraryGoneState == 1) dataEngine.showRemoteLibraryGoneState = 2;
			if (dataEngine.showRemotePlayerGoneState == 1) dataEngine.showRemotePlayerGoneState = 2;

			showNetworkChangedDialog();

			FragmentManager fragmentManager = getFragmentManager();
			// Only a folder fragment that is currently attached under its tag is sent back.
			ASFolderFragment fragment = (ASFolderFragment) fragmentManager.findFragmentByTag("ASFolderFragment");
			if (fragment != null) {
				if (dataEngine.currentFolderID.isEmpty()) {
					// current library has been removed
					fragment.goBack();
				}
			}

			// Clearing the flag lets the next device callback schedule another job.
			jobWaiting = false;
		}
	};
	/**
	 * Shows the library name captured in onUpnpDeviceChanged, then marks the notice handled.
	 */
	private Runnable jobShowRemoteLibraryGone = new Runnable() {
		@Override
		public void run() {
			showRemoteLibraryGoneDialog(lastLibraryName);

			dataEngine.showRemoteLibraryGoneState = 2;
			jobWaiting = false;
		}
	};
	private Runnable jobShowRemotePlayerGone = new Runnable() {
		@Override
		public void run() {
			showRemotePlayerGoneDialog(lastPlayerName);

			dataEngine.showRemotePlayerGoneState = 2;
			jobWaiting = false;
		}
	};
	/**
	 * Reads the player name from the engine when the job runs, not when it was scheduled.
	 */
	private Runnable jobAskingDefaultPlayer = new Runnable() {
		@Override
		public void run() {
			showAskingDefaultPlayerDialog(dataEngine.showAskingDefaultPlayerName);

			dataEngine.showAskingDefaultPlayerState = 2;
			jobWaiting = false;
		}
	};
	/**
	 * Marks the device-setup prompt handled (2) even when the prompt method returns early because
	 * no devices were found.
	 */
	private Runnable jobAskingDeviceSetup = new Runnable() {
		@Override
		public void run() {
			showAskingDeviceSetupDialog();

			dataEngine.showAskingDeviceSetupState = 2;
			jobWaiting = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("AiPlayer", "MainActivity onCreate");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);


		// The engine is powered on with this activity before it is registered as the callback
		// target.
		dataEngine = AiPlayerEngine.getInstance();
		dataEngine.powerOn(this);
		dataEngine.upnpCallbacks = this;

		// Applies the keep-screen-on setting to this window, clearing the flag when the setting is
		// off.
		if (dataEngine.appKeepScreenAwake == true) {
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else {
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

        // The drawer fragment comes from the layout by id; setUp needs the DrawerLayout from the
        // same layout.
        mNavigationDrawerFragment = (NavigationDrawerFragment)getFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        String version = "";
		// If the package lookup fails, appVersion keeps its earlier value and is logged unchanged.
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			dataEngine.appVersion = version;
			Log.i("AiPlayer", "MainActivity appVersion = " + dataEngine.appVersion);
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("AiPlayer", "MainActivity appVersion = " + dataEngine.appVersion);
		}

		jobHandler = new Handler();
		jobWaiting = false;

		// The welcome prompt appears only when both the show-next-time and beta flags are set.
		if (dataEngine.appShowWelcomeNextTime && dataEngine.appShowBetaTestingFeature) {
			showWelcomeDialog();
		}
	}

	/**
	 * Method called after onCreate
	 */
	@Override
	protected void onStart() {
		Log.i("AiPlayer", "MainActivity onStart");

		super.onStart();
	}

	/**
	 * Method called when activity is in stopped state
	 */
	@Override
	protected void onRestart() {
		Log.i("AiPlayer", "MainActivity onRestart");

		super.onRestart();
	}

	/**
	 * Method called after onStart or onPause
	 */
	@Override
	protected void onResume() {
		Log.i("AiPlayer", "MainActivity onResume");

		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.i("AiPlayer", "MainActivity onPause");

		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.i("AiPlayer", "MainActivity onStop");

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i("AiPlayer", "MainActivity onDestroy");

		// it is static object, need to clear heap and other memory
		AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
		if (dataEngine.appEnabled == true) {
			dataEngine.upnpCallbacks = null;
			dataEngine.powerOff();
			dataEngine.resetInstance();
		}


		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		Log.i("AiPlayer", "MainActivity onLowMemory");

		// Both memory callbacks drop the engine's in-memory cache before passing the event on.
		dataEngine.appCacheClearMemory();

		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		Log.i("AiPlayer", "MainActivity onTrimMemory " + level);

		dataEngine.appCacheClearMemory();

		super.onTrimMemory(level);
	}

    @Override
    public void onBackPressed() {
		Log.i("AiPlayer", "MainActivity onBackPressed");

		String previousFragmentName = "";
		String currentFragmentName = "";
		// With fewer than two recorded screens there is nothing to go back to, so the close prompt
		// is shown at once. Example: [Library, Player, Player] pops Player, drops the second
		// Player as a duplicate, then takes and removes Library, leaving the list empty before the
		// Library screen is selected again.
		int count = fragmentNamesForBackButton.size();
		if (count >= 2)
		{
			currentFragmentName = fragmentNamesForBackButton.get(count - 1);
			fragmentNamesForBackButton.remove(count - 1);
			// Walks backwards, removing each entry, until it finds a tag different from the
			// current one.
			for (int i = count - 2; i >= 0; i--)
			{
				String fragmentName = fragmentNamesForBackButton.get(i);
				fragmentNamesForBackButton.remove(i);

				if (fragmentName.equalsIgnoreCase(currentFragmentName) == false)
				{
					previousFragmentName = fragmentName;
					break;
				}
			}

			// Only the five known tags are restored; an empty or other name falls through.
			if (previousFragmentName.equalsIgnoreCase("ASLibraryFragment"))
			{
				showLibraryFragment();
				return;
			}
			else if (previousFragmentName.equalsIgnoreCase("ASNowPlayingFragment"))
			{
				showNowPlayingFragment();
				return;
			}
			else if (previousFragmentName.equalsIgnoreCase("ASPlayerFragment"))
			{
				showPlayerFragment();
				return;
			}
			else if (previousFragmentName.equalsIgnoreCase("ASSettingFragment"))
			{
				showSettingFragment();
				return;
			}
			else if (previousFragmentName.equalsIgnoreCase("ASFaqFragment"))
			{
				showFaqFragment();
				return;
			}
			else
			{
				// No different earlier screen was found, so the current tag is put back and the
				// close prompt follows. Example: [Player, Player] ends as [Player].
				fragmentNamesForBackButton.add(currentFragmentName);
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.message));
		builder.setMessage(getString(R.string.close_app) + "\n");
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int which)
			{
				// Yes detaches callbacks, powers the engine off, resets it and finishes; the close
				// menu item runs the same sequence.
				dataEngine.upnpCallbacks = null;
				dataEngine.powerOff();
				dataEngine = null;
				dataEngine.resetInstance();
				finish();
			}
		});
		builder.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("AiPlayer", "MainActivity onConfigurationChanged ");

		// rebuild the now playing screen for the new configuration
		ASNowPlayingFragment fragment = (ASNowPlayingFragment) getFragmentManager().findFragmentByTag("ASNowPlayingFragment");
		// The rebuild happens only when the now-playing fragment is attached; it goes through
		// showNowPlayingFragment, which also resets the title.
		if (fragment != null) {
			showNowPlayingFragment();
		}
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		if (position == 0) {
			// Each known position records its tag before the replace. The same tag lets other
			// methods find the fragment with findFragmentByTag.
			fragmentNamesForBackButton.add("ASLibraryFragment");
			FragmentManager fragmentManager = getFragmentManager();
			// commitAllowingStateLoss lets the replace go through even after state has been saved,
			// where commit() would throw; positions 3 and 4 use plain commit().
			fragmentManager.beginTransaction()
					.replace(R.id.container, ASLibraryFragment.newInstance(position + 1), "ASLibraryFragment")
					.commitAllowingStateLoss();
		}
		else if (position == 1) {
			fragmentNamesForBackButton.add("ASNowPlayingFragment");
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.container, ASNowPlayingFragment.newInstance(position + 1), "ASNowPlayingFragment")
					.commitAllowingStateLoss();
		}
		else if (position == 2) {
			fragmentNamesForBackButton.add("ASPlayerFragment");
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.container, ASPlayerFragment.newInstance(position + 1), "ASPlayerFragment")
					.commitAllowingStateLoss();
		}
		else if (position == 3) {
			fragmentNamesForBackButton.add("ASSettingFragment");
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.container, ASSettingFragment.newInstance(position + 1), "ASSettingFragment")
					.commit();
		}
		else if (position == 4) {
			fragmentNamesForBackButton.add("ASFaqFragment");
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.container, ASFaqFragment.newInstance(position + 1), "ASFaqFragment")
					.commit();
		}
		else {
			// update the main content by replacing fragments
			FragmentManager fragmentManager = getFragmentManager();
			// Positions beyond 4 get a placeholder and are not added to the back list.
			fragmentManager.beginTransaction()
					.replace(R.id.container, PlaceholderFragment.newInstance(position + 1), "PlaceholderFragment")
					.commit();
		}
	}

	/**
	 * Takes the drawer position plus one; a number outside 1 to 6 leaves mTitle unchanged.
	 */
	public void onSectionAttached(int number) {
		switch (number) {
			case 1:
				mTitle = getString(R.string.title_library);
				break;
			case 2:
				mTitle = getString(R.string.title_nowplaying);
				break;
			case 3:
				mTitle = getString(R.string.title_player);
				break;
			case 4:
				mTitle = getString(R.string.title_setting);
				break;
			case 5:
				mTitle = getString(R.string.title_faq);
				break;
			case 6:
				mTitle = getString(R.string.title_device_setup);
				break;
		}
	}

	/**
	 * Pushes mTitle into the action bar, so it is called after onSectionAttached.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
		actionBar.setDisplayShowHomeEnabled(true);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen if the drawer is not showing. Otherwise, let the drawer decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			refreshPlayControlInMenu(menu);
			return true;
		}

		return super.onCreateOptionsMenu(menu);
	}

	public void refreshPlayControlInMenu(Menu menu) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home sends back a folder fragment first, then a playlist fragment; if neither is
		// attached, the event goes to super.
		if (item.getItemId() == android.R.id.home) {
			FragmentManager fragmentManager = getFragmentManager();
			ASFolderFragment folderFragment = (ASFolderFragment) fragmentManager.findFragmentByTag("ASFolderFragment");
			if (folderFragment != null) {
				folderFragment.goBack();
				return true;
			}
			ASPlaylistFragment playlistFragment = (ASPlaylistFragment) fragmentManager.findFragmentByTag("ASPlaylistFragment");
			if (playlistFragment != null) {
				playlistFragment.goBack();
				return true;
			}
		}
		else if (item.getItemId() == R.id.action_library) {
			// These items only change the title; the content fragment stays as it is.
			onSectionAttached(1);
			restoreActionBar();
		}
		else if (item.getItemId() == R.id.action_nowplaying) {
			onSectionAttached(2);
			restoreActionBar();
		}
		else if (item.getItemId() == R.id.action_player) {
			onSectionAttached(3);
			restoreActionBar();
		}
		else if (item.getItemId() == R.id.action_refresh) {
			// Refresh only shows a spinner that closes itself after one second.
			showMessageDialog(getString(R.string.loading) + "...");
		}
		else if (item.getItemId() == R.id.action_equalizer) {
			showEqualizerDialog();
		}
		else if (item.getItemId() == R.id.action_led) {
			showLedDialog();
		}
		else if (item.getItemId() == R.id.action_close) {
			// Same shutdown as the close prompt, and returns true so super does not handle it.
			dataEngine.upnpCallbacks = null;
			dataEngine.powerOff();
			dataEngine = null;
			dataEngine.resetInstance();
			finish();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	public void clickCacheClearButton(View view) {
		Log.i("AiPlayer", "MainActivity clickCacheClearButton");
	}


	public void showMessageDialog(String message) {
		final ProgressDialog progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();

		// Closes the spinner after 1000 ms.
		timerDelayRemoveProgressDialog(1000, progressDialog);
	}

	public void timerDelayRemoveProgressDialog(long time, final ProgressDialog dialog) {
		// new Handler() binds to the calling thread's looper, so the dismiss runs on that thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				dialog.dismiss();
			}
		}, time);
	}

	public void showEqualizerDialog() {
		String presetNameList = dataEngine.playerGetPresetNameList();
		// The engine returns one comma-separated string. Example: "Flat,Rock,Jazz" with current
		// preset "Rock" gives three rows, with row 1 checked.
		final String[] presetNames = presetNameList.split(",");

		// Row 0 is checked when the current preset is not in the list.
		int indexSelected = 0;
		for (int i = 0; i < presetNames.length; i++) {
			if (presetNames[i].equals(dataEngine.playerGetPreset())) {
				indexSelected = i;
				break;
			}
		}


		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, presetNames);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.action_equalizer));
		builder.setCancelable(true);

		// Each tap applies the preset at once; OK only closes the dialog.
		builder.setSingleChoiceItems(adapter, indexSelected, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i("AiPlayer", "Equalizer " + which + " " + presetNames[which]);
				AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();

				dataEngine.playerSetPreset(presetNames[which]);
			}
		});
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	public void showLedDialog() {
		String ledNameList = dataEngine.playerGetLedNameList();
		// Same flow as the equalizer dialog, but for LED names.
		final String[] ledNames = ledNameList.split(",");

		int indexSelected = 0;
		for (int i = 0; i < ledNames.length; i++) {
			if (ledNames[i].equals(dataEngine.playerGetLedName())) {
				indexSelected = i;
				break;
			}
		}


		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, ledNames);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.action_led));
		builder.setCancelable(true);

		builder.setSingleChoiceItems(adapter, indexSelected, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i("AiPlayer", "LED " + which + " " + ledNames[which]);
				AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();

				dataEngine.playerSetLedName(ledNames[which]);
			}
		});
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}



	public void showWelcomeDialog() {
		String title = getString(R.string.welcome);
		String message = getString(R.string.do_you_want_to_setup);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message + "\n");

		View viewInflated = View.inflate(this, R.layout.dialog_welcome, null);
		builder.setView(viewInflated);

		final Switch welcomeSwitch = (Switch) viewInflated.findViewById(R.id.switch1);
		// The switch starts from the stored show-next-time flag, and both buttons write its value
		// back.
		welcomeSwitch.setChecked(dataEngine.appShowWelcomeNextTime);

		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();

				dataEngine.appShowWelcomeNextTime = welcomeSwitch.isChecked();
				// commit() writes the preference synchronously under the key
				// appShowWelcomeNextTime.
				SharedPreferences.Editor editor = dataEngine.sharedPreferences.edit();
				editor.putBoolean("appShowWelcomeNextTime", dataEngine.appShowWelcomeNextTime);
				editor.commit();

				AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
				// Device setup is marked handled (2), and the other three notices are set to 0,
				// which never triggers a job, before the wizard opens.
				dataEngine.showAskingDeviceSetupState = 2;
				dataEngine.showNetworkChangedState = 0;
				dataEngine.showRemoteLibraryGoneState = 0;
				dataEngine.showRemotePlayerGoneState = 0;

				Intent intent = new Intent(MainActivity.this, AiWizardMainActivity.class);
				// Request code 1000; onActivityResult applies the same state values when the
				// wizard returns.
				startActivityForResult(intent, 1000);
			}
		});

		builder.setNeutralButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dataEngine.appShowWelcomeNextTime = welcomeSwitch.isChecked();
				SharedPreferences.Editor editor = dataEngine.sharedPreferences.edit();
				editor.putBoolean("appShowWelcomeNextTime", dataEngine.appShowWelcomeNextTime);
				editor.commit();

				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("AiPlayer", "MainActivity onActivityResult " + requestCode + " " + resultCode);

		// Applied for every request and result code.
		dataEngine.showAskingDeviceSetupState = 2;
		dataEngine.showNetworkChangedState = 0;
		dataEngine.showRemoteLibraryGoneState = 0;
		dataEngine.showRemotePlayerGoneState = 0;
	}

	public void showAskingDeviceSetupDialog() {
		// Dismisses a dialog stored by an earlier call, if any.
		if (askingDeviceSetupDialog != null) {
			askingDeviceSetupDialog.dismiss();
			askingDeviceSetupDialog = null;
		}

		String message = "";
		AiWizardEngine wizard = AiWizardEngine.getInstance();
		// The wizard library counts unconfigured devices, using this activity as context.
		int count = wizard.wizardGetUnconfiguredDeviceCount(this);

		if (count > 1) {
			// Every character "2" in the localized string becomes the count; for example, count 3
			// turns each "2" into "3".
			message = getString(R.string.found_2_unconfigured_devices).replace("2", String.valueOf(count));
		}
		else if (count == 1) {
			message = getString(R.string.found_1_unconfigured_device).replace("1", String.valueOf(count));
		}
		else {
			// Zero or a negative count shows nothing.
			return;
		}

		// The message reaches the user only as a short toast, and only in beta mode.
		if (dataEngine.appShowBetaTestingFeature) {
			Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Closes the dialog after the delay if it is still showing, and clears the stored reference.
	 */
	public void timerDelayRemoveAskingDeviceSetupDialog(long time, final AlertDialog dialog) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (dialog.isShowing()) {
					dialog.dismiss();
					askingDeviceSetupDialog = null;
				}
			}
		}, time);
	}

	/**
	 * The player name becomes the title, and the body is the fixed set-as-default text.
	 */
	public void showAskingDefaultPlayerDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(message);
		message = getString(R.string.set_as_the_default_player) + "\n";
		builder.setMessage(message);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();

				// Uses the engine's current player name when OK is clicked.
				setDefaultPlayer(dataEngine.showAskingDefaultPlayerName);
			}
		});
		builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void setDefaultPlayer(String name) {
		// Index stays 0 when no player name matches.
		int index = 0;
		for (int i = 0; i < dataEngine.players.size(); i++) {
			if (name == dataEngine.players.get(i).name) {
				index = i;
				break;
			}
		}

		// The state is read before switching. Example: "Started" stops playback, switches the
		// index, then replays the item at playIndex on the new player.
		String state = dataEngine.playerGetState();
		if (state == "Preparing" || state == "Prepared" || state == "Started" || state == "PlaybackCompleted") {
			Toast toast = Toast.makeText(this, getString(R.string.switch_to_a_new_player_to_play), Toast.LENGTH_SHORT);
			toast.show();

			dataEngine.playerPlayStop();
		}

		dataEngine.setPlayerIndex(index);

		// resume playback on the new player if the old one was playing
		if (state == "Preparing" || state == "Prepared" || state == "Started" || state == "PlaybackCompleted") {
			dataEngine.playerPlayURL(dataEngine.nowplayingPlaylist.items.get(dataEngine.playIndex));
		}
	}

	public void showNetworkChangedDialog() {
		// A notice that is still open is dismissed before the new one is shown.
		if (networkChangedDialog != null) {
			networkChangedDialog.dismiss();
			networkChangedDialog = null;
		}

		String message = getString(R.string.network_has_been_changed);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.message));
		builder.setMessage(message + "\n");

		networkChangedDialog = builder.create();
		networkChangedDialog.show();

		// All three notices close themselves after 3000 ms.
		timerDelayRemoveNetworkChangedDialog(3000, networkChangedDialog);
	}

	public void timerDelayRemoveNetworkChangedDialog(long time, final AlertDialog dialog) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// The isShowing check stops a timer for a dialog that was already replaced from
				// clearing the field that now holds the newer dialog.
				if (dialog.isShowing()) {
					dialog.dismiss();
					networkChangedDialog = null;
				}
			}
		}, time);
	}

	public void showRemoteLibraryGoneDialog(String name) {
		if (remoteLibraryGoneDialog != null) {
			remoteLibraryGoneDialog.dismiss();
			remoteLibraryGoneDialog = null;
		}

		String message = getString(R.string.media_server_has_been_removed);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.message));
		// The removed server's name follows the message after a blank line.
		builder.setMessage(message + "\n\n" + name + "\n");

		remoteLibraryGoneDialog = builder.create();
		remoteLibraryGoneDialog.show();

		timerDelayRemoveRemoteLibraryGoneDialog(3000, remoteLibraryGoneDialog);
	}

	public void timerDelayRemoveRemoteLibraryGoneDialog(long time, final AlertDialog dialog) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (dialog.isShowing()) {
					dialog.dismiss();
					remoteLibraryGoneDialog = null;
				}
			}
		}, time);
	}

	public void showRemotePlayerGoneDialog(String name) {
		if (remotePlayerGoneDialog != null) {
			remotePlayerGoneDialog.dismiss();
			remotePlayerGoneDialog = null;
		}

		String message = getString(R.string.player_has_been_removed);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.message));
		builder.setMessage(message + "\n\n" + name + "\n");

		remotePlayerGoneDialog = builder.create();
		remotePlayerGoneDialog.show();

		timerDelayRemoveRemotePlayerGoneDialog(3000, remotePlayerGoneDialog);
	}

	public void timerDelayRemoveRemotePlayerGoneDialog(long time, final AlertDialog dialog) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (dialog.isShowing()) {
					dialog.dismiss();
					remotePlayerGoneDialog = null;
				}
			}
		}, time);
	}

	public void clickPlayerPlay() {
		AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();

		// Nothing happens with an empty now-playing list, so the get below always has an item to
		// read.
		if (dataEngine.nowplayingPlaylist.items.size() == 0) {
			return;
		}

		// Started pauses; Paused, Stopped and PlaybackCompleted resume; any other non-empty state
		// is ignored.
		String state = dataEngine.playerGetState();
		if (state == "Started") {
			dataEngine.playerPlayPause();
		}
		else if (state == "Paused") {
			dataEngine.playerPlayStart();
		}
		else if (state == "Stopped") {
			dataEngine.playerPlayStart();
		}
		else if (state == "PlaybackCompleted") {
			dataEngine.playerPlayStart();
		}
		else if (state == "") {
			// An empty state starts playback from the first item.
			dataEngine.playIndex = 0;
			dataEngine.playerPlayURL(dataEngine.nowplayingPlaylist.items.get(dataEngine.playIndex));
		}
	}


	/**
	 * Each show method sets the title for section N and selects drawer position N minus 1.
	 */
	public void showLibraryFragment() {
		onSectionAttached(1);
		restoreActionBar();
		mNavigationDrawerFragment.selectItem(0);
	}
	public void showNowPlayingFragment() {
		onSectionAttached(2);
		restoreActionBar();
		mNavigationDrawerFragment.selectItem(1);
	}
	public void showPlayerFragment() {
		onSectionAttached(3);
		restoreActionBar();
		mNavigationDrawerFragment.selectItem(2);
	}
	public void showSettingFragment() {
		onSectionAttached(4);
		restoreActionBar();
		mNavigationDrawerFragment.selectItem(3);
	}
	public void showFaqFragment() {
		onSectionAttached(5);
		restoreActionBar();
		mNavigationDrawerFragment.selectItem(4);
	}
	public void showDeviceSetupActivity() {
		AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
		// Same state values as the welcome dialog's Yes button, then the wizard opens with request
		// 1000.
		dataEngine.showAskingDeviceSetupState = 2;
		dataEngine.showNetworkChangedState = 0;
		dataEngine.showRemoteLibraryGoneState = 0;
		dataEngine.showRemotePlayerGoneState = 0;

		Intent i = new Intent(this, AiWizardMainActivity.class);
		startActivityForResult(i, 1000);
	}



	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			// The section number is stored in the arguments bundle, which the framework keeps when
			// it recreates the fragment.
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_main, container, false);
			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			// Casts the host to MainActivity, so this fragment only works inside it, and sets the
			// title from its section number.
			super.onAttach(activity);
			((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
		}
	}

	@Override
	public void onUpnpDeviceChanged() {
		// Priority per callback: network change, then library gone, then player gone, then default
		// player, then device setup, with at most one job posted per call.
		if (jobWaiting == false &&  dataEngine.showNetworkChangedState == 1) {
			jobHandler.postDelayed(jobShowNetworkChanged,100);
			jobWaiting = true;
		}
		else {
			// Both checks share jobWaiting, so when the library notice is posted, a pending player
			// notice stays at 1 for a later callback.
			if (jobWaiting == false && dataEngine.showRemoteLibraryGoneState == 1) {
				lastLibraryName = dataEngine.lastLibraryName;
				jobHandler.postDelayed(jobShowRemoteLibraryGone,100);
				jobWaiting = true;
			}
			if (jobWaiting == false && dataEngine.showRemotePlayerGoneState == 1) {
				lastPlayerName = dataEngine.lastPlayerName;
				jobHandler.postDelayed(jobShowRemotePlayerGone,100);
				jobWaiting = true;
			}

			// Fragments are told about the change only when no network-changed job is posted in
			// this call.
			FragmentManager fragmentManager = getFragmentManager();
			ASLibraryFragment libraryFragment = (ASLibraryFragment) fragmentManager.findFragmentByTag("ASLibraryFragment");
			if (libraryFragment != null) {
				libraryFragment.onUpnpDeviceChanged();
			}
			ASFolderFragment folderFragment = (ASFolderFragment) fragmentManager.findFragmentByTag("ASFolderFragment");
			if (folderFragment != null) {
				folderFragment.onUpnpDeviceChanged();
			}
			ASPlaylistFragment playlistFragment = (ASPlaylistFragment) fragmentManager.findFragmentByTag("ASPlaylistFragment");
			if (playlistFragment != null) {
				playlistFragment.onUpnpDeviceChanged();
			}
			ASNowPlayingFragment nowPlayingFragment = (ASNowPlayingFragment) fragmentManager.findFragmentByTag("ASNowPlayingFragment");
			if (nowPlayingFragment != null) {
				nowPlayingFragment.onUpnpDeviceChanged();
			}
			ASPlayerFragment playerFragment = (ASPlayerFragment) fragmentManager.findFragmentByTag("ASPlayerFragment");
			if (playerFragment != null) {
				playerFragment.onUpnpDeviceChanged();
			}

			if (jobWaiting == false && dataEngine.showAskingDefaultPlayerState == 1) {
				jobHandler.postDelayed(jobAskingDefaultPlayer,100);
				jobWaiting = true;
			}
			else {
				// 0 means not yet decided. The decision is made once: 1 when beta mode finds
				// unconfigured devices, otherwise 2.
				if (dataEngine.showAskingDeviceSetupState == 0) {
					if (dataEngine.appShowBetaTestingFeature) {
						AiWizardEngine wizard = AiWizardEngine.getInstance();
						int count = wizard.wizardGetUnconfiguredDeviceCount(this);
						if (count > 0) {
							dataEngine.showAskingDeviceSetupState = 1;
						}
						else {
							dataEngine.showAskingDeviceSetupState = 2;
						}
					}
					else {
						dataEngine.showAskingDeviceSetupState = 2;
					}
				}

				// A job is posted only while the state is 1 and nothing else is pending.
				if (jobWaiting == false && dataEngine.showAskingDeviceSetupState == 1) {
					jobHandler.postDelayed(jobAskingDeviceSetup,100);
					jobWaiting = true;
				}
			}
		}
	}
}
