/*
 * Drives the now-playing screen: a list of the current playlist, transport buttons, a position
 * seek bar, a spinning cover image and a volume dialog, all reading and writing state held by the
 * AiPlayerEngine singleton. onActivityCreated finds the views, wires the listeners, draws the
 * first state and only then starts a Handler loop, which onDestroyView stops. Each 16 ms tick
 * spins the cover, and every tenth tick polls the engine to sync buttons, times, volume and the
 * highlighted row. User actions call engine methods directly and stamp the time, so polling holds
 * off for 2 s and does not overwrite a value the user just set. Repeat, shuffle and the chosen
 * play index are saved to the engine's SharedPreferences.
 */
package com.syvorix.asus2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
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
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Receives engine callbacks through UpnpCallbacks, but the device-change hook is empty, so screen
 * updates come from the timer polling.
 */
public class ASNowPlayingFragment extends Fragment implements AiPlayerEngine.UpnpCallbacks {
    private static final String ARG_SECTION_NUMBER  = "section_number";
    private Handler     timerHandler                = null;
    /**
     * Milliseconds between timer ticks; it starts at 100, but onActivityCreated sets it to 16
     * before the loop starts, so ticks run about 62 times a second.
     */
    private long        timerInterval               = 100;
    /**
     * Number of ticks run so far; timerUpdate takes it modulo 10 to poll the player controls on
     * every tenth tick.
     */
    private long        timerCount                  = 0;
    /**
     * Play index this screen last drew; when the engine's playIndex differs,
     * refreshPlayerControlUI reloads the list and the cover.
     */
    public int          currentPlayIndex            = 0;
    
    private ImageButton playButton                  = null;
    private ImageButton previousButton              = null;
    private ImageButton nextButton                  = null;
    private ImageButton repeatButton                = null;
    private ImageButton shuffleButton               = null;
    private ImageButton volumeButton                = null;
    private SeekBar     seekBar                     = null;
    private TextView    currentTimeTextView         = null;
    private TextView    totalTimeTextView           = null;
    private LinearLayout bottomLinearLayout         = null;
    private TextView    bottomTitleTextView         = null;
    private TextView    bottomTextView              = null;
    private TextView    debugTextView               = null;
    /**
     * Times of the last position, volume and mute change made from this screen; polling skips
     * syncing that value for 2000 ms afterwards, so a stale engine reading does not snap the
     * control back.
     */
    private long        currentPositionUpdateTime   = 0;
    private long        currentVolumeUpdateTime     = 0;
    private long        currentMuteUpdateTime       = 0;
    private Dialog      volumeDialog                = null;
    private ImageView   coverImageView              = null;
    private CustomView  coverCustomView             = null;
    //rotation angle of the CD image in degrees
    private float       coverImageRotation          = 0;
    /**
     * Spin speed in degrees per tick, ramped between 0 and coverImageRotateMaxSpeed by the
     * acceleration and deceleration steps below.
     */
    private float       coverImageRotateSpeed       = 0;
    private float       coverImageRotateMaxSpeed    = 0;
    private float       coverImageRotateAcceleration = 0;
    private float       coverImageRotateDeceleration = 0;
    private LinearLayout volumeImageLayout          = null;
    private ImageView   volumeImageView             = null;
    /**
     * Dial rotation in degrees, set to volume times 3.6 when set from a value, so volume 50 shows
     * 180 degrees; during a drag it follows the finger and can leave the 0 to 360 range.
     */
    private float       volumeImageRotation         = 0;
    /**
     * Rotation and finger angle captured at touch down; each move sets the rotation to the start
     * rotation plus how far the finger angle has turned since then.
     */
    private float       touchStartVolumeImageRotation = 0;
    private float       touchStartAngle             = 0;
    private float       touchCurrentAngle           = 0;
    /**
     * Time of the last touch move handled, used to ignore moves less than 20 ms apart.
     */
    private long        touchTime                   = 0;
    /**
     * True between touch down and touch up on the dial; polling does not overwrite the volume seek
     * bar while it is set.
     */
    private boolean     touching                    = false;
    private SeekBar     volumeSeekBar               = null;
    private TextView    volumeTextView              = null;
    private Button      playlistButton              = null;
    private ViewGroup   cdplayerLayout              = null;
    /**
     * Engine singleton, set in onActivityCreated; the methods that use this field rely on that
     * having run.
     */
    private AiPlayerEngine dataEngine               = null;
    
    public ASNowPlayingFragment() {
    }

