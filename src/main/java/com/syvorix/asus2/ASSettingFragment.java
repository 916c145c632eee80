/*
 * Builds the settings screen as a list whose rows are chosen by their title text: provider and
 * version rows showing engine strings, switch rows bound to engine flags, and a cache row with a
 * clear button. The inner adapter both draws the rows and handles taps, and it reads and writes
 * the shared AiPlayerEngine singleton. Each switch change updates an engine field, saves it to the
 * engine's SharedPreferences and redraws the list. Clearing the cache posts jobUpdate on the
 * fragment's handler 250 ms later so the cache row measures its size again, and onDestroyView
 * cancels that post. Every fifth tap on the version row toggles the engine's debug mode.
 */
package com.syvorix.asus2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

public class ASSettingFragment extends Fragment {

	// Private
	private static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Created in onActivityCreated and used by the cache button and onDestroyView, so it is only
	 * set once the list exists.
	 */
	private Handler jobHandler = null;

	// Create Fragment instance
	public static ASSettingFragment newInstance(int sectionNumber) {
		// The section number is stored in the arguments rather than a field so it is still there
		// when the system recreates the fragment; onAttach depends on it, so instances must come
		// from this factory.
		ASSettingFragment fragment = new ASSettingFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	// Constructor
	public ASSettingFragment() {
	}

	// Create UI view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The list is not looked up here; onActivityCreated finds its views through the activity
		// once this layout is attached.
		View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
		return rootView;
	}

	// Attach activity, set UI callback
	@Override
	public void onAttach(Activity activity)
	{
		// The host must be a MainActivity, and the arguments must carry the section number set by
		// newInstance.
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
	}

	// Attach activity completed
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Prepare UI
		TextView textView = (TextView) getActivity().findViewById(R.id.textView);
		// The placeholder text view is hidden, so only the list shows.
		textView.setText("This is library.");
		textView.setVisibility(View.GONE);

		// Setup ListView
		String[] itemTitles = {getString(R.string.provider), getString(R.string.version), getString(R.string.keep_screen_awake), getString(R.string.show_welcome), getString(R.string.album_thumbnail), getString(R.string.cache)};
		// The order of this array sets row positions, and onItemClick relies on the version title
		// being at index 1.
		ASSettingAdapter adapter = new ASSettingAdapter(getActivity(), R.layout.fragment_setting_listitem3, R.id.textView1, itemTitles);
		ListView listView = (ListView) getActivity().findViewById(R.id.listView);
		listView.setAdapter(adapter);
		// The same adapter draws the rows and receives row taps, so its tap counter stays tied to
		// this list.
		listView.setOnItemClickListener(adapter);

		// Must exist before any cache clear, because clickCacheClearButton posts to it.
		jobHandler = new Handler();

