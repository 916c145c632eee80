/*
 * Builds a fixed PPTP, IP and DNS settings screen as a ListView whose rows come from hard-coded
 * strings. onCreateView inflates the list layout, creates the inner adapter, fills it with
 * updateData, and registers the same adapter as both data source and click listener. The adapter
 * keeps three parallel lists of title, value and row type. getView chooses a row layout from the
 * type and binds the title and value into it. onItemClick asks the host AiWizardMainActivity to
 * open an edit or selection dialog for editable rows.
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

public class ASPptpSettingFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ASPptpSettingFragment newInstance(int sectionNumber) {
        // The section number is stored in the arguments bundle because the framework keeps that
        // bundle with the fragment when it is recreated.
        ASPptpSettingFragment fragment = new ASPptpSettingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-instantiates fragments through this public no-argument constructor, so it
     * must stay.
     */
    public ASPptpSettingFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the framework would not invoke onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Inner, non-static class, so it can call getActivity() on the enclosing fragment to load
     * fonts and reach the host activity.
     */
    public class ASDemoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        /**
         * titles, subtitles and types are parallel lists indexed by row position, and all three
         * must hold the same number of entries.
         */
        public ArrayList<String> titles = new ArrayList<String>();
        public ArrayList<String> subtitles = new ArrayList<String>();
        public ArrayList<String> types = new ArrayList<String>();

        private Context mContext;
        private LayoutInflater inflater;
        public ASDemoAdapter(Context c) {
            mContext = c;
            // The inflater is taken from the context passed in, which is the host activity, and is
            // reused for every row.
            inflater = LayoutInflater.from(mContext);
        }

        public void updateData() {
            // Clearing the lists first makes a repeated call replace the rows rather than append a
            // second copy of them.
            Log.i("DemoAiWizard", "ASDemoAdapter updateData");
            // update demo data
            titles.clear();
            subtitles.clear();
            types.clear();

            // Eleven rows follow. Empty-value rows act as section headers, and the last row is a
            // hidden button row.
            titles.add("PPTP Setting");
            titles.add("VPN Setting");
            titles.add("VPN Server");
            titles.add("IP Setting");
            titles.add("IP address");
            titles.add("Subnet mask");
            titles.add("Default Gateway(Router)");
            titles.add("DNS Server Setting");
            titles.add("DNS Server 1");
            titles.add("DNS Server 2");
            titles.add("Button1");

            subtitles.add("Please fill in PPTP information.");
            subtitles.add("");
            subtitles.add("ASUSVPN");
            subtitles.add("");
            subtitles.add("192.168.1.1");
            subtitles.add("255.255.255.0");
            subtitles.add("192.168.1.254");
            subtitles.add("");
            subtitles.add("8.8.8.8");
            subtitles.add("8.8.4.4");
            subtitles.add("Button1");

            // The type decides both the row layout in getView and the click behaviour in
            // onItemClick, so these strings must match the names those methods compare against,
            // ignoring case.
            types.add("Title2");
            types.add("Section");
            types.add("Input1");
            types.add("Section");
            types.add("Input1");
            types.add("Input1");
            types.add("Input1");
            types.add("Section");
            types.add("Input1");
            types.add("Input1");
            types.add("Button1");

            // Tells the attached ListView to re-query getCount and getView so the new rows appear.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The row count comes from titles alone, so subtitles and types must be at least this
            // long or getView will index past their end.
            return titles.size();
        }

        @Override
        public String getItem(int position) {

            // Returns only the title; callers needing the value or type read subtitles and types
            // by the same position.
            return titles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the stable id, so ids change whenever updateData reorders
            // the rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows use different layouts, so a new view is always inflated
            View view = null;
            // The type string is matched case-insensitively against each known row kind, and the
            // matching layout is inflated fresh for this row without using convertView.
            if ( view == null ) {
                if ( types.get(position).equalsIgnoreCase("Section") ) {
                    view = inflater.inflate(R.layout.fragment_listitem_section, parent, false);
                } else if ( types.get(position).equalsIgnoreCase("Type1") ) {
                    view = inflater.inflate(R.layout.fragment_listitem1, parent, false);
                } else if ( types.get(position).equalsIgnoreCase("Type2") ) {
                    view = inflater.inflate(R.layout.fragment_listitem2, parent, false);
                } else if ( types.get(position).equalsIgnoreCase("Switch") ) {
                    view = inflater.inflate(R.layout.fragment_listitem_switch, parent, false);
                } else if ( types.get(position).equalsIgnoreCase("Input1") ) {
                    view = inflater.inflate(R.layout.fragment_listitem_input1, parent, false);
                } else if ( types.get(position).equalsIgnoreCase("Input2") ) {
                    view = inflater.inflate(R.layout.fragment_listitem_input2, parent, false);
                } else if ( types.get(position).equalsIgnoreCase("Selection") ) {
                    view = inflater.inflate(R.layout.fragment_listitem_selection, parent, false);
                } else if ( types.get(position).equalsIgnoreCase("Image") ) {
                    view = inflater.inflate(R.layout.fragment_listitem_image, parent, false);
                } else if ( types.get(position).equalsIgnoreCase("Button1") ) {
                    view = inflater.inflate(R.layout.fragment_listitem_button1, parent, false);
                } else if ( types.get(position).equalsIgnoreCase("Button2") ) {
                    view = inflater.inflate(R.layout.fragment_listitem_button2, parent, false);
                } else if ( types.get(position).equalsIgnoreCase("Title1") ) {
                    view = inflater.inflate(R.layout.fragment_listitem_title1, parent, false);
                } else if ( types.get(position).equalsIgnoreCase("Title2") ) {
                    view = inflater.inflate(R.layout.fragment_listitem_title2, parent, false);
                } else if ( types.get(position).equalsIgnoreCase("Title3") ) {
                    view = inflater.inflate(R.layout.fragment_listitem_title3, parent, false);
                }
            }

            // Every layout listed above is expected to contain textView1, because the title is
            // bound before the type-specific step.
            TextView textView1 = (TextView)view.findViewById(R.id.textView1);
            textView1.setText(titles.get(position));

            // Section and Image rows show only the title. The other kinds bind the value into
            // textView2, a switch or a button.
            if ( types.get(position).equalsIgnoreCase("Section") ) {
            } else if ( types.get(position).equalsIgnoreCase("Type1") ) {
                TextView textView2 = (TextView)view.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            } else if ( types.get(position).equalsIgnoreCase("Type2") ) {
                TextView textView2 = (TextView)view.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            } else if ( types.get(position).equalsIgnoreCase("Switch") ) {
                // A Switch row is checked only when its value is "ON" in any case. Any other text,
                // including an empty string, leaves it unchecked.
                Switch switch1 = (Switch)view.findViewById(R.id.switch1);
                if ( subtitles.get(position).equalsIgnoreCase("ON") ) {
                    switch1.setChecked(true);
                } else {
                    switch1.setChecked(false);
                }
            } else if ( types.get(position).equalsIgnoreCase("Input1") ) {
                TextView textView2 = (TextView)view.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            } else if ( types.get(position).equalsIgnoreCase("Input2") ) {
                TextView textView2 = (TextView)view.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            } else if ( types.get(position).equalsIgnoreCase("Selection") ) {
                TextView textView2 = (TextView)view.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            } else if ( types.get(position).equalsIgnoreCase("Image") ) {
            } else if ( types.get(position).equalsIgnoreCase("Button1") ) {
                // The Button1 row gets its label set and is then hidden with GONE, so it takes no
                // space in the list.
                Button button1 = (Button) view.findViewById(R.id.button1);
                button1.setText(subtitles.get(position));
                button1.setVisibility(View.GONE);
            } else if ( types.get(position).equalsIgnoreCase("Button2") ) {
                Button button1 = (Button) view.findViewById(R.id.button1);
                button1.setText(subtitles.get(position));
            } else if ( types.get(position).equalsIgnoreCase("Title1") ) {
                TextView textView2 = (TextView)view.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));

                // The thin font is loaded from the assets on every bind of a title row. This needs
                // the fragment to be attached, because getActivity() is used.
                Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Thin.ttf");
                textView1.setTypeface(font);
                textView2.setTypeface(font);
            } else if ( types.get(position).equalsIgnoreCase("Title2") ) {
                TextView textView2 = (TextView)view.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));

                Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Thin.ttf");
                textView1.setTypeface(font);
                textView2.setTypeface(font);
            } else if ( types.get(position).equalsIgnoreCase("Title3") ) {
                TextView textView2 = (TextView)view.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));

                Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Thin.ttf");
                textView1.setTypeface(font);
                textView2.setTypeface(font);
            }

            // The tag is offset by 1000, so row 4 carries tag 1004; onItemClick logs it next to
            // the position.
            view.setTag(1000 + position);

            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is used to index types, titles and subtitles, so it must fall within
            // the current lists.
            Log.i("DemoAiWizard", "onItemClick " + view.getTag() + " " + position);
            if ( types.get(position).equalsIgnoreCase("Section") ) {
            } else if ( types.get(position).equalsIgnoreCase("Type1") ) {
            } else if ( types.get(position).equalsIgnoreCase("Type2") ) {
            } else if ( types.get(position).equalsIgnoreCase("Switch") ) {
            } else if ( types.get(position).equalsIgnoreCase("Input1") ) {
                // The cast requires the host activity to be an AiWizardMainActivity. Input1 passes
                // a combined "Edit <title>" heading and the current value.
                AiWizardMainActivity aiWizardMainActivity = (AiWizardMainActivity) getActivity();
                aiWizardMainActivity.showDemoDialog("Edit " + titles.get(position), subtitles.get(position));
            } else if ( types.get(position).equalsIgnoreCase("Input2") ) {
                AiWizardMainActivity aiWizardMainActivity = (AiWizardMainActivity) getActivity();
                // Input2 uses the overload that takes a fixed "Edit" heading with the title and
                // value as separate arguments.
                aiWizardMainActivity.showDemoDialog("Edit", titles.get(position), subtitles.get(position));
            } else if ( types.get(position).equalsIgnoreCase("Selection") ) {
                AiWizardMainActivity aiWizardMainActivity = (AiWizardMainActivity) getActivity();
                // Selection rows pass the title and current value to the host's selection dialog.
                aiWizardMainActivity.showDemoSelectionDialog(titles.get(position), subtitles.get(position));
            } else if ( types.get(position).equalsIgnoreCase("Image") ) {
            } else if ( types.get(position).equalsIgnoreCase("Button1") ) {
            } else if ( types.get(position).equalsIgnoreCase("Button2") ) {
            } else if ( types.get(position).equalsIgnoreCase("Title1") ) {
            } else if ( types.get(position).equalsIgnoreCase("Title2") ) {
            } else if ( types.get(position).equalsIgnoreCase("Title3") ) {
            } else {
                // This branch runs only for a type that matches none of the names above, and it
                // opens the host's dialog with no arguments.
                AiWizardMainActivity aiWizardMainActivity = (AiWizardMainActivity) getActivity();
                aiWizardMainActivity.showDemoDialog();
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment_listview layout must provide textView, listView and bottomButton, because
        // each is looked up by id below.
        View rootView = inflater.inflate(R.layout.fragment_listview, container, false);

        TextView textView = (TextView) rootView.findViewById(R.id.textView);
        // The loading label is given its text but is hidden straight away, since the rows are
        // filled synchronously just below.
        textView.setText("Loading");
        textView.setVisibility(View.GONE);

        ASDemoAdapter asDemoAdapter = new ASDemoAdapter(getActivity());
        // The data is loaded before the adapter is attached, so the list's first layout pass
        // already has all eleven rows.
        asDemoAdapter.updateData();
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(asDemoAdapter);
        // The adapter also serves as the click listener, so clicks read the same lists that
        // getView binds from.
        listView.setOnItemClickListener(asDemoAdapter);

        Button bottomButton = (Button)rootView.findViewById(R.id.bottomButton);
        // The bottom button is made visible; this row's own Button1 entry is hidden in getView.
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
        // This lifecycle override and the ones around it only delegate to the superclass.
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
        // No menu items are added here; this only delegates, even though onCreate enabled the
        // options menu.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
