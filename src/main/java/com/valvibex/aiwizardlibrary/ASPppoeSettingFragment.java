/*
 * Supplies the PPPoE account page to ASDemoFragment as a fixed row table returned by rows();
 * newInstance tags the fragment with its section number.
 */
package com.valvibex.aiwizardlibrary;

import android.os.Bundle;

/**
 * Page 4 of the wizard: the PPPoE account.
 */
public class ASPppoeSettingFragment extends ASDemoFragment {

	public static ASPppoeSettingFragment newInstance(int sectionNumber) {
		ASPppoeSettingFragment fragment = new ASPppoeSettingFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String[] rows() {
		// Read in threes: a row kind, then two texts.
		return new String[] {
				"Title2", "PPPoE Setting", "Please fill in PPPoE information.",
				"Section", "", "",
				"Input1", "User name", "myname",
				"Input1", "Password", "12345678",
				"Button1", "Button1", "Button1",
		};
	}
}
