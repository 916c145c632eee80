/*
 * Shows a list of media servers, saved playlists and one final internet-radio entry, plus a bottom
 * bar that shows and toggles the current now-playing item. All state lives in the AiPlayerEngine
 * singleton. On creation the fragment reads that state, and a Handler then re-posts jobUpdate
 * every 100 ms to redraw the bottom bar. When the engine marks a library refresh as done (state 1
 * moved to 2), jobUpdate also reloads the adapter. Tapping a row writes the engine's current
 * folder or playlist and replaces this fragment with a folder or playlist fragment; a saved folder
 * or playlist ID jumps straight there on creation.
 */
package com.syvorix.asus2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * A fragment of a list of media servers (media library)
 */
public class ASLibraryFragment extends Fragment implements AiPlayerEngine.UpnpCallbacks {

    /**
     * Engine device-change callback, left empty; list updates arrive instead through the
     * refresh-done state that jobUpdate polls.
     */
    @Override
    public void onUpnpDeviceChanged()
    {
    }


    /**
     * Bundle key under which newInstance stores the section number that onAttach reads back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ASLibraryFragment newInstance(int sectionNumber) {
        ASLibraryFragment fragment = new ASLibraryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        // Arguments survive fragment recreation, so onAttach can still read the section number
        // after the system rebuilds this fragment.
        fragment.setArguments(args);
        return fragment;
    }


    //bottom player controls
    private Handler       jobHandler = null;
    private LinearLayout  bottomLinearLayout = null;        //bottom linear layout with title, text and play button
    private TextView      bottomTitleTextView = null;       //bottom title
    private TextView      bottomTextView = null;
    /**
     * Shows a pause icon while the engine reports "Started" and a play icon otherwise, as set in
     * refreshPlayerControlUI.
     */
    private ImageButton   playButton = null;


    /**
     * Only assigned when no saved folder or playlist is reopened, because only that branch of
     * onActivityCreated wires the pull-to-refresh gesture.
     */
    private SwipeRefreshLayout   swipeRefreshLayout = null;


    //when play button clicked
    View.OnClickListener onPlayButtonClickListener = new View.OnClickListener() {
        // Runs a 250 ms bounce from 1.2x back to normal size with an overshoot, then toggles
        // playback.
        @Override
        public void onClick(View v) {
            //play button grow animation
            ValueAnimator scaleXAnim = ObjectAnimator.ofFloat(v, "scaleX", 1.2f, 1.0f);
            ValueAnimator scaleYAnim = ObjectAnimator.ofFloat(v, "scaleY", 1.2f, 1.0f);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(scaleXAnim, scaleYAnim);
            animatorSet.setDuration(250);
            animatorSet.setInterpolator(new OvershootInterpolator());
            animatorSet.start();

            // The animation runs asynchronously, so playback toggles at once rather than after the
            // bounce ends.
            clickPlayerPlay();
        }
    };


