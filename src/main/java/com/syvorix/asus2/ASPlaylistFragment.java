/*
 * Shows the playlist held as currentPlaylist by the AiPlayerEngine singleton as a list, with a
 * bottom bar that names the now-playing item and toggles play and pause. onActivityCreated looks
 * up the views in the host activity, fills the adapter from the engine and starts a one-second job
 * that redraws the bottom bar until onDestroyView cancels it. Tapping a row makes currentPlaylist
 * the now-playing playlist and plays that row. Each row's button opens a popup that removes one
 * item or clears the list; both adjust playIndex, commit it to shared preferences and save the
 * playlist. The back key or a right swipe empties the engine's current playlist and asks
 * MainActivity to select drawer item 0.
 */
package com.syvorix.asus2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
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
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The view fields are found in onActivityCreated, so refreshPlayerControlUI, clickRemove and
 * clickRemoveAll rely on that step having run first.
 */
public class ASPlaylistFragment extends Fragment implements AiPlayerEngine.UpnpCallbacks {

    /**
     * Key under which newInstance stores the section number that onAttach passes to MainActivity.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Created in onActivityCreated; onDestroyView clears its queue, which is the only thing that
     * ends the repeating jobUpdate.
     */
    private Handler jobHandler = null;

    /**
     * Puts the section number into the arguments bundle; onAttach reads it back from
     * getArguments(), which returns null for a fragment made with the bare constructor.
     */
    public static ASPlaylistFragment newInstance(int sectionNumber) {
        ASPlaylistFragment fragment = new ASPlaylistFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public ASPlaylistFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_playlist, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a MainActivity, or the cast on the next line throws.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the action bar title is not set to
        // the playlist name.
        setHasOptionsMenu(true);

    }

    /**
     * Row index picked through a row's popup button, already stripped of the 1000 offset that
     * getView adds to tags; the popup's menu handler reads it to know which item to remove.
     */
    private int currentSelectedListItemPosition = 0;

    private TextView messageTextView = null;

    private LinearLayout bottomLinearLayout = null;

    private TextView bottomTitleTextView = null;
    private TextView bottomTextView = null;

    private ImageButton playButton = null;

