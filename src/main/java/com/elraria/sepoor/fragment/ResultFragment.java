/*
 * Runs one schedule search for a single results page and shows a progress bar, then either a list
 * of schedules or a status text with a retry button. Arguments supply the page number and seven
 * search fields, which are copied into a string map. The fragment builds a ResultController for
 * its page, registers itself as the listener and starts the request in onCreateView. Callbacks
 * carry the page they belong to and are ignored unless it matches this fragment's page. Leaving
 * the view or the host unhooks the listener and cancels this page's request.
 */
package com.elraria.sepoor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elraria.sepoor.R;
import com.elraria.sepoor.adapter.ScheduleAdapter;
import com.elraria.sepoor.controller.ResultController;
import com.elraria.sepoor.model.ErrorResultResponse;
import com.elraria.sepoor.model.Schedule;
import com.elraria.sepoor.util.Constant;
import com.elraria.sepoor.util.Utils;
import com.elraria.sepoor.util.VolleyErrorHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ResultFragment extends Fragment implements ResultController.ResultListener {

    /**
     * Created in onCreateView, so each new view gets a fresh controller for this page.
     */
    private ResultController mController;
    private ProgressBar mProgress;
    private TextView mStatus;
    private Button mRetry;
    private ListView mListResult;
    private HashMap<String, String> data;
    private Activity mActivity;
    private Bundle mData;
    private int mCurrentPage;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mData = getArguments();
        // The page number ties this fragment to its own requests; a missing value, or no
        // arguments at all, falls back to 0.
        mCurrentPage = mData != null ? mData.getInt("current_page", 0) : 0;

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result, container, false);

        // The controller gets the page number so its callbacks can be matched against
        // mCurrentPage.
        mController = new ResultController(mActivity, mCurrentPage);
        mController.setListener(this);

        mProgress = (ProgressBar) view.findViewById(R.id.progressBar);
        mStatus = (TextView) view.findViewById(R.id.status);
        mListResult = (ListView) view.findViewById(R.id.listResult);
        mRetry = (Button) view.findViewById(R.id.retry);
        mRetry.setOnClickListener(retryClickListener);
        View footer = inflater.inflate(R.layout.footer_result, null, false);
        // The footer is added before any adapter is set, which older ListView versions require.
        mListResult.addFooterView(footer);

        // Keys missing from the arguments are stored with null values; with no arguments the map
        // stays empty and is still sent.
        data = new HashMap<String, String>();
        if (mData != null) {
            data.put(Constant.SEND_FROM, mData.getString(Constant.SEND_FROM));
            data.put(Constant.SEND_TO, mData.getString(Constant.SEND_TO));
            data.put(Constant.SEND_DATE, mData.getString(Constant.SEND_DATE));
            data.put(Constant.SEND_DISPLAY_DATE, mData.getString(Constant.SEND_DISPLAY_DATE));
            data.put(Constant.SEND_ADULT, mData.getString(Constant.SEND_ADULT));
            data.put(Constant.SEND_CHILD, mData.getString(Constant.SEND_CHILD));
            data.put(Constant.SEND_INFANT, mData.getString(Constant.SEND_INFANT));
        }

        mProgress.setVisibility(View.VISIBLE);
        // The request starts as soon as the view exists, and results arrive through onResponse or
        // onErrorResponse.
        mController.getSearchResult(data);

        return view;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unhooking before cancelling keeps a late callback from reaching views that are being
        // destroyed.
        if (mController != null){
            mController.unlisten();
            mController.cancelSearchRequest(mCurrentPage);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Repeats the cleanup for the case where the host goes away.
        if (mController != null){
            mController.unlisten();
            mController.cancelSearchRequest(mCurrentPage);
        }
    }

    /**
     * Retry puts the view back into the waiting state and resends the same search map through the
     * current controller.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mProgress.setVisibility(View.VISIBLE);
            mStatus.setVisibility(View.GONE);
            mRetry.setVisibility(View.GONE);
            mController.getSearchResult(data);
        }
    };

    @Override
    public void onResponse(int current_page, ErrorResultResponse response, Schedule[] result) {
        Utils.logger(this, Log.INFO, current_page + " >> " + mCurrentPage);
        // Example: a fragment for page 1 ignores a callback carrying current_page 0 from another
        // page's request.
        if (current_page == mCurrentPage) {
            if (mProgress != null)
                mProgress.setVisibility(View.GONE);

            if (response != null) {
                // Error code 1 is shown with the local no-ticket string; any other code shows the
                // response's own message.
                if (response.getError() == 1) {
                    mStatus.setText(mActivity.getResources().getString(R.string.no_ticket_found));

                } else
                    mStatus.setText(response.getMessage());

                mStatus.setVisibility(View.VISIBLE);
                mRetry.setVisibility(View.VISIBLE);
            }
            // Without an error object, a null or empty result array shows the "no ticket" text
            // and the retry button.
            else if (result != null && result.length > 0) {

                // Copying into an ArrayList gives updateContent the list type it takes.
                ArrayList<Schedule> schedules = new ArrayList<>();
                for (Schedule schedule : result) {
                    schedules.add(schedule);
                }
                updateContent(schedules);
            } else {
                mStatus.setText(mActivity.getResources().getString(R.string.no_ticket_found));
                mStatus.setVisibility(View.VISIBLE);
                mRetry.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onErrorResponse(int current_page, VolleyError error) {
        if (current_page == mCurrentPage) {
            if (mProgress != null)
                mProgress.setVisibility(View.GONE);

            String message = VolleyErrorHelper.getMessage(error, mActivity);
            mStatus.setText(message);
            mStatus.setVisibility(View.VISIBLE);
            mRetry.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call builds a new ScheduleAdapter over the given list and makes the list visible. An
     * empty list shows the no-ticket text and retry button instead, a case onResponse never passes
     * but other callers of this public method can.
     */
    public void updateContent(ArrayList<Schedule> schedules) {
        if (schedules.size() > 0) {
            ScheduleAdapter mAdapter = new ScheduleAdapter(mActivity, schedules);
            mListResult.setAdapter(mAdapter);
            mListResult.setVisibility(View.VISIBLE);

        } else {
            mStatus.setText(mActivity.getResources().getString(R.string.no_ticket_found));
            mStatus.setVisibility(View.VISIBLE);
            mRetry.setVisibility(View.VISIBLE);

        }

    }
}
