/*
 * Runs a schedule search for one slot and reports the parsed result to a listener, along with the
 * position given at construction. getSearchResult maps the caller's keys onto the form fields the
 * ticket endpoint expects. It tags the request with "search_req_" plus the position. The reply is
 * first parsed as an error object and, only if that yields nothing, as an array of schedules.
 */
package com.elraria.sepoor.controller;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.elraria.sepoor.model.ErrorResultResponse;
import com.elraria.sepoor.model.Schedule;
import com.elraria.sepoor.util.Constant;
import com.elraria.sepoor.util.NetworkTools;
import com.elraria.sepoor.util.Utils;

import java.util.HashMap;

public class ResultController implements NetworkTools.NetworkListener {

	private Activity mActivity;
	private ResultListener mResultListener;
	private NetworkTools mNetworkTools;

	/**
	 * Tags requests and is passed back with every result, so one listener can serve several
	 * controllers.
	 */
	private int mPosition;

	public ResultController(Activity activity, int position) {
		mActivity = activity;
		mNetworkTools = new NetworkTools();
		mNetworkTools.setNetworkListener(this);
		mPosition = position;
	}

	public void setListener(ResultListener listener) {
		mResultListener = listener;
	}

	/**
	 * Un register listeners
	 */
	public void unlisten() {
		if (mResultListener != null) {
			mResultListener = null;
		}
	}

	/**
	 * A key missing from data puts a null value into that POST field.
	 */
	public void getSearchResult(HashMap<String, String> data) {
		HashMap<String, String> post = new HashMap<String, String>();
		post.put("date", data.get(Constant.SEND_DATE));
		post.put("ori", data.get(Constant.SEND_FROM));
		post.put("des", data.get(Constant.SEND_TO));
		post.put("adult", data.get(Constant.SEND_ADULT));
		post.put("child", data.get(Constant.SEND_CHILD));
		post.put("infant", data.get(Constant.SEND_INFANT));
		mNetworkTools.stringRequest(mActivity, Constant.REQUEST_TICKET_URL,
				Request.Method.POST, post, null, null,
				"search_req_" + mPosition, null);
	}

	/**
	 * The tag is rebuilt from pos rather than mPosition; passing the construction position cancels
	 * this controller's search.
	 */
	public void cancelSearchRequest(int pos) {
		mNetworkTools.cancelRequest("search_req_" + pos);
	}

	@Override
	public void onResponse(String result) {
		Utils.logger(this, Log.DEBUG, result);
		Gson gson = new Gson();
		// Check non schedule result
		ErrorResultResponse err = null;
		Schedule[] schedule = null;
		try {
			// Gson returns null for an empty reply. A reply that is a JSON array fails here with a
			// syntax error, which leaves err null so the schedule parse is tried.
			err = gson.fromJson(result, ErrorResultResponse.class);
		} catch (JsonSyntaxException e) {
			Utils.logger(this, Log.ERROR, e.getMessage());
		}

		// Not an error response, so try parsing it as a schedule list
		if (err == null) {
			try {
				schedule = gson.fromJson(result, Schedule[].class);
			} catch (JsonSyntaxException e) {
				Utils.logger(this, Log.ERROR, e.getMessage());
			}
		}
		if (mResultListener != null) {
			// Both err and schedule can be null when neither parse succeeds, so the listener must
			// check each.
			mResultListener.onResponse(mPosition, err, schedule);
		}

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Utils.logger(this, Log.ERROR, error.toString());
		if (mResultListener != null) {
			mResultListener.onErrorResponse(mPosition, error);
		}
	}

	public interface ResultListener {
		void onResponse(int position, ErrorResultResponse err, Schedule[] schedule);

		void onErrorResponse(int position, VolleyError error);
	}
}
