package com.valvibex.aiwizardlibrary;

import android.os.Bundle;

/**
 * Page 5 of the wizard: automatic IP (DHCP), with the host name and MAC address some ISPs ask for.
 */
public class ASDhcpSettingFragment extends ASDemoFragment {

	public static ASDhcpSettingFragment newInstance(int sectionNumber) {
		ASDhcpSettingFragment fragment = new ASDhcpSettingFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String[] rows() {
		return new String[] {
				"Title2", "Automatic IP (DHCP) Setting", "Your ISP assigns the address. Fill in the host name and MAC address only if your ISP asks for them.",
				"Section", "", "",
				"Input1", "Host name", "myrouter",
				"Input1", "MAC address", "00:00:00:00:00:00",
				"Button1", "Button1", "Button1",
		};
	}
}
