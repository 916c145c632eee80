/*
 * Runs a paged setup wizard in which each page is one step. onCreate fills fragmentNames with one
 * name per step, and SectionsPagerAdapter turns each name into a fragment for the ViewPager.
 * totalPageCount is taken from that list, so the adapter, the dot indicator and the button logic
 * all agree on the number of pages. Every page change, whether from a swipe or from the Back/Next
 * handlers, reaches updatePageControl through the pager listener, which redraws the dots and sets
 * the button state and label. Helper methods build alert dialogs, and the progress and demo
 * dialogs are kept in fields so that a new one dismisses the previous one.
 */
package com.valvibex.aiwizardlibrary;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ant.liao.GifView;

import java.util.ArrayList;
import java.util.Locale;

public class AiWizardMainActivity extends ActionBarActivity {

    /**
     * Created in onCreate and reads this activity's fragmentNames and totalPageCount, so both must
     * be filled before the ViewPager asks it for pages.
     */
    SectionsPagerAdapter sectionsPagerAdapter;

    ViewPager viewPager=null;
    ViewGroup bottomToolbar=null;
    Button backButton=null;
    Button nextButton=null;
    TextView pageControl1=null;
    TextView pageControl2=null;
    TextView pageControl3=null;

    /**
     * Equals fragmentNames.size() once onCreate has built the list, and 0 before that. It serves
     * as the adapter count, as the dot total in updatePageControl and as the last-page test in
     * clickNextButton.
     */
    int totalPageCount = 0;

    /**
     * Ordered step list whose index is the ViewPager position, so reordering entries reorders the
     * wizard. getItem matches these names case-insensitively.
     */
    ArrayList<String> fragmentNames = new ArrayList<>();

    // --- dialogs
    AlertDialog progressDialog = null;
    /**
     * Holds the last demo dialog created so that each showDemoDialog overload can dismiss it
     * before building a new one. It is only replaced, never cleared, when the user closes the
     * dialog, just like progressDialog above.
     */
    AlertDialog demoDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return
        // nothing to cast.
        setContentView(R.layout.aiwizard_activity_main);

        // --------------------------------------------------------------
        // action bar
        // --------------------------------------------------------------

        getSupportActionBar().setTitle("Device installation");
        // With home-as-up enabled, the action bar arrow delivers android.R.id.home to
        // onOptionsItemSelected, which treats it as a Back step.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // --------------------------------------------------------------
        // create fragments
        // --------------------------------------------------------------

        fragmentNames.add("ASConnectToDeviceFragment");
        fragmentNames.add("ASWelcomeFragment");
        fragmentNames.add("ASWanTypeFragment");
        fragmentNames.add("ASPppoeSettingFragment");
        fragmentNames.add("ASDhcpSettingFragment");
        fragmentNames.add("ASPptpSettingFragment");
        fragmentNames.add("ASL2tpSettingFragment");
        fragmentNames.add("ASStaticIPSettingFragment");
        fragmentNames.add("ASModemPowerOffFragment");
        fragmentNames.add("ASModemPowerOnFragment");
        fragmentNames.add("ASModemCheckLedFragment");
        fragmentNames.add("ASWifiSettingFragment");
        fragmentNames.add("ASSecuritySettingFragment");
        fragmentNames.add("ASFinalizeFragment");
        fragmentNames.add("ASApplyingFragment");
        fragmentNames.add("ASCongratulationFragment");

        // Read after the list is complete. With the 16 names above this is 16, so positions run
        // 0..15, and position 15 is the page where Next reads DONE and closes the activity.
        totalPageCount = fragmentNames.size();

        // --------------------------------------------------------------
        // connect view to page adapter
        // --------------------------------------------------------------