    //Update player control UI periodically
    private Runnable jobUpdate = new Runnable() {
        // Re-posts itself before doing any work, so polling keeps going every 100 ms; it stops
        // only when onDestroyView clears the handler's queue.
        @Override
        public void run() {
            //get engine instance
            AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();

            if (dataEngine.showRefreshLibrariesDoneState == 0)
            {
                jobHandler.postDelayed(jobUpdate, 100L);
            }
            else
            {
                jobHandler.postDelayed(jobUpdate, 100L);
            }

            //player control UI
            refreshPlayerControlUI();

            //Set 1 to show refresh libraries done
            if (dataEngine.showRefreshLibrariesDoneState == 1)
            {
                // Moving to 2 before reloading makes the reload happen once per completed refresh;
                // state 2 is also what onRefresh waits for before starting another scan.
                dataEngine.showRefreshLibrariesDoneState = 2;

                // The adapter is fetched back from the ListView because this Runnable holds no
                // reference to it.
                ListView listView = (ListView)getActivity().findViewById(R.id.listView);
                ASLibraryAdapter adapter = (ASLibraryAdapter) listView.getAdapter();
                adapter.updateData();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Child views are looked up later in onActivityCreated through the activity, not through
        // this root view.
        View rootView = inflater.inflate(R.layout.fragment_library, container, false);
        return rootView;
    }


    @Override
    public void onAttach(Activity activity) {
        // Tells the hosting MainActivity which section is showing, using the number stored by
        // newInstance; the cast requires the host to be a MainActivity.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called, so the
        // refresh action would never reach this fragment.
        setHasOptionsMenu(true);    //options menu
    }


    /**
     * Wires all views once the activity layout exists, draws the bottom bar, starts polling, fills
     * the list, then either jumps to the last viewed folder or playlist or sets up
     * pull-to-refresh. jobHandler must be created before the first jobUpdate runs, because
     * jobUpdate re-posts through it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //TextView
        TextView textView = (TextView) getActivity().findViewById(R.id.textView);
        textView.setText("This is library.");
        // The layout's placeholder text view is hidden so only the list shows.
        textView.setVisibility(View.GONE);  //hide this view

        bottomLinearLayout = (LinearLayout)getActivity().findViewById(R.id.bottomLinearLayout);
        bottomTitleTextView = (TextView)getActivity().findViewById(R.id.bottomTitleTextView);
        bottomTextView = (TextView)getActivity().findViewById(R.id.bottomTextView);
        playButton = (ImageButton)getActivity().findViewById(R.id.playButton);
        playButton.setOnClickListener(onPlayButtonClickListener);


        // Tapping the bar anywhere outside the play button opens the now-playing screen.
        bottomLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity activity = (MainActivity)getActivity();
                activity.showNowPlayingFragment();
            }
        });


        //player controls
        refreshPlayerControlUI();
        //start jobUpdate
        jobHandler = new Handler();
        // First run comes after 100 ms; from then on jobUpdate reschedules itself.
        jobHandler.postDelayed(jobUpdate, 100L);


        ASLibraryAdapter adapter = new ASLibraryAdapter(getActivity());
        // Copies the engine libraries before the list is bound, so the first layout pass already
        // has rows.
        adapter.updateData();

        //ListView
        ListView listView = (ListView)getActivity().findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // The adapter doubles as the click listener, so row taps go to clickListItem.
        listView.setOnItemClickListener(adapter);

        // The stored index is the position saved by setLibraryIndex in clickListItem, so the list
        // scrolls back to the last opened library.
        AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
        //select item
        listView.setSelection(dataEngine.getLibraryIndex());


        //go to last viewed folder
        if (!dataEngine.currentFolderID.isEmpty())
        {
            // A saved folder ID takes precedence over a saved playlist ID. The list is replaced at
            // once in either case, so pull-to-refresh is not set up then.
            showFolder();
        }
        else if (!dataEngine.currentPlaylistID.isEmpty())
        {
            showPlaylist();
        }
        else
        {
            //SwipeRefreshLayout refresh on more top
            swipeRefreshLayout = (SwipeRefreshLayout)getActivity().findViewById(R.id.swipeRefreshLayout);
            // Four ARGB colors that the refresh spinner cycles through.
            swipeRefreshLayout.setColorSchemeColors(0xFF0F9D58,0xFFDB4437,0xFF4285F4,0xFFF4B400);   //change refresh circle color

            swipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
                            // Scans only when the previous refresh has completed (state 2), so
                            // repeated swipes during a scan do not start overlapping searches; the
                            // spinner still shows either way.
                            if (dataEngine.showRefreshLibrariesDoneState == 2)
                            {
                                dataEngine.upnpSearchNetwork();
                                //cast
                                dataEngine.castSearchNetwork();
                            }

                            // The spinner stops on a fixed 1.2 s timer, not when the scan
                            // finishes; results appear later when jobUpdate sees state 1.
                            new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            //stop refresh animation
                                            swipeRefreshLayout.setRefreshing(false);
                                        }
                                    }, 1200        //after 1.2s
                            );
                        }
                    }
            );
        }
    }


    //when "Play" button clicked
    public void clickPlayerPlay()
    {
        // Picks the action from the engine's state string: "Started" pauses, while "Paused",
        // "Stopped" and "PlaybackCompleted" start playback. Any other state plays the now-playing
        // item at playIndex by URL, but only when the index is in range; for example, playIndex 3
        // with 3 items does nothing.
        AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();

        //player info
        String playState = dataEngine.playerGetState();      //Started, Paused ...
        if (playState == "Started")
        {
            //pause current playback
            dataEngine.playerPlayPause();
        }
        else if (playState == "Paused")
        {
            //resume playback
            dataEngine.playerPlayStart();
        }
        else if (playState == "Stopped")
        {
            //resume playback
            dataEngine.playerPlayStart();
        }
        else if (playState == "PlaybackCompleted")
        {
            //resume playback, play again
            dataEngine.playerPlayStart();
        }
        else
        {
            //playback current item
            if (dataEngine.playIndex < dataEngine.nowplayingPlaylist.items.size())
                dataEngine.playerPlayURL(dataEngine.nowplayingPlaylist.items.get(dataEngine.playIndex));
        }
        //update UI
        refreshPlayerControlUI();
    }


    //refresh player control UI
    public void refreshPlayerControlUI()
    {
        // Hides the bar when playIndex is past the end of the now-playing playlist, for example
        // index 0 on an empty list. Otherwise it shows the title string followed by " : ", the
        // current item name, and a play or pause icon.
        AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
        //if application not launch fully, ignore
        if (!dataEngine.appEnabled) return;


        if (dataEngine.playIndex >= dataEngine.nowplayingPlaylist.items.size() )
        {
            bottomLinearLayout.setVisibility(View.GONE);
        }
        else
        {
            //show player control
            String playState = dataEngine.playerGetState();
            bottomLinearLayout.setVisibility(View.VISIBLE);
            bottomTitleTextView.setText(String.format("%s : ", getString(R.string.title_nowplaying)));
            bottomTextView.setText(dataEngine.nowplayingPlaylist.items.get(dataEngine.playIndex).name);

            if (playState == "Started")    //playing
            {
                //change play button to pause button using theme
                TypedValue outValue = new TypedValue();
                // The icon is resolved through a theme attribute so each theme can supply its own
                // drawable; resolveAttribute writes the drawable id into outValue.resourceId.
                this.getActivity().getTheme().resolveAttribute(R.attr.custom_ic_action_pause_over_video, outValue, true);
                playButton.setImageResource(outValue.resourceId);
            }
            else
            {
                //change pause button to play button using theme
                TypedValue outValue = new TypedValue();
                this.getActivity().getTheme().resolveAttribute(R.attr.custom_ic_action_play_over_video, outValue, true);
                playButton.setImageResource(outValue.resourceId);
            }
        }
    }


    @Override
    public void onDestroyView() {
        //stop jobUpdate
        jobHandler.removeCallbacksAndMessages(null);
        // Callbacks are removed first, so a pending jobUpdate cannot run after the views are gone
        // and re-post through a null handler.
        jobHandler = null;
        super.onDestroyView();
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // No menu items are added here.
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Starts both device scans unconditionally, unlike the swipe handler, which waits for
        // state 2; the item is still passed to super afterwards.
        if (id == R.id.action_refresh) {
            //rescan network for devices
            AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
            dataEngine.upnpSearchNetwork();

            //cast
            dataEngine.castSearchNetwork();
        }
        return super.onOptionsItemSelected(item);
    }


    //show media server folder contents
    private void showFolder()
    {
        Log.i("AiPlayer", "ASLibraryFragment showFolder");

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replacing this fragment in the container destroys its views, so onDestroyView stops the
        // polling.
        fragmentTransaction.replace(R.id.container, ASFolderFragment.newInstance(1), "ASFolderFragment");
        // commitAllowingStateLoss lets the switch happen even after the activity has saved its
        // state, at the cost of the transaction being lost if that state is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }


    //show playlist items
    private void showPlaylist()
    {
        Log.i("AiPlayer", "ASLibraryFragment showPlaylist");

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Same replacement as showFolder but with the playlist fragment; clickListItem sets the
        // engine's current playlist before calling this.
        fragmentTransaction.replace(R.id.container, ASPlaylistFragment.newInstance(1), "ASPlaylistFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * Asks whether to use the external radio app. Yes powers the engine's receiver on and launches
     * the full app, falling back to the lite app and then to its store page. No powers the
     * receiver off.
     */
    public void showXiiaLiveDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.xiialive_internet_radio));
        builder.setMessage(getString(R.string.xiialive_message)+"\n");
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
                dataEngine.xiiaLiveReceiverPowerOn();

