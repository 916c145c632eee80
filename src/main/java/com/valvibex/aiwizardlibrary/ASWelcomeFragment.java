/*
 * Supplies the welcome page to ASDemoFragment as a fixed row table: a Title1 greeting, an image,
 * three Type2 rows naming the setup areas, and a button.
 */
package com.valvibex.aiwizardlibrary;

import android.os.Bundle;

/**
 * Page 2 of the wizard: greets the user once the phone has joined the device.
 */
public class ASWelcomeFragment extends ASDemoFragment {

	public static ASWelcomeFragment newInstance(int sectionNumber) {
		ASWelcomeFragment fragment = new ASWelcomeFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String[] rows() {
		// Rows come in threes, kind first; the Image and Button1 rows repeat their kind in every
		// slot.
		return new String[] {
				"Title1", "Welcome", "This wizard sets up your new device in a few steps.",
				"Image", "Image", "Image",
				"Type2", "Internet", "Choose how the device connects to the internet",
				"Type2", "WiFi", "Name your wireless networks and set their keys",
				"Type2", "Security", "Change the login name and password of the device",
				"Button1", "Button1", "Button1",
		};
	}
}
