/*
 * Shows the closing setup screen: a list of three rows (a large title with a subtitle, a picture
 * and a hidden button) above a bottom button labelled FINISH. onCreateView inflates the list
 * layout, builds the inner adapter, fills it with updateData, and sets that one adapter as both
 * the list's data source and its click listener. The adapter keeps three parallel lists indexed by
 * row position. getView picks a row layout from the type string and then binds the title plus
 * type-specific content. onItemClick branches on the same type string and, for input and selection
 * rows, casts the hosting activity to AiWizardMainActivity to open dialogs.
 */
package com.valvibex.aiwizardlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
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

import java.util.ArrayList;

public class ASCongratulationFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the section number; nothing in this class reads it
     * back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";


    /**
     * Declared as an inner, non-static class so getView and onItemClick can call the enclosing
     * fragment's getActivity() for assets and dialogs.
     */
    public class ASDemoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private LayoutInflater inflater;
        private Context mContext;
        /**
         * titles, subtitles and types are parallel lists where one index is one row, so all three
         * must stay the same size. getCount counts titles only, while getView and onItemClick
         * index types and subtitles by the same position.
         */
        public ArrayList<String> titles = new ArrayList<String>();
        public ArrayList<String> subtitles = new ArrayList<String>();
        public ArrayList<String> types = new ArrayList<String>();

        public ASDemoAdapter(Context context) {
            super();
            mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        /**
         * Rebuilds all three lists from scratch, so calling it twice still yields three rows, not
         * six, and then notifies the list to re-query count and views.
         */
        public void updateData() {
            Log.i("DemoAiWizard", "ASDemoAdapter updateData");
            titles.clear();
            subtitles.clear();
            types.clear();
            titles.add("Congratulations");
            titles.add("Image");
            titles.add("Button1");

            subtitles.add("Yeah ~ Setup is done.\nYou can use the router now.");
            subtitles.add("Image");
            subtitles.add("Button1");

            // Each type string chooses both the row layout and how the row is bound, and is
            // compared ignoring case; "Title1" gives the title row, "Image" the picture row,
            // "Button1" the button row.
            types.add("Title1");
            types.add("Image");
            types.add("Button1");
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Row count comes from titles alone, here 3 after updateData.
            return titles.size();
        }

        @Override
        public String getItem(int position) {
            return titles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so onItemClick's id argument repeats its position
            // argument.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Because view starts as null, the check below always passes and convertView is
            // ignored, so every call inflates a fresh row layout.
            View view = null;
            if (view == null) {
                // A type that matches none of these branches leaves view null, and the
                // findViewById call on it below then throws a NullPointerException.
                if (types.get(position).equalsIgnoreCase("Section"))
                    view = inflater.inflate(R.layout.fragment_listitem_section, parent, false);                // Section
                else if (types.get(position).equalsIgnoreCase("Type1"))
                    view = inflater.inflate(R.layout.fragment_listitem1, parent, false);                    // Type 1
                else if (types.get(position).equalsIgnoreCase("Type2"))
                    view = inflater.inflate(R.layout.fragment_listitem2, parent, false);                    // Type 2

                else if (types.get(position).equalsIgnoreCase("Switch"))
                    view = inflater.inflate(R.layout.fragment_listitem_switch, parent, false);                // Switch

                else if (types.get(position).equalsIgnoreCase("Input1"))
                    view = inflater.inflate(R.layout.fragment_listitem_input1, parent, false);                // Input 1
                else if (types.get(position).equalsIgnoreCase("Input2"))
                    view = inflater.inflate(R.layout.fragment_listitem_input2, parent, false);                // Input 2

                else if (types.get(position).equalsIgnoreCase("Selection"))
                    view = inflater.inflate(R.layout.fragment_listitem_selection, parent, false);            // Selection

                else if (types.get(position).equalsIgnoreCase("Image"))
                    view = inflater.inflate(R.layout.fragment_listitem_image, parent, false);                // Image
                else if (types.get(position).equalsIgnoreCase("Button1"))
                    view = inflater.inflate(R.layout.fragment_listitem_button1, parent, false);                // Button
                else if (types.get(position).equalsIgnoreCase("Button2"))
                    view = inflater.inflate(R.layout.fragment_listitem_button2, parent, false);                // Button 2
                else if (types.get(position).equalsIgnoreCase("Title1"))
                    view = inflater.inflate(R.layout.fragment_listitem_title1, parent, false);                // Title 1
                else if (types.get(position).equalsIgnoreCase("Title2"))
                    view = inflater.inflate(R.layout.fragment_listitem_title2, parent, false);                // Title 2
                else if (types.get(position).equalsIgnoreCase("Title3"))
                    view = inflater.inflate(R.layout.fragment_listitem_title3, parent, false);                // Title 3
            }

            // The title is bound before the type branches, so every row layout used must contain a
            // TextView with id textView1.
            TextView textView1 = (TextView) view.findViewById(R.id.textView1);
            textView1.setText(titles.get(position));

            if (types.get(position).equalsIgnoreCase("Section")) {

            } else if (types.get(position).equalsIgnoreCase("Type1")) {
                TextView textView2 = (TextView) view.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            } else if (types.get(position).equalsIgnoreCase("Type2")) {
                TextView textView2 = (TextView) view.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            } else if (types.get(position).equalsIgnoreCase("Switch")) {
                Switch switch1 = (Switch) view.findViewById(R.id.switch1);
                // The switch is checked only when the subtitle equals "ON" ignoring case; any
                // other text, such as "off" or "", leaves it unchecked.
                if (subtitles.get(position).equalsIgnoreCase("ON")) {
                    switch1.setChecked(true);
                } else {
                    switch1.setChecked(false);
                }
            } else if (types.get(position).equalsIgnoreCase("Input1")) {
                TextView textView2 = (TextView) view.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            } else if (types.get(position).equalsIgnoreCase("Input2")) {
                TextView textView2 = (TextView) view.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            } else if (types.get(position).equalsIgnoreCase("Selection")) {
                TextView textView2 = (TextView) view.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            } else if (types.get(position).equalsIgnoreCase("Image")) {
                ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView1);
                // The image row shows one fixed drawable resource; its title and subtitle entries
                // only fill textView1 and otherwise serve to keep the three lists aligned.
                imageView1.setImageResource(R.drawable.image_rt_ac87u);

            } else if (types.get(position).equalsIgnoreCase("Button1")) {
                // The Button1 row still gets its text, but is then hidden with GONE, so it takes
                // no space in the list.
                Button button1 = (Button) view.findViewById(R.id.button1);
                button1.setText(subtitles.get(position));

                // Demo
                button1.setVisibility(View.GONE);

            } else if (types.get(position).equalsIgnoreCase("Button2")) {
                Button button1 = (Button) view.findViewById(R.id.button1);
                button1.setText(subtitles.get(position));

            } else if (types.get(position).equalsIgnoreCase("Title1")) {
                TextView textView2 = (TextView) view.findViewById(R.id.textView2);

                textView2.setText(subtitles.get(position));

                // The typeface is loaded from the app's assets on each bind of a title row, which
                // needs the fragment to be attached so getActivity() returns an activity.
                Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Thin.ttf");

                textView1.setTypeface(typeface);
                textView2.setTypeface(typeface);

                // getTextSize returns pixels, so setting the size back in COMPLEX_UNIT_PX shrinks
                // it by exactly 14 px, for example 48 px becomes 34 px. Since each bind inflates a
                // new view, the reduction never piles up across rebinds.
                float size = textView1.getTextSize();
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size - 14);
            } else if (types.get(position).equalsIgnoreCase("Title2")) {
                TextView textView2 = (TextView) view.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));

                Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Thin.ttf");

                textView1.setTypeface(typeface);
                textView2.setTypeface(typeface);
            } else if (types.get(position).equalsIgnoreCase("Title3")) {
                TextView textView2 = (TextView) view.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));

                Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Thin.ttf");

                textView1.setTypeface(typeface);
                textView2.setTypeface(typeface);
            }

            // Tag each row with its position offset by 1000
            view.setTag(1000 + position);
            // For example, the Button1 row at position 2 carries the tag 1002, which onItemClick
            // writes to the log.
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tag set in getView is logged together with the position so a click can be
            // matched to its row.
            Log.i("DemoAiWizard", "onItemClick " + view.getTag() + " " + position);

            // Only Input1, Input2, Selection and unrecognised types react to a click; Title1,
            // Image and Button1, the three rows updateData builds, fall into empty branches and do
            // nothing.
            if (types.get(position).equalsIgnoreCase("Section")) {

            } else if (types.get(position).equalsIgnoreCase("Type1")) {

            } else if (types.get(position).equalsIgnoreCase("Type2")) {

            } else if (types.get(position).equalsIgnoreCase("Switch")) {

            } else if (types.get(position).equalsIgnoreCase("Input1")) {
                AiWizardMainActivity mainActivity = (AiWizardMainActivity) getActivity();
                // Input1 builds a heading of "Edit " plus the title and passes the subtitle,
                // whereas Input2 below passes "Edit", the title and the subtitle as three separate
                // arguments.
                mainActivity.showDemoDialog("Edit " + titles.get(position), subtitles.get(position));

            } else if (types.get(position).equalsIgnoreCase("Input2")) {
                AiWizardMainActivity mainActivity = (AiWizardMainActivity) getActivity();
                mainActivity.showDemoDialog("Edit", titles.get(position), subtitles.get(position));

            } else if (types.get(position).equalsIgnoreCase("Selection")) {
                AiWizardMainActivity mainActivity = (AiWizardMainActivity) getActivity();
                mainActivity.showDemoSelectionDialog(titles.get(position), subtitles.get(position));

            } else if (types.get(position).equalsIgnoreCase("Image")) {

            } else if (types.get(position).equalsIgnoreCase("Button1")) {

            } else if (types.get(position).equalsIgnoreCase("Button2")) {

            } else if (types.get(position).equalsIgnoreCase("Title1")) {

            } else if (types.get(position).equalsIgnoreCase("Title2")) {

            } else if (types.get(position).equalsIgnoreCase("Title3")) {

            } else {
                // Fallback for a type not listed above, calling the dialog method with no
                // arguments; such a row would already throw in getView before it could be clicked.
                AiWizardMainActivity mainActivity = (AiWizardMainActivity) getActivity();
                mainActivity.showDemoDialog();
            }
        }

    }


    /**
     * Factory that stores the section number in the arguments bundle, which Android keeps and
     * restores when it recreates the fragment through the empty constructor.
     */
    public static ASCongratulationFragment newInstance(int sectionNumber) {
        ASCongratulationFragment fragment = new ASCongratulationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public ASCongratulationFragment() {
        // Required empty public constructor
    }

    /**
     * This and the lifecycle overrides below only call the superclass and add no behavior of their
     * own.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts the fragment into the options menu callbacks, so onCreateOptionsMenu and
        // onOptionsItemSelected at the end of the class get called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment_listview layout must provide the ids textView, listView and bottomButton,
        // since each is looked up and used without a null check.
        View rootView = inflater.inflate(R.layout.fragment_listview, container, false);

        TextView textView = (TextView) rootView.findViewById(R.id.textView);
        // The loading label is hidden right away because updateData fills the list synchronously
        // before the view is returned.
        textView.setText("Loading");
        textView.setVisibility(View.GONE);

        ASDemoAdapter adapter = new ASDemoAdapter(getActivity());
        // Data is filled before setAdapter, so the list already has its three rows when it first
        // lays out.
        adapter.updateData();
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // Using the same adapter as click listener keeps the click position aligned with the lists
        // the adapter binds from.
        listView.setOnItemClickListener(adapter);

        Button bottomButton = (Button) rootView.findViewById(R.id.bottomButton);
        bottomButton.setVisibility(View.VISIBLE);
        // The bottom button is shown and labelled here but gets no click listener in this class.
        bottomButton.setText("FINISH");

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


    // Toolbar
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // No menu items are inflated, so the toolbar shows only what the activity or other
        // fragments add.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Selections are passed to the superclass, which returns false for items it does not
        // handle.
        return super.onOptionsItemSelected(item);
    }
}
