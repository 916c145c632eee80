/*
 * Shows a fixed static IP form as a ListView: onCreateView builds an inner adapter, fills it with
 * preset rows and registers it as both the list's adapter and its item-click listener. Each row is
 * described by the same index in three parallel lists: a title, a subtitle holding the preset
 * value, and a type string that picks the row layout in getView and the tap action in onItemClick.
 * Tapping an Input1 row hands its title and value to the hosting AiWizardMainActivity. Apart from
 * onCreate enabling the options menu, the lifecycle and menu overrides only call the base class.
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

public class ASStaticIPSettingFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";



    /**
     * Puts the section number in the arguments bundle rather than a constructor parameter, because
     * the framework restores arguments when it re-creates the fragment.
     */
    public static ASStaticIPSettingFragment newInstance(int sectionNumber) {
        ASStaticIPSettingFragment fragment = new ASStaticIPSettingFragment();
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
        // Without this call the framework does not invoke onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework itself adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_listview, container, false);

        TextView textView = (TextView) rootView.findViewById(R.id.textView);
        // The loading label gets its text but is hidden at once, because the rows are filled
        // synchronously below and there is nothing to wait for.
        textView.setText("Loading");
        textView.setVisibility(View.GONE);

        ASDemoAdapter adapter = new ASDemoAdapter(getActivity());
        // Fills the lists before the adapter is attached, so the list has all six rows on its
        // first layout.
        adapter.updateData();

        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // One object serves as adapter and click listener, so onItemClick indexes the same lists
        // that getView drew from.
        listView.setOnItemClickListener(adapter);

        Button bottomButton = (Button)  rootView.findViewById(R.id.bottomButton);
        // The screen-level button is shown here, while the Button1 row inside the list hides its
        // own button in getView.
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
     * Inner rather than static so it can call getActivity() for fonts and dialogs. Its public
     * lists are read in parallel by position, so titles, subtitles and types must keep equal
     * lengths, and getCount follows titles alone.
     */
    public class ASDemoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private Context mContext;

        private LayoutInflater inflater;

        public ArrayList<String> titles	= new ArrayList<String>();
        public ArrayList<String> subtitles = new ArrayList<String>();
        public ArrayList<String> types = new ArrayList<String>();

        /**
         * Derives the inflater once from the context so getView does not look it up for each row.
         */
        public ASDemoAdapter(Context c) {
            mContext = c;
            inflater = LayoutInflater.from(mContext);
        }

        /**
         * Rebuilds every row: clearing first keeps repeated calls from duplicating entries, and
         * notifyDataSetChanged makes an attached list redraw.
         */
        public void updateData() {
            Log.i("DemoAiWizard", "ASDemoAdapter updateData");

            titles.clear();
            subtitles.clear();
            types.clear();

            titles.add("Static IP Setting");
            titles.add("");
            titles.add("IP address");
            titles.add("Subnet mask");
            titles.add("Default Gateway(Router)");
            titles.add("Button1");

            subtitles.add("Please enter your internet connection information provided by your ISP.");
            subtitles.add("");
            // Subtitles of Input1 rows act as the field values, shown under the title and passed
            // to the edit dialog.
            subtitles.add("192.168.2.96");
            subtitles.add("255.255.255.0");
            subtitles.add("192.168.2.254");
            subtitles.add("Button1");

            // Each type name must be one that getView handles, since only those branches assign a
            // view to inflate into.
            types.add("Title2");
            types.add("Section");
            types.add("Input1");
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
            // The position doubles as the id, which holds only while updateData keeps the row
            // order.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows use different layouts, so a fresh view is inflated for every row
            View result = null;

            if (result == null) {
                // The same case-insensitive chain recurs in binding and in onItemClick, so a new
                // type name needs a layout branch here, a binding branch below and, if tappable, a
                // tap branch.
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

            // The title is bound before the type-specific step, so every layout chosen above needs
            // a textView1.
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
                // Only the subtitle ON, in any letter case, checks the switch; any other text
                // leaves it off.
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
                // The button receives the subtitle as its label and is then hidden, so this row
                // shows only its title.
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

                // The font asset is loaded on each bind of a title row and applied to both lines;
                // getActivity() must be non-null here, so rows may be drawn only while the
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

            // Offsets the position by 1000, so the IP address row at position 2 is tagged 1002;
            // onItemClick only logs this tag.
            result.setTag(position+1000);

            return result;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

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
                // The cast requires the host to be AiWizardMainActivity; tapping position 2 passes
                // Edit IP address and 192.168.2.96.
                AiWizardMainActivity mainActivity = (AiWizardMainActivity) getActivity();
                mainActivity.showDemoDialog("Edit " + titles.get(position),subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Input2"))
            {

                AiWizardMainActivity mainActivity = (AiWizardMainActivity) getActivity();
                // Unlike Input1, this branch passes Edit as its own argument, followed by title
                // and value.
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
                // Any type name not matched above opens the dialog with no arguments.
                AiWizardMainActivity mainActivity = (AiWizardMainActivity) getActivity();
                mainActivity.showDemoDialog();
            }
        }
    }
}
