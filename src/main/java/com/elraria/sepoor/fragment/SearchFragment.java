/*
 * Holds the search form's state, the chosen origin, destination and date, in fields that outlive
 * the views, so the setters can be called before or after onCreateView. Taps on the station and
 * date fields go to the host activity through OnCommandSelectedListener, which is bound in
 * onAttach. search checks that both stations are set and passes codes, formatted dates and the
 * three counts to ResultActivity as Intent extras.
 */
package com.elraria.sepoor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elraria.sepoor.R;
import com.elraria.sepoor.ResultActivity;
import com.elraria.sepoor.sqlite.model.Station;
import com.elraria.sepoor.util.Constant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The search form: origin, destination, date and passenger counts. The station and date fields
 * ask the host activity for a picker, which it lays over R.id.fragment_search and which hands its
 * choice back through setEditFrom, setEditTo and updateDate.
 */
public class SearchFragment extends Fragment {

    /**
     * Language "in" with country "ID", so every date this fragment formats spells out day and
     * month names in Indonesian.
     */
    private static final Locale INDONESIA = new Locale("in", "ID");

    /**
     * Set in onAttach to the host activity, which the cast there requires to implement the
     * interface.
     */
    OnCommandSelectedListener mCallback;
    private Activity mActivity;

    private TextView mEditFrom;
    private TextView mEditTo;
    private TextView mEditDate;
    private Spinner mAdult;
    private Spinner mChild;
    private Spinner mInfant;

    /**
     * Both stay null until a picker hands a station back; search refuses to run while either is
     * null.
     */
    private Station mFrom;
    private Station mTo;
    /**
     * Starts as the moment the fragment is created, so the form opens on today until updateDate is
     * called.
     */
    private Date mDate = new Date();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        mEditFrom = (TextView) view.findViewById(R.id.edit_from);
        mEditTo = (TextView) view.findViewById(R.id.edit_to);
        mEditDate = (TextView) view.findViewById(R.id.edit_date);
        mAdult = (Spinner) view.findViewById(R.id.spinner_adult);
        mChild = (Spinner) view.findViewById(R.id.spinner_child);
        mInfant = (Spinner) view.findViewById(R.id.spinner_infant);
        // countAdapter builds from mActivity, which onAttach has already set because it runs
        // before onCreateView.
        mAdult.setAdapter(countAdapter(R.array.adult_count));
        mChild.setAdapter(countAdapter(R.array.child_count));
        mInfant.setAdapter(countAdapter(R.array.child_count));

        // The current station id goes to the picker, 0 when none is chosen yet.
        mEditFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onFromSelected(mFrom != null ? mFrom.getId() : 0);
            }
        });
        mEditTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onToSelected(mTo != null ? mTo.getId() : 0);
            }
        });
        mEditDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current date goes to the picker so it can open on the shown day.
                mCallback.onSearchOutward(mDate);
            }
        });
        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        // Setters called while the view did not exist only stored their value; calling them here
        // puts the stored choices into the new views.
        setEditFrom(mFrom);
        setEditTo(mTo);
        updateDate(mDate);
        return view;
    }

    /**
     * Builds a spinner adapter from a string-array resource, with the platform's plain item and
     * dropdown layouts.
     */
    private ArrayAdapter<CharSequence> countAdapter(int arrayId) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mActivity, arrayId,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Opens the results for the form's route, date and counts. Both stations must be chosen.
     */
    private void search() {
        // A toast is shown and nothing starts if either station is missing; the date and counts
        // always have values.
        if (mFrom == null || mTo == null) {
            Toast.makeText(mActivity, R.string.station_required, Toast.LENGTH_SHORT).show();
            return;
        }
        // ResultFragmentPagerAdapter parses both dates back in the Indonesian locale.
        Intent intent = new Intent(mActivity, ResultActivity.class);
        intent.putExtra(Constant.SEND_FROM, mFrom.getCode());
        intent.putExtra(Constant.SEND_TO, mTo.getCode());
        // Sends yyyyMMdd followed by '#' and the spelled-out day and date, so the receiver gets a
        // sortable key and display text in one extra.
        intent.putExtra(Constant.SEND_DATE,
                new SimpleDateFormat("yyyyMMdd#EEEE, dd MMMM yyyy", INDONESIA).format(mDate));
        intent.putExtra(Constant.SEND_DISPLAY_DATE,
                new SimpleDateFormat("dd MMMM yyyy", INDONESIA).format(mDate));
        // Counts go as the chosen entry's text, not as a number.
        intent.putExtra(Constant.SEND_ADULT, mAdult.getSelectedItem().toString());
        intent.putExtra(Constant.SEND_CHILD, mChild.getSelectedItem().toString());
        intent.putExtra(Constant.SEND_INFANT, mInfant.getSelectedItem().toString());
        mActivity.startActivity(intent);
    }

    /**
     * Stores the choice even before the views exist; text is set only when both the view and the
     * station are non-null, so a null station leaves the old text shown.
     */
    public void setEditFrom(Station station) {
        mFrom = station;
        if (mEditFrom != null && station != null) {
            mEditFrom.setText(station.getText());
        }
    }

    public void setEditTo(Station station) {
        mTo = station;
        if (mEditTo != null && station != null) {
            mEditTo.setText(station.getText());
        }
    }

    /**
     * Unlike the station setters, this formats whatever date it gets, so a null date would fail
     * inside format once the view exists.
     */
    public void updateDate(Date date) {
        mDate = date;
        if (mEditDate != null) {
            mEditDate.setText(new SimpleDateFormat("EEEE, dd MMMM yyyy", INDONESIA).format(date));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        try {
            // A host that does not implement the interface fails here, with a ClassCastException
            // naming the activity.
            mCallback = (OnCommandSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCommandSelectedListener");
        }
    }

    // Container Activity must implement this interface
    public interface OnCommandSelectedListener {

        /**
         * Receives the current origin id, or 0 when none is chosen.
         */
        void onFromSelected(int id);

        void onToSelected(int id);

        void onSearchOutward(Date departureDate);
    }
}