    /**
     * Stores the section number in the arguments bundle; onAttach reads it back from the
     * arguments, so creating the fragment through this method is what supplies them.
     */
    public static ASNowPlayingFragment newInstance(int sectionNumber) {
        ASNowPlayingFragment fragment = new ASNowPlayingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_now_playing, container, false);
        return rootView;
    }

    /**
     * Reports the section number to the hosting activity, which must be a MainActivity or the cast
     * fails.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected to receive the refresh action.
        setHasOptionsMenu(true);
    }
    
    /**
     * Builds the screen once the activity's layout exists, since views are looked up through
     * getActivity rather than the fragment's own root. Steps run in order: engine and players,
     * footer, list, buttons, seek bar, layout mode, spin constants, repeat and shuffle icons,
     * first draw, and only last the timer, so the first tick finds every field it uses already
     * set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dataEngine = AiPlayerEngine.getInstance();
        // The player list is refreshed before the footer below reads a name from it.
        dataEngine.refreshPlayers();

        TextView textView = (TextView) getActivity().findViewById(R.id.textView);
        textView.setText("This is library.");
        textView.setVisibility(View.GONE);
        
        bottomLinearLayout = (LinearLayout) getActivity().findViewById(R.id.bottomLinearLayout);
        bottomTitleTextView = (TextView) getActivity().findViewById(R.id.bottomTitleTextView);
        bottomTitleTextView.setText(String.format("%s : ",getString(R.string.title_player)));
        bottomTextView = (TextView) getActivity().findViewById(R.id.bottomTextView);
        // Shows the current player's name only when the player index is inside the list, so an
        // empty list leaves the footer text as it is.
        if (dataEngine.getPlayerIndex() < dataEngine.players.size()) {
            bottomTextView.setText(dataEngine.players.get(dataEngine.getPlayerIndex()).name);
        }
        // Tapping the footer calls the activity's showPlayerFragment.
        bottomLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                activity.showPlayerFragment();
            }
        });
        
        // Debug text stays hidden unless the engine's debugEnabled flag is set; when it is,
        // refreshPlayerControlUI writes debugMessage into it on each poll.
        debugTextView = (TextView) getActivity().findViewById(R.id.debugTextView);
        if (dataEngine.debugEnabled == false) {
            debugTextView.setVisibility(View.GONE);
        }

        // The adapter holds its own copy of the playlist; updateData fills it before it is
        // attached, and the list then scrolls to the current track.
        ASNowPlayingAdapter adapter = new ASNowPlayingAdapter(getActivity());
        adapter.updateData();
        ListView listView = (ListView) getActivity().findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setSelection(dataEngine.playIndex);
       
        playButton = (ImageButton) getActivity().findViewById(R.id.playButton);
        playButton.setOnClickListener(onPlayButtonClickListener);
        previousButton = (ImageButton) getActivity().findViewById(R.id.previousButton);
        previousButton.setOnClickListener(onPreviousButtonClickListener);
        nextButton = (ImageButton) getActivity().findViewById(R.id.nextButton);
        nextButton.setOnClickListener(onNextButtonClickListener);
        repeatButton = (ImageButton) getActivity().findViewById(R.id.repeatButton);
        repeatButton.setOnClickListener(onRepeatButtonClickListener);
        shuffleButton = (ImageButton) getActivity().findViewById(R.id.shuffleButton);
        shuffleButton.setOnClickListener(onShuffleButtonClickListener);
        volumeButton = (ImageButton) getActivity().findViewById(R.id.volumeButton);
        volumeButton.setOnClickListener(onVolumeButtonClickListener);
        
        currentTimeTextView = (TextView) getActivity().findViewById(R.id.currentTime);
        totalTimeTextView = (TextView) getActivity().findViewById(R.id.totalTime);
        seekBar = (SeekBar) getActivity().findViewById(R.id.seekBar);
        // While dragging, only the time label follows the thumb; the position goes to the engine
        // once, on release. Progress is in milliseconds, so 125000 shows 02:05.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                if ( fromUser == true ) {
                    int currentTime = seekBar.getProgress();
                    String currentTimeString = String.format("%02d:%02d", currentTime/1000/60, (currentTime/1000)%60);
                    currentTimeTextView.setText(currentTimeString);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
                String playState = dataEngine.playerGetState();
                // Seeks only in these four states; in others, such as Idle or Preparing, the
                // release is ignored and the next poll resets the bar.
                if ( playState=="Started" || playState=="Paused" || playState=="Stopped" || playState=="PlaybackCompleted" ) {
                    dataEngine.playerSetPosition(seekBar.getProgress());
                    // Stamping the time keeps polling from pulling the thumb back to the old
                    // position for the next 2000 ms while the seek takes effect.
                    currentPositionUpdateTime = System.currentTimeMillis();
                    int currentTime = seekBar.getProgress();
                    String currentTimeString = String.format("%02d:%02d", currentTime/1000/60, (currentTime/1000)%60);
                    currentTimeTextView.setText(currentTimeString);
                }
            }
        });
        
        if (dataEngine.nowplayingPlaylist.items.size() == 0) {
        }
        
        playlistButton = (Button) getActivity().findViewById(R.id.playlistButton);
        playlistButton.setOnClickListener(onPlaylistButtonClickListener);
        cdplayerLayout = (ViewGroup) getActivity().findViewById(R.id.cdplayerLayout);
        // Full-playlist mode hides the CD player area so the list gets the space; the button text
        // names the current mode.
        if (dataEngine.appFullPlaylistEnabled == true) {
            playlistButton.setText(getString(R.string.action_full));
            cdplayerLayout.setVisibility(View.GONE);
        } else {
            playlistButton.setText(getString(R.string.action_normal));
            cdplayerLayout.setVisibility(View.VISIBLE);
        }
        
        coverImageView = (ImageView) getActivity().findViewById(R.id.coverImageView);
        // Only the plain ImageView is shown and the custom view is hidden, so rotation and cover
        // updates, which check visibility, reach the ImageView alone.
        coverImageView.setVisibility(View.VISIBLE);
        coverCustomView = (CustomView) getActivity().findViewById(R.id.coverCustomView);
        coverCustomView.setVisibility(View.GONE);
        // With 16 ms ticks the cover turns at most a quarter turn per second: max speed is 90 /
        // (1000 / 16) = 1.44 degrees per tick. Acceleration 1.44 / 125 = 0.01152 reaches full
        // speed in 125 ticks, about 2 s; deceleration 1.44 / 62.5 = 0.02304 stops it in about 1 s.
        timerInterval = 16;
        coverImageRotation = 0.0f;
        coverImageRotateSpeed = 0.0f;
        coverImageRotateMaxSpeed = (360.0f/4.0f)/((float)1000/(float)timerInterval);
        coverImageRotateAcceleration = (coverImageRotateMaxSpeed)/((float)2000/(float)timerInterval);
        coverImageRotateDeceleration = (coverImageRotateMaxSpeed)/((float)1000/(float)timerInterval);
        // When already playing, the spin starts at full speed instead of ramping up from rest.
        if (dataEngine.playerGetState()=="Started") {
            coverImageRotateSpeed = coverImageRotateMaxSpeed;
        }
        coverImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPlayerPlay();
            }
        });
        coverCustomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPlayerPlay();
            }
        });

        // Repeat state 0 shows the repeat_no icon, 1 the repeat icon and any other value the
        // repeat_1 icon, the same mapping clickPlayerPlayRepeat uses.
        if (dataEngine.playRepeatState==0) {
            repeatButton.setImageResource(R.drawable.ic_action_repeat_no);
        } else if (dataEngine.playRepeatState==1) {
            repeatButton.setImageResource(R.drawable.ic_action_repeat);
        } else {
            repeatButton.setImageResource(R.drawable.ic_action_repeat_1);
        }

        if (dataEngine.playShuffleState==0) {
            shuffleButton.setImageResource(R.drawable.ic_action_shuffle_no);
        } else {
            shuffleButton.setImageResource(R.drawable.ic_action_shuffle);
        }
        
        // Records the drawn index before loadCDPlayerUI, which picks the cover from it, and before
        // the first refresh, so that refresh does not see a changed index and reload again.
        currentPlayIndex = dataEngine.playIndex;
        loadCDPlayerUI();
        refreshPlayerControlUI();

        // Started last; see timerPowerOn for why a second call does not add a second loop.
        timerPowerOn();
    }

    /**
     * Stops the loop before the views go away, since each tick writes to views found in
     * onActivityCreated.
     */
    @Override
    public void onDestroyView() {
        timerPowerOff();
        super.onDestroyView();
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    /**
     * Refresh starts both a UPnP and a cast network search, then lets the default handling run.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==R.id.action_refresh) {
            dataEngine.upnpSearchNetwork();
            dataEngine.castSearchNetwork();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the tick loop once; with a handler already present this does nothing, so repeated
     * calls never stack two loops.
     */
    public void timerPowerOn() {
        if (timerHandler == null) {
            timerHandler = new Handler();
            timerHandler.postDelayed(timerRunnable, timerInterval);
        }
    }
    
    /**
     * Removes every pending tick and drops the handler so timerPowerOn can start a fresh loop
     * later.
     */
    public void timerPowerOff() {
        if ( timerHandler != null ) {
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler = null;
        }
    }

    /**
     * Re-posts itself before doing any work, so one tick stays pending per interval until
     * timerPowerOff removes it.
     */
    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            timerHandler.postDelayed(timerRunnable, timerInterval);
            timerUpdate();
            ++timerCount;
        }
    };
    
    /**
     * Spins the cover on each tick but polls the engine only when timerCount is a multiple of 10,
     * so with 16 ms ticks the controls refresh about every 160 ms.
     */
    public void timerUpdate() {
        //cd player ui
        refreshCDPlayerUI();
        
        //player control ui every 10 timer ticks
        if ((timerCount % 10) == 0) {
            refreshPlayerControlUI();
        }
    }

    @Override
    public void onUpnpDeviceChanged() {
    }

    /**
     * Each button listener plays the same 250 ms overshoot scale from 1.2 back to 1.0 before
     * acting; this one flips full-playlist mode in the engine and shows or hides the CD player
     * area to match.
     */
    View.OnClickListener onPlaylistButtonClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            //animation
            ValueAnimator scaleAnimationX = ObjectAnimator.ofFloat(view,"scaleX", 1.2f, 1.0f);
            ValueAnimator scaleAnimationY = ObjectAnimator.ofFloat(view,"scaleY", 1.2f, 1.0f);
            AnimatorSet scaleAnimatorSet = new AnimatorSet();
            scaleAnimatorSet.playTogether(scaleAnimationX,scaleAnimationY);
            scaleAnimatorSet.setDuration(250);
            scaleAnimatorSet.setInterpolator(new OvershootInterpolator());
            scaleAnimatorSet.start();
            //process
            AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
            dataEngine.appFullPlaylistEnabled = !dataEngine.appFullPlaylistEnabled;
            if (dataEngine.appFullPlaylistEnabled == true) {
                playlistButton.setText(getString(R.string.action_full));
                cdplayerLayout.setVisibility(View.GONE);
            } else {
                playlistButton.setText(getString(R.string.action_normal));
                cdplayerLayout.setVisibility(View.VISIBLE);
            }
        }
    };
    
    /**
     * Toggles play and pause through clickPlayerPlay after the pop animation.
     */
    View.OnClickListener onPlayButtonClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            //animation
            ValueAnimator scaleAnimationX = ObjectAnimator.ofFloat(view,"scaleX", 1.2f, 1.0f);
            ValueAnimator scaleAnimationY = ObjectAnimator.ofFloat(view,"scaleY", 1.2f, 1.0f);
            AnimatorSet scaleAnimatorSet = new AnimatorSet();
            scaleAnimatorSet.playTogether(scaleAnimationX,scaleAnimationY);
            scaleAnimatorSet.setDuration(250);
            scaleAnimatorSet.setInterpolator(new OvershootInterpolator());
            scaleAnimatorSet.start();
            //process
            clickPlayerPlay();
        }
    };

    View.OnClickListener onPreviousButtonClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            //animation
            ValueAnimator scaleAnimationX = ObjectAnimator.ofFloat(view,"scaleX", 1.2f, 1.0f);
            ValueAnimator scaleAnimationY = ObjectAnimator.ofFloat(view,"scaleY", 1.2f, 1.0f);
            AnimatorSet scaleAnimatorSet = new AnimatorSet();
            scaleAnimatorSet.playTogether(scaleAnimationX,scaleAnimationY);
            scaleAnimatorSet.setDuration(250);
            scaleAnimatorSet.setInterpolator(new OvershootInterpolator());
            scaleAnimatorSet.start();
            //process
            clickPlayerPlayPrevious();
        }
    };

    View.OnClickListener onNextButtonClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            //animation
            ValueAnimator scaleAnimationX = ObjectAnimator.ofFloat(view,"scaleX", 1.2f, 1.0f);
            ValueAnimator scaleAnimationY = ObjectAnimator.ofFloat(view,"scaleY", 1.2f, 1.0f);
            AnimatorSet scaleAnimatorSet = new AnimatorSet();
            scaleAnimatorSet.playTogether(scaleAnimationX,scaleAnimationY);
            scaleAnimatorSet.setDuration(250);
            scaleAnimatorSet.setInterpolator(new OvershootInterpolator());
            scaleAnimatorSet.start();
            //process
            clickPlayerPlayNext();
        }
    };

    View.OnClickListener onRepeatButtonClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            //animation
            ValueAnimator scaleAnimationX = ObjectAnimator.ofFloat(view,"scaleX", 1.2f, 1.0f);
            ValueAnimator scaleAnimationY = ObjectAnimator.ofFloat(view,"scaleY", 1.2f, 1.0f);
            AnimatorSet scaleAnimatorSet = new AnimatorSet();
            scaleAnimatorSet.playTogether(scaleAnimationX,scaleAnimationY);
            scaleAnimatorSet.setDuration(250);
            scaleAnimatorSet.setInterpolator(new OvershootInterpolator());
            scaleAnimatorSet.start();
            //process
            clickPlayerPlayRepeat();
        }
    };

    View.OnClickListener onShuffleButtonClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            //animation
            ValueAnimator scaleAnimationX = ObjectAnimator.ofFloat(view,"scaleX", 1.2f, 1.0f);
            ValueAnimator scaleAnimationY = ObjectAnimator.ofFloat(view,"scaleY", 1.2f, 1.0f);
            AnimatorSet scaleAnimatorSet = new AnimatorSet();
            scaleAnimatorSet.playTogether(scaleAnimationX,scaleAnimationY);
            scaleAnimatorSet.setDuration(250);
            scaleAnimatorSet.setInterpolator(new OvershootInterpolator());
            scaleAnimatorSet.start();
            //process
            clickPlayerPlayShuffle();
        }
    };

    /**
     * Opens a dialog seeded with the engine's current volume and mute, tying three controls to one
     * value: a 0 to 100 seek bar, a rotary dial and a number label. The dialog and its views are
     * kept in fields so the touch listener and polling can reach them until the dialog is
     * canceled.
     */
    View.OnClickListener onVolumeButtonClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            //animation
            ValueAnimator scaleAnimationX = ObjectAnimator.ofFloat(view,"scaleX", 1.2f, 1.0f);
            ValueAnimator scaleAnimationY = ObjectAnimator.ofFloat(view,"scaleY", 1.2f, 1.0f);
            AnimatorSet scaleAnimatorSet = new AnimatorSet();
            scaleAnimatorSet.playTogether(scaleAnimationX,scaleAnimationY);
            scaleAnimatorSet.setDuration(250);
            scaleAnimatorSet.setInterpolator(new OvershootInterpolator());
            scaleAnimatorSet.start();
            //process
            AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
            int volume = dataEngine.playerGetVolume();
            boolean mute = dataEngine.playerGetMute();

            Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.dialog_volume);
            dialog.setTitle("Volume");
            dialog.setCancelable(true);
            dialog.show();
            // Cancel clears the dialog and view fields, so polling stops updating a closed dialog.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.i("AiPlayer", "VolumeDialog onCancel");
                    volumeDialog = null;
                    volumeImageView = null;
                    volumeSeekBar = null;
                    volumeTextView = null;
                    volumeImageLayout = null;
                }
            });
            volumeDialog = dialog;
            
            ImageButton muteButton = (ImageButton) dialog.findViewById(R.id.muteButton);
            muteButton.setOnClickListener(onMuteButtonClickListener);
            // The mute button's tag holds the mute flag as a Boolean; onMuteButtonClickListener
            // reads it to decide which way to toggle.
            if (mute == true) {
                TypedValue typedValue = new TypedValue();
                getActivity().getTheme().resolveAttribute(R.attr.custom_ic_action_volume_muted, typedValue, true);
                muteButton.setImageResource(typedValue.resourceId);
                muteButton.setTag(mute);
            } else {
                TypedValue typedValue = new TypedValue();
                getActivity().getTheme().resolveAttribute(R.attr.custom_ic_action_volume_on, typedValue, true);
                muteButton.setImageResource(typedValue.resourceId);
                muteButton.setTag(mute);
            }

            TextView textView = (TextView) dialog.findViewById(R.id.textView);
            textView.setText(String.valueOf(volume));
            volumeImageView = (ImageView) dialog.findViewById(R.id.volumeImageView);
            // Volume 0 to 100 maps to 0 to 360 degrees, so volume 25 starts the dial at 90
            // degrees.
            volumeImageRotation = volume*3.6f; //0~100 map to 0~360 degree CD image
            // Touch state is reset for each new dialog so a drag from an earlier dialog cannot
            // carry over.
            touchStartVolumeImageRotation = 0;
            touchStartAngle = 0;
            touchCurrentAngle = 0;
            touchTime = 0;
            touching = false;
            volumeImageView.setRotation(volumeImageRotation);
            volumeTextView = textView;

            volumeImageLayout = (LinearLayout) dialog.findViewById(R.id.volumeImageLayout);
            volumeImageLayout.setOnTouchListener(onVolumeImageViewTouchListener);
            // Stamping both times now keeps polling from touching the fresh controls for the first
            // 2000 ms.
            currentVolumeUpdateTime = System.currentTimeMillis();
            currentMuteUpdateTime = System.currentTimeMillis();
            
            SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.volumeSeekBar);
            volumeSeekBar = seekBar;
            seekBar.setMax(100);
            seekBar.setProgress(volume);
            // Dragging moves the label and the dial at once but sends the engine at most one
            // volume per 200 ms; release always sends the final value, so the last position is not
            // lost to the throttle.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                    if ( fromUser == true ) {
                        textView.setText(String.valueOf(progress));
                        volumeImageRotation = progress*3.6f; //0~100 map to 0~360 degree CD image
                        volumeImageView.setRotation(volumeImageRotation);
                        long currentTime = System.currentTimeMillis();
                        if ( currentTime >= currentVolumeUpdateTime+200) {
                            AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
                            int volume = seekBar.getProgress();
                            dataEngine.playerSetVolume(volume);
                            currentVolumeUpdateTime = currentTime;
                            Log.i("AiPlayer", "SetVolume OK " + volume + " " + fromUser);
                        }
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    long currentTime = System.currentTimeMillis();
                    AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
                    int volume = seekBar.getProgress();
                    dataEngine.playerSetVolume(volume);
                    currentVolumeUpdateTime = currentTime;
                    Log.i("AiPlayer", "SetVolume OK " + volume);
                }
            });
        }
    };

    /**
     * Turns the dial by the finger's angle around the view center and converts each change to
     * volume at 3.6 degrees per step.
     */
    View.OnTouchListener onVolumeImageViewTouchListener = new View.OnTouchListener() {
        @Override public boolean onTouch(View v, final MotionEvent event) {
            final float x = event.getX();
            final float y = event.getY();
            final float w = v.getWidth();
            final float h = v.getHeight();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.d("AiPlayer", "touch began");
                touchStartVolumeImageRotation = volumeImageRotation;
                // atan2 gives -180 to 180 degrees measured from the right-hand side; adding 450
                // shifts this to 270 to 630 and the int cast truncates to whole degrees. Only
                // differences of these angles are used, so the offset only changes where the wrap
                // falls.
                touchStartAngle = (int)((Math.atan2(y-h/2, x-w/2) * 180 / Math.PI)+450);
                touchTime = System.currentTimeMillis();
                touching = true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                long newTouchTime = System.currentTimeMillis();
                // Moves less than 20 ms after the last handled one are consumed without changes.
                if ( newTouchTime - touchTime < 20 ) {
                    Log.d("AiPlayer", "touch pass");
                    return true; //update every 20ms
                }

                //angle of the touch point around the view center, in degrees
                touchCurrentAngle = (int)((Math.atan2(y-h/2, x-w/2) * 180 / Math.PI)+450);
                float oldVolumeImageRotation = volumeImageRotation;
                // Rotation is rebuilt from the start values rather than added per move, so
                // rounding does not build up over a long drag.
                float newVolumeImageRotation = touchStartVolumeImageRotation + touchCurrentAngle - touchStartAngle;
                volumeImageRotation = touchStartVolumeImageRotation + touchCurrentAngle - touchStartAngle;
                volumeImageView.setRotation(volumeImageRotation);
                // When the finger crosses the wrap point the raw step jumps by about 360; folding
                // it into -180 to 180 turns a step of -350 into +10.
                float diff = newVolumeImageRotation - oldVolumeImageRotation;
                Log.i("AiPlayer", "diff = " + diff);
                if (diff < -180.0f) {
                    diff = diff + 360.0f;
                }
                if (diff > 180.0f) {
                    diff = diff - 360.0f;
                }
                int volume = volumeSeekBar.getProgress();
                // The step is divided by 3.6 and truncated toward zero, so a 10 degree turn adds 2
                // and a -10 degree turn removes 2; the result is clamped to 0 to 100 below.
                volume = volume + (int)(diff/3.6f); //0~360 map to 0~100 volume

                if (volume > 100) {
                    volume = 100;
                }
                if (volume < 0) {
                    volume = 0;
                }
                volumeTextView.setText(String.valueOf(volume));
                volumeSeekBar.setProgress(volume);

                // The engine gets the new volume at most once per 200 ms; in between only the
                // label and seek bar change. touchTime advances on both paths, so the 20 ms gate
                // measures from this move.
                if ( newTouchTime >= currentVolumeUpdateTime+200) {
                    touchTime = newTouchTime;
                    AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
                    dataEngine.playerSetVolume(volume);
                    currentVolumeUpdateTime = newTouchTime;
                    Log.i("AiPlayer", "SetVolume OK " + volume);
                } else {
                    touchTime = newTouchTime;
                    return true; //update every 200ms
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                Log.d("AiPlayer", "touch ended");
                // Clearing the flag lets polling sync the volume seek bar again.
                touching = false;
            } else {
                return false;
            }
            return true;
        }
    };

    /**
     * Inverts the Boolean in the button's tag, sends it to the engine and redraws the icon;
     * stamping the time keeps polling from reverting the icon for 2000 ms while the engine catches
     * up.
     */
    View.OnClickListener onMuteButtonClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            //animation
            ValueAnimator scaleAnimationX = ObjectAnimator.ofFloat(view,"scaleX", 1.2f, 1.0f);
            ValueAnimator scaleAnimationY = ObjectAnimator.ofFloat(view,"scaleY", 1.2f, 1.0f);
            AnimatorSet scaleAnimatorSet = new AnimatorSet();
            scaleAnimatorSet.playTogether(scaleAnimationX,scaleAnimationY);
            scaleAnimatorSet.setDuration(250);
            scaleAnimatorSet.setInterpolator(new OvershootInterpolator());
            scaleAnimatorSet.start();
            //process
            long currentTime = System.currentTimeMillis();
            ImageButton muteButton = (ImageButton) view;
            AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
            boolean mute = ((boolean)muteButton.getTag())? false:true;
            dataEngine.playerSetMute(mute);
            currentMuteUpdateTime = currentTime;
            if (mute == true) {
                TypedValue typedValue = new TypedValue();
                getActivity().getTheme().resolveAttribute(R.attr.custom_ic_action_volume_muted, typedValue, true);
                muteButton.setImageResource(typedValue.resourceId);
                muteButton.setTag(mute);
            } else {
                TypedValue typedValue = new TypedValue();
                getActivity().getTheme().resolveAttribute(R.attr.custom_ic_action_volume_on, typedValue, true);
                muteButton.setImageResource(typedValue.resourceId);
                muteButton.setTag(mute);
            }
        }
    };
    
    /**
     * Pauses when Started and resumes from Paused, Stopped or PlaybackCompleted; in any other
     * state it loads the track at playIndex, skipping when the index is past the end of the
     * playlist. The controls are redrawn at once instead of waiting for the next poll.
     */
    public void clickPlayerPlay() {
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
            if (dataEngine.playIndex < dataEngine.nowplayingPlaylist.items.size()) {
                dataEngine.playerPlayURL(dataEngine.nowplayingPlaylist.items.get(dataEngine.playIndex));
            }
        }
        refreshPlayerControlUI();
    }
    
    /**
     * Lets the engine pick the previous track, then recopies the list, highlights the new index
     * and reloads the cover; currentPlayIndex is set here so the next poll does not treat the
     * change as new and reload again.
     */
    public void clickPlayerPlayPrevious() {
        dataEngine.playerPlayPrevious();
        ListView listView = (ListView) getActivity().findViewById(R.id.listView);
        ASNowPlayingAdapter adapter = (ASNowPlayingAdapter)listView.getAdapter();
        adapter.updateData();
        currentPlayIndex = dataEngine.playIndex;
        listView.setSelection(currentPlayIndex);
        loadCDPlayerUI();
        refreshPlayerControlUI();
    }

    /**
     * Does the same as clickPlayerPlayPrevious in the other direction.
     */
    public void clickPlayerPlayNext() {
        dataEngine.playerPlayNext();
        ListView listView = (ListView) getActivity().findViewById(R.id.listView);
        ASNowPlayingAdapter adapter = (ASNowPlayingAdapter)listView.getAdapter();
        adapter.updateData();
        currentPlayIndex = dataEngine.playIndex;
        listView.setSelection(currentPlayIndex);
        loadCDPlayerUI();
        refreshPlayerControlUI();
    }

    /**
     * Cycles 0, 1, 2 and back to 0, shows the matching icon and saves the state with a synchronous
     * commit so it is kept across restarts.
     */
    public void clickPlayerPlayRepeat() {
        int repeatState = dataEngine.playRepeatState;
        if (++repeatState > 2) {
            repeatState = 0;
        }
        dataEngine.playRepeatState = repeatState;
        if (dataEngine.playRepeatState==0) {
            repeatButton.setImageResource(R.drawable.ic_action_repeat_no);
        } else if (dataEngine.playRepeatState==1) {
            repeatButton.setImageResource(R.drawable.ic_action_repeat);
        } else {
            repeatButton.setImageResource(R.drawable.ic_action_repeat_1);
        }
        SharedPreferences.Editor editor = dataEngine.sharedPreferences.edit();
        editor.putInt("playRepeatState", dataEngine.playRepeatState);
        editor.commit();
    }

    /**
     * Toggles between 0 and 1, shows the matching icon and saves the state the same way as repeat.
     */
    public void clickPlayerPlayShuffle() {
        int shuffleState = dataEngine.playShuffleState;
        if (++shuffleState > 1) {
            shuffleState = 0;
        }
        dataEngine.playShuffleState = shuffleState;
        if (dataEngine.playShuffleState==0) {
            shuffleButton.setImageResource(R.drawable.ic_action_shuffle_no);
        } else {
            shuffleButton.setImageResource(R.drawable.ic_action_shuffle);
        }
        SharedPreferences.Editor editor = dataEngine.sharedPreferences.edit();
        editor.putInt("playShuffleState", dataEngine.playShuffleState);
        editor.commit();
    }
    
    /**
     * Polls the engine and brings the volume button, volume dialog, play button, time labels, seek
     * bar, footer and highlighted row in line with it; does nothing while appEnabled is off. Image
     * swaps are gated by a string tag on each button, 1 for play or muted and 2 for pause or sound
     * on, so an unchanged state does not reload the drawable on every poll.
     */
    public void refreshPlayerControlUI() {
        if (dataEngine.appEnabled == false) return;
        if (dataEngine.debugEnabled == true) {
            debugTextView.setText(dataEngine.debugMessage);
        }
        
        //update volume ui
        int volume = dataEngine.playerGetVolume();
        boolean mute = dataEngine.playerGetMute();
        // Dialog controls are synced only when the last local change is over 2000 ms old and, for
        // the volume, when neither the seek bar nor the dial is being held.
        if (volumeDialog != null) {
            long currentTime = System.currentTimeMillis();
            if (currentTime > currentVolumeUpdateTime+2000) {
                SeekBar seekBar = (SeekBar) volumeDialog.findViewById(R.id.volumeSeekBar);
                if ( seekBar.isPressed() == false && touching == false) {
                    seekBar.setProgress(volume);
                    TextView textView = (TextView) volumeDialog.findViewById(R.id.textView);
                    textView.setText(String.valueOf(volume));
                }
            }
            if (currentTime > currentMuteUpdateTime+2000) {
                ImageButton muteButton = (ImageButton) volumeDialog.findViewById(R.id.muteButton);
                if (mute == true) {
                    TypedValue typedValue = new TypedValue();
                    getActivity().getTheme().resolveAttribute(R.attr.custom_ic_action_volume_muted, typedValue, true);
                    muteButton.setImageResource(typedValue.resourceId);
                    muteButton.setTag(mute);
                } else {
                    TypedValue typedValue = new TypedValue();
                    getActivity().getTheme().resolveAttribute(R.attr.custom_ic_action_volume_on, typedValue, true);
                    muteButton.setImageResource(typedValue.resourceId);
                    muteButton.setTag(mute);
                }
            }
        }
        if (mute == true) {
            if (volumeButton.getTag() == null || ((String)volumeButton.getTag()).equalsIgnoreCase("1") == false) {
                TypedValue typedValue = new TypedValue();
                getActivity().getTheme().resolveAttribute(R.attr.custom_ic_action_volume_muted, typedValue, true);
                volumeButton.setImageResource(typedValue.resourceId);
                volumeButton.setTag("1");
            }
        } else {
            if (volumeButton.getTag() == null || ((String)volumeButton.getTag()).equalsIgnoreCase("2") == false) {
                TypedValue typedValue = new TypedValue();
                getActivity().getTheme().resolveAttribute(R.attr.custom_ic_action_volume_on, typedValue, true);
                volumeButton.setImageResource(typedValue.resourceId);
                volumeButton.setTag("2");
            }
        }
        
        //update play control ui
        String playState = dataEngine.playerGetState();
        // With an empty state or Idle nothing is loaded: the play icon shows, both times read
        // --:-- and the bar empties to 0 of 100; the footer player name is refreshed here too.
        if (playState == "" || playState=="Idle") {
            if (playButton.getTag() == null || ((String)playButton.getTag()).equalsIgnoreCase("1") == false) {
                TypedValue typedValue = new TypedValue();
                getActivity().getTheme().resolveAttribute(R.attr.custom_ic_action_play, typedValue, true);
                playButton.setImageResource(typedValue.resourceId);
                playButton.setTag("1");
            }
            String currentTimeString = String.format("--:--");
            currentTimeTextView.setText(currentTimeString);
            String totalTimeString = String.format("--:--");
            totalTimeTextView.setText(totalTimeString);
            seekBar.setMax(100);
            seekBar.setProgress(0);
            if (dataEngine.getPlayerIndex() < dataEngine.players.size()) {
                bottomTextView.setText(dataEngine.players.get(dataEngine.getPlayerIndex()).name);
            }
        } else if (playState == "PlaybackCompleted") {
            //nothing to update
        } else {
            // The engine may move to another track on its own; a changed playIndex triggers the
            // same list and cover reload that the previous and next buttons do.
            if (currentPlayIndex != dataEngine.playIndex) {
                ListView listView = (ListView) getActivity().findViewById(R.id.listView);
                ASNowPlayingAdapter adapter = (ASNowPlayingAdapter)listView.getAdapter();
                adapter.updateData();
                currentPlayIndex = dataEngine.playIndex;
                listView.setSelection(currentPlayIndex);
                loadCDPlayerUI();
            }
            
            if (playState == "Stopped") {
                if (playButton.getTag() == null || ((String)playButton.getTag()).equalsIgnoreCase("1") == false) {
                    TypedValue typedValue = new TypedValue();
                    getActivity().getTheme().resolveAttribute(R.attr.custom_ic_action_play, typedValue, true);
                    playButton.setImageResource(typedValue.resourceId);
                    playButton.setTag("1");
                }
            } else if (playState == "Preparing" || playState=="Prepared") {
                if (playButton.getTag() == null || ((String)playButton.getTag()).equalsIgnoreCase("1") == false) {
                    TypedValue typedValue = new TypedValue();
                    getActivity().getTheme().resolveAttribute(R.attr.custom_ic_action_play, typedValue, true);
                    playButton.setImageResource(typedValue.resourceId);
                    playButton.setTag("1");
                }
                String currentTimeString = String.format("--:--");
                currentTimeTextView.setText(currentTimeString);
                String totalTimeString = String.format("--:--");
                totalTimeTextView.setText(totalTimeString);
                seekBar.setMax(100);
                seekBar.setProgress(0);
            } else {
                // Paused, Started and any other state reaching here read position and duration in
                // milliseconds; only Started shows the pause icon.
                int currentTime = dataEngine.playerGetPosition();
                int totalTime = dataEngine.playerGetDuration();
                if (playState == "Started") {
                    if (playButton.getTag() == null || ((String)playButton.getTag()).equalsIgnoreCase("2") == false) {
                        TypedValue typedValue = new TypedValue();
                        getActivity().getTheme().resolveAttribute(R.attr.custom_ic_action_pause, typedValue, true);
                        playButton.setImageResource(typedValue.resourceId);
                        playButton.setTag("2");
                    }
                } else {
                    if (playButton.getTag() == null || ((String)playButton.getTag()).equalsIgnoreCase("1") == false) {
                        TypedValue typedValue = new TypedValue();
                        getActivity().getTheme().resolveAttribute(R.attr.custom_ic_action_play, typedValue, true);
                        playButton.setImageResource(typedValue.resourceId);
                        playButton.setTag("1");
                    }
                }
                // The bar's max follows the duration, so a track of 245000 ms gives max 245000 and
                // a total of 04:05; both labels are redrawn only when the max changes.
                if (seekBar.getMax() != totalTime) {
                    seekBar.setMax(totalTime);
                    String currentTimeString = String.format("%02d:%02d", currentTime/1000/60, (currentTime/1000)%60);
                    currentTimeTextView.setText(currentTimeString);
                    String totalTimeString = String.format("%02d:%02d", totalTime/1000/60, (totalTime/1000)%60);
                    totalTimeTextView.setText(totalTimeString);
                }
                // The thumb moves to the engine's position only when it is not held, at least 2000
                // ms after a seek from this screen, and when the value differs.
                if (seekBar.isPressed() == false) {
                    long systemTime = System.currentTimeMillis();
                    if (systemTime > currentPositionUpdateTime+2000) {
                        if (seekBar.getProgress() != currentTime) {
                            seekBar.setProgress(currentTime);
                            String currentTimeString = String.format("%02d:%02d", currentTime/1000/60, (currentTime/1000)%60);
                            currentTimeTextView.setText(currentTimeString);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Sets the cover for the track at currentPlayIndex and does nothing when the index is past the
     * playlist end. A bitmap already held by the engine is shown as is; otherwise the track's icon
     * is looked up in the cache without downloading. With no icon the default CD image is shown,
     * and with one it is combined with the default CD image; either result is stored in the engine
     * so later calls reuse it.
     */
    public void loadCDPlayerUI() {
        if (currentPlayIndex < dataEngine.nowplayingPlaylist.items.size()) {
            if (dataEngine.nowplayingCoverBitmap != null) {
                if (coverImageView.getVisibility() == View.VISIBLE) {
                    coverImageView.setImageBitmap(dataEngine.nowplayingCoverBitmap);
                }
                if (coverCustomView.getVisibility() == View.VISIBLE) {
                    coverCustomView.setImageBitmap(dataEngine.nowplayingCoverBitmap);
                }
            } else {
                ASUpnpFolder folder = dataEngine.nowplayingPlaylist.items.get(currentPlayIndex);
                Bitmap bitmap = null;
                if (folder.iconURL.isEmpty() == false) {
                    bitmap = dataEngine.appCacheGetBitmapWithoutDownload(folder.iconURL);
                }
                if (bitmap == null) {
                    try {
                        bitmap = dataEngine.appCacheGetBitmapWithoutDownload("Default CD Cover");
                        if (bitmap != null) {
                            if (coverImageView.getVisibility() == View.VISIBLE) {
                                coverImageView.setImageBitmap(bitmap);
                            }
                            if (coverCustomView.getVisibility() == View.VISIBLE) {
                                coverCustomView.setImageBitmap(bitmap);
                            }
                            // An empty cover URL records that the default image, not a track icon,
                            // is the current cover.
                            dataEngine.nowplayingCoverURL = "";
                            dataEngine.nowplayingCoverBitmap = bitmap;
                        }
                    } catch (Exception e) {
                        Log.i("AiPlayer", "loadCDPlayerUI exception");
                    }
                } else {
                    try {
                        Bitmap cdbitmap = dataEngine.appCacheGetBitmapWithoutDownload("Default CD Cover");
                        if (cdbitmap != null) {
                            // For a 512 px CD image the two ring radii come to about 226 and 69
                            // px.
                            int bitmapsize = cdbitmap.getWidth();
                            //cover ring radii relative to the CD image width
                            float outerRadius = 0.44140625f * bitmapsize;
                            float innerRadius = 0.13476562f * bitmapsize;
                            Bitmap newbitmap = ASImageTool.getCDCoverBitmap(bitmap, cdbitmap, bitmapsize, outerRadius, innerRadius);
                            if (newbitmap != null) {
                                if (coverImageView.getVisibility() == View.VISIBLE) {
                                    coverImageView.setImageBitmap(newbitmap);
                                }
                                if (coverCustomView.getVisibility() == View.VISIBLE) {
                                    coverCustomView.setImageBitmap(newbitmap);
                                }
                                // Stores the composed cover and the URL it came from in the
                                // engine.
                                dataEngine.nowplayingCoverURL = folder.iconURL;
                                dataEngine.nowplayingCoverBitmap = newbitmap;
                            }
                        }
                    } catch (Exception e) {
                        Log.i("AiPlayer", "loadCDPlayerUI exception");
                    }
                }
            }
        }
    }
    
    /**
     * Runs on each tick: while Started, Preparing or Prepared the speed climbs by the acceleration
     * step up to the max, otherwise it falls by the deceleration step down to 0, and the angle
     * advances by the speed either way, so the cover coasts to a stop. From rest, 10 ticks give a
     * speed of 0.1152 degrees per tick; the angle is not wrapped and keeps growing.
     */
    public void refreshCDPlayerUI() {
        if (dataEngine.appEnabled == false) return;
        String playState = dataEngine.playerGetState();
        if (playState == "Started" || playState == "Preparing" || playState == "Prepared") {
            coverImageRotateSpeed = coverImageRotateSpeed + coverImageRotateAcceleration;
            coverImageRotateSpeed = (coverImageRotateSpeed < coverImageRotateMaxSpeed)? coverImageRotateSpeed : coverImageRotateMaxSpeed;
            coverImageRotation = coverImageRotation + coverImageRotateSpeed;
        } else {
            coverImageRotateSpeed = coverImageRotateSpeed - coverImageRotateDeceleration;
            coverImageRotateSpeed = (coverImageRotateSpeed > 0)? coverImageRotateSpeed : 0;
            coverImageRotation = coverImageRotation + coverImageRotateSpeed;
        }
        if (coverImageView.getVisibility() == View.VISIBLE) {
            coverImageView.setRotation(coverImageRotation);
        }
        if (coverCustomView.getVisibility() == View.VISIBLE) {
            coverCustomView.refreshUI(coverImageRotation);
        }
    }

    /**
     * Fetches a list icon through the engine cache, with downloading, on a background thread, then
     * sets it only if the ImageView's tag still equals the requested URL. getView tags each row
     * image with its icon URL, so a recycled row now showing another track keeps its own image.
     */
    public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView imageView = null;
        private String url = "";
        public ImageDownloadTask(ImageView bmImage) {
            this.imageView = bmImage;
        }
        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL passed to execute is used.
            this.url = urls[0];
            AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
            return dataEngine.appCacheGetBitmapWithDownload(this.url);
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            if ( result != null ) {
                String tag = (String)imageView.getTag();
                if ( this.url.equals(tag)==true ) {
                    imageView.setImageBitmap(result);
                }
            }
        }
    }
    
    /**
     * Shows a copy of the engine's playlist, checking the row at the engine's playIndex and
     * choosing an icon from each item's MIME type; a row click starts playback of that row.
     */
    public class ASNowPlayingAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        public ArrayList<ASUpnpFolder> items = new ArrayList<>();
        private LayoutInflater inflater;
        private Context mContext;
        private AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();

        public ASNowPlayingAdapter(Context c) {
            mContext = c;
            inflater = LayoutInflater.from(mContext);
        }

        /**
         * Replaces the copy with the engine's current items; notifyDataSetChanged makes the list
         * redraw from it.
         */
        public void updateData() {
            items.clear();
            items.addAll(dataEngine.nowplayingPlaylist.items);
            //trigger listview update ui
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Returns the item's name rather than the item, and getView uses it as the row text.
         */
        @Override
        public String getItem(int position) {
            return items.get(position).name;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A reused convertView keeps its old state, so the check mark, icon and tag are set on
         * every call rather than only when inflating.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_now_playing_listitem, parent, false);
            }

            CheckedTextView textView = (CheckedTextView) convertView.findViewById(R.id.textView);
            textView.setText(getItem(position));
            if (position == dataEngine.playIndex) {
                textView.setChecked(true);
            } else {
                textView.setChecked(false);
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
            ASUpnpFolder folder = items.get(position);
            // MIME types containing image, video or audio get matching icons; anything else falls
            // back to the audio icon.
            if (folder.fileMimeType.contains("image")) {
                imageView.setImageResource(R.drawable.media_image);
            } else if (folder.fileMimeType.contains("video")) {
                imageView.setImageResource(R.drawable.media_video);
            } else if (folder.fileMimeType.contains("audio")) {
                imageView.setImageResource(R.drawable.media_audio);
            } else {
                imageView.setImageResource(R.drawable.media_audio);
            }
            // The tag is set before any download starts so ImageDownloadTask can tell whether this
            // row still wants that URL.
            imageView.setTag(folder.iconURL);
            // With thumbnails on, a cached icon shows at once and a missing one is filled in later
            // by a download task; an empty URL keeps the MIME icon.
            if (dataEngine.appAlbumThumbnailEnabled == true && folder.iconURL.isEmpty() == false) {
                Bitmap bitmap = dataEngine.appCacheGetBitmapWithoutDownload(folder.iconURL);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    ImageDownloadTask task = new ImageDownloadTask(imageView);
                    task.execute(folder.iconURL);
                }
            }
            
            // The row view's tag is position plus 1000, so row 0 is tagged 1000.
            convertView.setTag(position + 1000);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            clickListItem(view,position,id);
        }
        
        /**
         * Acts only when the copy has as many items as the engine's playlist, so a position from
         * an outdated list is not used. It saves the index, plays that item, redraws the rows so
         * the check moves, and reloads the cover; currentPlayIndex is updated so the next poll
         * does not reload again.
         */
        public void clickListItem(View view, int position, long id) {
            if (items.size() == dataEngine.nowplayingPlaylist.items.size()) {
                //play and update ui
                dataEngine.playIndex = position;
                SharedPreferences.Editor editor = dataEngine.sharedPreferences.edit();
                editor.putInt("playIndex", dataEngine.playIndex);
                editor.commit();
                dataEngine.playerPlayURL(dataEngine.nowplayingPlaylist.items.get(position));
                this.notifyDataSetChanged();
                currentPlayIndex = dataEngine.playIndex;
                loadCDPlayerUI();
            }
        }
    }
}
