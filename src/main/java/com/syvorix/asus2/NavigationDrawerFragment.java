package com.syvorix.asus2;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The drawer of MainActivity: a list of the sections, opened and closed from the action bar's
 * home button. Positions 0 to 4 are the screens of onNavigationDrawerItemSelected; the last row
 * starts the device setup wizard.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Implemented by the host activity, which replaces its screen for the chosen position.
	 */
	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	// Private
	private static final int POSITION_DEVICE_SETUP = 5;

	private NavigationDrawerCallbacks mCallbacks;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;
	private boolean mFirstStart = false;

	// Attach activity, set UI callback
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The toggle gets the home button through the fragments' options menu, which MainActivity
		// hands on to when it does not use the click itself.
		setHasOptionsMenu(true);
		mFirstStart = (savedInstanceState == null);
	}

	// Create UI view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		String[] titles = {getString(R.string.title_library), getString(R.string.title_nowplaying), getString(R.string.title_player),
				getString(R.string.title_setting), getString(R.string.title_faq), getString(R.string.title_device_setup)};
		mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_activated_1, android.R.id.text1, titles));
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == POSITION_DEVICE_SETUP) {
					// The wizard is an activity of its own; the current screen stays behind it.
					mDrawerLayout.closeDrawer(mFragmentContainerView);
					((MainActivity) getActivity()).showDeviceSetupActivity();
				}
				else {
					selectItem(position);
				}
			}
		});
		return mDrawerListView;
	}

	/**
	 * Called once by the activity after its layout is set: fragmentId is this fragment's view in
	 * drawerLayout. On a first start the Library screen is selected.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		final ActionBarActivity activity = (ActionBarActivity) getActivity();
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getSupportActionBar().setHomeButtonEnabled(true);

		mDrawerToggle = new ActionBarDrawerToggle(activity, mDrawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// MainActivity shows its menu and title only while the drawer is closed.
				activity.supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				activity.supportInvalidateOptionsMenu();
			}
		};
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();

		if (mFirstStart) {
			selectItem(0);
		}
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * Marks the row, closes the drawer and lets the activity show the screen of the position.
	 */
	public void selectItem(int position) {
		if (mDrawerListView != null) {
			mDrawerListView.setItemChecked(position, true);
		}
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(position);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
