/*
 * Shows a fixed confirmation screen of wireless, router login and WAN values as a list, with a
 * visible APPLY button below it. onCreateView builds an inner adapter, fills it once through
 * updateData, and gives that same adapter to the ListView as both its data source and its click
 * listener. The adapter keeps three parallel lists in which index i of titles, subtitles and types
 * together describe one row. The type string picks the row layout in getView and the click action
 * in onItemClick. The other lifecycle and menu overrides only call their superclass.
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
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

public class ASFinalizeFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static ASFinalizeFragment newInstance(int sectionNumber) {
        ASFinalizeFragment fragment = new ASFinalizeFragment();
        Bundle args = new Bundle();
        // The section number goes into the arguments bundle rather than a field, because the
        // framework hands the same arguments back to a fragment it recreates through the empty
        // constructor.
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework instantiates fragments reflectively when it recreates them, so any setup must
     * come from arguments or lifecycle callbacks, not from constructor parameters.
     */
    public ASFinalizeFragment() {
        // required empty public constructor
    }

    /**
     * Like the lifecycle overrides below it, this only forwards to the superclass and adds no
     * behaviour of its own.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts the fragment into options-menu callbacks, so the host invokes onCreateOptionsMenu
        // and onOptionsItemSelected below; both simply defer to the superclass.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_listview, container, false);
        // The layout's status label gets a loading text and is hidden at once, since the list data
        // below is filled synchronously and there is no loading state to show.
        TextView textView = (TextView)rootView.findViewById(R.id.textView);
        textView.setText("Loading");
        textView.setVisibility(View.GONE);

        // The adapter is filled before it is attached, so the first layout pass already sees all
        // thirteen rows. getActivity() is non-null here because onCreateView runs while the
        // fragment is attached.
        ASDemoAdapter adapter = new ASDemoAdapter(getActivity());
        adapter.updateData();

        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // Registering the adapter as the click listener lets onItemClick read the same titles,
        // subtitles and types lists that getView rendered, so a click position maps to the row
        // drawn at that position.
        listView.setOnItemClickListener(adapter);

        Button bottomButton = (Button)rootView.findViewById(R.id.bottomButton);
        // The list's last row is a Button1 row whose inline button getView hides, so this bottom
        // button is the only visible button on the screen.
        bottomButton.setVisibility(View.VISIBLE);
        bottomButton.setText("APPLY");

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

    /**
     * These menu hooks are called only because setHasOptionsMenu(true) routes menu events here;
     * they add no items and handle no selections of their own.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);

    }

    /**
     * List adapter that also handles clicks. Rows come from three public parallel ArrayLists, and
     * getCount trusts titles.size() alone, so subtitles and types must hold at least as many
     * entries for getView and onItemClick to index them.
     */
    public class ASDemoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        /**
         * The context is kept only to derive the inflater once; every getView call reuses that
         * inflater.
         */
        private Context mContext;
        private LayoutInflater inflater;

        public ArrayList<String> titles;
        public ArrayList<String> subtitles;
        public ArrayList<String> types;

        /**
         * The lists start empty, so getCount returns 0 until updateData runs.
         */
        public ASDemoAdapter(Context context) {
            titles = new ArrayList<String>();
            subtitles = new ArrayList<String>();
            types = new ArrayList<String>();
            mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        /**
         * Clears all three lists before adding, so repeated calls replace rather than append and
         * the lists stay equal in length, 13 entries each.
         */
        public void updateData() {
            Log.i("DemoAiWizard", "ASDemoAdapter updateData");
            titles.clear();
            subtitles.clear();
            types.clear();

            // Row order is fixed: index 0 is the header, then four groups each open with a Section
            // row (indices 1, 4, 7 and 10), and the Button1 row closes the list at index 12.
            titles.add("Confirm your information");
            titles.add("2.4GHz WiFi");
            titles.add("SSID");
            titles.add("Password");
            titles.add("5GHz WiFi");
            titles.add("SSID");
            titles.add("Password");
            titles.add("Router Security Setting");
            titles.add("Router login name");
            titles.add("Password");
            titles.add("Wan Information");
            titles.add("Wan Connection Type");
            titles.add("Button1");
            // Subtitles line up by index with titles. Section rows get an empty string because
            // getView never reads a subtitle for them, and the long text at index 0 becomes the
            // second line of the Title2 header.
            subtitles.add("Your network name and password will be changed when you apply this setting, wireless connection will be interrupted temporary, you need to connect to the new wireless network to access internet.");
            subtitles.add("");
            subtitles.add("mywifi");
            subtitles.add("12345678");
            subtitles.add("");
            subtitles.add("mywifi_5G");
            subtitles.add("12345678");
            subtitles.add("");
            subtitles.add("admin");
            subtitles.add("12345678");
            subtitles.add("");
            subtitles.add("PPPoE");
            subtitles.add("Button1");
            // Only Title2, Section, Type1 and Button1 appear here, so of the many branches in
            // getView and onItemClick, only those four kinds run for this screen. Matching ignores
            // case.
            types.add("Title2");
            types.add("Section");
            types.add("Type1");
            types.add("Type1");
            types.add("Section");
            types.add("Type1");
            types.add("Type1");
            types.add("Section");
            types.add("Type1");
            types.add("Type1");
            types.add("Section");
            types.add("Type1");
            types.add("Button1");

            // Tells any attached ListView to query getCount and getView again. On the first call
            // from onCreateView nothing is attached yet, so it has no visible effect then.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public String getItem(int position){

            // Returns only the title, so callers that want the value or the row kind must read
            // subtitles or types at the same position.
            return titles.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Ids are the positions themselves; for example, row 5 has id 5.
            return position ;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Stays null until one of the kind branches inflates a layout; each branch picks the
            // layout that matches the row kind.
            View rowView = null;

            // rows are always inflated fresh; convertView is not reused
            if(types.get(position).equalsIgnoreCase("Section")){
                rowView = inflater.inflate(R.layout.fragment_listitem_section, parent, false);
            }
            else if(types.get(position).equalsIgnoreCase("Type1")){
                rowView = inflater.inflate(R.layout.fragment_listitem1, parent, false);
            }
            else if(types.get(position).equalsIgnoreCase("Type2")){
                rowView = inflater.inflate(R.layout.fragment_listitem2, parent, false);
            }
            else if(types.get(position).equalsIgnoreCase("Switch")){
                rowView = inflater.inflate(R.layout.fragment_listitem_switch, parent, false);
            }
            else if(types.get(position).equalsIgnoreCase("Input1")){
                rowView = inflater.inflate(R.layout.fragment_listitem_input1, parent, false);
            }
            else if(types.get(position).equalsIgnoreCase("Input2")){
                rowView = inflater.inflate(R.layout.fragment_listitem_input2, parent, false);
            }
            else if(types.get(position).equalsIgnoreCase("Selection")){
                rowView = inflater.inflate(R.layout.fragment_listitem_selection, parent, false);
            }
            else if(types.get(position).equalsIgnoreCase("Image")){
                rowView = inflater.inflate(R.layout.fragment_listitem_image, parent, false);
            }
            else if(types.get(position).equalsIgnoreCase("Button1")){
                rowView = inflater.inflate(R.layout.fragment_listitem_button1, parent, false);
            }
            else if(types.get(position).equalsIgnoreCase("Button2")){
                rowView = inflater.inflate(R.layout.fragment_listitem_button2, parent, false);
            }
            else if(types.get(position).equalsIgnoreCase("Title1")){
                rowView = inflater.inflate(R.layout.fragment_listitem_title1, parent, false);
            }
            else if(types.get(position).equalsIgnoreCase("Title2")){
                rowView = inflater.inflate(R.layout.fragment_listitem_title2, parent, false);
            }
            else if(types.get(position).equalsIgnoreCase("Title3")){
                rowView = inflater.inflate(R.layout.fragment_listitem_title3, parent, false);
            }

            // Every row layout is expected to contain textView1, since the title is set here for
            // all kinds before the kind-specific binding below.
            TextView textView1 = (TextView) rowView.findViewById(R.id.textView1);
            textView1.setText(titles.get(position));

            // A second pass over the same type string binds the kind-specific views; Section rows
            // need nothing beyond the title set above.
            if (types.get(position).equalsIgnoreCase("Section")) {

            }
            else if(types.get(position).equalsIgnoreCase("Type1")) {
                TextView textView2 = (TextView) rowView.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            }
            else if(types.get(position).equalsIgnoreCase("Type2")) {
                TextView textView2 = (TextView) rowView.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            }
            else if(types.get(position).equalsIgnoreCase("Switch")){
                Switch switch1 = (Switch) rowView.findViewById(R.id.switch1);
                // A Switch row counts as on only when its subtitle equals ON, ignoring case; any
                // other value, including an empty one, renders it off.
                if(subtitles.get(position).equalsIgnoreCase("ON")) {
                    switch1.setChecked(true);
                }
                else {
                    switch1.setChecked(false);
                }
            }
            else if(types.get(position).equalsIgnoreCase("Input1")){
                TextView textView2 = (TextView) rowView.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            }
            else if(types.get(position).equalsIgnoreCase("Input2")){
                TextView textView2 = (TextView) rowView.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            }
            else if(types.get(position).equalsIgnoreCase("Selection")){
                TextView textView2 = (TextView) rowView.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            }
            else if(types.get(position).equalsIgnoreCase("Image")){
            }
            else if(types.get(position).equalsIgnoreCase("Button1")){
                // The Button1 row keeps its button but hides it with GONE, so the inline button
                // takes no space in the row.
                Button button1 = (Button) rowView.findViewById(R.id.button1);
                button1.setText(subtitles.get(position));
                button1.setVisibility(View.GONE);
            }
            else if(types.get(position).equalsIgnoreCase("Button2")){
                Button button1 = (Button) rowView.findViewById(R.id.button1);
                button1.setText(subtitles.get(position));
            }
            else if(types.get(position).equalsIgnoreCase("Title1")){
                TextView textView2 = (TextView) rowView.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
                // Title rows load the thin font asset from the host activity's assets on every
                // bind, and both lines of the header use it; here only the Title2 header at index
                // 0 takes this path.
                Typeface robotoThin = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Thin.ttf");
                textView1.setTypeface(robotoThin);
                textView2.setTypeface(robotoThin);
            }
            else if(types.get(position).equalsIgnoreCase("Title2")){
                TextView textView2 = (TextView) rowView.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
                Typeface robotoThin = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Thin.ttf");
                textView1.setTypeface(robotoThin);
                textView2.setTypeface(robotoThin);
            }
            else if(types.get(position).equalsIgnoreCase("Title3")){
                TextView textView2 = (TextView) rowView.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
                Typeface robotoThin = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Thin.ttf");
                textView1.setTypeface(robotoThin);
                textView2.setTypeface(robotoThin);
            }

            // Tags each row with its position offset by 1000; for example, row 3 gets 1003.
            // onItemClick only logs this tag and chooses its behaviour from the position.
            rowView.setTag(position+1000);

            return rowView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Logs the tag set in getView next to the raw position, for example 1011 and 11 for
            // the WAN connection type row.
            Log.i("DemoAiWizard", "onItemClick " + view.getTag() + " " + position );

            // Dispatches on the clicked row's kind. With the data this screen loads, every row
            // falls into an empty branch, so a click only produces the log line above.
            if (types.get(position).equalsIgnoreCase("Section")) {

            }
            else if(types.get(position).equalsIgnoreCase("Type1")) {

            }
            else if(types.get(position).equalsIgnoreCase("Type2")) {

            }
            else if(types.get(position).equalsIgnoreCase("Switch")){

            }
            else if(types.get(position).equalsIgnoreCase("Input1")){
                // Editable kinds hand the dialog to the host activity, which must be an
                // AiWizardMainActivity for the cast to succeed. Input1 puts Edit in front of the
                // title.
                AiWizardMainActivity activity = (AiWizardMainActivity)ASFinalizeFragment.this.getActivity();
                activity.showDemoDialog("Edit " + titles.get(position), subtitles.get(position));
            }
            else if(types.get(position).equalsIgnoreCase("Input2")){
                AiWizardMainActivity activity = (AiWizardMainActivity)ASFinalizeFragment.this.getActivity();
                // Input2 passes the word Edit, the title and the value as separate arguments to a
                // three-argument overload.
                activity.showDemoDialog("Edit", titles.get(position), subtitles.get(position));
            }
            else if(types.get(position).equalsIgnoreCase("Selection")){
                AiWizardMainActivity activity = (AiWizardMainActivity)ASFinalizeFragment.this.getActivity();
                // Selection rows open a selection dialog seeded with the title and the current
                // value.
                activity.showDemoSelectionDialog(titles.get(position), subtitles.get(position));
            }
            else if(types.get(position).equalsIgnoreCase("Image")){

            }
            else if(types.get(position).equalsIgnoreCase("Button1")){

            }
            else if(types.get(position).equalsIgnoreCase("Button2")){

            }
            else if(types.get(position).equalsIgnoreCase("Title1")){

            }
            else if(types.get(position).equalsIgnoreCase("Title2")){

            }
            else if(types.get(position).equalsIgnoreCase("Title3")){

            }
            else{
                // This catch-all covers type strings that no branch names and opens the host's
                // parameterless demo dialog.
                AiWizardMainActivity activity = (AiWizardMainActivity)ASFinalizeFragment.this.getActivity();
                activity.showDemoDialog();
            }

        }
    }
}