		// Completed
		return;
	}

	// Detach UI, drop a pending redraw of the cache row
	@Override
	public void onDestroyView()
	{
		// Removes a pending jobUpdate so it cannot run after the view is gone and look up a list
		// that no longer exists.
		jobHandler.removeCallbacks(jobUpdate);
		super.onDestroyView();
	}

	// Options Adapter class
	public class ASSettingAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener
	{
		// Private
		private LayoutInflater inflater;
		/**
		 * Counts taps on the version row for this adapter only; a new adapter starts again at
		 * zero.
		 */
		private int debugClickCount = 0;

		// Constructor
		public ASSettingAdapter(Context context, int resource, int textViewResourceId, String[] objects)
		{
			super(context, resource, textViewResourceId, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// Get View of list item to draw
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Every row reads its current value from the engine singleton each time it is drawn.
			AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();

			View view;
			String itemTitle = getItem(position);

			// Rows are matched by comparing the title with the localized resource strings ignoring
			// case, so two settings with the same text would map to the first branch; each matched
			// row is inflated fresh and convertView is not reused.
			if (itemTitle.equalsIgnoreCase(getString(R.string.provider)))
			{
				view = inflater.inflate(R.layout.fragment_setting_listitem1, parent, false);

				TextView textView1 = (TextView) view.findViewById(R.id.textView1);
				textView1.setText(getItem(position));

				TextView textView2 = (TextView) view.findViewById(R.id.textView2);
				textView2.setText(dataEngine.appProvider);
			}
			else
			if (itemTitle.equalsIgnoreCase(getString(R.string.version)))
			{
				view = inflater.inflate(R.layout.fragment_setting_listitem1, parent, false);

				TextView textView1 = (TextView) view.findViewById(R.id.textView1);
				textView1.setText(getItem(position));

				TextView textView2 = (TextView) view.findViewById(R.id.textView2);
				textView2.setText(dataEngine.appVersion);
			}
			else
			if (itemTitle.equalsIgnoreCase(getString(R.string.keep_screen_awake)))
			{
				view = inflater.inflate(R.layout.fragment_setting_listitem2, parent, false);

				TextView textView1 = (TextView) view.findViewById(R.id.textView1);
				textView1.setText(getItem(position));

				// setChecked runs before the listener is attached, so loading the saved value does
				// not call clickSwitch and write it back.
				Switch switch1 = (Switch) view.findViewById(R.id.switch1);
				switch1.setChecked(dataEngine.appKeepScreenAwake);
				// The tag carries the row title so clickSwitch knows which setting the switch
				// belongs to.
				switch1.setTag(itemTitle);
				switch1.setOnCheckedChangeListener(handleSwitchChange);
			}
			else
			if (itemTitle.equalsIgnoreCase(getString(R.string.optimize_music_play)))
			{
				view = inflater.inflate(R.layout.fragment_setting_listitem2, parent, false);

				TextView textView1 = (TextView) view.findViewById(R.id.textView1);
				textView1.setText(getItem(position));

				Switch switch1 = (Switch) view.findViewById(R.id.switch1);
				switch1.setChecked(dataEngine.appOptimizeMusicPlay);
				switch1.setTag(itemTitle);
				switch1.setOnCheckedChangeListener(handleSwitchChange);
			}
			else
			if (itemTitle.equalsIgnoreCase(getString(R.string.show_welcome)))
			{
				view = inflater.inflate(R.layout.fragment_setting_listitem2, parent, false);

				TextView textView1 = (TextView) view.findViewById(R.id.textView1);
				textView1.setText(getItem(position));

				Switch switch1 = (Switch) view.findViewById(R.id.switch1);
				switch1.setChecked(dataEngine.appShowWelcomeNextTime);
				switch1.setTag(itemTitle);
				switch1.setOnCheckedChangeListener(handleSwitchChange);
			}
			else
			if (itemTitle.equalsIgnoreCase(getString(R.string.album_thumbnail)))
			{
				view = inflater.inflate(R.layout.fragment_setting_listitem2, parent, false);

				TextView textView1 = (TextView) view.findViewById(R.id.textView1);
				textView1.setText(getItem(position));

				Switch switch1 = (Switch) view.findViewById(R.id.switch1);
				switch1.setChecked(dataEngine.appAlbumThumbnailEnabled);
				switch1.setTag(itemTitle);
				switch1.setOnCheckedChangeListener(handleSwitchChange);
			}
			else
			if (itemTitle.equalsIgnoreCase(getString(R.string.cache)))
			{
				// Each redraw of this row measures the cache again, which is why a later
				// notifyDataSetChanged shows the size after clearing.
				view = inflater.inflate(R.layout.fragment_setting_listitem3, parent, false);

				// Get cache data size
				dataEngine.appCacheDataSizeUpdate();
				
				// Format output string
				String itemText;
				// The size is treated as kilobytes: above 1024 it is divided by 1024 and shown as
				// MB with one decimal, otherwise it is shown in KB with no decimals.
				if (dataEngine.appCacheDataSize > 1024)
					itemText = String.format("%s (%.01fMB)", getItem(position), (dataEngine.appCacheDataSize / 1024));
				else
					itemText = String.format("%s (%.00fKB)", getItem(position), (dataEngine.appCacheDataSize));

				// Set view text
				TextView textView1 = (TextView) view.findViewById(R.id.textView1);
				textView1.setText(itemText);

				// Set listener
				Button button1 = (Button) view.findViewById(R.id.button1);
				button1.setTag(itemTitle);
				button1.setOnClickListener(handleButtonClick);
			}
			else
			{
				// Any title that matches no branch falls back to the plain ArrayAdapter row from
				// the constructor's layout.
				view = super.getView(position, convertView, parent);
			}

			// Done
			return view;
		}

		// Switch select changed listener
		CompoundButton.OnCheckedChangeListener handleSwitchChange = new CompoundButton.OnCheckedChangeListener()
		{
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		    {
		    	clickSwitch(buttonView);
		    }
		};
		
		// Button click listener
		View.OnClickListener handleButtonClick = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Play scale animation
				Log.i("AiPlayer", "ASSettingAdapter handleButtonClick");
				// Starts at 120% scale and settles to normal size, with the overshoot interpolator
				// adding a small bounce.
				ValueAnimator animatorX = ObjectAnimator.ofFloat(v, "scaleX", new float[]{1.2f, 1.0f});
				ValueAnimator animatorY = ObjectAnimator.ofFloat(v, "scaleY", new float[]{1.2f, 1.0f});
				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.playTogether(animatorX, animatorY);
				// 250 ms, the same delay clickCacheClearButton uses before redrawing the list.
				animatorSet.setDuration(250);
				animatorSet.setInterpolator(new OvershootInterpolator());
				animatorSet.start();

				// Do click
				clickCacheClearButton();
			}
		};

		// Switch clicked
		public void clickSwitch(View v)
		{
			Switch switch1 = (Switch) v;
			// Reads the title tag set in getView, which picks the setting to change.
			String itemTitle = (String)switch1.getTag();
		    Log.i("AiPlayer", "ASSettingAdapter clickSwitch " + v.getTag() + " " + switch1.isChecked());

			AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();

			if (itemTitle.equalsIgnoreCase(getString(R.string.keep_screen_awake)))
			{
				// The screen-awake flag is applied to the activity window at once as well as
				// stored for later.
				dataEngine.appKeepScreenAwake = switch1.isChecked();
				if (dataEngine.appKeepScreenAwake)
					getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				else
					getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				SharedPreferences.Editor editor = dataEngine.sharedPreferences.edit();
				editor.putBoolean("appKeepScreenAwake", dataEngine.appKeepScreenAwake);
				// commit writes synchronously on the calling thread; the key matches the engine
				// field name.
				editor.commit();
			}
			else
			if (itemTitle.equalsIgnoreCase(getString(R.string.optimize_music_play)))
			{
				dataEngine.appOptimizeMusicPlay = switch1.isChecked();
				SharedPreferences.Editor editor = dataEngine.sharedPreferences.edit();
				editor.putBoolean("appOptimizeMusicPlay", dataEngine.appOptimizeMusicPlay);
				editor.commit();
			}
			else
			if (itemTitle.equalsIgnoreCase(getString(R.string.show_welcome)))
			{
				dataEngine.appShowWelcomeNextTime = switch1.isChecked();
				SharedPreferences.Editor editor = dataEngine.sharedPreferences.edit();
				editor.putBoolean("appShowWelcomeNextTime", dataEngine.appShowWelcomeNextTime);
				editor.commit();
			}
			else
			if (itemTitle.equalsIgnoreCase(getString(R.string.album_thumbnail)))
			{
				dataEngine.appAlbumThumbnailEnabled = switch1.isChecked();
				SharedPreferences.Editor editor = dataEngine.sharedPreferences.edit();
				editor.putBoolean("appAlbumThumbnailEnabled", dataEngine.appAlbumThumbnailEnabled);
				editor.commit();
			}

			// Update UI
			this.notifyDataSetChanged();
		}
		
		// Clear cache files
		public void clickCacheClearButton()
		{
			AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
			// Clears the files first, then redraws 250 ms later through jobUpdate so the cache row
			// shows its new size.
			dataEngine.appCacheClearFiles();
			jobHandler.postDelayed(jobUpdate, 250);
		}

		// Click item event
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Version
			if (position == 1)
			{
				// Position 1 is the version row, given the order of itemTitles.
				debugClickCount++;
				// Acts on taps 5, 10, 15 and so on; the four taps in between only count.
				if (debugClickCount % 5 == 0)
				{
					AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
					// Flips the engine's debug flag, and the toast names the mode now in force.
					dataEngine.debugEnabled = !dataEngine.debugEnabled;
					if (dataEngine.debugEnabled)
						Toast.makeText(getActivity(), "Debug Mode", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(getActivity(), "Normal Mode", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	// Handler for fragment update
	private Runnable jobUpdate = new Runnable()
	{
		@Override
		public void run()
		{
	    	// Fetches the adapter from the list again instead of holding a reference, then redraws
	    	// so the cache row measures its size anew.
	    	ListView listView = (ListView) getActivity().findViewById(R.id.listView);
	    	ASSettingAdapter adapter = (ASSettingAdapter)listView.getAdapter();
	    	adapter.notifyDataSetChanged();
		}
	};
}
