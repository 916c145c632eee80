/*
 * Gives a wizard page its rows, which ASDemoFragment's onCreateView reads into the inherited
 * adapter; newInstance stores the section number in the fragment arguments.
 */
package com.valvibex.aiwizardlibrary;

import android.os.Bundle;

/**
 * Page 11 of the wizard: the modem's lights tell whether it is ready.
 */
public class ASModemCheckLedFragment extends ASDemoFragment {

	public static ASModemCheckLedFragment newInstance(int sectionNumber) {
		ASModemCheckLedFragment fragment = new ASModemCheckLedFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String[] rows() {
		// Read in threes as type, title and subtitle, six rows in all; the last row, Button1,
		// repeats its type name in all three fields.
		return new String[] {
				"Title1", "Check your modem", "Make sure the modem is ready before you go on.",
				"Step", "Power LED", "The power light is on",
				"Step", "Internet LED", "The internet light is on or blinking",
				"Step", "LAN LED", "The light of the port the device is connected to is on",
				"Type3", "Lights off?", "Power the modem off and on again, or call your ISP",
				"Button1", "Button1", "Button1",
		};
	}
}