    /**
     * Pops the button from 1.2 times its size back to normal over 250 ms with an overshoot, then
     * toggles playback through clickPlayerPlay.
     */
    View.OnClickListener onPlayButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ValueAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1f);
            ValueAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorX, animatorY);
            animatorSet.setDuration(250);
            animatorSet.setInterpolator(new OvershootInterpolator());
            animatorSet.start();

            clickPlayerPlay();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These lookups search the whole activity hierarchy and take the first view with each id,
        // not only this fragment's own view.
        messageTextView = (TextView) getActivity().findViewById(R.id.messageTextView);

        bottomLinearLayout = (LinearLayout) getActivity().findViewById(R.id.bottomLinearLayout);
        bottomTitleTextView = (TextView) getActivity().findViewById(R.id.bottomTitleTextView);
        bottomTextView = (TextView) getActivity().findViewById(R.id.bottomTextView);

        playButton = (ImageButton) getActivity().findViewById(R.id.playButton);
        playButton.setOnClickListener(onPlayButtonClickListener);

        // Tapping the now-playing bar opens the now-playing screen through MainActivity.
        bottomLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = (MainActivity)getActivity();
                activity.showNowPlayingFragment();
            }
        });


        AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
        // Draws the bottom bar at once, so it shows before the first timer tick one second later.
        refreshPlayerControlUI();

        // The adapter copies the item references of currentPlaylist; after the engine list
        // changes, updateData must run again for the list view to follow, as the popup handler
        // does.
        ASPlaylistAdapter adapter = new ASPlaylistAdapter(getActivity());
        adapter.updateData();
        ListView listView = (ListView) getActivity().findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // The adapter is also the row click listener, so taps go to clickListItem.
        listView.setOnItemClickListener(adapter);

        // A right swipe over the list behaves like the back key; a left swipe does nothing.
        listView.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            public void onSwipeRight() {
                goBack();
            }

            public void onSwipeLeft() {
            }
        });

        ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        //empty message
        if (dataEngine.currentPlaylist.items.size()==0) {
            messageTextView.setText(getString(R.string.empty_playlist));
            messageTextView.setVisibility(View.VISIBLE);
        } else {
            messageTextView.setVisibility(View.GONE);
        }

        // The root view needs focus for onKeyListener to receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(onKeyListener);

        // Starts the refresh loop; each run of jobUpdate posts the next one.
        jobHandler = new Handler();
        jobHandler.postDelayed(jobUpdate, 1000);

    }

    /**
     * Chooses an action from the engine's reported state: when started it calls playerPlayPause,
     * from paused, stopped or completed it calls playerPlayStart, and in any other state it loads
     * the now-playing item at playIndex by URL. The bottom bar is redrawn afterwards to match the
     * new state.
     */
    public void clickPlayerPlay()
    {
        AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();

        //let's play or pause
        String playState = dataEngine.playerGetState();
        if (playState == "Started") {
            dataEngine.playerPlayPause();
        } else if (playState == "Paused") {
            dataEngine.playerPlayStart();
        } else if (playState == "Stopped") {
            dataEngine.playerPlayStart();
        } else if (playState == "PlaybackCompleted") {
            dataEngine.playerPlayStart();
        } else {
            // Skips loading when playIndex is past the end, e.g. playIndex 3 with only 3 items,
            // where get(3) would throw.
            if (dataEngine.playIndex < dataEngine.nowplayingPlaylist.items.size()) {
                dataEngine.playerPlayURL(dataEngine.nowplayingPlaylist.items.get(dataEngine.playIndex));
            }
        }

        refreshPlayerControlUI();
    }

    /**
     * The down event of back is consumed so nothing else acts on it; goBack then runs on the
     * matching up event, after which false is returned.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if ( event.getAction() == KeyEvent.ACTION_DOWN )
                    return true;
                goBack();
            }
            return false;
        }
    };

    /**
     * Removes key focus and the key listener so this fragment stops taking back presses, resets
     * the engine's currentPlaylistID and currentPlaylist to empty values, then navigates to drawer
     * item 0 and returns true.
     */
    public boolean goBack()
    {
        Log.i("AiPlayer", "ASPlaylistFragment KeyBack.");
        AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();

        getView().setFocusableInTouchMode(false);
        getView().setOnKeyListener(null);

        dataEngine.currentPlaylistID = "";
        dataEngine.currentPlaylist = new ASUpnpPlaylist();

        MainActivity activity = (MainActivity) getActivity();
        activity.onNavigationDrawerItemSelected(0);
        return true;
    }
    /**
     * Reposts itself before refreshing, so the loop keeps its one-second beat until onDestroyView
     * clears the handler.
     */
    private Runnable jobUpdate = new Runnable() {
        @Override
        public void run() {
            jobHandler.postDelayed(jobUpdate, 1000);
            refreshPlayerControlUI();
        }
    };

    @Override
    public void onDestroyView() {
        // Cancelling the pending runs here keeps jobUpdate from touching these views after the
        // fragment's view is gone.
        jobHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i("AiPlayer", "ASPlaylistFragment onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);

        AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
        // The host must be an ActionBarActivity; the title comes from the current playlist, which
        // goBack replaces with a new empty one.
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(dataEngine.currentPlaylist.name);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUpnpDeviceChanged() {

    }


    /**
     * Lists a copy of the engine's current playlist items; each row's image button carries its
     * position plus 1000 as a tag, which the popup handler turns back into a position.
     */
    public class ASPlaylistAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        /**
         * Filled only by updateData; clickListItem compares its size with the engine's list before
         * acting on a tap.
         */
        public ArrayList<ASUpnpFolder> items = new ArrayList<ASUpnpFolder>();
        private Context mContext;
        private LayoutInflater inflater;
        private AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();

        public ASPlaylistAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        /**
         * Replaces the whole copy from the engine's list and tells the list view to redraw.
         */
        public void updateData() {
            this.items.clear();
            this.items.addAll(dataEngine.currentPlaylist.items);

            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int position) {
            // Returns the item's name, which getView uses as the row title.
            return items.get(position).name;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        /**
         * Reads the row position from the button's tag, stores it in
         * currentSelectedListItemPosition and shows a popup whose choices remove that item or
         * clear the list, re-copying the engine list afterwards.
         */
        private View.OnClickListener handleImageButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ValueAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1f);
                ValueAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorX, animatorY);
                animatorSet.setDuration(250);
                animatorSet.setInterpolator(new OvershootInterpolator());
                animatorSet.start();

                Integer position = (Integer) view.getTag();
                Log.i("AiPlayer", "ASPlaylistFragment handleImageButtonClick " + position);

                // A tag of 1003 gives row 3.
                currentSelectedListItemPosition = position - 1000;

                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                popupMenu.getMenuInflater().inflate(R.menu.menu_playlist_listitem, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        Log.i("AiPlayer", "ASPlaylistFragment PopupMenu onMenuItemClick");
                        if (item.getItemId() == R.id.action_remove) {
                            // remove this episode in playlist
                            clickRemove(currentSelectedListItemPosition);
                            // Re-copies the engine's list so the removed row disappears from the
                            // view.
                            updateData();
                        } else if (item.getItemId() == R.id.action_removeall) {
                            // clear playlist
                            clickRemoveAll(currentSelectedListItemPosition);
                            // Re-copies the now empty engine list so the view shows no rows.
                            updateData();
                        }
                        return true;
                    }
                });
                popupMenu.show();

            }
        };

        /**
         * Reuses convertView when given and fills title, subtitle, a type icon and an optional
         * thumbnail for the row at position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_playlist_listitem, parent, false);
            }

            TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            titleTextView.setText(getItem(position));

            TextView subtitleTextView = (TextView) convertView.findViewById(R.id.subtitleTextView);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);

            ImageButton imageButton = (ImageButton) convertView.findViewById(R.id.imageButton);
            // Offset by 1000; handleImageButtonClick subtracts it back to get the position.
            imageButton.setTag(position + 1000);
            imageButton.setOnClickListener(handleImageButtonClick);

            ASUpnpFolder item = items.get(position);

            subtitleTextView.setText(item.description);

            // The MIME type is matched by substring in the order image, video, audio; anything
            // else gets the audio icon.
            if (item.fileMimeType.contains("image")) {
                imageView.setImageResource(R.drawable.media_image);
            } else if (item.fileMimeType.contains("video")) {
                imageView.setImageResource(R.drawable.media_video);
            } else if (item.fileMimeType.contains("audio")) {
                imageView.setImageResource(R.drawable.media_audio);
            } else {
                imageView.setImageResource(R.drawable.media_audio);
            }

            // Records which URL this row wants, so a download that finishes after the row is
            // reused for another item is not shown on it.
            imageView.setTag(item.iconURL);
            // A cached bitmap is shown at once; otherwise the type icon stays while
            // ImageDownloadTask fetches one in the background.
            if (dataEngine.appAlbumThumbnailEnabled && !item.iconURL.isEmpty()) {
                Bitmap bitmap = dataEngine.appCacheGetBitmapWithoutDownload(item.iconURL);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    new ImageDownloadTask(imageView).execute(item.iconURL);
                }
            }

            convertView.setTag(position + 1000);

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            clickListItem(view,position,id);
        }

        /**
         * Plays only when the adapter's copy has the same size as the engine's list; otherwise the
         * tap is ignored.
         */
        public void clickListItem(View view, int position, long id) {

            if (items.size() == dataEngine.currentPlaylist.items.size()) {
                clickPlayAll(position);
            }
        }
    }

    /**
     * Turns the current playlist into the now-playing playlist starting at position, plays that
     * item, marks live playback off, saves the playlist and redraws the bottom bar.
     */
    public void clickPlayAll(int position) {
        AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();

        if (dataEngine.playerGetState() == "Started") {
        }

        // Now we should play "items.get(position)"
        ASUpnpFolder item = dataEngine.currentPlaylist.items.get(position);

        //setup nowplaying playlist
        dataEngine.nowplayingPlaylist = dataEngine.currentPlaylist;
        // nowplayingPlaylist now refers to the same object as currentPlaylist; clickRemove and
        // clickRemoveAll detect this with ==.
        dataEngine.playIndex = position;
        SharedPreferences.Editor editor = dataEngine.sharedPreferences.edit();
        editor.putInt("playIndex", dataEngine.playIndex);
        // commit writes synchronously, so the stored index is in place before playback begins.
        editor.commit();

        dataEngine.playerPlayURL(item);

        // not live playing
        dataEngine.xiiaLivePlaying = false;

        // save last now playlist
        dataEngine.playlistSave();

        refreshPlayerControlUI();
    }

    /**
     * When the current list is the now-playing one, keeps playIndex on the same item: removing row
     * 1 while playIndex is 3 gives playIndex 2, removing the playing row stops it if started and
     * resets playIndex to 0, and a row after the playing one leaves it unchanged. Then removes the
     * item, saves and shows the empty message when nothing is left.
     */
    public void clickRemove(int position) {
        AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();

        //adjust playIndex if we are removing from nowplaying playlist
        if (dataEngine.nowplayingPlaylist == dataEngine.currentPlaylist) {
            if (dataEngine.playerGetState() == "Started") {
                if (position==dataEngine.playIndex) {
                    dataEngine.playerPlayStop();
                }
            }
            if (position < dataEngine.playIndex) {
                dataEngine.playIndex--;
                SharedPreferences.Editor editor = dataEngine.sharedPreferences.edit();
                editor.putInt("playIndex", dataEngine.playIndex);
                editor.commit();
            } else if (position == dataEngine.playIndex) {
                dataEngine.playIndex = 0;
                SharedPreferences.Editor editor = dataEngine.sharedPreferences.edit();
                editor.putInt("playIndex", dataEngine.playIndex);
                editor.commit();
            }
        }

        //remove from current list
        dataEngine.currentPlaylist.items.remove(position);
        // Persists the shortened list through the engine.
        dataEngine.playlistSave();

        //empty message
        if (dataEngine.currentPlaylist.items.size()==0) {
            messageTextView.setText(getString(R.string.empty_playlist));
            messageTextView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * When the current list is the now-playing one, stops playback if started and resets playIndex
     * to 0 in memory and in preferences; then empties the list, saves it and shows the empty
     * message.
     */
    public void clickRemoveAll(int position) {
        AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();

        //reset playIndex if we are removing from nowplaying playlist
        if (dataEngine.nowplayingPlaylist == dataEngine.currentPlaylist) {
            if (dataEngine.playerGetState() == "Started") {
                dataEngine.playerPlayStop();
            }
            dataEngine.playIndex = 0;
            SharedPreferences.Editor editor = dataEngine.sharedPreferences.edit();
            editor.putInt("playIndex", dataEngine.playIndex);
            editor.commit();
        }

        //remove from current list
        dataEngine.currentPlaylist.items.clear();
        dataEngine.playlistSave();

        //empty message
        if (dataEngine.currentPlaylist.items.size()==0) {
            messageTextView.setText(getString(R.string.empty_playlist));
            messageTextView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Does nothing unless the engine reports appEnabled. Hides the bar when playIndex is not
     * inside the now-playing list, as with an empty list where index 0 is not below size 0;
     * otherwise shows the item name and a pause icon while started, a play icon in every other
     * state.
     */
    public void refreshPlayerControlUI() {
        AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();

        if (dataEngine.appEnabled) {
            if (dataEngine.playIndex >= dataEngine.nowplayingPlaylist.items.size()) {
                bottomLinearLayout.setVisibility(View.GONE);
            } else {
                String playState = dataEngine.playerGetState();
                bottomLinearLayout.setVisibility(View.VISIBLE);
                bottomTitleTextView.setText(String.format("%s : ", getString(R.string.title_nowplaying)));
                bottomTextView.setText(dataEngine.nowplayingPlaylist.items.get(dataEngine.playIndex).name);

                if (playState == "Started") {
                    // The icon is resolved through a theme attribute with references followed, so
                    // resourceId names the drawable of the active theme.
                    TypedValue typedValue = new TypedValue();
                    getActivity().getTheme().resolveAttribute(R.attr.custom_ic_action_pause_over_video, typedValue, true);
                    playButton.setImageResource(typedValue.resourceId);
                } else {
                    TypedValue typedValue = new TypedValue();
                    getActivity().getTheme().resolveAttribute(R.attr.custom_ic_action_play_over_video, typedValue, true);
                    playButton.setImageResource(typedValue.resourceId);
                }
            }
        }
    }

    /**
     * Fetches a thumbnail through the engine's download cache off the main thread, then applies it
     * on the main thread to an ImageView that still wants that URL.
     */
    public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView imageView = null;
        private String url = "";

        public ImageDownloadTask(ImageView bmImage) {
            this.imageView = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is used; it is kept for the tag check in onPostExecute.
            url = urls[0];
            AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
            return dataEngine.appCacheGetBitmapWithDownload(url);
        }

        protected void onPostExecute(Bitmap result) {
            // A null result leaves the type icon in place.
            if (result != null) {
                String tag = (String) imageView.getTag();
                if (url.equals(tag)) imageView.setImageBitmap(result);
            }
        }
    }

}
