/*
 * Runs the device setup wizard under Robolectric: from MainActivity's welcome dialog into
 * AiWizardMainActivity, through every page in PAGES with the bottom button, and back again with
 * home and the back key. A further test waits for the unconfigured-device toast once devices are
 * running. The helpers find each ViewPager page by its fragment tag, tap the page's bottom button
 * or a list row matched by title, and idle the main looper after each tap so page changes and
 * dialogs settle before the checks.
 */
package com.valvibex.aiwizardlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvorix.asus2.AiPlayerEngine;
import com.syvorix.asus2.AppHost;
import com.syvorix.asus2.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The device setup wizard, from the welcome prompt; unconfigured devices (the toast and the setup
 * prompt); and the wizard's page navigation rules.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardJobsTest {
	/**
	 * Page classes in pager order: position i must show PAGES[i], and the length sets how far the
	 * walk goes and how long pageControl3's text is.
	 */
	private static final String[] PAGES = { "ASConnectToDeviceFragment", "ASWelcomeFragment", "ASWanTypeFragment",
			"ASPppoeSettingFragment", "ASDhcpSettingFragment", "ASPptpSettingFragment", "ASL2tpSettingFragment",
			"ASStaticIPSettingFragment", "ASModemPowerOffFragment", "ASModemPowerOnFragment", "ASModemCheckLedFragment",
			"ASWifiSettingFragment", "ASSecuritySettingFragment", "ASFinalizeFragment", "ASApplyingFragment",
			"ASCongratulationFragment" };

	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.tearDown();
	}

	@Test
	public void welcomeYesOpensTheWizardWhichPagesThroughAllPagesToDone() {
		MainActivity main = host.startMain();
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.welcome), shadowOf(welcome).getTitle().toString());
		// The welcome dialog's positive button starts the wizard; the test builds
		// AiWizardMainActivity from the captured intent.
		welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AiWizardMainActivity.class.getName(), intent.getComponent().getClassName());

		AiWizardMainActivity wizard = Robolectric.buildActivity(AiWizardMainActivity.class, intent).setup().get();
		for (int i = 0; i < PAGES.length; i++) {
			assertEquals(i, wizard.viewPager.getCurrentItem());
			assertEquals(PAGES[i], page(wizard, i).getClass().getSimpleName());
			if (i == 2) {
				// WAN type: its Selection row opens the single-choice list with the current type checked.
				clickRow(wizard, i, "Wan Connection Type");
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals("Wan Connection Type", shadowOf(dialog).getTitle().toString());
				assertEquals("PPPoE", dialog.getListView().getAdapter().getItem(0));
				assertEquals(0, dialog.getListView().getCheckedItemPosition());
				dialog.dismiss();
			}
			if (i == 3) {
				// PPPoE: an Input1 row opens the edit dialog with the row's value in its one field.
				clickRow(wizard, i, "User name");
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals("Edit User name", shadowOf(dialog).getTitle().toString());
				assertEquals("myname", ((EditText) dialog.findViewById(R.id.editText2)).getText().toString());
				assertEquals(View.GONE, dialog.findViewById(R.id.editText1).getVisibility());
				dialog.dismiss();
			}
			// Every page except the last is left with its bottom button; on the last, the button
			// reads DONE.
			if (i < PAGES.length - 1)
				clickNext(wizard, i);
		}
		assertEquals("DONE", wizard.nextButton.getText().toString());

		// Home on the last page goes back one page and the button reads NEXT again; NEXT returns
		// to the last page, and DONE there finishes the activity.
		shadowOf(wizard).clickMenuItem(android.R.id.home);
		idle();
		assertEquals(PAGES.length - 2, wizard.viewPager.getCurrentItem());
		assertEquals("NEXT", wizard.nextButton.getText().toString());
		clickNext(wizard, PAGES.length - 2);
		assertEquals(PAGES.length - 1, wizard.viewPager.getCurrentItem());
		assertFalse(wizard.isFinishing());
		clickNext(wizard, PAGES.length - 1);
		assertTrue(wizard.isFinishing());
	}

	@Test
	public void backOnTheFirstPageLeavesTheWizard() {
		AiWizardMainActivity wizard = Robolectric.buildActivity(AiWizardMainActivity.class).setup().get();
		// On the first page, back is disabled, pageControl1 is empty and pageControl3 holds one
		// character per later page once spaces are removed: 15 for the 16 pages.
		assertFalse(wizard.backButton.isEnabled());
		assertEquals("", wizard.pageControl1.getText().toString());
		assertEquals(PAGES.length - 1, wizard.pageControl3.getText().toString().replace(" ", "").length());
		clickNext(wizard, 0);
		assertTrue(wizard.backButton.isEnabled());
		// Back on page 1 returns to page 0 without finishing, and back on page 0 finishes the
		// wizard.
		wizard.onBackPressed();
		idle();
		assertEquals(0, wizard.viewPager.getCurrentItem());
		assertFalse(wizard.isFinishing());
		wizard.onBackPressed();
		assertTrue(wizard.isFinishing());
	}

	@Test
	public void unconfiguredStandInDeviceGivesTheToastAndThePrompt() throws Exception {
		host.startDevices(AppHost.writeWavFolder(1, 5));
		final MainActivity main = host.startMain();
		final String found = main.getString(R.string.found_1_unconfigured_device);
		// The test waits up to 60 s for the one-unconfigured-device toast, then expects
		// showAskingDeviceSetupState to be 2.
		assertTrue("no toast " + found, host.waitUntil(() -> found.equals(ShadowToast.getTextOfLatestToast()), 60000));
		assertEquals(2, AiPlayerEngine.getInstance().showAskingDeviceSetupState);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Fragment page(AiWizardMainActivity wizard, int position) {
		// The "android:switcher:<pager id>:<position>" tag is the one FragmentPagerAdapter gives
		// its pages, so a page is found only once the pager has created it.
		Fragment fragment = wizard.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
		assertNotNull("page " + position, fragment);
		return fragment;
	}

	/** Taps the page's bottom button (the layout's onClick is clickNextButton). */
	private static void clickNext(AiWizardMainActivity wizard, int position) {
		Button button = (Button) page(wizard, position).getView().findViewById(R.id.bottomButton);
		// The button must be visible, so a page that hides its bottom button fails here instead of
		// silently not advancing.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		idle();
	}

	private static void clickRow(AiWizardMainActivity wizard, int position, String title) {
		ListView list = (ListView) page(wizard, position).getView().findViewById(R.id.listView);
		// Rows are matched on textView1's text, and rows without that view are skipped; if no row
		// matches, the test fails with the page position.
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			TextView text = (TextView) AppHost.rowView(list, row).findViewById(R.id.textView1);
			if (text != null && title.equals(text.getText().toString())) {
				AppHost.clickRow(list, row);
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + title + " on page " + position);
	}
}
