/*
 * Gives a wizard page its rows, which ASDemoFragment's onCreateView loads into the inherited
 * adapter; the section number travels in the fragment arguments.
 */
package com.valvibex.aiwizardlibrary;

import android.os.Bundle;

/**
 * Page 9 of the wizard: the modem is turned off before the device is connected to it.
 */
public class ASModemPowerOffFragment extends ASDemoFragment {

	public static ASModemPowerOffFragment newInstance(int sectionNumber) {
		ASModemPowerOffFragment fragment = new ASModemPowerOffFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String[] rows() {
		// Five rows of type, title and subtitle: a heading, three Step rows shown top to bottom,
		// and a Button1 row that repeats its type name.
		return new String[] {
				"Title1", "Power off your modem", "The modem has to start again to find the new device.",
				"Step", "Unplug", "Turn off the modem and unplug its power cable",
				"Step", "Battery", "Take out the backup battery if your modem has one",
				"Step", "Connect", "Connect the modem to the WAN port of the device with a network cable",
				"Button1", "Button1", "Button1",
		};
	}
}
