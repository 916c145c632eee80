/*
 * Supplies the WAN connection type page to ASDemoFragment as a fixed row table: a selection preset
 * to PPPoE, then one Type2 row describing each of the five connection types, then a button.
 */
package com.valvibex.aiwizardlibrary;

import android.os.Bundle;

/**
 * Page 3 of the wizard: the WAN connection type, ahead of the pages of each type.
 */
public class ASWanTypeFragment extends ASDemoFragment {

	/**
	 * Keeps the section number in the arguments Bundle, which Android restores when it recreates
	 * the fragment.
	 */
	public static ASWanTypeFragment newInstance(int sectionNumber) {
		ASWanTypeFragment fragment = new ASWanTypeFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String[] rows() {
		return new String[] {
				"Title2", "Internet Setting", "Please select the WAN connection type provided by your ISP.",
				"Section", "", "",
				"Selection", "Wan Connection Type", "PPPoE",
				"Section", "Connection Types", "",
				"Type2", "PPPoE", "User name and password from your ISP",
				"Type2", "Automatic IP (DHCP)", "Your ISP assigns the address",
				"Type2", "Static IP", "A fixed address from your ISP",
				"Type2", "PPTP", "VPN server and address from your ISP",
				"Type2", "L2TP", "VPN server and address from your ISP",
				"Button1", "Button1", "Button1",
		};
	}
}
