package com.syvorix.asus2;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * FAQ screen: a scrolling text about what the app's screens do, taken from the faq string.
 */
public class ASFaqFragment extends Fragment {

	// Private
	private static final String ARG_SECTION_NUMBER = "section_number";

	// Create Fragment instance
	public static ASFaqFragment newInstance(int sectionNumber) {
		ASFaqFragment fragment = new ASFaqFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	// Constructor
	public ASFaqFragment() {
	}

	// Create UI view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_faq, container, false);
		return rootView;
	}

	// Attach activity, set UI callback
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
	}
}
