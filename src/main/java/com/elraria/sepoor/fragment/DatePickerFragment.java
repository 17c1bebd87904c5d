/*
 * Shows a calendar limited to the range from today through 91 days ahead and preselects a date
 * passed in the arguments as JSON. When the OK menu action is chosen, it hands the selected date
 * to the host activity and pops itself off the back stack. The host is cast to
 * OnCommandSelectedListener in onAttach and cleared in onDetach. The calendar view built in
 * onCreateView is read later, when the menu item is chosen.
 */
package com.elraria.sepoor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.elraria.sepoor.R;
import com.elraria.sepoor.util.Constant;
import com.elraria.sepoor.util.Utils;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 */
public class DatePickerFragment extends Fragment {

    /**
     * Host activity as listener, set in onAttach and nulled in onDetach, so it is checked before
     * use.
     */
    OnCommandSelectedListener mCallback;
    private Activity mActivity;

    private CalendarPickerView calendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this instance across configuration changes, and the options menu flag
        // makes the framework call onCreateOptionsMenu.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_date_picker, container, false);

        Date selectedDate;

        // When arguments are present, they carry the preselected date as a Gson-serialized Date
        // under CURRENT_SELECTED_DATE; without arguments, today is preselected.
        Bundle bundle = getArguments();
        if (bundle != null) {
            Gson gson = new Gson();
            String jsonDate = bundle.getString(Constant.CURRENT_SELECTED_DATE);
            selectedDate = gson.fromJson(jsonDate, Date.class);
        }else {
            selectedDate = new Date();
        }

        Calendar next3Months = Calendar.getInstance();
        // Upper bound of the selectable range: 91 days after now, about three months.
        next3Months.add(Calendar.DATE, 91);

        calendar = (CalendarPickerView) view.findViewById(R.id.calendar_view);
        calendar.init(new Date(), next3Months.getTime())
                .withSelectedDate(selectedDate);

        calendar.setSelector(R.drawable.calendar_bg_selector);

        calendar.setClipToPadding(false);
        Utils.setInsetsAll(mActivity, calendar);

        return view;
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
        mCallback = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or other fragments, so only this
        // picker's menu shows.
        menu.clear();
        inflater.inflate(R.menu.station_picker_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_ok:
                Date select = calendar.getSelectedDate();

                if(mCallback != null){
                    mCallback.onSelectedDate(select);
                }
                // Popping immediately returns to the previous screen once the host has received
                // the date.
                getFragmentManager().popBackStackImmediate();
                break;
            default:

                break;
        }
        // Every item is reported as handled, including ones that only reach the default branch.
        return true;
    }

    // Container Activity must implement this interface
    public interface OnCommandSelectedListener {

        void onSelectedDate(Date date);
    }
}