        // Create the adapter that will return a fragment for each page
        // of the activity.
        sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter is attached only after fragmentNames and totalPageCount are set, because the
        // pager queries getCount and getItem from it.
        viewPager.setAdapter(sectionsPagerAdapter);
        // onPageSelected fires both for user swipes and for the setCurrentItem calls in the button
        // handlers, so this listener is the single place that keeps the indicator and buttons in
        // step with the page. The scroll callbacks only log.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.i("DemoAiWizard", "viewPager onPageSelected " + position);
                updatePageControl(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.i("DemoAiWizard", "viewPager onPageScrollStateChanged " + state);
            }
        });

        // --------------------------------------------------------------
        // Toolbar
        // --------------------------------------------------------------

        bottomToolbar = (ViewGroup) findViewById(R.id.bottomToolbar);
        // The toolbar starts hidden. Its buttons are still looked up because updatePageControl
        // changes their enabled state and label whether they are visible or not.
        bottomToolbar.setVisibility(View.GONE);
        backButton = (Button) findViewById(R.id.backButton);
        nextButton = (Button) findViewById(R.id.nextButton);
        // Matches position 0. The updatePageControl(0) call at the end of onCreate sets the same
        // state again.
        backButton.setEnabled(false);
        pageControl1 = (TextView) findViewById(R.id.pageControl1);
        pageControl2 = (TextView) findViewById(R.id.pageControl2);
        pageControl3 = (TextView) findViewById(R.id.pageControl3);

        // --------------------------------------------------------------
        // Others
        // --------------------------------------------------------------

        boolean appKeepScreenAwake = true;
        // appKeepScreenAwake is a local constant set to true, so the keep-screen-on flag is always
        // added while this window is shown. The else branch cannot run.
        if (appKeepScreenAwake) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // --------------------------------------------------------------
        // Update page control
        // --------------------------------------------------------------

        updatePageControl(0);
    }

    /**
     * Update pageControl1 pageControl2 pageControl3
     */
    public boolean updatePageControl(int position) {
        // Splits the indicator into three TextViews: dots before the current page, the current
        // dot, and dots after it. For example, with 16 pages and position 2, pageControl1 gets "•
        // " twice, pageControl2 gets one dot, and pageControl3 gets thirteen " •" pieces, one for
        // each of positions 3..15.
        String pageControlText1 = "";
        String pageControlText2 = "•";
        String pageControlText3 = "";

        for (int i = 0; i < position; i++) {
            pageControlText1 += "• ";
        }

        // This loop starts after the current index. On the last position it does not run, so
        // pageControl3 is set to empty text.
        for (int i = position+1; i < totalPageCount; i++) {
            pageControlText3 += " •";
        }

        pageControl1.setText(pageControlText1);
        pageControl2.setText(pageControlText2);
        pageControl3.setText(pageControlText3);

        // Disabling Back only affects taps on the button. The system back key and the up arrow go
        // through clickBackButton, which finishes the activity on this page.
        if (position == 0) {
            backButton.setEnabled(false);
        }
        else {
            backButton.setEnabled(true);
        }

        // The last page reads DONE because clickNextButton finishes the activity when called from
        // that position.
        if (position == totalPageCount-1) {
            nextButton.setText("DONE");
        }
        else {
            nextButton.setText("NEXT");
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items from this menu resource reach onOptionsItemSelected below.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = true;

        // Passing a null view skips the button animation. On the first page this closes the
        // activity instead of stepping back.
        if (id == android.R.id.home) {
            clickBackButton(null);
        }
        else if (id == R.id.action_close) {
            // Close ends the wizard from any page, without going through the Back/Next page
            // checks.
            finish();
        }
        else {
            // Any other item goes to the framework, and its result is returned unchanged.
            result =  super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // The back key steps the pager back one page and only finishes the activity on page 0,
        // because clickBackButton decides.
        clickBackButton(null);
    }

    // --------------------------------------------------------
    // pager button handling
    // --------------------------------------------------------

    /**
     * onClick={@link #clickButton}
     */
    public void clickButton(View view) {
        // Unlike clickNextButton, this has no last-page check and never finishes the activity. It
        // only asks the pager for the following index.
        int nextItem = viewPager.getCurrentItem() + 1;
        viewPager.setCurrentItem(nextItem, true);
    }

    /**
     * onClick callback for "Next" button
     * @param view
     */
    public void clickNextButton(View view) {

        // currentItem and nextItem are both read before any change, so the last-page test and the
        // target index refer to the same page.
        int currentItem = viewPager.getCurrentItem();
        int nextItem = viewPager.getCurrentItem() + 1;
        // last of viewPager
        if (currentItem == totalPageCount-1) {
            // On the last page (index totalPageCount-1, which is 15 with the current list), Next
            // closes the activity instead of moving.
            finish();
        }
        // caller is clickNextButton, animate button
        else {
            // A null view marks a call from code rather than from a button click, and then the pop
            // animation is skipped.
            if (view != null) {
                // Both axes start at 120% and settle at 100% together over 250 ms, with an
                // overshoot curve, giving the tapped button a short pop.
                ValueAnimator valueAnimator1 = ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1.0f);
                ValueAnimator valueAnimator2 = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1.0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(valueAnimator1, valueAnimator2);
                animatorSet.setDuration(250);
                animatorSet.setInterpolator(new OvershootInterpolator());
                animatorSet.start();
            }
            // This is a smooth scroll. The pager listener then calls updatePageControl with the
            // new position.
            viewPager.setCurrentItem(nextItem, true);
        }
    }

    /**
     * onClick callback for "<Back" button
     */
    public void clickBackButton(View view) {
        // first of viewPager
        if (viewPager.getCurrentItem() == 0) {
            // Back on the first page leaves the wizard, which is also why the system back key
            // closes the activity here.
            finish();
        }
        // caller is clickBackButton, animate button
        else {
            // The animation runs only for a real button click, matching clickNextButton.
            if (view != null) {
                ValueAnimator valueAnimator1 = ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1.0f);
                ValueAnimator valueAnimator2 = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1.0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(valueAnimator1, valueAnimator2);
                animatorSet.setDuration(250);
                animatorSet.setInterpolator(new OvershootInterpolator());
                animatorSet.start();
            }

            // The index is read again here, and after the move the pager listener refreshes the
            // indicator and buttons.
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
        }
    }

    // --------------------------------------------------------
    // about ViewPager
    // --------------------------------------------------------

    /**
     * Update viewPager pagers
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Uses the support fragment manager passed from onCreate, which holds the page fragments
         * this adapter creates.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this when it needs a fragment for a position, and the
            // position indexes fragmentNames directly. Each factory receives position + 1, so
            // position 0 becomes section number 1. A name with no branch below, including any new
            // entry added to fragmentNames, gets a PlaceholderFragment.
            String fragmentName = fragmentNames.get(position);
            Fragment resultFragment;

            if (fragmentName.equalsIgnoreCase("ASDemoFragment")) {
                resultFragment = ASDemoFragment.newInstance(position + 1);
            }
            else if (fragmentName.equalsIgnoreCase("ASConnectToDeviceFragment")) {
                resultFragment = ASConnectToDeviceFragment.newInstance(position + 1);
            }
            else if (fragmentName.equalsIgnoreCase("ASWelcomeFragment")) {
                resultFragment = ASWelcomeFragment.newInstance(position + 1);
            }
            else if (fragmentName.equalsIgnoreCase("ASWanTypeFragment")) {
                resultFragment = ASWanTypeFragment.newInstance(position + 1);
            }
            else if (fragmentName.equalsIgnoreCase("ASPppoeSettingFragment")) {
                resultFragment = ASPppoeSettingFragment.newInstance(position + 1);
            }
            else if (fragmentName.equalsIgnoreCase("ASDhcpSettingFragment")) {
                resultFragment = ASDhcpSettingFragment.newInstance(position + 1);
            }
            else if (fragmentName.equalsIgnoreCase("ASPptpSettingFragment")) {
                resultFragment = ASPptpSettingFragment.newInstance(position + 1);
            }
            else if (fragmentName.equalsIgnoreCase("ASL2tpSettingFragment")) {
                resultFragment = ASL2tpSettingFragment.newInstance(position + 1);
            }
            else if (fragmentName.equalsIgnoreCase("ASStaticIPSettingFragment")) {
                resultFragment = ASStaticIPSettingFragment.newInstance(position + 1);
            }
            else if (fragmentName.equalsIgnoreCase("ASWifiSettingFragment")) {
                resultFragment = ASWifiSettingFragment.newInstance(position + 1);
            }
            else if (fragmentName.equalsIgnoreCase("ASSecuritySettingFragment")) {
                resultFragment = ASSecuritySettingFragment.newInstance(position + 1);
            }
            else if (fragmentName.equalsIgnoreCase("ASFinalizeFragment")) {
                resultFragment = ASFinalizeFragment.newInstance(position + 1);
            }
            else if (fragmentName.equalsIgnoreCase("ASCongratulationFragment")) {
                resultFragment = ASCongratulationFragment.newInstance(position + 1);
            }
            else if (fragmentName.equalsIgnoreCase("ASModemPowerOffFragment")) {
                resultFragment = ASModemPowerOffFragment.newInstance(position + 1);
            }
            else if (fragmentName.equalsIgnoreCase("ASModemPowerOnFragment")) {
                resultFragment = ASModemPowerOnFragment.newInstance(position + 1);
            }
            else if (fragmentName.equalsIgnoreCase("ASModemCheckLedFragment")) {
                resultFragment = ASModemCheckLedFragment.newInstance(position + 1);
            }
            else if (fragmentName.equalsIgnoreCase("ASApplyingFragment")) {
                resultFragment = ASApplyingFragment.newInstance(position + 1);
            }
            else {
                // Fallback for names not matched above, which keeps the page count intact so that
                // positions still line up with fragmentNames.
                resultFragment = PlaceholderFragment.newInstance(position + 1);
            }

            return resultFragment;
        }

        @Override
        public int getCount() {
            // Drawn from totalPageCount so the adapter size always matches the length of
            // fragmentNames set in onCreate.
            return totalPageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale.getDefault();
            return null;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Set by newInstance in addition to the ARG_SECTION_NUMBER argument. onCreateView reads
         * this field, and a fragment built through the empty constructor keeps 0.
         */
        public int currentSectionNumber = 0;

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number is stored twice: in the argument bundle through setArguments, and
            // in the public field.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            fragment.currentSectionNumber = sectionNumber;
            return fragment;
        }

        /**
         * A public no-argument constructor is required so the framework can re-create the fragment
         * by reflection.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the ViewPager adds the returned view to its own
            // container.
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            int sectionNumber = currentSectionNumber;

            TextView textView = (TextView) rootView.findViewById(R.id.textView);
            // The same fixed text is shown on every placeholder page. sectionNumber is read but
            // does not affect the view.
            textView.setText("查看所有來自您的手機\n和Dropbox的相片。");

            return rootView;
        }
    }

    // --------------------------------------------------------
    // Special UI
    // --------------------------------------------------------

    /**
     * Show progress dialog
     */
    public void showProgressDialog() {
        // --------------------------------------------------------
        // dismiss old progressDialog
        // --------------------------------------------------------

        if (progressDialog != null) {
            // Any earlier progress dialog is closed first, so repeated calls do not stack dialogs.
            progressDialog.dismiss();
            progressDialog = null;
        }

        String title = "";
        String msg = "Applying your Setting...";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        // Being cancelable lets the user close it with the back key. progressDialog still refers
        // to it until the next call replaces it.
        builder.setCancelable(true);

        View view = View.inflate(AiWizardMainActivity.this, R.layout.dialog_progress, null);
        builder.setView(view);

        // --------------------------------------------------------
        // anim-resource
        // --------------------------------------------------------

        GifView gifView = (GifView) view.findViewById(R.id.gifView);
        // GifView comes from the com.ant.liao library and plays the animated drawable inside the
        // dialog layout.
        gifView.setGifImage(R.drawable.gif_loading);

        // --------------------------------------------------------
        // ProgressBar
        // --------------------------------------------------------

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setProgress(80);

        // --------------------------------------------------------
        // Text
        // --------------------------------------------------------

        TextView textView = (TextView) view.findViewById(R.id.textView);
        textView.setText("About few seconds...");

        // --------------------------------------------------------
        // show
        // --------------------------------------------------------

        progressDialog = builder.create();
        progressDialog.show();
    }

    /**
     * Shows the two-field edit dialog with fixed starting text in each field. Like the other
     * overloads, it first dismisses any dialog still held in demoDialog.
     */
    public void showDemoDialog() {
        // These are final because the OK button listener below captures them.
        final EditText editText1;
        final EditText editText2;

        // --------------------------------------------------------
        // dismiss old demoDialog
        // --------------------------------------------------------

        if (demoDialog != null) {
            demoDialog.dismiss();
            demoDialog = null;
        }

        String title = "Edit your name";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(true);

        View view = View.inflate(AiWizardMainActivity.this, R.layout.dialog_demo, null);
        builder.setView(view);

        // --------------------------------------------------------
        // editText first name
        // --------------------------------------------------------

        editText1 = (EditText) view.findViewById(R.id.editText1);
        editText1.setText("Taylor");

        // --------------------------------------------------------
        // editText last name
        // --------------------------------------------------------

        editText2 = (EditText) view.findViewById(R.id.editText2);
        editText2.setText("Sample");

        // --------------------------------------------------------
        // positive button
        // --------------------------------------------------------

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                String text1 = editText1.getText().toString();
                String text2 = editText2.getText().toString();
            }
        });

        // --------------------------------------------------------
        // neutral button
        // --------------------------------------------------------

        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            // The neutral button acts as Cancel and only dismisses the dialog.
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // --------------------------------------------------------
        // show
        // --------------------------------------------------------

        demoDialog = builder.create();
        demoDialog.show();
    }

    /**
     * Puts the same name in both fields but hides the first one, so only the second field is
     * visible for editing.
     */
    public void showDemoDialog(String title, String name) {
        final EditText editText1;
        final EditText editText2;

        // --------------------------------------------------------
        // dismiss old demoDialog
        // --------------------------------------------------------

        if (demoDialog != null) {
            demoDialog.dismiss();
            demoDialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(true);

        View view = View.inflate(AiWizardMainActivity.this, R.layout.dialog_demo, null);
        builder.setView(view);

        // --------------------------------------------------------
        // editText first&last name
        // --------------------------------------------------------

        editText1 = (EditText) view.findViewById(R.id.editText1);
        editText1.setText(name);

        editText2 = (EditText) view.findViewById(R.id.editText2);
        editText2.setText(name);

        // The hidden field stays in the layout, so the OK listener can still read its text.
        editText1.setVisibility(View.GONE);

        // --------------------------------------------------------
        // positive button
        // --------------------------------------------------------

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                String text1 = editText1.getText().toString();
                String text2 = editText2.getText().toString();
            }
        });

        // --------------------------------------------------------
        // neutral button
        // --------------------------------------------------------

        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // --------------------------------------------------------
        // show
        // --------------------------------------------------------

        demoDialog = builder.create();
        demoDialog.show();
    }

    /**
     * Fills the two fields from separate arguments, and both stay visible.
     */
    public void showDemoDialog(String title, String name, String name2) {
        final EditText editText1;
        final EditText editText2;

        // --------------------------------------------------------
        // dismiss old demoDialog
        // --------------------------------------------------------

        if (demoDialog != null) {
            demoDialog.dismiss();
            demoDialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(true);

        View view = View.inflate(AiWizardMainActivity.this, R.layout.dialog_demo, null);
        builder.setView(view);

        // --------------------------------------------------------
        // editText first&last name
        // --------------------------------------------------------

        editText1 = (EditText) view.findViewById(R.id.editText1);
        editText1.setText(name);

        editText2 = (EditText) view.findViewById(R.id.editText2);
        editText2.setText(name2);

        // --------------------------------------------------------
        // positive button
        // --------------------------------------------------------

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                String text1 = editText1.getText().toString();
                String text2 = editText2.getText().toString();
            }
        });

        // --------------------------------------------------------
        // neutral button
        // --------------------------------------------------------

        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // --------------------------------------------------------
        // show
        // --------------------------------------------------------

        demoDialog = builder.create();
        demoDialog.show();
    }

    /**
     * Builds a single-choice list of the given name followed by "other 1" and "other 2", with the
     * first exact match preselected. For example, the name "Home" gives ["Home", "other 1", "other
     * 2"] and index 0. A name containing a comma, such as "a,b", splits into ["a", "b", "other 1",
     * "other 2"]; no element equals "a,b", so the index stays 0.
     */
    public void showDemoSelectionDialog(String title, String name) {
        final String[] names;

        // --------------------------------------------------------
        // Name List
        // --------------------------------------------------------

        String nameList = name+","+"other 1,other 2";
        names = nameList.split(",");

        // This default of 0 is used when the loop finds no exact match.
        int firstIndex = 0;
        for (int i=0; i<names.length; i++) {
            String element = names[i];
            if (element.equals(name)) {
                firstIndex = i;
                break;
            }
        }

        // --------------------------------------------------------
        // adapter for ListView
        // --------------------------------------------------------

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout
                .simple_list_item_single_choice, names);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(true);

        // Tapping an item only logs its index and text and stores nothing. This dialog is not kept
        // in a field, so later calls do not dismiss it.
        builder.setSingleChoiceItems(adapter, firstIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i("DemoAiWizard", "showDemoSelectionDialog " + which + " "+ names[which]);
            }
        });

        // --------------------------------------------------------
        // positive button
        // --------------------------------------------------------

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            // OK only closes the dialog and does not read the selection back.
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // --------------------------------------------------------
        // show
        // --------------------------------------------------------

        builder.create().show();
    }

}
