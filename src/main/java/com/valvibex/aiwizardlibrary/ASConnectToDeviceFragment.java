/*
 * Shows a fixed list of instructions for joining a new device's WiFi by hand, with one list row
 * per step. onCreateView inflates the list layout and builds the inner adapter. updateData fills
 * three index-aligned lists: titles, subtitles and types. getView uses each row's type string to
 * choose a row layout and fill it. The same adapter is also the click listener, so onItemClick
 * reads the same lists and, for the few types it acts on, opens dialogs on the host
 * AiWizardMainActivity.
 */
package com.valvibex.aiwizardlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.ant.liao.GifView;

import java.util.ArrayList;

/**
 * Host fragment for the manual-connect instructions; all list content and click handling live in
 * the inner ASDemoAdapter.
 */
public class ASConnectToDeviceFragment extends Fragment{

	//======================== Function Variable ============================
	private static final String ARG_SECTION_NUMBER = "section_number";
	
	//======================== General Function =============================
	public static ASConnectToDeviceFragment newInstance(int sectionNumber) {
		// The section number goes into the arguments bundle, which the framework keeps across
		// fragment recreation.
		ASConnectToDeviceFragment fragment = new ASConnectToDeviceFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * The framework needs a public no-argument constructor to recreate the fragment, so setup is
	 * done in newInstance and the lifecycle methods instead.
	 */
	public ASConnectToDeviceFragment() {
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	//======================= Life Cycle Function ===========================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Enables the options menu callbacks below; those only delegate to super, so this fragment
		// adds no items of its own.
		setHasOptionsMenu(true);
	}

	// Called to have the fragment instantiate its user interface view.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_listview, container, false);
		// The shared layout's status text is set to "Loading" but hidden right away, because the
		// rows are built synchronously and are ready at once.
		TextView textView = (TextView) rootView.findViewById(R.id.textView);
		textView.setText("Loading");
		textView.setVisibility(View.GONE);

		// updateData runs before setAdapter, so the ListView gets its seven rows on the first
		// layout pass.
		ASDemoAdapter adapter = new ASDemoAdapter(getActivity());
		adapter.updateData();
		ListView listView = (ListView) rootView.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		// Using the adapter as the listener lets clicks read the same titles, subtitles and types
		// lists that getView renders.
		listView.setOnItemClickListener(adapter);

		// The bottom button is made visible here, but no click listener is attached to it in this
		// class.
		Button button_bottom = (Button) rootView.findViewById(R.id.bottomButton);
		button_bottom.setVisibility(View.VISIBLE);

		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	// Called when the fragment is visible to the user.
	@Override
	public void onStart() {
		super.onStart();
	}
	
	// Called when the fragment is active. 
	@Override
	public void onResume() {
		super.onResume();
	}
	
	// Called when the fragment is no longer resumed.
	@Override
	public void onPause() {
		super.onPause();
	}

	// Called when the fragment is no longer started.
	@Override
	public void onStop() {
		super.onStop();
	}

	// Called when the view previously created by onCreateView has been detached from the fragment.
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	// Called when the fragment is no longer in use. 
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// Called when the fragment is no longer attached to its activity. 
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	//============================= Menu ====================================
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu,inflater);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	//============================= Demo Adapter ====================================
	public class ASDemoAdapter extends BaseAdapter
			implements  AdapterView.OnItemClickListener {
		/**
		 * These three lists are parallel: index i in each one describes row i. getCount uses only
		 * titles, so all three must have the same length, or getView and onItemClick throw
		 * IndexOutOfBoundsException.
		 */
		public ArrayList<String> titles = new ArrayList<String>();
		public ArrayList<String> subtitles = new ArrayList<String>();
		public ArrayList<String> types = new ArrayList<String>();
		private LayoutInflater inflater;
		private Context mContext;
		
		/**
		 * The context is the hosting activity; the inflater built from it creates every row view
		 * in getView.
		 */
		public ASDemoAdapter(Context context) {
			super();
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}
		
		/**
		 * Clears all three lists before refilling them, so calling this again still gives the same
		 * seven rows instead of appending another seven.
		 */
		public void updateData() {
			Log.i("DemoAiWizard", "ASDemoAdapter updateData");
			titles.clear();
			subtitles.clear();
			types.clear();
			titles.add("Connect to New Device");
			subtitles.add("Please join the new device WiFi manually");
			types.add("Title1");

			titles.add("Step 1");
			subtitles.add("Open Wireless Setting on your phone");
			types.add("Step");

			titles.add("Step 2");
			subtitles.add("Find your SSID to connect");
			types.add("Step");

			titles.add("Default SSID");
			subtitles.add("ASUS / ASUS_RouterName");
			types.add("Type3");

			titles.add("Step 3");
			subtitles.add("Input your Password if default WiFi needs key");
			types.add("Step");

			titles.add("Default Key");
			subtitles.add("Default WiFi key is on Router Box");
			types.add("Type3");

			// This row is kept in the list, but getView hides its button, so it shows no visible
			// control.
			titles.add("Button1");
			subtitles.add("Button1");
			types.add("Button1");

			// notifyDataSetChanged makes an attached ListView ask for getCount and getView again
			// after the lists change.
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return titles.size();
		}
		
		@Override
		public String getItem(int position) {
			return titles.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// The row position doubles as its id, so ids only stay stable while the lists are
			// unchanged.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated for every row; convertView is not reused.
			View v = null;
			
			// v is always null at this point, so a new row is inflated on every call. Type names
			// are compared without regard to case. A type outside this chain leaves v null, and
			// the findViewById call below would then throw; updateData only uses Title1, Step,
			// Type3 and Button1.
			if (null == v) {
				if (types.get(position).equalsIgnoreCase("Section")) {
					v = inflater.inflate(R.layout.fragment_listitem_section, parent, false);
				} else if (types.get(position).equalsIgnoreCase("Type1")) {
					v = inflater.inflate(R.layout.fragment_listitem1, parent, false);
				} else if (types.get(position).equalsIgnoreCase("Type2")) {
					v = inflater.inflate(R.layout.fragment_listitem2, parent, false);
				} else if (types.get(position).equalsIgnoreCase("Type3")) {
					v = inflater.inflate(R.layout.fragment_listitem3, parent, false);
				} else if (types.get(position).equalsIgnoreCase("Switch")) {
					v = inflater.inflate(R.layout.fragment_listitem_switch, parent, false);
				} else if (types.get(position).equalsIgnoreCase("Input1")) {
					v = inflater.inflate(R.layout.fragment_listitem_input1, parent, false);
				} else if (types.get(position).equalsIgnoreCase("Input2")) {
					v = inflater.inflate(R.layout.fragment_listitem_input2, parent, false);
				} else if (types.get(position).equalsIgnoreCase("Selection")) {
					v = inflater.inflate(R.layout.fragment_listitem_selection, parent, false);
				} else if (types.get(position).equalsIgnoreCase("Image")) {
					v = inflater.inflate(R.layout.fragment_listitem_image, parent, false);
				} else if (types.get(position).equalsIgnoreCase("Progress1")) {
					v = inflater.inflate(R.layout.fragment_listitem_progress1, parent, false);
				} else if (types.get(position).equalsIgnoreCase("Progress2")) {
					v = inflater.inflate(R.layout.fragment_listitem_progress2, parent, false);
				} else if (types.get(position).equalsIgnoreCase("Button1")) {
					v = inflater.inflate(R.layout.fragment_listitem_button1, parent, false);
				} else if (types.get(position).equalsIgnoreCase("Button2")) {
					v = inflater.inflate(R.layout.fragment_listitem_button2, parent, false);
				} else if (types.get(position).equalsIgnoreCase("Title1")) {
					v = inflater.inflate(R.layout.fragment_listitem_title1, parent, false);
				} else if (types.get(position).equalsIgnoreCase("Title2")) {
					v = inflater.inflate(R.layout.fragment_listitem_title2, parent, false);
				} else if (types.get(position).equalsIgnoreCase("Title3")) {
					v = inflater.inflate(R.layout.fragment_listitem_title3, parent, false);
				} else if (types.get(position).equalsIgnoreCase("Step")) {
					v = inflater.inflate(R.layout.fragment_listitem_step, parent, false);
				}
			}

			// Every row layout is expected to contain textView1, because the title is set on it
			// before the code branches by type.
			TextView textView1 = (TextView) v.findViewById(R.id.textView1);
			textView1.setText(titles.get(position));
			
			if (types.get(position).equalsIgnoreCase("Section")) {
				
			} else if (types.get(position).equalsIgnoreCase("Type1")) {
				TextView textView2 = (TextView) v.findViewById(R.id.textView2);
				textView2.setText(subtitles.get(position));
			} else if (types.get(position).equalsIgnoreCase("Type2")) {
				TextView textView2 = (TextView) v.findViewById(R.id.textView2);
				textView2.setText(subtitles.get(position));
			} else if (types.get(position).equalsIgnoreCase("Type3")) {
				TextView textView2 = (TextView) v.findViewById(R.id.textView2);
				textView2.setText(subtitles.get(position));
			} else if (types.get(position).equalsIgnoreCase("Switch")) {
				Switch switch1 = (Switch) v.findViewById(R.id.switch1);
				// A Switch row is on only when its subtitle is "ON" in any letter case; any other
				// subtitle turns it off.
				if (subtitles.get(position).equalsIgnoreCase("ON")) {
					switch1.setChecked(true);
				} else {
					switch1.setChecked(false);
				}
			} else if (types.get(position).equalsIgnoreCase("Input1")) {
				TextView textView2 = (TextView) v.findViewById(R.id.textView2);
				textView2.setText(subtitles.get(position));
			} else if (types.get(position).equalsIgnoreCase("Input2")) {
				TextView textView2 = (TextView) v.findViewById(R.id.textView2);
				textView2.setText(subtitles.get(position));
			} else if (types.get(position).equalsIgnoreCase("Selection")) {
				TextView textView2 = (TextView) v.findViewById(R.id.textView2);
				textView2.setText(subtitles.get(position));
			} else if (types.get(position).equalsIgnoreCase("Image")) {
				
			} else if (types.get(position).equalsIgnoreCase("Progress1")) {
				// Both progress row types show the same looping loading GIF, scaled with the COVER
				// mode.
				GifView gifView1 = (GifView) v.findViewById(R.id.gifView1);
				gifView1.setGifImage(R.drawable.gif_loading);
				gifView1.setGifImageType(GifView.GifImageType.COVER);
			} else if (types.get(position).equalsIgnoreCase("Progress2")) {
				GifView gifView1 = (GifView) v.findViewById(R.id.gifView1);
				gifView1.setGifImage(R.drawable.gif_loading);
				gifView1.setGifImageType(GifView.GifImageType.COVER);
			} else if (types.get(position).equalsIgnoreCase("Button1")) {
				Button button1 = (Button) v.findViewById(R.id.button1);
				button1.setText(subtitles.get(position));
				// The Button1 row gets its label and is then hidden, so its subtitle never shows.
				button1.setVisibility(View.GONE);
			} else if (types.get(position).equalsIgnoreCase("Button2")) {
				Button button1 = (Button) v.findViewById(R.id.button1);
				button1.setText(subtitles.get(position));
			} else if (types.get(position).equalsIgnoreCase("Title1")) {
				TextView textView2 = (TextView) v.findViewById(R.id.textView2);
				textView2.setText(subtitles.get(position));
				// Title and Step rows load the thin font from the app's assets on each getView
				// call. This needs the fragment to be attached, because getActivity supplies the
				// asset manager.
				Typeface tf = Typeface.createFromAsset(
						getActivity().getAssets(), "Roboto-Thin.ttf");
				textView1.setTypeface(tf);
				textView2.setTypeface(tf);
			} else if (types.get(position).equalsIgnoreCase("Title2")) {
				TextView textView2 = (TextView) v.findViewById(R.id.textView2);
				textView2.setText(subtitles.get(position));
				Typeface tf = Typeface.createFromAsset(
						getActivity().getAssets(), "Roboto-Thin.ttf");
				textView1.setTypeface(tf);
				textView2.setTypeface(tf);
			} else if (types.get(position).equalsIgnoreCase("Title3")) {
				TextView textView2 = (TextView) v.findViewById(R.id.textView2);
				textView2.setText(subtitles.get(position));
				Typeface tf = Typeface.createFromAsset(
						getActivity().getAssets(), "Roboto-Thin.ttf");
				textView1.setTypeface(tf);
				textView2.setTypeface(tf);
			} else if (types.get(position).equalsIgnoreCase("Step")) {
				TextView textView2 = (TextView) v.findViewById(R.id.textView2);
				textView2.setText(subtitles.get(position));
				Typeface tf = Typeface.createFromAsset(
						getActivity().getAssets(), "Roboto-Thin.ttf");
				textView1.setTypeface(tf);
				textView2.setTypeface(tf);
				// The illustration is chosen by title text. For example, the row titled "Step 2"
				// gets the WiFi setting image. A Step row with any other title keeps the image
				// from its layout.
				ImageView imageView1 = (ImageView) v.findViewById(R.id.imageView1);
				if (titles.get(position).equalsIgnoreCase("Step 1")) {
					imageView1.setImageResource(R.drawable.image_step1_phone_setting);
				} else if (titles.get(position).equalsIgnoreCase("Step 2")) {
					imageView1.setImageResource(R.drawable.image_step2_wifi_setting);
				} else if (titles.get(position).equalsIgnoreCase("Step 3")) {
					imageView1.setImageResource(R.drawable.image_step3_network_key);
				}
			}
			
			// The tag is 1000 plus the position, so the "Default SSID" row at index 3 is tagged
			// 1003; onItemClick logs this tag.
			v.setTag(1000+position);
			return v;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The log line pairs the view's tag with the position, for example "onItemClick 1003
			// 3" for the Default SSID row.
			Log.i("DemoAiWizard", "onItemClick "+view.getTag()+" "+position);
			// Clicks are handled by the same type strings that getView uses. Only Input1, Input2
			// and Selection rows open dialogs, and the other listed types do nothing. With the
			// rows from updateData, every click only writes the log line.
			if (types.get(position).equalsIgnoreCase("Section")) {

			} else if (types.get(position).equalsIgnoreCase("Type1")) {

			} else if (types.get(position).equalsIgnoreCase("Type2")) {

			} else if (types.get(position).equalsIgnoreCase("Type3")) {

			} else if (types.get(position).equalsIgnoreCase("Switch")) {

			} else if (types.get(position).equalsIgnoreCase("Input1")) {
				// The cast requires the host to be AiWizardMainActivity, or a ClassCastException
				// is thrown. This dialog gets "Edit " joined to the row title, plus the subtitle.
				AiWizardMainActivity activity = (AiWizardMainActivity) getActivity();
				activity.showDemoDialog("Edit "+titles.get(position), subtitles.get(position));
			} else if (types.get(position).equalsIgnoreCase("Input2")) {
				// Input2 uses the three-argument dialog overload, passing "Edit", the title and
				// the subtitle as separate values.
				AiWizardMainActivity activity = (AiWizardMainActivity) getActivity();
				activity.showDemoDialog("Edit", titles.get(position), subtitles.get(position));
			} else if (types.get(position).equalsIgnoreCase("Selection")) {
				// Selection rows pass their title and current subtitle to the selection dialog.
				AiWizardMainActivity activity = (AiWizardMainActivity) getActivity();
				activity.showDemoSelectionDialog(titles.get(position), subtitles.get(position));
			} else if (types.get(position).equalsIgnoreCase("Image")) {

			} else if (types.get(position).equalsIgnoreCase("Progress1")) {

			} else if (types.get(position).equalsIgnoreCase("Progress2")) {

			} else if (types.get(position).equalsIgnoreCase("Button1")) {

			} else if (types.get(position).equalsIgnoreCase("Button2")) {

			} else if (types.get(position).equalsIgnoreCase("Title1")) {

			} else if (types.get(position).equalsIgnoreCase("Title2")) {

			} else if (types.get(position).equalsIgnoreCase("Title3")) {

			} else if (types.get(position).equalsIgnoreCase("Step")) {

			} else {
				// Only a type string that matches none of the names above reaches this branch,
				// which opens the no-argument demo dialog.
				AiWizardMainActivity activity = (AiWizardMainActivity) getActivity();
				activity.showDemoDialog();
			}
		}
		
	}
	
}
