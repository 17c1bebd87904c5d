/*
 * Sends a booking code to the ticket endpoint as a POST and passes the raw reply or error to one
 * registered listener. Requests carry the fixed tag "book_code", which cancelBookRequest uses to
 * drop them. Replies that arrive after unlisten are discarded.
 */
package com.elraria.sepoor.controller;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.elraria.sepoor.util.Constant;
import com.elraria.sepoor.util.NetworkTools;
import com.elraria.sepoor.util.Utils;

import java.util.HashMap;

public class BookCodeController implements NetworkTools.NetworkListener {

	private Activity mActivity;
	private BookCodeListener mBookCodeListener;
	private NetworkTools mNetworkTools;

	public BookCodeController(Activity activity) {
		mActivity = activity;
		mNetworkTools = new NetworkTools();
		mNetworkTools.setNetworkListener(this);
	}

	public void setListener(BookCodeListener listener) {
		this.mBookCodeListener = listener;
	}

	public void getBookResult(String bookcode) {
    	HashMap<String, String> post = new HashMap<String, String>();
    	post.put("code", bookcode);
    	// The POST body holds a single "code" field. The tag "book_code" must match the one passed
    	// to cancelRequest.
    	mNetworkTools.stringRequest(mActivity, Constant.REQUEST_TICKET_URL,
    			Request.Method.POST, post, null, null,
    			"book_code", null);
	}
	
	public void cancelBookRequest() {
		mNetworkTools.cancelRequest("book_code");
	}

	@Override
	public void onResponse(String result) {
		if (mBookCodeListener != null) {
			mBookCodeListener.onResponse(result);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Errors are logged even when no listener is set.
		Utils.logger(this, Log.ERROR, error.toString());
		if (mBookCodeListener != null) {
			mBookCodeListener.onErrorResponse(error);
		}
	}

	public interface BookCodeListener {
	    void onResponse(String result);
	    void onErrorResponse(VolleyError error);
	}

	/**
	 * Un register listeners
	 */
	public void unlisten() {
		if (mBookCodeListener != null) {
			mBookCodeListener = null;
		}
	}
}
