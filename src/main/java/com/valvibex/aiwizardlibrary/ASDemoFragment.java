package com.valvibex.aiwizardlibrary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A wizard page built like ASConnectToDeviceFragment, whose adapter knows every row type, with
 * the rows of rows() in place of that page's rows. This page shows one row of each type; the
 * other pages extend it and give their own rows.
 */
public class ASDemoFragment extends ASConnectToDeviceFragment {

	//======================== Function Variable ============================
	static final String ARG_SECTION_NUMBER = "section_number";

	//======================== General Function =============================
	public static ASDemoFragment newInstance(int sectionNumber) {
		ASDemoFragment fragment = new ASDemoFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The rows of the page, three strings each: type, title, subtitle.
	 */
	protected String[] rows() {
		return new String[] {
				"Title1", "Title1", "Title1",
				"Title2", "Title2", "Title2",
				"Title3", "Title3", "Title3",
				"Section", "Section", "",
				"Type1", "Type1", "Type1",
				"Type2", "Type2", "Type2",
				"Type3", "Type3", "Type3",
				"Switch", "Switch", "ON",
				"Input1", "Input1", "Input1",
				"Input2", "Input2", "Input2",
				"Selection", "Selection", "Selection",
				"Image", "Image", "Image",
				"Progress1", "Progress1", "Progress1",
				"Progress2", "Progress2", "Progress2",
				"Step", "Step 1", "Step",
				"Button2", "Button2", "Button2",
				"Button1", "Button1", "Button1",
		};
	}

	//======================= Life Cycle Function ===========================
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		// The inherited adapter is both the list's data and its click listener, so its rows are
		// replaced in place.
		ListView listView = (ListView) rootView.findViewById(R.id.listView);
		ASDemoAdapter adapter = (ASDemoAdapter) listView.getAdapter();
		adapter.titles.clear();
		adapter.subtitles.clear();
		adapter.types.clear();
		String[] rows = rows();
		for (int i = 0; i + 2 < rows.length; i += 3) {
			adapter.types.add(rows[i]);
			adapter.titles.add(rows[i + 1]);
			adapter.subtitles.add(rows[i + 2]);
		}
		adapter.notifyDataSetChanged();

		return rootView;
	}
}
