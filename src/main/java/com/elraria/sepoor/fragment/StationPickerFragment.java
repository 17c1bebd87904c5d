/*
 * Lets the user pick a station from the database list, narrowed by a text filter, and reports the
 * pick to the host activity. Arguments say which field asked, origin or destination, and which
 * station id is current, and that station starts checked. mSelected is the one piece of state
 * shared by the row click, the filter callback and the OK action, and checkSelected redraws the
 * checked row from it whenever positions can have moved. OK reports the pick, if any, and pops the
 * fragment off the back stack.
 */
package com.elraria.sepoor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;

import com.elraria.sepoor.R;
import com.elraria.sepoor.adapter.StationAdapter;
import com.elraria.sepoor.sqlite.helper.DatabaseHelper;
import com.elraria.sepoor.sqlite.model.Station;
import com.elraria.sepoor.util.Constant;
import com.elraria.sepoor.util.Utils;

import java.util.ArrayList;

/**
 * Lists the stored stations, filtered by what is typed above them. The station whose id came in
 * the arguments starts chosen, and action_ok hands the chosen one back as origin (1) or
 * destination (2).
 */
public class StationPickerFragment extends Fragment {

    /**
     * Bound in onAttach and cleared in onDetach, so onOptionsItemSelected checks it for null.
     */
    OnCommandSelectedListener mCallback;
    private Activity mActivity;

    private ListView mList;
    private StationAdapter mAdapter;
    /**
     * Compared by identity in checkSelected, so only the exact object taken from the list gets
     * checked.
     */
    private Station mSelected;
    /**
     * 1 for origin, 2 for destination; stays 0 when there are no arguments.
     */
    private int mAutoCompleteId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment survives recreation of the activity, so mSelected keeps the user's pick
        // while onCreateView runs again.
        setRetainInstance(true);
        // Without this the fragment's onCreateOptionsMenu and OK item would not be called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_station_picker, container, false);

        // With no arguments the id stays 0, and usually no station matches, so nothing starts
        // checked.
        int currentId = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Any source other than FRAGMENT_SOURCE_FROM, including a missing one, is treated as
            // destination.
            if (Constant.FRAGMENT_SOURCE_FROM.equals(bundle.getString(Constant.FRAGMENT_SOURCE))) {
                mAutoCompleteId = 1;
                currentId = bundle.getInt(Constant.CURRENT_SELECTED_FROM_STATION_ID);
            } else {
                mAutoCompleteId = 2;
                currentId = bundle.getInt(Constant.CURRENT_SELECTED_TO_STATION_ID);
            }
        }

        // Copied into a new list owned by the adapter, which its filter works on.
        ArrayList<Station> stations = new ArrayList<Station>(
                DatabaseHelper.getInstance(mActivity).getAllStation());
        for (Station station : stations) {
            // Only the first match is taken, and a pick kept from before recreation is not
            // replaced by the argument's id.
            if (mSelected == null && station.getId() == currentId) {
                mSelected = station;
            }
        }

        mAdapter = new StationAdapter(mActivity, stations);
        mList = (ListView) view.findViewById(R.id.list_station);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap only records the station; nothing is reported until OK is pressed.
                mSelected = mAdapter.getItem(i);
            }
        });
        // Marks the starting station before any filter runs.
        checkSelected();

        EditText filter = (EditText) view.findViewById(R.id.filter);
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Positions change with the filter, so the chosen station is checked again after
                // each one.
                mAdapter.getFilter().filter(s, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        checkSelected();
                    }
                });
            }
        });

        // With padding not clipped, the rows can scroll under the system bars while the insets
        // padding keeps the last row clear of them.
        mList.setClipToPadding(false);
        Utils.setInsetsAll(mActivity, mList);
        return view;
    }

    private void checkSelected() {
        // Clearing first drops any check left at a position that now holds another station after
        // filtering.
        mList.clearChoices();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // If the filter has hidden the chosen station, no row is checked, but mSelected is
            // kept for OK.
            if (mAdapter.getItem(i) == mSelected) {
                mList.setItemChecked(i, true);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        try {
            mCallback = (OnCommandSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCommandSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a late menu event cannot call an activity that is gone.
        mCallback = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing drops the host's menu items, so only the picker's items show while it is on
        // top.
        menu.clear();
        inflater.inflate(R.menu.station_picker_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_ok:
                // Nothing is reported when no station is chosen, but the picker still closes.
                if (mCallback != null && mSelected != null) {
                    mCallback.onSelectedStation(mAutoCompleteId, mSelected);
                }
                // Pops at once, so the search form is back before this method returns.
                getFragmentManager().popBackStackImmediate();
                break;
            default:
                break;
        }
        // Every item counts as handled, so none falls through to the host.
        return true;
    }

    // Container Activity must implement this interface
    public interface OnCommandSelectedListener {

        void onSelectedStation(int mAutoCompleteId, Station station);
    }
}
