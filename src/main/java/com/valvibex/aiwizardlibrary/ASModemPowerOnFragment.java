/*
 * Gives a wizard page its rows for ASDemoFragment's onCreateView to load; newInstance keeps the
 * section number in the arguments.
 */
package com.valvibex.aiwizardlibrary;

import android.os.Bundle;

/**
 * Page 10 of the wizard: the modem is turned on again and given time to start.
 */
public class ASModemPowerOnFragment extends ASDemoFragment {

	public static ASModemPowerOnFragment newInstance(int sectionNumber) {
		ASModemPowerOnFragment fragment = new ASModemPowerOnFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String[] rows() {
		// Read in threes as type, title, subtitle; the Progress1 row repeats its type as subtitle,
		// and the Button1 row in all three fields.
		return new String[] {
				"Title1", "Power on your modem", "Plug the modem in again and turn it on.",
				"Step", "Plug in", "Plug in the power cable and put back the battery",
				"Step", "Wait", "Wait about two minutes until the modem is ready",
				"Progress1", "Starting the modem...", "Progress1",
				"Button1", "Button1", "Button1",
		};
	}
}
