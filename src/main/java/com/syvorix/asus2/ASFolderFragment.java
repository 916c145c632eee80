/*
 * Shows one level of a remote media library as a list, lets the user walk down into folders and
 * back up, and starts playback or playlist additions for file entries. All browsing state (the
 * current folder, the listing, the stack of parent folders and a load-state flag) lives in the
 * AiPlayerEngine singleton; this fragment only reads it and drives it. A Handler loop started in
 * onActivityCreated polls the engine every 100 ms, turns a finished load (state 1) into a shown
 * list (state 2) and keeps the bottom now-playing bar current. ASFolderAdapter keeps its own copy
 * of the engine listing, and the click handlers compare the two lists' sizes to ignore taps made
 * while a reload is in progress.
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
import android.support.v4.widget.SwipeRefreshLayout;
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

public class ASFolderFragment extends Fragment implements AiPlayerEngine.UpnpCallbacks {

    /**
     * Drives the 100 ms jobUpdate loop; created in onActivityCreated and cleared in onDestroyView,
     * so it is null before the view exists.
     */
    private Handler jobHandler = null;

    //添加到播放清單
    private int currentSelectedListItemPosition = 0;

    //訊息文字
    private TextView messageTextView = null;

    //播放控制列
    private LinearLayout bottomLinearLayout = null;
    /**
     * The bar's views are filled by refreshPlayerControlUI, which is called on creation, after
     * each play click and on every timer tick.
     */
    private TextView bottomTitleTextView = null;
    private TextView bottomTextView = null;
    private ImageButton playButton = null;

    //下拉更新控制
    private SwipeRefreshLayout swipeRefreshLayout = null;

    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ASFolderFragment newInstance(int sectionNumber) {
        // The section number goes into the arguments Bundle so that onAttach can read it again
        // when the system recreates the fragment; a fragment built without this factory has no
        // arguments for onAttach to read.
        ASFolderFragment fragment = new ASFolderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_folder, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a MainActivity, because the cast below tells it which drawer section is
        // now shown.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
            getArguments().getInt(ARG_SECTION_NUMBER)
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //設定ActionBar有Menu
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up through the activity rather than the inflated root, so they must
        // already be attached when this runs, which is why the lookups sit here and not in
        // onCreateView.
        super.onActivityCreated(savedInstanceState);

        //連結物件
        messageTextView = (TextView)getActivity().findViewById(R.id.messageTextView);

        //播放控制列
        bottomLinearLayout = (LinearLayout) getActivity().findViewById(R.id.bottomLinearLayout);
        bottomTitleTextView = (TextView) getActivity().findViewById(R.id.bottomTitleTextView);
        bottomTextView = (TextView) getActivity().findViewById(R.id.bottomTextView);
        playButton = (ImageButton) getActivity().findViewById(R.id.playButton);
        playButton.setOnClickListener(onPlayButtonClickListener);
        //播放控制列點選
        bottomLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity)getActivity();
                activity.showNowPlayingFragment();
            }
        });
        // Drawn once straight away so the bar does not wait for the first timer tick.
        refreshPlayerControlUI();

        //設定adapter
        AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
        ASFolderAdapter adapter = new ASFolderAdapter(getActivity());
        // The adapter copies whatever the engine already holds, which is empty on a first visit
        // and a full listing when returning to this screen.
        adapter.updateData();
        ListView listView = (ListView)getActivity().findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        // The list stays hidden behind the progress bar until a load is finished; the check just
        // below shows it at once when the engine already reports state 2, and otherwise the timer
        // shows it later.
        listView.setVisibility(View.GONE);

        //ListView手勢
        listView.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeRight() {
                // A right swipe acts like the back key, moving up one folder or leaving the
                // library.
                goBack();
            }

            @Override
            public void onSwipeLeft() {
            }
        });

        //取得資料
        if( dataEngine.showRefreshFoldersDoneState==2 ) {
            //處理訊息
            if( dataEngine.folders.size()==0 ) {
                messageTextView.setText(getString(R.string.empty_folder));
                messageTextView.setVisibility(View.VISIBLE);
            } else {
                messageTextView.setVisibility(View.GONE);
            }

            //處理資料列表
            ProgressBar progressBar = (ProgressBar)getActivity().findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        //后退鍵
        getView().setFocusableInTouchMode(true);
        // The root view must be focusable and hold focus, or the key listener attached next never
        // receives the back key.
        getView().requestFocus();
        getView().setOnKeyListener(onKeyListener);

        //設定Timer程式
        jobHandler = new Handler();
        // The first tick runs after 100 ms; jobUpdate then posts itself again on each run.
        jobHandler.postDelayed(jobUpdate,100);

        //設定下拉更新控制
        swipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(0xFF0F9D58, 0xFFDB4437, 0xFF4285F4, 0xFFF4B400);
        // A pull-to-refresh reloads only when the previous load is shown (state 2); while a load
        // is still running the gesture just shows the spinner briefly.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();

                //刷新DLNA資料
                if( dataEngine.showRefreshFoldersDoneState==2 ) {
                    //取得資料
                    dataEngine.folders.clear();
                    // Clearing the engine list and then calling updateData empties the visible
                    // rows, and the timer fills them again once the engine reports the reload is
                    // finished.
                    dataEngine.refreshFolders();

                    //處理訊息
                    ProgressBar progressBar = (ProgressBar)getActivity().findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.VISIBLE);
                    messageTextView.setVisibility(View.GONE);

                    //處理資料列表
                    ListView listView = (ListView)getActivity().findViewById(R.id.listView);
                    ASFolderAdapter adapter = (ASFolderAdapter)listView.getAdapter();
                    adapter.updateData();
                }

                //延遲1.2秒，關閉更新狀態
                Handler handler = new Handler();
                // The spinner is closed after 1200 ms whether or not the reload has finished; the
                // timer also closes it when a load completes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run(){
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1200);
            }
        });
    }

    /**
     * Plays a short scale pulse from 1.2 back to 1.0 over 250 ms with overshoot, then toggles
     * playback.
     */
    View.OnClickListener onPlayButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Animator
            ValueAnimator animatorX = ObjectAnimator.ofFloat(v, "scaleX", 1.2f, 1f);
            ValueAnimator animatorY = ObjectAnimator.ofFloat(v, "scaleY", 1.2f, 1f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorX,animatorY);
            animatorSet.setDuration(250);
            animatorSet.setInterpolator( new OvershootInterpolator() );
            animatorSet.start();
            //Click Play
            clickPlayerPlay();
        }
    };

    /**
     * Pauses when the engine reports "Started", and resumes from "Paused", "Stopped" or
     * "PlaybackCompleted". Any other state starts the now-playing entry at playIndex from its URL,
     * but only when that index lies inside the playlist. The bar is redrawn afterwards so the icon
     * follows the new state.
     */
    public void clickPlayerPlay() {
        AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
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
            if( dataEngine.playIndex < dataEngine.nowplayingPlaylist.items.size() ) {
                dataEngine.playerPlayURL( dataEngine.nowplayingPlaylist.items.get(dataEngine.playIndex) );
            }
        }
        refreshPlayerControlUI();
    }

    /**
     * Serves as both the list's data source and its row click handler, working on a snapshot of
     * the engine listing that is refreshed only through updateData.
     */
    public class ASFolderAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private AiPlayerEngine dataEngine = null;
        private Context mContext;
        private LayoutInflater inflater;

        /**
         * This snapshot is compared by size with the engine list in the click methods; a mismatch
         * means the engine list was cleared or replaced after the rows were drawn.
         */
        public ArrayList<ASUpnpFolder> folders = new ArrayList<ASUpnpFolder>();

        public ASFolderAdapter(Context context) {
            dataEngine = AiPlayerEngine.getInstance();
            mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        public void updateData() {
            // Copies the entries into the adapter's own list, so later clears of the engine list
            // leave the visible rows alone until this is called again.
            folders.clear();
            folders.addAll(dataEngine.folders);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public String getItem(int i) {
            return folders.get(i).name;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows are reused, so every view in the row is reset below for the entry at
            // position i.
            if (view == null) {
                view = inflater.inflate(R.layout.fragment_folder_listitem, viewGroup, false);
            }
            //標題
            TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            titleTextView.setText(getItem(i));
            //描述
            TextView subtitleTextView = (TextView)view.findViewById(R.id.subtitleTextView);
            //圖示
            ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
            //按鈕
            ImageButton imageButton = (ImageButton)view.findViewById(R.id.imageButton);
            // The row position is stored with an offset of 1000 and the menu handler subtracts it
            // again; row 3 gets tag 1003, which maps back to position 3.
            imageButton.setTag(i + 1000);
            imageButton.setOnClickListener(handleImageButtonClick);
            //資料
            ASUpnpFolder folder = folders.get(i);
            // Folder rows hide the subtitle and the menu button and show a folder icon. File rows
            // show the description, pick an icon by MIME type and keep the button that opens the
            // playlist menu.
            if (folder.type.equalsIgnoreCase("folder")) {
                subtitleTextView.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.folder);
                // The URL is stored on the ImageView so that a download finishing after this row
                // has been recycled can see that the row now shows another entry.
                imageView.setTag( folder.iconURL );
                if( dataEngine.appAlbumThumbnailEnabled && folder.iconURL.isEmpty()==false ) {
                    // A cached bitmap is shown immediately; otherwise the default icon stays until
                    // ImageDownloadTask fetches the image in the background.
                    Bitmap bitmap = dataEngine.appCacheGetBitmapWithoutDownload(folder.iconURL);
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        ImageDownloadTask imageDownloadTask = new ImageDownloadTask(imageView);
                        imageDownloadTask.execute(folder.iconURL);
                    }
                }
                imageButton.setVisibility(View.GONE);
            } else {
                subtitleTextView.setVisibility(View.VISIBLE);
                subtitleTextView.setText(folder.description);
                // Matches by substring, so "audio/mpeg" selects the audio icon; any type that is
                // not image, video or audio also gets the audio icon.
                if( folder.fileMimeType.contains("image") ) {
                    imageView.setImageResource(R.drawable.media_image);
                } else if( folder.fileMimeType.contains("video") ) {
                    imageView.setImageResource(R.drawable.media_video);
                } else if( folder.fileMimeType.contains("audio") ) {
                    imageView.setImageResource(R.drawable.media_audio);
                } else {
                    imageView.setImageResource(R.drawable.media_audio);
                }
                imageView.setTag( folder.iconURL );
                if( dataEngine.appAlbumThumbnailEnabled && folder.iconURL.isEmpty()==false ) {
                    Bitmap bitmap = dataEngine.appCacheGetBitmapWithoutDownload(folder.iconURL);
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        ImageDownloadTask imageDownloadTask = new ImageDownloadTask(imageView);
                        imageDownloadTask.execute(folder.iconURL);
                    }
                }
                imageButton.setVisibility(View.VISIBLE);
            }
            //記錄此列的位置
            view.setTag( i + 1000 );
            //回傳View
            return view;
        }

        /**
         * One listener is shared by every row's button; the row it belongs to is read back from
         * the button tag.
         */
        private View.OnClickListener handleImageButtonClick = new View.OnClickListener() {
            public void onClick(View v) {
                //Animator
                ValueAnimator animatorX = ObjectAnimator.ofFloat(v, "scaleX", 1.2f, 1f);
                ValueAnimator animatorY = ObjectAnimator.ofFloat(v, "scaleY", 1.2f, 1f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorX,animatorY);
                animatorSet.setDuration(250);
                animatorSet.setInterpolator( new OvershootInterpolator() );
                animatorSet.start();
                //取得Tag
                Integer position = (Integer)v.getTag();
                Log.i("AiPlayer","ASFolderFragment handleImageButtonClick " + position);
                // Stored in the fragment field because the popup callback runs later and reads the
                // position from there rather than from the button.
                currentSelectedListItemPosition = position - 1000;
                //PopupMenu
                PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.menu_folder_listitem, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener() {
                  @Override
                  public boolean onMenuItemClick(MenuItem item) {
                      Log.i("AiPlayer","ASFolderFragment PopupMenu onMenuItemClick");
                      // The two "add" items put the tapped entry into playlist 0 or 1. The two
                      // "add all" items put every file entry of the current folder into that
                      // playlist.
                      if( item.getItemId()==R.id.action_add_to_playlist1 ) { //加入播放清單 01
                          clickAddToPlaylist(currentSelectedListItemPosition, 0);
                      } else if( item.getItemId()==R.id.action_add_to_playlist2 ) { //加入播放清單 02
                          clickAddToPlaylist(currentSelectedListItemPosition, 1);
                      } else if( item.getItemId()==R.id.action_add_all_to_playlist1 ) { //加到全部到播放清單 01
                          clickAddAllToPlaylist(currentSelectedListItemPosition, 0);
                      } else if( item.getItemId()==R.id.action_add_all_to_playlist2 ) { //加到全部到播放清單 02
                          clickAddAllToPlaylist(currentSelectedListItemPosition, 1);
                      }
                      return true;
                  }
                });
                //顯示
                popupMenu.show();
            }
        };

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
            clickListItem(view, i, id);
        }

        /**
         * Opens a folder or plays a file, but only when the adapter snapshot has as many entries
         * as the engine list. After a folder tap the engine list is replaced with an empty one, so
         * a second quick tap before the new listing arrives is ignored instead of indexing into
         * the wrong list.
         */
        public void clickListItem(View view, int i, long id) {
            //處理重複開啟速度過快產生的錯誤處理
            if( folders.size()==dataEngine.folders.size() ) {
                //資料
                ASUpnpFolder folder = dataEngine.folders.get(i);
                if (folder.type.equalsIgnoreCase("folder")) {
                    //上一層資訊
                    dataEngine.parentFolderIDs.add(dataEngine.currentFolderID);
                    // Pushes the current folder onto three parallel stacks (IDs, names and the
                    // listing itself), which goBack pops together so the parent can be shown again
                    // without reloading.
                    dataEngine.parentFolderNames.add(dataEngine.currentFolderName);
                    dataEngine.parentFolders.add( dataEngine.folders );
                    //目前的資料夾資訊
                    dataEngine.currentFolderID = folder.containerID;
                    dataEngine.currentFolderName = folder.name;
                    dataEngine.currentFolderIconURL = folder.iconURL;
                    //刷新清單
                    dataEngine.folders = new ArrayList<ASUpnpFolder>(); //重新宣告變數
                    // A new list is assigned above instead of clearing the old one, because the
                    // old list object was just pushed as the parent listing and clearing it would
                    // empty what goBack later restores.
                    dataEngine.refreshFolders();
                    //處理訊息
                    ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.VISIBLE);
                    // updateData further down copies the new, still empty list, so the old rows
                    // disappear while the progress bar shows.
                    messageTextView.setVisibility(View.GONE);
                    //處理資料列表
                    updateData();
                    //顯示新的標題
                    ActionBarActivity activity = (ActionBarActivity) getActivity();
                    ActionBar actionBar = activity.getSupportActionBar();
                    actionBar.setTitle(dataEngine.currentFolderName);
                } else {
                    Log.i("AiPlayer", "ASFolderFragment " + folder.itemID);
                    // A file tap replaces the now-playing list with every file in this folder and
                    // starts playback at the tapped one.
                    clickPlayAll(i);
                }
            }
        }

        /**
         * Folder entries are skipped. The file is appended to playlist index without checking for
         * an existing copy, so adding it twice lists it twice, and the playlists are saved after
         * each add.
         */
        public void clickAddToPlaylist(int i, int index) {
            //處理重複開啟速度過快產生的錯誤處理
            if( folders.size()==dataEngine.folders.size() ) {
                //資料
                ASUpnpFolder folder = dataEngine.folders.get(i);
                if (folder.type.equalsIgnoreCase("folder")) {
                    //無動作
                } else {
                    //add
                    dataEngine.playlists.get(index).items.add( folder );
                    //save
                    dataEngine.playlistSave();
                }
            }
        }

        /**
         * Appends every non-folder entry in list order and saves once at the end. No check is made
         * for entries already in the playlist, so repeating the action adds them again.
         */
        public void clickAddAllToPlaylist(int i, int index) {
            //處理重複開啟速度過快產生的錯誤處理
            if( folders.size()==dataEngine.folders.size() ) {
                //資料
                for( int j=0; j<dataEngine.folders.size(); j++ ) {
                    ASUpnpFolder folder = dataEngine.folders.get(j);
                    if (folder.type.equalsIgnoreCase("folder")) {
                        //無動作
                    } else {
                        //add
                        dataEngine.playlists.get(index).items.add(folder);
                    }
                }
                //save
                dataEngine.playlistSave();
            }
        }

    }

    //點選"播放全部"
    public void clickPlayAll(int listPosition) {
        // Rebuilds the now-playing list from the engine listing, keeping only file entries and
        // then saving the playlists. listPosition is a position in the folder listing and is
        // mapped to a position in the new playlist.
        AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
        String playState = dataEngine.playerGetState();

        if( playState=="Started" ) {
        }

        //Reset
        dataEngine.nowplayingPlaylist = new ASUpnpPlaylist();

        //Create
        for( int i=0; i<dataEngine.folders.size(); i++ ) {
            // Example: for a listing of folder, a, b, folder, c, tapping position 4 builds the
            // playlist a, b, c, sets playIndex to 2 and plays c. If listPosition points at a
            // folder, the playlist is still rebuilt but nothing starts and playIndex keeps its old
            // value.
            ASUpnpFolder folder = dataEngine.folders.get(i);
            if (folder.type.equalsIgnoreCase("folder")) {
                //無動作
            } else {
                dataEngine.nowplayingPlaylist.items.add( folder );
                if( i==listPosition ) {
                    // The entry was just appended, so its playlist index is size minus one.
                    dataEngine.playIndex = dataEngine.nowplayingPlaylist.items.size()-1;
                    //save shared
                    SharedPreferences sharedPreferences = dataEngine.sharedPreferences;
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("playIndex", dataEngine.playIndex);
                    // commit writes the preference synchronously, so the stored playIndex matches
                    // before playback starts.
                    editor.commit();
                    //play
                    dataEngine.playerPlayURL(folder);
                    dataEngine.xiiaLivePlaying = false;
                }
            }
        }

        //save
        dataEngine.playlistSave();
        refreshPlayerControlUI();
    }

    //[自訂類別]取得圖片
    public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Loads one row's thumbnail off the UI thread through the engine cache and sets it on the
         * ImageView only if that view still shows the same URL.
         */
        private ImageView imageView = null;
        private String url = "";

        public ImageDownloadTask(ImageView bmImage) {
            this.imageView = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            // Only the first argument is used; getView always passes a single URL.
            url = urls[0];

            //取得快取圖片
            AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
            Bitmap bitmap = dataEngine.appCacheGetBitmapWithDownload(url);

            //回傳
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            // A null result means no bitmap was obtained, and the row keeps its default icon.
            if( result != null ) {
                String tag = (String)imageView.getTag();
                // If the row was recycled for another entry while the download ran, its tag now
                // holds a different URL and the stale image is dropped.
                if( url.equals(tag) ) {
                    imageView.setImageBitmap(result);
                }
            }
        }
    }

    //設定ActionBar標題
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Runs each time the options menu is built, so the title follows currentFolderName after
        // moving between folders.
        Log.i("AiPlayer", "ASFolderFragment onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
        //取得標題資訊
        AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();

        //顯示新的標題
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(dataEngine.currentFolderName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //功能表刷新鍵
        if( item.getItemId()==R.id.action_refresh ) {
            //取得資料
            AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
            // Unlike pull-to-refresh, the menu refresh reloads whatever the current load state is.
            dataEngine.folders.clear();
            dataEngine.refreshFolders();
            //處理訊息
            ProgressBar progressBar = (ProgressBar)getActivity().findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            messageTextView.setVisibility(View.GONE);
            //處理資料列表
            ListView listView = (ListView)getActivity().findViewById(R.id.listView);
            ASFolderAdapter adapter = (ASFolderAdapter)listView.getAdapter();
            adapter.updateData();
        }

        // The selection is passed on to the superclass even after a refresh, so the event is not
        // marked as consumed here.
        return super.onOptionsItemSelected(item);
    }

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // The key-down event is consumed so that the matching key-up, which passes the check,
            // triggers a single goBack. The listener then returns false for that key-up.
            if(keyCode==KeyEvent.KEYCODE_BACK) {
                if( event.getAction()==KeyEvent.ACTION_DOWN ) {
                    return true;
                }
                goBack();
            }
            return false;
        }
    };

    public boolean goBack() {
        // Returns true on both paths. With a parent stored, it restores that parent's listing from
        // the stack without a network reload. With no parent left, it resets all browsing state
        // and sends the activity to the first drawer item.
        Log.i("AiPlayer", "ASFolderFragment KeyBack." );
        AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();

        //判斷目前可後退的資料夾
        int parentFolderCount = dataEngine.parentFolderIDs.size();
        Log.i("AiPlayer", "ASFolderFragment parentFolderCount " + parentFolderCount );

        if( parentFolderCount>0 ) {
            //上一層資訊
            String folderID = dataEngine.parentFolderIDs.get(parentFolderCount-1);
            String folderName = dataEngine.parentFolderNames.get(parentFolderCount-1);
            ArrayList<ASUpnpFolder> folders  = dataEngine.parentFolders.get(parentFolderCount-1);
            //移除父層資料
            dataEngine.parentFolderIDs.remove(parentFolderCount-1);
            dataEngine.parentFolderNames.remove(parentFolderCount-1);
            dataEngine.parentFolders.remove(parentFolderCount-1);
            //記住原先的containerID，以選取原先的資料夾
            String selectedFolderID = dataEngine.currentFolderID;
            // Clears the child listing being left; the parent listing taken from the stack is a
            // separate list and is not affected.
            dataEngine.folders.clear();
            //取得上一層
            dataEngine.currentFolderID = folderID;
            dataEngine.currentFolderName = folderName;
            dataEngine.currentFolderIconURL = "";
            dataEngine.folders = folders;
            // Setting state 2 directly marks the restored listing as already shown, so the timer
            // does not treat it as a new load.
            dataEngine.showRefreshFoldersDoneState = 2;
            //處理訊息
            ProgressBar progressBar = (ProgressBar)getActivity().findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);
            messageTextView.setVisibility(View.GONE);
            //處理資料列表
            ListView listView = (ListView)getActivity().findViewById(R.id.listView);
            ASFolderAdapter adapter = (ASFolderAdapter)listView.getAdapter();
            adapter.updateData();
            listView.setVisibility(View.VISIBLE);
            // The list scrolls to the folder the user just came out of, matched by containerID.
            // For example, leaving the folder at index 2 selects row 2 again, and with no match
            // row 0 is selected.
            int toSelectIndex = 0;
            //select
            for( int i=0; i<dataEngine.folders.size(); i++ ) {
                ASUpnpFolder folder = dataEngine.folders.get( i );
                if( folder.type.equalsIgnoreCase("folder") ) {
                    if( selectedFolderID.equalsIgnoreCase(folder.containerID) ) {
                        toSelectIndex = i;
                        break;
                    }
                }
            }
            //set now
            listView.setSelection(toSelectIndex);
            //顯示新的標題
            ActionBarActivity activity = (ActionBarActivity) getActivity();
            ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setTitle( dataEngine.currentFolderName );
            //finish
            return true;
        } else {
            //退出檢查狀態
            getView().setFocusableInTouchMode(false);
            // The listener is removed before switching sections so the back key no longer reaches
            // this fragment.
            getView().setOnKeyListener(null);
            //回復啟動状态
            dataEngine.currentFolderID = "";
            dataEngine.currentFolderName = "";
            dataEngine.currentFolderIconURL = "";
            dataEngine.folders.clear();
            dataEngine.showRefreshFoldersDoneState = 0;
            dataEngine.folderIndex = 0;
            dataEngine.parentFolderIDs.clear();
            dataEngine.parentFolderNames.clear();
            dataEngine.parentFolders.clear();
            dataEngine.setLibraryIndex(0);
            //回到第一個Menu選單
            MainActivity activity = (MainActivity)getActivity();
            activity.onNavigationDrawerItemSelected(0);
            //finish
            return true;
        }
    }

    @Override
    public void onDestroyView () {
        // Removes the pending jobUpdate posts; without this the loop would keep touching views
        // after they are destroyed.
        jobHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Both branches of the first check post the next run after 100 ms, so the loop runs until
     * onDestroyView. A load reported as state 1 is handled once: it is switched to state 2, the
     * swipe spinner stops and the list is shown.
     */
    private Runnable jobUpdate = new Runnable() {
        @Override
        public void run() {
            AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();

            //設定Timer
            if( dataEngine.showRefreshFoldersDoneState==0 ) {
                jobHandler.postDelayed(jobUpdate, 100);
            } else {
                jobHandler.postDelayed(jobUpdate, 100);
            }

            //refresh Player
            refreshPlayerControlUI();

            //設定ListView
            if( dataEngine.showRefreshFoldersDoneState == 1 ) {
                // Promoted straight away so the listing below is applied only once per load.
                dataEngine.showRefreshFoldersDoneState = 2;

                //refreshComplete
                swipeRefreshLayout.setRefreshing(false);

                //根目錄時直接進入音樂資料夾
                if( dataEngine.appOptimizeMusicPlay && dataEngine.currentFolderID == "0" ) {
                    // At the root container "0", and only with appOptimizeMusicPlay set, the loop
                    // looks for a folder whose lower-cased name appears inside this keyword
                    // string. For example, "Music" becomes "music", which is found.
                    String musicFolderID = "";
                    String musicKeyword = "music;audio;audios;音樂;音頻;音乐;音频";
                    for (int i = 0; i < dataEngine.folders.size(); i++) {
                        ASUpnpFolder folder = dataEngine.folders.get(i);
                        if (folder.type.equalsIgnoreCase("folder")) {
                            if( musicKeyword.contains(folder.name.toLowerCase()) ) {
                                musicFolderID = folder.containerID;
                                break;
                            }
                        }
                    }
                    if( musicFolderID!="" ) {
                        // Opening the music folder pushes no parent onto the stacks, so back from
                        // it leaves the library rather than returning to the root.
                        dataEngine.currentFolderID = musicFolderID;
                        dataEngine.currentFolderName = dataEngine.remoteLibrary.name;
                        dataEngine.currentFolderIconURL = "";
                        // Returning here keeps the root listing hidden; the music folder's listing
                        // is shown on a later tick, when the engine reports state 1 again.
                        dataEngine.refreshFolders();
                        return ;
                    }
                }

                //處理訊息
                if( dataEngine.folders.size()==0 ) {
                    // An empty folder shows a message instead of an empty list, but the list view
                    // is still made visible below.
                    messageTextView.setText(getString(R.string.empty_folder));
                    messageTextView.setVisibility(View.VISIBLE);
                } else {
                    messageTextView.setVisibility(View.GONE);
                }
                //處理資料列表
                ListView listView = (ListView)getActivity().findViewById(R.id.listView);
                ASFolderAdapter adapter = (ASFolderAdapter)listView.getAdapter();
                adapter.updateData();
                ProgressBar progressBar = (ProgressBar)getActivity().findViewById(R.id.progressBar);
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    };

    public void refreshPlayerControlUI() {
        AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();

        // When the engine is not enabled the bar is left exactly as it was.
        if (dataEngine.appEnabled == false) {
            return;
        }

        // An index past the end, including any index with an empty playlist, hides the bar, which
        // also keeps the get below inside the list.
        if (dataEngine.playIndex >= dataEngine.nowplayingPlaylist.items.size()) {
            bottomLinearLayout.setVisibility(View.GONE);
        } else {
            //取得狀態
            String playState = dataEngine.playerGetState();

            //顯示播放資訊
            bottomLinearLayout.setVisibility(View.VISIBLE);
            // The bar shows the entry at playIndex whatever the player state is.
            bottomTitleTextView.setText(String.format("%s : ", getString(R.string.title_nowplaying)));
            bottomTextView.setText(dataEngine.nowplayingPlaylist.items.get(dataEngine.playIndex).name);

            //播放按鈕的ICON
            if (playState == "Started") {
                // The icon is resolved from a theme attribute so that it follows the active theme:
                // pause while "Started", play for every other state.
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

    //監聽AiPlayerEngine.UpnpCallbacks
    @Override
    public void onUpnpDeviceChanged() {
        AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
        //未開啟資料夾時回到起始畫面
        if( dataEngine.currentFolderID.isEmpty() ) {
            // Only when no folder is open. goBack then pops a parent if one is stored, and
            // otherwise resets browsing and returns to the first drawer item.
            goBack();
        }
    }

}