                String packageName = "com.android.DroidLivePlayer";
                Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                if (i == null)
                {
                    //use lite version
                    i = getActivity().getPackageManager().getLaunchIntentForPackage("com.android.DroidLiveLite");
                }
                if (i == null)
                {
                    //not installed, open the store page
                    i = new Intent(Intent.ACTION_VIEW);
                    // The store page opens through the fragment's startActivity, while an
                    // installed app is started through the activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse("market://details?id=com.android.DroidLiveLite"));
                    startActivity(i);
                }
                else
                {
                    getActivity().startActivity(i);

                    // The connected toast appears only when an installed app was launched.
                    Toast.makeText(getActivity(), getString(R.string.xiialive_connected), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
                dataEngine.xiiaLiveReceiverPowerOff();

                Toast.makeText(getActivity(), getString(R.string.xiialive_disconnected), Toast.LENGTH_SHORT).show();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    //async download image from url and then set to imageView
    public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap>
    {
        /**
         * Target view; onPostExecute sets it on the UI thread.
         */
        ImageView imageView;

        public ImageDownloadTask(ImageView bmImage)
        {
            imageView = bmImage;
        }


        @Override
        protected Bitmap doInBackground(String... urls)
        {
            // Only the first URL is used; any further arguments are ignored.
            String url = urls[0];
            Bitmap bitmap = null;
            // Any failure, from a malformed URL to a decoding error, is logged and yields a null
            // bitmap; try-with-resources closes the stream either way.
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("AiPlayer", "ImageDownloadTask " + e.getMessage());
            }
            return bitmap;
        }


        @Override
        protected void onPostExecute(Bitmap result)
        {
            // A null result clears the image view.
            imageView.setImageBitmap(result);
        }
    }


    //fill up libraries, playlists and internet radio into the listview
    public class ASLibraryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
    {
        /**
         * Rows come in this order: libraries, then engine playlists, then one radio row. For
         * example, 2 libraries and 3 playlists give 6 rows: 0–1 libraries, 2–4 playlists, 5 radio.
         */
        public ArrayList<ASUpnpDevice> libraries = new ArrayList<ASUpnpDevice>(); //local copy of engine libraries
        private Context mContext;
        private LayoutInflater inflater;

        /**
         * Playlists are read live from the engine; only libraries are copied into this adapter.
         */
        private AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();

        public ASLibraryAdapter(Context context)
        {
            mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        public void updateData()
        {
            //copy from data to cache local libraries array, to make it display UI faster
            libraries.clear();
            // Snapshot of the engine list; clickListItem compares its size with the engine's to
            // detect a change.
            libraries.addAll(dataEngine.libraries);   //copy array
            //refresh listview
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            // The extra 1 is the radio row, which exists even with no libraries or playlists.
            return libraries.size() + dataEngine.playlists.size() + 1;
        }

        @Override
        public String getItem(int position)
        {
            String title = "";
            // Same ranges as getCount: with 2 libraries and 3 playlists, position 4 maps to
            // playlistPosition 2.
            if (position >= libraries.size() && position < (libraries.size() + dataEngine.playlists.size()))
            {
                int playlistPosition = position - libraries.size(); //0,1,2...
                title = dataEngine.playlists.get(playlistPosition).name;
            }
            else if (position == libraries.size() + dataEngine.playlists.size())
            {
                //Xiia live
                title = getString(R.string.xiialive_internet_radio);
            }
            else if (position < libraries.size())
            {
                //media library
                title = libraries.get(position).name;
            }
            // A position outside every range returns an empty title.
            return title;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            //TODO: use View Holder design pattern for performance, support smooth scrolling

            if (convertView == null)
            {
                // Recycled views are reused as they are; each branch below resets both text and
                // image, so no stale icon remains.
                convertView = inflater.inflate(R.layout.fragment_library_listitem, parent, false);
            }

            if (position >= libraries.size() && position < (libraries.size() + dataEngine.playlists.size()))
            {
                //show item in playlists
                TextView textView = (TextView)convertView.findViewById(R.id.textView); //in fragment_library_listitem.xml
                textView.setText(getItem(position));

                //ImageView
                ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
                imageView.setImageResource(R.drawable.image_playlist);
                //set tag
                convertView.setTag(position+1000);
            }
            else if (position == libraries.size() + dataEngine.playlists.size())
            {
                //show item in Xiia
                TextView textView = (TextView)convertView.findViewById(R.id.textView); //in fragment_library_listitem.xml
                textView.setText(getItem(position));

                //ImageView
                ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
                imageView.setImageResource(R.drawable.xiialive);
                //set tag
                convertView.setTag(position+1000);
            }
            else if (position < libraries.size())
            {
                //show item in libraries
                TextView textView = (TextView)convertView.findViewById(R.id.textView); //in fragment_library_listitem.xml
                textView.setText(getItem(position));

                //ImageView
                if (libraries.get(position).iconBitmap != null)
                {
                    ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);
                    // Uses the device's own bitmap when it has one, falling back to the generic
                    // server icon.
                    imageView.setImageBitmap(libraries.get(position).iconBitmap);
                }
                else
                {
                    //assign media_server icon as default icon
                    ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);
                    imageView.setImageResource(R.drawable.media_server);
                }
                //set tag
                convertView.setTag(position+1000);
            }
            return convertView;
        }



        //user select item from media servers listview, then open media server folders/items
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            clickListItem(view, position, id);
        }


