/*
 * Shows a fixed demo screen: onCreateView inflates a list layout, hides its status text, shows its
 * bottom button and binds the list to an inner adapter filled with hard-coded rows. The adapter
 * keeps three parallel lists, titles, subtitles and types, where index i of each describes row i.
 * The type string picks the row layout and widget setup in getView and the click action in
 * onItemClick. Click branches that open dialogs cast the host to AiWizardMainActivity, so the
 * fragment must be attached to that activity there. The lifecycle and menu overrides only pass
 * through to the superclass.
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

public class ASApplyingFragment  extends Fragment  {
	    /**
	     * The fragment argument representing the section number for a fragment.
	     */
	    private static final String ARG_SECTION_NUMBER = "section_number";

	    /**
	     * Returns a new instance of this fragment for the given section
	     * number.
	     */
	    public static ASApplyingFragment newInstance(int sectionNumber) {
	        // The section number is stored in the argument bundle, which the framework keeps when
	        // it re-creates the fragment; nothing in this class reads it back.
	        ASApplyingFragment fragment = new ASApplyingFragment();
	        Bundle args = new Bundle();
	        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
	        fragment.setArguments(args);	        
	        return fragment;
	    }

	    public ASApplyingFragment() {
	    }
	    
	    @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	    }

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Opts in to option-menu callbacks; both menu overrides below only delegate to the
	        // superclass, so no items are added or handled here.
	        setHasOptionsMenu(true);
	    }

		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                             Bundle savedInstanceState) {
	        // attachToRoot is false because the fragment framework adds the returned view to the
	        // container itself; attaching here as well would fail.
	        View rootView = inflater.inflate(R.layout.fragment_listview, container, false);
	        
	        TextView textView = (TextView) rootView.findViewById(R.id.textView);	        
	        // The text is set but then hidden at once, so the list starts without a status line.
	        textView.setText("Loading");	    
	        textView.setVisibility(View.GONE);
	        
	        // The adapter is filled before it is bound; updateData also calls
	        // notifyDataSetChanged, so calling it again later redraws the list with the refilled
	        // rows.
	        ASDemoAdapter asDemoAdapter = new ASDemoAdapter(getActivity());
	        asDemoAdapter.updateData();
	        	        
	        ListView listView = (ListView) rootView.findViewById(R.id.listView);	        
	        listView.setAdapter(asDemoAdapter);
	        // The adapter doubles as the click listener, so a click is resolved against the same
	        // types list that chose that row's layout.
	        listView.setOnItemClickListener(asDemoAdapter);
	        
	        Button bottomButton = (Button) rootView.findViewById(R.id.bottomButton);
	        bottomButton.setVisibility(View.VISIBLE);
	        	        
	        return rootView;
	    }

	    @Override
	    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	    }

	    @Override
	    public void onStart() {
	        super.onStart();
	    }

	    @Override
	    public void onResume() {
	        super.onResume();
	    }

	    @Override
	    public void onPause() {
	        super.onPause();
	    }

	    @Override
	    public void onStop() {
	        super.onStop();
	    }

	    @Override
	    public void onDestroyView() {
	        super.onDestroyView();
	    }

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	    }

	    @Override
	    public void onDetach() {
	        super.onDetach();
	    }
	   
	    @Override
	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	        super.onCreateOptionsMenu(menu, inflater);
	    }

		@Override
		public boolean onOptionsItemSelected(MenuItem item) { 
			return super.onOptionsItemSelected(item);
		}

	/**
	 * Non-static inner class, so it can call the fragment's getActivity for assets and dialogs.
	 * The three lists must stay the same length: getCount uses titles alone, while getView and
	 * onItemClick index types and subtitles with that same position.
	 */
	public class ASDemoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        public ArrayList<String> titles = new ArrayList<String>();
	    public ArrayList<String> subtitles = new ArrayList<String>();
	    public ArrayList<String> types = new ArrayList<String>();

		private Context mContext;
		private LayoutInflater inflater;
		public ASDemoAdapter(Context context) {

			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		/**
		 * Clears and refills all three lists in step, fourteen entries each, then notifies the
		 * list. Entry i of each list forms one row; for example index 6 gives a Step row titled
		 * "Step 1" with subtitle "Open Wireless Setting on your phone".
		 */
		public void updateData() {
			Log.i("DemoAiWizard","ASDemoAdapter updateData");

			titles.clear();
			subtitles.clear();
			types.clear();

			titles.add("Applying your Setting...");
			titles.add("How to Reconnect");
			titles.add("2.4GHz Network Name(SSID)");
			titles.add("2.4GHz Network Key");
			titles.add("5GHz Network Name(SSID)");
			titles.add("5GHz Network Key");
			titles.add("Step 1");
			titles.add("Step 2");
			titles.add("2.4GHz Network Name(SSID)");
			titles.add("5GHz Network Name(SSID)");
			titles.add("Step 3");
			titles.add("2.4GHz Network Key");
			titles.add("5GHz Network Key");
			titles.add("Button1");

			// A subtitle is the row's secondary text; for Button1 and Button2 rows it becomes the
			// button label, and for Switch rows the text "ON" checks the switch.
			subtitles.add("Progress2");
			subtitles.add("to wireless which using network name(SSID) and network key as below.");
			subtitles.add("ASUS-Public-RT");
			subtitles.add("12345678");
			subtitles.add("ASUS-Public-RT-5G");
			subtitles.add("12345678");
			subtitles.add("Open Wireless Setting on your phone");
			subtitles.add("Find your SSID to connect");
			subtitles.add("ASUS-Public-RT");
			subtitles.add("ASUS-Public-RT-5G");
			subtitles.add("Input your Password");
			subtitles.add("12345678");
			subtitles.add("12345678");
			subtitles.add("Button1");

			// Each type must be one of the names getView tests, case ignored, or no layout is
			// inflated for that row.
			types.add("Progress2");
			types.add("Title1");
			types.add("Type3");
			types.add("Type3");
			types.add("Type3");
			types.add("Type3");
			types.add("Step");
			types.add("Step");
			types.add("Type3");
			types.add("Type3");
			types.add("Step");
			types.add("Type3");
			types.add("Type3");
			types.add("Button1");


			// Makes the ListView query getCount and getView again so the new rows appear.
			notifyDataSetChanged();
		}


		@Override
		public int getCount() {
			// The row count comes from titles only, which is correct only while subtitles and
			// types hold as many entries.
			return titles.size();
		}

		@Override
		public String getItem(int position) {
			return titles.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, so an id follows the row's place in the lists
			// rather than its content.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// rows differ in layout by type, so a new row view is always inflated
			convertView = null;
			// The first chain picks the layout by type; every one of these layouts must contain
			// textView1, since it is looked up and given the title for every row right after.
			if (types.get(position).equalsIgnoreCase("Section")) {
				convertView = inflater.inflate(R.layout.fragment_listitem_section, parent, false);
			} else if (types.get(position).equalsIgnoreCase("Type1")) {
				convertView = inflater.inflate(R.layout.fragment_listitem1, parent, false);
			} else if (types.get(position).equalsIgnoreCase("Type2")) {
				convertView = inflater.inflate(R.layout.fragment_listitem2, parent, false);
			} else if (types.get(position).equalsIgnoreCase("Type3")) {
				convertView = inflater.inflate(R.layout.fragment_listitem3, parent, false);
			}  else if (types.get(position).equalsIgnoreCase("Switch")) {
				convertView = inflater.inflate(R.layout.fragment_listitem_switch, parent, false);
			} else if (types.get(position).equalsIgnoreCase("Input1")) {
				convertView = inflater.inflate(R.layout.fragment_listitem_input1, parent, false);
			} else if (types.get(position).equalsIgnoreCase("Input2")) {
				convertView = inflater.inflate(R.layout.fragment_listitem_input2, parent, false);
			} else if (types.get(position).equalsIgnoreCase("Selection")) {
				convertView = inflater.inflate(R.layout.fragment_listitem_selection, parent, false);
			} else if (types.get(position).equalsIgnoreCase("Image")) {
				convertView = inflater.inflate(R.layout.fragment_listitem_image, parent, false);
			} else if (types.get(position).equalsIgnoreCase("Progress1")) {
				convertView = inflater.inflate(R.layout.fragment_listitem_progress1, parent, false);
			} else if (types.get(position).equalsIgnoreCase("Progress2")) {
				convertView = inflater.inflate(R.layout.fragment_listitem_progress2, parent, false);
			} else if (types.get(position).equalsIgnoreCase("Button1")) {
				convertView = inflater.inflate(R.layout.fragment_listitem_button1, parent, false);
			} else if (types.get(position).equalsIgnoreCase("Button2")) {
				convertView = inflater.inflate(R.layout.fragment_listitem_button2, parent, false);
			} else if (types.get(position).equalsIgnoreCase("Title1")) {
				convertView = inflater.inflate(R.layout.fragment_listitem_title1, parent, false);
			} else if (types.get(position).equalsIgnoreCase("Title2")) {
				convertView = inflater.inflate(R.layout.fragment_listitem_title2, parent, false);
			} else if (types.get(position).equalsIgnoreCase("Title3")) {
				convertView = inflater.inflate(R.layout.fragment_listitem_title3, parent, false);
			} else if (types.get(position).equalsIgnoreCase("Step")) {
				convertView = inflater.inflate(R.layout.fragment_listitem_step, parent, false);
			}
			TextView textView1 = (TextView) convertView.findViewById(R.id.textView1);
			textView1.setText(titles.get(position));

			// The second chain fills only the widgets that the chosen type's layout has; Section
			// and Image rows show just their title.
			if (types.get(position).equalsIgnoreCase("Section")) {
			} else if (types.get(position).equalsIgnoreCase("Type1")) {
				TextView textView2 = (TextView) convertView.findViewById(R.id.textView2);
				textView2.setText(subtitles.get(position));				
			} else if (types.get(position).equalsIgnoreCase("Type2")) {
				TextView textView2 = (TextView) convertView.findViewById(R.id.textView2);
				textView2.setText(subtitles.get(position));
				
			} else if (types.get(position).equalsIgnoreCase("Type3")) {
				TextView textView2 = (TextView) convertView.findViewById(R.id.textView2);
				textView2.setText(subtitles.get(position));
			}  else if (types.get(position).equalsIgnoreCase("Switch")) {
				Switch switch1 = (Switch)convertView.findViewById(R.id.switch1);
				// Only the subtitle "ON", in any case, checks the switch; any other text leaves it
				// unchecked.
				if (subtitles.get(position).equalsIgnoreCase("ON")) {
					switch1.setChecked(true);
				} else {
					switch1.setChecked(false);
				}	            
			} else if (types.get(position).equalsIgnoreCase("Input1")) {
				TextView textView2 = (TextView) convertView.findViewById(R.id.textView2);
				textView2.setText(subtitles.get(position));				
			}else if (types.get(position).equalsIgnoreCase("Input2")) {
				TextView textView2 = (TextView) convertView.findViewById(R.id.textView2);
				textView2.setText(subtitles.get(position));				
			}else if (types.get(position).equalsIgnoreCase("Selection")) {
				TextView textView2 = (TextView) convertView.findViewById(R.id.textView2);
				textView2.setText(subtitles.get(position));				
			} else if (types.get(position).equalsIgnoreCase("Image")) {				
			} else if (types.get(position).equalsIgnoreCase("Progress1")) {
				// Progress1 and Progress2 rows both play the same animated loading image, scaled
				// to cover the view.
				GifView gifView = (GifView)convertView.findViewById(R.id.gifView1);
				gifView.setGifImage(R.drawable.gif_loading);
				gifView.setGifImageType(GifView.GifImageType.COVER);
			} else if (types.get(position).equalsIgnoreCase("Progress2")) {
				GifView gifView = (GifView)convertView.findViewById(R.id.gifView1);
				gifView.setGifImage(R.drawable.gif_loading);
				gifView.setGifImageType(GifView.GifImageType.COVER);
			} else if (types.get(position).equalsIgnoreCase("Button1")) {
				Button button1 = (Button) convertView.findViewById(R.id.button1);
				button1.setText(subtitles.get(position));
				// Button1 rows get their label but the button is then hidden, so the row shows
				// only its title; Button2 rows keep the button visible.
				button1.setVisibility(View.GONE);
			} else if (types.get(position).equalsIgnoreCase("Button2")) {
				Button button1 = (Button) convertView.findViewById(R.id.button1);
				button1.setText(subtitles.get(position));
			} else if (types.get(position).equalsIgnoreCase("Title1")) {
				TextView textView2 = (TextView) convertView.findViewById(R.id.textView2);
				textView2.setText(subtitles.get(position));
				// The typeface is loaded from the activity's assets on every getView call for the
				// title-style and Step rows; getActivity must be non-null here, which holds only
				// while the fragment is attached.
				Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Thin.ttf");
				textView1.setTypeface(typeface);
				textView2.setTypeface(typeface);
			} else if (types.get(position).equalsIgnoreCase("Title2")) {
				TextView textView2 = (TextView) convertView.findViewById(R.id.textView2);
				textView2.setText(subtitles.get(position));
				Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Thin.ttf");
				textView1.setTypeface(typeface);
				textView2.setTypeface(typeface);
			} else if (types.get(position).equalsIgnoreCase("Title3")) {
				TextView textView2 = (TextView) convertView.findViewById(R.id.textView2);
				textView2.setText(subtitles.get(position));
				Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Thin.ttf");
				textView1.setTypeface(typeface);
				textView2.setTypeface(typeface);
			} else if (types.get(position).equalsIgnoreCase("Step")) {
				TextView textView2 = (TextView) convertView.findViewById(R.id.textView2);
				textView2.setText(subtitles.get(position));
				Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Thin.ttf");
				textView1.setTypeface(typeface);
				textView2.setTypeface(typeface);
				ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
				// The step picture is chosen by title text, case ignored; a Step row titled
				// anything other than Step 1, 2 or 3 keeps the layout's own image.
				if (titles.get(position).equalsIgnoreCase("Step 1")) {
					imageView1.setImageResource(R.drawable.image_step1_phone_setting);
				} else if (titles.get(position).equalsIgnoreCase("Step 2")) {
					imageView1.setImageResource(R.drawable.image_step2_wifi_setting);
				} else if (titles.get(position).equalsIgnoreCase("Step 3")) {
					imageView1.setImageResource(R.drawable.image_step3_network_key);
				}
			}
			// Tags the view with position plus 1000, so row 6 is tagged 1006; onItemClick logs
			// this tag next to the raw position.
			convertView.setTag(position+1000);
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.i("DemoAiWizard","onItemClick "+view.getTag()+" "+position);

			// Only Input1, Input2 and Selection rows, or a type no branch names, open a dialog;
			// every other listed type ignores the click. With the rows from updateData, no click
			// opens a dialog.
			if (types.get(position).equalsIgnoreCase("Section")) {

			} else if (types.get(position).equalsIgnoreCase("Type1")) {

			} else if (types.get(position).equalsIgnoreCase("Type2")) {

			} else if (types.get(position).equalsIgnoreCase("Type3")) {

			}  else if (types.get(position).equalsIgnoreCase("Switch")) {

			} else if (types.get(position).equalsIgnoreCase("Input1")) {
				// The cast requires the host activity to be AiWizardMainActivity; any other host
				// throws ClassCastException here.
				AiWizardMainActivity activity = (AiWizardMainActivity) getActivity();
				// Input1 passes one heading built as "Edit " plus the row title, with the subtitle
				// as the current value; Input2 instead uses the three-argument form with a
				// separate "Edit" heading and the row title.
				activity.showDemoDialog("Edit " + titles.get(position), subtitles.get(position));
			} else if (types.get(position).equalsIgnoreCase("Input2")) {
				AiWizardMainActivity activity = (AiWizardMainActivity) getActivity();
				activity.showDemoDialog("Edit", titles.get(position), subtitles.get(position));
			} else if (types.get(position).equalsIgnoreCase("Selection")) {
				AiWizardMainActivity activity = (AiWizardMainActivity) getActivity();
				// A Selection row passes its title and its current subtitle as the selected value.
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
				// A type that matches none of the names above falls through to the no-argument
				// dialog.
				AiWizardMainActivity activity = (AiWizardMainActivity) getActivity();
				activity.showDemoDialog();
			}

		}
	}
	    
}
