/*
 * Shows a fixed wireless form with 2.4GHz and 5GHz sections as a ListView: onCreateView creates an
 * inner adapter, loads its preset rows and installs it as the list's adapter and its item-click
 * listener. Every row is read from three parallel lists at one index, a title, a subtitle that
 * holds the preset value, and a type string that selects both the layout built in getView and the
 * action run in onItemClick. Taps on Input1 rows pass the row's title and value to the hosting
 * AiWizardMainActivity. Besides onCreate turning on the options menu, the lifecycle and menu
 * overrides just call the base class.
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

public class ASWifiSettingFragment extends Fragment {

    /**
     * Key used by newInstance for the section number in the arguments bundle.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";



    /**
     * Stores the section number in the arguments bundle, which the framework keeps across
     * re-creation of the fragment, unlike a constructor parameter.
     */
    public static ASWifiSettingFragment newInstance(int sectionNumber) {
        ASWifiSettingFragment fragment = new ASWifiSettingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the framework to call this fragment's onCreateOptionsMenu and
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves adding the view to the container to the framework.
        View rootView = inflater.inflate(R.layout.fragment_listview, container, false);

        TextView textView = (TextView) rootView.findViewById(R.id.textView);
        // Text is set and the label hidden right away, since the rows below are filled in the same
        // call and no loading state is needed.
        textView.setText("Loading");
        textView.setVisibility(View.GONE);

        ASDemoAdapter adapter = new ASDemoAdapter(getActivity());
        // Loads all eight rows before the list sees the adapter, so the first layout already shows
        // them.
        adapter.updateData();

        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // The adapter also receives taps, so onItemClick looks up the same positions that getView
        // rendered.
        listView.setOnItemClickListener(adapter);

        Button bottomButton = (Button)  rootView.findViewById(R.id.bottomButton);
        // This bottom button stays visible, while the Button1 row in the list hides its own button
        // during binding.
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
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Inner class so it can reach getActivity() for the font and the dialogs. titles, subtitles
     * and types are read together by position and must stay the same length; getCount counts only
     * titles.
     */
    public class ASDemoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private Context mContext;

        private LayoutInflater inflater;

        public ArrayList<String> titles	= new ArrayList<String>();
        public ArrayList<String> subtitles = new ArrayList<String>();
        public ArrayList<String> types = new ArrayList<String>();

        /**
         * The inflater is taken from the context once here rather than in every getView call.
         */
        public ASDemoAdapter(Context c) {
            mContext = c;
            inflater = LayoutInflater.from(mContext);
        }

        /**
         * Replaces all rows: the lists are cleared first so a second call does not append
         * duplicates, then notifyDataSetChanged tells an attached list to redraw.
         */
        public void updateData() {
            Log.i("DemoAiWizard", "ASDemoAdapter updateData");

            titles.clear();
            subtitles.clear();
            types.clear();

            titles.add("Wireless Setting");
            // Section rows carry an empty subtitle, as getView binds only the title for them.
            titles.add("2.4GHz WiFi");
            titles.add("SSID");
            titles.add("Password");
            titles.add("5GHz WiFi");
            // Both bands use the title SSID, so position 2 and position 5 open dialogs titled Edit
            // SSID and differ only in the value passed.
            titles.add("SSID");
            titles.add("Password");
            titles.add("Button1");

            subtitles.add("Please set up your 2.4GHz WiFi and 5GHz WiFi.");
            subtitles.add("");
            subtitles.add("mywifi");
            subtitles.add("12345678");
            subtitles.add("");
            subtitles.add("mywifi_5G");
            subtitles.add("12345678");
            subtitles.add("Button1");

            // Every type here must match a name handled in getView, because only those branches
            // produce a view to bind.
            types.add("Title2");
            types.add("Section");
            types.add("Input1");
            types.add("Input1");
            types.add("Section");
            types.add("Input1");
            types.add("Input1");
            types.add("Button1");

            notifyDataSetChanged();

        }

        public int getCount() {
            return titles.size();
        }

        public String getItem(int position) {
            return titles.get(position);
        }

        public long getItemId(int position) {
            // Using the position as the id is stable only while updateData keeps the rows in this
            // order.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows use different layouts, so a fresh view is inflated for every row
            View result = null;

            if (result == null) {
                // This case-insensitive chain is repeated for binding and for taps, so adding a
                // row type means adding a layout branch here, a binding branch below and, if it
                // reacts to taps, a branch in onItemClick.
                if (types.get(position).equalsIgnoreCase("Section"))
                {
                    result = inflater.inflate(R.layout.fragment_listitem_section, parent, false);
                }
                else if (types.get(position).equalsIgnoreCase("Type1"))
                {
                    result = inflater.inflate(R.layout.fragment_listitem1, parent, false);
                }
                else if (types.get(position).equalsIgnoreCase("Type2"))
                {
                    result = inflater.inflate(R.layout.fragment_listitem2, parent, false);
                }
                else if (types.get(position).equalsIgnoreCase("Switch"))
                {
                    result = inflater.inflate(R.layout.fragment_listitem_switch, parent, false);
                }
                else if (types.get(position).equalsIgnoreCase("Input1"))
                {
                    result = inflater.inflate(R.layout.fragment_listitem_input1, parent, false);
                }
                else if (types.get(position).equalsIgnoreCase("Input2"))
                {
                    result = inflater.inflate(R.layout.fragment_listitem_input2, parent, false);
                }
                else if (types.get(position).equalsIgnoreCase("Selection"))
                {
                    result = inflater.inflate(R.layout.fragment_listitem_selection, parent, false);
                }
                else if (types.get(position).equalsIgnoreCase("Image"))
                {
                    result = inflater.inflate(R.layout.fragment_listitem_image, parent, false);
                }
                else if (types.get(position).equalsIgnoreCase("Button1"))
                {
                    result = inflater.inflate(R.layout.fragment_listitem_button1, parent, false);
                }
                else if (types.get(position).equalsIgnoreCase("Button2"))
                {
                    result = inflater.inflate(R.layout.fragment_listitem_button2, parent, false);
                }
                else if (types.get(position).equalsIgnoreCase("Title1"))
                {
                    result = inflater.inflate(R.layout.fragment_listitem_title1, parent, false);
                }
                else if (types.get(position).equalsIgnoreCase("Title2"))
                {
                    result = inflater.inflate(R.layout.fragment_listitem_title2, parent, false);
                }
                else if (types.get(position).equalsIgnoreCase("Title3"))
                {
                    result = inflater.inflate(R.layout.fragment_listitem_title3, parent, false);
                }
            }

            // Binding the title before the type-specific step means each layout selected above
            // must contain textView1.
            TextView textView1 = (TextView) result.findViewById(R.id.textView1);
            textView1.setText(titles.get(position));

            if (types.get(position).equalsIgnoreCase("Section"))
            {

            }
            else if (types.get(position).equalsIgnoreCase("Type1"))
            {
                TextView textView2 = (TextView) result.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Type2"))
            {
                TextView textView2 = (TextView) result.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Switch"))
            {
                Switch switch1 = (Switch) result.findViewById(R.id.switch1);
                // The switch is checked only when the subtitle equals ON ignoring case; any other
                // text, empty included, leaves it unchecked.
                if (subtitles.get(position).equalsIgnoreCase("ON"))
                {
                    switch1.setChecked(true);
                }
                else
                {
                    switch1.setChecked(false);
                }
            }
            else if (types.get(position).equalsIgnoreCase("Input1"))
            {
                TextView textView2 = (TextView) result.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Input2"))
            {
                TextView textView2 = (TextView) result.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Selection"))
            {
                TextView textView2 = (TextView) result.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Image"))
            {

            }
            else if (types.get(position).equalsIgnoreCase("Button1"))
            {
                Button button1 = (Button) result.findViewById(R.id.button1);
                button1.setText(subtitles.get(position));
                // The Button1 subtitle becomes the button label and the button is then hidden,
                // leaving only the row title visible.
                button1.setVisibility(View.GONE);
            }
            else if (types.get(position).equalsIgnoreCase("Button2"))
            {
                Button button1 = (Button) result.findViewById(R.id.button1);
                button1.setText(subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Title1"))
            {
                TextView textView2 = (TextView) result.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));

                // The font asset is read again each time a title row is bound and set on both
                // lines; getActivity() has to be non-null, so binding must happen while the
                // fragment is attached.
                Typeface typeface=Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Thin.ttf");
                textView1.setTypeface(typeface);
                textView2.setTypeface(typeface);
            }
            else if (types.get(position).equalsIgnoreCase("Title2"))
            {
                TextView textView2 = (TextView) result.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));

                Typeface typeface=Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Thin.ttf");
                textView1.setTypeface(typeface);
                textView2.setTypeface(typeface);
            }
            else if (types.get(position).equalsIgnoreCase("Title3"))
            {
                TextView textView2 = (TextView) result.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));

                Typeface typeface=Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Thin.ttf");
                textView1.setTypeface(typeface);
                textView2.setTypeface(typeface);
            }

            // Adds 1000 to the position, so the 5GHz SSID row at position 5 gets tag 1005; the tag
            // is used only in the log in onItemClick.
            result.setTag(position+1000);

            return result;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Logs the tag set in getView next to the position, e.g. tag 1006 with position 6 for
            // the 5GHz password.
            Log.i("DemoAiWizard", "onItemClick " + view.getTag() + " " + position);

            if (types.get(position).equalsIgnoreCase("Section"))
            {

            }
            else if (types.get(position).equalsIgnoreCase("Type1"))
            {

            }
            else if (types.get(position).equalsIgnoreCase("Type2"))
            {

            }
            else if (types.get(position).equalsIgnoreCase("Switch"))
            {

            }
            else if (types.get(position).equalsIgnoreCase("Input1"))
            {
                // Requires the host activity to be AiWizardMainActivity for the cast; position 5
                // passes Edit SSID and mywifi_5G.
                AiWizardMainActivity mainActivity = (AiWizardMainActivity) getActivity();
                mainActivity.showDemoDialog("Edit " + titles.get(position),subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Input2"))
            {

                AiWizardMainActivity mainActivity = (AiWizardMainActivity) getActivity();
                // Here Edit goes in as a separate first argument, followed by title and value,
                // instead of being joined to the title.
                mainActivity.showDemoDialog("Edit", titles.get(position), subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Selection"))
            {
                AiWizardMainActivity mainActivity = (AiWizardMainActivity) getActivity();
                mainActivity.showDemoSelectionDialog(titles.get(position), subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Image"))
            {

            }
            else if (types.get(position).equalsIgnoreCase("Button1"))
            {

            }
            else if (types.get(position).equalsIgnoreCase("Button2"))
            {

            }
            else if (types.get(position).equalsIgnoreCase("Title1"))
            {

            }
            else if (types.get(position).equalsIgnoreCase("Title2"))
            {

            }
            else if (types.get(position).equalsIgnoreCase("Title3"))
            {

            }
            else
            {
                // Types not matched by any branch above open the dialog with no arguments.
                AiWizardMainActivity mainActivity = (AiWizardMainActivity) getActivity();
                mainActivity.showDemoDialog();
            }
        }
    }
}