        public void clickListItem(View view, int position, long id)
        {
            // Taps are ignored when the snapshot size differs from the engine list, since
            // positions would not match the displayed rows until updateData runs.
            if (libraries.size() != dataEngine.libraries.size()) return;    //if array changed after refresh, don't allow click

            if (position >= dataEngine.libraries.size() && position < (dataEngine.libraries.size() + dataEngine.playlists.size()))
            {
                //system playlist selected
                int playlistPosition = position - dataEngine.libraries.size(); //0,1,2...
                // Stores the index as a string, so the third playlist gives "2"; a non-empty ID
                // makes onActivityCreated reopen this playlist next time.
                dataEngine.currentPlaylistID = String.valueOf(playlistPosition);   //0,1,...
                dataEngine.currentPlaylist = dataEngine.playlists.get(playlistPosition);   //update new current playlist content
                showPlaylist();
            }
            else if (position == dataEngine.libraries.size() + dataEngine.playlists.size())
            {
                //Xiia live selected
                showXiiaLiveDialog();
            }
            else
            {
                // Saved so onActivityCreated can restore the list selection.
                dataEngine.setLibraryIndex(position);
                if (position == 0)
                {
                    // Browsing starts at folder ID "0", named after the engine's remoteLibrary,
                    // with an empty icon URL.
                    dataEngine.currentFolderID = "0";   //TODO: folder of server?
                    dataEngine.currentFolderName = dataEngine.remoteLibrary.name;
                    dataEngine.currentFolderIconURL = ""; //no icon url
                }
                else
                {
                    dataEngine.currentFolderID = "0";   //TODO: folder of server?
                    dataEngine.currentFolderName = dataEngine.remoteLibrary.name;
                    dataEngine.currentFolderIconURL = ""; //no icon url
                }

                //refresh current folder contents
                dataEngine.refreshFolders();

                //show folder view
                showFolder();
            }
        }
    }


}
