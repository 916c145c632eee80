/*
 * Drives MainActivity's navigation drawer through its UI. For each of the positions 1, 2, 3, 4, 0,
 * 4 the test opens the drawer with the home button, taps that row, waits until the drawer has
 * closed, then checks the fragment class in the container, that the fragment is resumed, and the
 * action bar title. The test then expects row 5 to start AiWizardMainActivity while the FAQ screen
 * opened last stays in the container. openDrawer and settled check the drawer's state in both the
 * fragment and the layout.
 */
package com.syvorix.asus2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.valvibex.aiwizardlibrary.AiWizardMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The drawer (NavigationDrawerFragment): each row opens its screen in MainActivity, and Device
 * Setup starts the wizard while the current screen stays.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
	/**
	 * JUnit makes a new instance for each test, so each test has its own host, which tearDown
	 * closes.
	 */
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.tearDown();
	}

	@Test
	public void eachDrawerItemOpensItsScreenAndDeviceSetupTheWizard() {
		MainActivity main = host.startMain();
		ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
		// Six rows: the five screens at positions 0 to 4, which index the screens and titles
		// arrays, then Device Setup at position 5.
		assertEquals(6, drawer.getAdapter().getCount());
		assertEquals(main.getString(R.string.title_device_setup), drawer.getAdapter().getItem(5));

		Class<?>[] screens = { ASLibraryFragment.class, ASNowPlayingFragment.class, ASPlayerFragment.class,
				ASSettingFragment.class, ASFaqFragment.class };
		int[] titles = { R.string.title_library, R.string.title_nowplaying, R.string.title_player,
				R.string.title_setting, R.string.title_faq };
		// Position 0 comes after 4 to go back to the Library, and the visit order ends on FAQ (4),
		// the screen the wizard check expects to remain.
		for (int position : new int[] { 1, 2, 3, 4, 0, 4 }) {
			openDrawer(main);
			tap(drawer, position);
			// The tap closes the drawer, so the wait is for the closed state.
			assertTrue(settled(main, false));
			Fragment screen = main.getFragmentManager().findFragmentById(R.id.container);
			assertNotNull(screen);
			assertEquals(screens[position], screen.getClass());
			assertTrue(screen.isResumed());
			assertEquals(main.getString(titles[position]), main.getSupportActionBar().getTitle().toString());
		}
		openDrawer(main);
		tap(drawer, 5);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(AiWizardMainActivity.class.getName(), intent.getComponent().getClassName());
		// The wizard runs as a separate activity, so the container still holds the FAQ screen.
		assertEquals(ASFaqFragment.class, main.getFragmentManager().findFragmentById(R.id.container).getClass());
	}

	/** Taps the action bar's home button, which opens the drawer. */
	private void openDrawer(MainActivity main) {
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertTrue(settled(main, true));
	}

	/** Runs the drawer's slide (Robolectric draws no frames, so its scroller is stepped here) until it is open or closed. */
	private boolean settled(MainActivity main, final boolean open) {
		final DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		final NavigationDrawerFragment fragment = (NavigationDrawerFragment) main.getFragmentManager().findFragmentById(R.id.navigation_drawer);
		// Runs up to 15000 ms and requires the fragment's open flag and the layout's visibility to
		// agree with open, so the slide has finished and the fragment has seen it.
		return host.waitUntil(() -> {
			layout.computeScroll();
			return fragment.isDrawerOpen() == open && layout.isDrawerVisible(GravityCompat.START) == open;
		}, 15000);
	}

	private static void tap(ListView list, int position) {
		AppHost.clickRow(list, position);
		// Running the main looper's queued work lets the click's posted work finish before the
		// next check.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
