/*
 * Shows the devices known to the AiPlayerEngine singleton as a list, with a bottom now-playing bar
 * and a play/pause button. onActivityCreated finds the views, fills ASPlayerAdapter and starts
 * jobUpdate. That job re-posts itself every 100 ms and redraws the bar; when the engine's
 * showRefreshPlayersDoneState is 1 it also reloads the adapter and sets the state to 2. Tapping a
 * row moves the engine, and any active playback, to that device. A row's button opens a firmware
 * dialog chosen by the device's firmwareUpgradeAvailable string. Pull-to-refresh and the refresh
 * menu item start UPnP and cast network searches.
 */
package com.syvorix.asus2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ASPlayerFragment extends Fragment implements AiPlayerEngine.UpnpCallbacks {

    /**
     * Bundle key for the section number that newInstance stores and onAttach reads back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    
    /**
     * Runs jobUpdate on the UI thread; it is created in onActivityCreated and cleared in
     * onDestroyView.
     */
    private Handler jobHandler = null;

    // control
    private LinearLayout bottomLinearLayout = null;
    private TextView bottomTitleTextView = null;
    private TextView bottomTextView = null;
    private ImageButton playButton = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    
    /**
     * Builds the fragment with its section number in the arguments, because onAttach calls
     * getArguments() and fails if the fragment was made another way.
     */
    public static ASPlayerFragment newInstance(int sectionNumber) {    	
        ASPlayerFragment fragment = new ASPlayerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        // Inflate the layout for this fragment
    	View rootView = inflater.inflate(R.layout.fragment_player, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // Casts the host to MainActivity, so a different host activity throws ClassCastException
        // here.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onOptionsItemSelected would never receive the action_refresh item.
        setHasOptionsMenu(true);
    }
   
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The views are looked up through getActivity(), which works only once onCreateView's
        // layout is in the activity's hierarchy, as it is by this callback.
        super.onActivityCreated(savedInstanceState);
        
		// textView
		TextView textView = (TextView) getActivity().findViewById(R.id.textView);		
		textView.setText("This is library.");
		textView.setVisibility(View.GONE);
		
		// controls
		bottomLinearLayout = (LinearLayout) getActivity().findViewById(R.id.bottomLinearLayout);
		bottomTitleTextView = (TextView) getActivity().findViewById(R.id.bottomTitleTextView);
		bottomTextView = (TextView) getActivity().findViewById(R.id.bottomTextView);				
		playButton = (ImageButton) getActivity().findViewById(R.id.playButton);
		playButton.setOnClickListener(onPlayButtonClickListener);		
		bottomLinearLayout.setOnClickListener(
				new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						MainActivity activity = (MainActivity) getActivity();
						activity.showNowPlayingFragment();
					}
				});		
		// Runs after the bar's fields are assigned, because refreshPlayerControlUI writes to all
		// of them.
		refreshPlayerControlUI();
		
        // jobHandler
		jobHandler = new Handler();
    	// The first tick comes after 100 ms; each tick then schedules the next one itself.
    	jobHandler.postDelayed(jobUpdate, 100);

        // listview
		ASPlayerAdapter adapter = 
        		new ASPlayerAdapter(getActivity());
        // Fills the adapter before it is attached, so the list shows the devices on its first
        // layout.
        adapter.updateData();    	
        ListView listView = (ListView) getActivity().findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        
        AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
        // Scrolls the list to the device the engine currently uses.
        listView.setSelection(dataEngine.getPlayerIndex());
        
        // swipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout)getActivity().findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(0xFF0F9D58, 0xFFDB4437, 0xFF4285F4, 0xFFF4B400);
        swipeRefreshLayout.setOnRefreshListener(
        	    new SwipeRefreshLayout.OnRefreshListener() {
        	        @Override
        	        public void onRefresh() {
				        AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
				        // A search starts only when the state is 2, that is when jobUpdate has
				        // already taken in the last result; values 0 and 1 skip the search, but
				        // the spinner is still hidden.
				        if (dataEngine.showRefreshPlayersDoneState == 2) {
					        dataEngine.upnpSearchNetwork();
					        dataEngine.castSearchNetwork();
				        }
				        
		    	        Handler handler = new Handler();
		    	        // Hides the spinner after a fixed 1200 ms, whether or not the search has
		    	        // finished.
		    	        handler.postDelayed(new Runnable() {		    	            
		    	            @Override
		    	            public void run() {
		    	            	swipeRefreshLayout.setRefreshing(false);
		    	            }
		    	        }, 1200);
        	        } 
        	    } 
        	);
    }
	
	/**
	 * Gives the button a short pop, scaling from 1.2 back to 1 over 250 ms with overshoot. The
	 * animation does not delay clickPlayerPlay.
	 */
	View.OnClickListener onPlayButtonClickListener =
	        new View.OnClickListener() {
				@Override
				public void onClick(View view) {
	                // animator
	                ValueAnimator scaleX =
	                        ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1f);
	                ValueAnimator scaleY =
	                        ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f);
	                AnimatorSet animSet = new AnimatorSet();
	                animSet.playTogether(scaleX, scaleY);
	                animSet.setDuration(250);
	                animSet.setInterpolator(new OvershootInterpolator());
	                animSet.start();

					clickPlayerPlay();
				}
	        };
	/**
	 * Chooses an action from the engine's playback state. The "Started" literal pauses; "Paused",
	 * "Stopped" and "PlaybackCompleted" resume.
	 */
	public void clickPlayerPlay() {
        AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
        String playState = dataEngine.playerGetState();
        if (playState == "Started") {
        	dataEngine.playerPlayPause();
        }
        else if (playState == "Paused") {
        	dataEngine.playerPlayStart();
        }
        else if (playState == "Stopped") {
        	dataEngine.playerPlayStart();
        }
        else if (playState == "PlaybackCompleted") {
        	dataEngine.playerPlayStart();
        }
        else {        	
            // Any other state plays the item at playIndex from the start. If the index is past the
            // end of the playlist, for example 0 on an empty list, nothing is played.
            if (dataEngine.playIndex < dataEngine.nowplayingPlaylist.items.size())
            	dataEngine.playerPlayURL(dataEngine.nowplayingPlaylist.items.get(dataEngine.playIndex));
        }
   	
        // Redraws the bar at once instead of waiting up to 100 ms for the next jobUpdate tick.
        refreshPlayerControlUI();		
	}
	
	/**
	 * Draws the bottom bar from the engine's playlist and state. jobUpdate calls it every tick and
	 * clickPlayerPlay calls it after each press.
	 */
	public void refreshPlayerControlUI() {
        AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
        // While the engine's appEnabled is false the bar keeps whatever it last showed.
        if (dataEngine.appEnabled == false)
        	return;
    	TypedValue typedValue = new TypedValue();
        // With no current item, such as playIndex 0 on an empty playlist, the bar is hidden.
        if (dataEngine.playIndex >= dataEngine.nowplayingPlaylist.items.size())
        	bottomLinearLayout.setVisibility(View.GONE);
        else {
         	String playState = dataEngine.playerGetState();
         	bottomLinearLayout.setVisibility(View.VISIBLE);
         	bottomTitleTextView.setText(String.format("%s : ", getString(R.string.title_nowplaying)));
         	bottomTextView.setText(dataEngine.nowplayingPlaylist.items.get(dataEngine.playIndex).name);
         	// The pause icon shows only for the "Started" literal; every other state shows the
         	// play icon. The drawable comes from a theme attribute, so it follows the active
         	// theme.
         	if (playState == "Started") {					
				getActivity().getTheme().resolveAttribute(R.attr.custom_ic_action_pause_over_video, typedValue, true);
				playButton.setImageResource(typedValue.resourceId);
			}
			else {
				getActivity().getTheme().resolveAttribute(R.attr.custom_ic_action_play_over_video, typedValue, true);
				playButton.setImageResource(typedValue.resourceId);
			}					
		}		
	}	
    /**
     * Polls the engine rather than relying on callbacks; onDestroyView must remove it, or it would
     * keep calling getActivity().findViewById after the view is gone.
     */
    private Runnable jobUpdate = new Runnable() {
    	@Override
    	public void run() {
    		AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
    		
    		// update
    		if (dataEngine.showRefreshPlayersDoneState == 0) {
    			// Both branches re-post with the same 100 ms delay, so the loop continues in every
    			// state.
    			jobHandler.postDelayed(jobUpdate, 100);
    		}
    		else {
    			jobHandler.postDelayed(jobUpdate, 100);
    		}

    		// update control ui
            refreshPlayerControlUI();

            // update listview
			if (dataEngine.showRefreshPlayersDoneState == 1) {
				// Setting 2 before reloading means the next tick does not reload again until
				// someone sets the state back to 1.
				dataEngine.showRefreshPlayersDoneState = 2;
				
		        ListView listView = (ListView)getActivity().findViewById(R.id.listView);
		        ASPlayerAdapter adapter = 
		                (ASPlayerAdapter)listView.getAdapter();
		    	adapter.updateData();
			}
    	}
    };
    
    @Override
    public void onDestroyView() {
    	// Passing null removes every pending run of jobUpdate, which ends its self-rescheduling
    	// loop.
    	jobHandler.removeCallbacksAndMessages(null);    	
        super.onDestroyView();
    }

	/**
	 * Lists a snapshot of the engine's devices and marks the current one. It also handles row taps
	 * and the per-row firmware buttons.
	 */
	public class ASPlayerAdapter 
					extends BaseAdapter 
					implements AdapterView.OnItemClickListener {
	        private Context mContext;
	        private int playerIndex = 0;
	        /**
	         * Private copy of the engine's list, refreshed only by updateData, so the rows stay
	         * fixed between reloads.
	         */
	        private ArrayList<ASUpnpDevice> players = 
	                new ArrayList<ASUpnpDevice>();
	        private LayoutInflater inflater;
	        /**
	         * One listener is shared by every row's button; the row comes from the view's tag, not
	         * from the listener.
	         */
	        private View.OnClickListener handleButtonClick = 
	        		new View.OnClickListener() {				
						@Override
						public void onClick(View view) {
			                // animator
			                ValueAnimator scaleX =
			                        ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1f);
			                ValueAnimator scaleY =
			                        ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f);
			                AnimatorSet animSet = new AnimatorSet();
			                animSet.playTogether(scaleX, scaleY);
			                animSet.setDuration(250);
			                animSet.setInterpolator(new OvershootInterpolator());
			                animSet.start();

			                // click
	        				Integer index = (Integer) view.getTag();
	        			    Log.i("AiPlayer", "ASPlayerFragment handleButtonClick "+index);	        			    
	        			    // Buttons carry position + 1000 as their tag, so subtracting 1000
	        			    // recovers the row; for example, tag 1003 gives row 3. The Upgrade
	        			    // dialog keeps the device of that row, whatever the list becomes.
	        			    showFirmwareUpgradeDialog(index - 1000);
						}
					};
	        
	        /**
	         * Taken once when the adapter is built; later calls read this engine instance.
	         */
	        private AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
	                
	        public ASPlayerAdapter(Context context) {
	            mContext = context;
	            inflater = LayoutInflater.from(mContext);
	        }

	        /**
	         * Copies the engine's device list and current index, then tells the ListView to redraw
	         * its rows.
	         */
	        public void updateData() {
	            playerIndex = dataEngine.getPlayerIndex();
	            
	            players.clear();            
	            players.addAll(dataEngine.players);
	            notifyDataSetChanged();
	        }

	        @Override
	        public int getCount() { return players.size(); }			
			@Override
	        public String getItem(int position) { return players.get(position).name; }
	        @Override
	        public long getItemId(int position) {
	            return position;
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            View view = convertView;
	            // A recycled row is reused as it is, so every field below is set on each call to
	            // clear the previous device's check mark, icon and button.
	            if (convertView == null) {
	            	view = inflater.inflate(R.layout.fragment_player_listitem, parent, false);	                
	            }            

	            // text
	            CheckedTextView ctv = (CheckedTextView) view.findViewById(R.id.textView);
	            ctv.setText(getItem(position));
	            if (position == playerIndex)
	            	ctv.setChecked(true);
	            else
	            	ctv.setChecked(false);
	            
	            // image	            
	            if (players.get(position).iconBitmap != null) {
		            // A device with no icon bitmap gets the default renderer drawable.
		            ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
		            imageView.setImageBitmap(players.get(position).iconBitmap);
	            }
	            else {
		            ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
		            imageView.setImageResource(R.drawable.renderer);
	            }

	            // handle firmware upgrade
	            Button button = (Button) view.findViewById(R.id.button1);
				// Same +1000 tag scheme that handleButtonClick reverses.
				button.setTag(Integer.valueOf(position + 1000));
	            button.setOnClickListener(handleButtonClick);

	            // The firmware string picks the button label; each state from "1" to "-1.5" shows
	            // a visible button, and any other value hides it.
	            ASUpnpDevice device = players.get(position);
	            if (device.firmwareUpgradeAvailable == "1") {
	            	button.setText("Upgrade");
					button.setVisibility(View.VISIBLE);
	            }
	            else if (device.firmwareUpgradeAvailable == "1.5") {
	            	button.setText("Downloading");
					button.setVisibility(View.VISIBLE);
	            }
	            else if (device.firmwareUpgradeAvailable == "1.75") {
	            	button.setText("Installing");
					button.setVisibility(View.VISIBLE);
	            }
	            else if (device.firmwareUpgradeAvailable == "1.9") {
	            	button.setText("Restarting");
					button.setVisibility(View.VISIBLE);
	            }
	            else if (device.firmwareUpgradeAvailable == "2") {
	            	button.setText("Upgraded");
					button.setVisibility(View.VISIBLE);
	            }
	            else if (device.firmwareUpgradeAvailable == "-1.5") {
	            	button.setText("Download Fail");
					button.setVisibility(View.VISIBLE);
	            }
	            else if (device.firmwareUpgradeAvailable == "0.5") {
	            	// For "0.5" the state becomes "0.6" before the check starts. A later getView
	            	// then falls into the final branch and does not call firmwareCheck again for
	            	// that device.
	            	button.setVisibility(View.GONE);
	            	device.firmwareUpgradeAvailable = "0.6";
	            	if (dataEngine.appShowBetaTestingFeature) {
	            	    dataEngine.firmwareCheck(device);
	            	}
	            }
	            else {
	            	button.setVisibility(View.GONE);
	            }
	            
	            // The row view carries the same position + 1000 tag as its button.
	            view.setTag(Integer.valueOf(position + 1000));
	            
	            return view;
	        }
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				clickListItem(view, position, id);				
			}

			/**
			 * Switches the engine to the tapped device and moves active playback onto it.
			 */
			public void clickListItem(View view, int position, long id) {
      	        // When the snapshot differs in size from the engine's list, a position may not
      	        // match the same device, so the tap is ignored until the next reload.
      	        if (players.size() != dataEngine.players.size())
      	        	return;
      	        
				int playerIndex = dataEngine.getPlayerIndex();
		        if (position != playerIndex) {
		        	// The state is read before playerPlayStop, so the check after setPlayerIndex
		        	// still sees the state from before the stop.
		        	String playState = dataEngine.playerGetState();
		        	if (playState == "Preparing" || playState == "Prepared" || 
		        			playState == "Started" || playState == "PlaybackCompleted") {
						Toast toast = Toast.makeText(getActivity(),
								getString(R.string.switch_to_a_new_player_to_play), Toast.LENGTH_SHORT);
						toast.show();
						// Playback counts as active for "Preparing", "Prepared", "Started" and
						// "PlaybackCompleted"; any of these shows the toast and stops the old
						// device.
						dataEngine.playerPlayStop();
		        	}

		        	dataEngine.setPlayerIndex(position);
		        	
		        	// Restarts the current playlist item on the newly chosen device, but only if
		        	// it was active before the switch.
		        	if (playState == "Preparing" || playState == "Prepared" || 
		        			playState == "Started" || playState == "PlaybackCompleted") {
		            	dataEngine.playerPlayURL(dataEngine.nowplayingPlaylist.items.get(dataEngine.playIndex));
		        	}

		        	// Reloads the snapshot so the check mark moves to the new row.
		        	updateData();
		        }
			}

		}
	
    /**
     * Opens a dialog for the device at this index in the engine's own list, chosen by its
     * firmwareUpgradeAvailable string. Other values show nothing.
     */
    public void showFirmwareUpgradeDialog(int position) {
	    AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
	    final ASUpnpDevice player = dataEngine.players.get(position);
	    	
	    if (player.firmwareUpgradeAvailable == "1") { // firmware upgrade is available!
	        String strMsg = "New firmware is availabe.\n";
	        
        	if (player.firmwareCurrentVersion.length() == 5) {
				String version = player.firmwareCurrentVersion;
				version = String.format("%s.%s.%s.%s",
						    			version.charAt(0), version.charAt(1), version.charAt(2),
						    			version.substring(3));

        		strMsg += "\nCurrent Version : " + version;
        	}

        	if (player.firmwareUpgradeVersion.length() == 5) {
				String version = player.firmwareUpgradeVersion;
				version = String.format("%s.%s.%s.%s",
						    			version.charAt(0), version.charAt(1), version.charAt(2),
						    			version.substring(3));

        		strMsg += "\nUpgrade Version : " + version;
        	}
	        
	    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    builder.setTitle(player.name);
		    builder.setMessage(strMsg);
		    builder.setPositiveButton("Upgrade", 
		    		new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
				        	
						    AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
				        	// Starts the upgrade on the device captured when the dialog opened.
				        	dataEngine.firmwareUpgrade(player);
				        	
				        	// After setting 1, the check below always passes, so the list reloads
				        	// at once and the state is left at 2 for jobUpdate.
				        	dataEngine.showRefreshPlayersDoneState = 1;

							if (dataEngine.showRefreshPlayersDoneState == 1) {
						        ListView listView = (ListView)getActivity().findViewById(R.id.listView);
						        ASPlayerAdapter adapter = 
						                (ASPlayerAdapter)listView.getAdapter();
						    	adapter.updateData();
						    	dataEngine.showRefreshPlayersDoneState = 2;
							}
						}
					});
		    builder.setNegativeButton("Cancel", 
		    		new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
	        AlertDialog dialog = builder.create();
	       	dialog.show();	        	
        }
	    else if (player.firmwareUpgradeAvailable == "1.5") {
	        // The progress dialogs for "1.5", "1.75" and "1.9" only inform. Their OK button sets
	        // the state to 1, so jobUpdate reloads the list within about 100 ms.
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        builder.setTitle(player.name);
	        builder.setMessage("Downloading... Please wait about 3 minutes.");
	        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
	        	    dialog.dismiss();
	        	    
	        	    AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
	        	    dataEngine.showRefreshPlayersDoneState = 1;
	        	}
	        });
		    AlertDialog dialog = builder.create();
		    dialog.show();
	    }
	    else if (player.firmwareUpgradeAvailable == "1.75") {
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        builder.setTitle(player.name);
	        builder.setMessage("Installing... Please wait about 3 minutes.");
	        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
	        	    dialog.dismiss();
	        	    
	        	    AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
	        	    dataEngine.showRefreshPlayersDoneState = 1;
	        	}
	        });
		    AlertDialog dialog = builder.create();
		    dialog.show();
	    }
	    else if (player.firmwareUpgradeAvailable == "1.9") {
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        builder.setTitle(player.name);
	        builder.setMessage("Restarting... Please wait about 3 minutes.\n\n" +
	        		"If restarting status is not changed for too long, please reset AiPlayer to search the device.");
	        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
	        	    dialog.dismiss();
	        	    
	        	    AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
	        	    dataEngine.showRefreshPlayersDoneState = 1;
	        	}
	        });
		    AlertDialog dialog = builder.create();
		    dialog.show();
	    }
	    else if (player.firmwareUpgradeAvailable == "2") {
	        String strMsg = "The device is upgraded.\n";
	        
        	if (player.firmwareUpgradeVersion.length() == 5) {
				String version = player.firmwareUpgradeVersion;
				version = String.format("%s.%s.%s.%s",
						    			version.charAt(0), version.charAt(1), version.charAt(2),
						    			version.substring(3));

        		strMsg += "\nUpgrade Version : " + version;
        	}
	        
	    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    builder.setTitle(player.name);
		    builder.setMessage(strMsg);
		    builder.setPositiveButton("OK",
		    		new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
				    		AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
				    		dataEngine.showRefreshPlayersDoneState = 1;							
						}
					});
	        AlertDialog dialog = builder.create();
	       	dialog.show();	        	
        }
	    else if (player.firmwareUpgradeAvailable == "-1.5") {	    
	        // Same as the progress dialogs: OK only requests a list reload through the state flag.
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        builder.setTitle(player.name);
	        builder.setMessage("Download Fail.");
	        builder.setPositiveButton("OK",
	        		new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
					    	AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
							dataEngine.showRefreshPlayersDoneState = 1;							
						}
					});
		    AlertDialog dialog = builder.create();
		    dialog.show();	    	
        }
	}
    
	/**
	 * Downloads a bitmap from a URL on a background thread and puts it into the given ImageView.
	 */
	public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
		 
        ImageView imageView;
     
        public ImageDownloadTask(ImageView bmImage)
        {
            this.imageView = bmImage;
        }
     
        /**
         * Only the first URL is used. The stream is closed by try-with-resources.
         */
        protected Bitmap doInBackground(String... urls)
        {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try (InputStream in = new URL(urldisplay).openStream())
            {
                bitmap = BitmapFactory.decodeStream(in);
            }
            catch (Exception e)
            {
                // Any failure is logged and the method returns null.
                Log.e("AiPlayer", "ImageDownloadTask "+e.getMessage());
            }
            return bitmap;
        }
     
        protected void onPostExecute(Bitmap result)
        {
            // Runs on the UI thread; a null result clears the image.
            imageView.setImageBitmap(result);
        }
    }
		
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	        super.onCreateOptionsMenu(menu, inflater);
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    // Unlike pull-to-refresh, this starts both searches whatever showRefreshPlayersDoneState
	    // holds.
	    case R.id.action_refresh:
	        AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
	        dataEngine.upnpSearchNetwork();
	        dataEngine.castSearchNetwork();
	    	break;        
	    }
	    // Returning the superclass result reports the item as not consumed, so other handlers can
	    // still receive it.
	    return super.onOptionsItemSelected(item);
	}

	/**
	 * The body is empty; device changes reach the list through jobUpdate's polling and explicit
	 * updateData calls.
	 */
	@Override
	public void onUpnpDeviceChanged() {
	}
}
