/*
 * Submits a train booking as a form POST with the cookie stored for the payment URL, then opens
 * the returned page in a web activity. getPaymentResult shows a cancelable progress dialog;
 * cancelling it drops the request by its "payment_req" tag. onResponse or onErrorResponse then
 * dismiss the dialog. The cookie read for the request is kept in a field so the web activity
 * receives the same value.
 */
package com.elraria.sepoor.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.elraria.sepoor.WebActivity;
import com.elraria.sepoor.model.Detail;
import com.elraria.sepoor.util.Constant;
import com.elraria.sepoor.util.NetworkTools;
import com.elraria.sepoor.util.Utils;
import com.elraria.sepoor.util.VolleyErrorHelper;

import java.util.HashMap;

public class PaymentController implements NetworkTools.NetworkListener {

	private Activity mActivity;
	private NetworkTools mNetworkTools;
	private ProgressDialog mProgress;
	private CookieManager mCookieManager;
	/**
	 * Read again on each booking and reused in onResponse. It can be null when the cookie store
	 * holds nothing for that URL.
	 */
	private String mCookie;

	public PaymentController(Activity activity) {
		mActivity = activity;
		mNetworkTools = new NetworkTools();
		mNetworkTools.setNetworkListener(this);
		mCookieManager = CookieManager.getInstance();
	}

	public void getPaymentResult(Detail detail) {
		// The dialog is created on the first call and shown on every call, so a repeat booking
		// shows its progress and can be cancelled too.
		if (mProgress == null) {
			mProgress = new ProgressDialog(mActivity);
			mProgress.setIndeterminate(true);
			mProgress.setCancelable(true);
			mProgress.setMessage("Memproses pesanan...");
			mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelPaymentRequest();
				}
			});
		}
		mProgress.show();

		HashMap<String, String> post = new HashMap<String, String>();
		post.put("tanggal", detail.getTanggal());
		post.put("origination", detail.getOrigination());
		post.put("destination", detail.getDestination());
		post.put("adult", detail.getAdult());
		post.put("children", detail.getChildren());
		post.put("infant", detail.getInfant());
		post.put("train_no", detail.getTrain_no());
		post.put("train_name", detail.getTrain_name());
		post.put("train_dep_date", detail.getTrain_dep_date());
		post.put("train_dep_time", detail.getTrain_dep_time());
		post.put("train_arv_date", detail.getTrain_arv_date());
		post.put("train_arv_time", detail.getTrain_arv_time());
		post.put("fare_class", detail.getFare_class());
		post.put("fare_subclass", detail.getFare_subclass());
		post.put("fare_adult", detail.getFare_adult());
		post.put("fare_children", detail.getFare_children());
		post.put("fare_infant", detail.getFare_infant());
		post.put("ticket_seat", detail.getTicket_seat());
		// These two fixed fields are sent with every booking alongside the detail values.
		post.put("booking", "true");
		post.put("Submit", "Booking");

		// Cookies come from the shared WebView cookie store, so a session set up in a WebView is
		// carried into this request.
		mCookie = mCookieManager
				.getCookie(Constant.REQUEST_PAYMENT);
		 mNetworkTools.stringRequest(mActivity, Constant.REQUEST_PAYMENT,
		 Request.Method.POST, post, null, null, "payment_req", mCookie);
	}
	
	public void cancelPaymentRequest() {
		mNetworkTools.cancelRequest("payment_req");
	}

	@Override
	public void onResponse(String result) {
		Utils.logger(this, Log.DEBUG, result);
		// Rewrites relative "templates/" and "component/" references to absolute ones on the
		// ticket host, so the page can load those assets when shown in the web activity.
		String webcontent = result.replace("templates/",
                "https://tiket.kereta-api.co.id/templates/");
		webcontent = webcontent.replace("component/",
                "https://tiket.kereta-api.co.id/component/");
		Intent webactivity = new Intent(mActivity, WebActivity.class);
		webactivity.putExtra("webcontent", webcontent);
		webactivity.putExtra("cookie", mCookie);
		mActivity.startActivity(webactivity);
		// The dialog exists only after getPaymentResult has run, hence the null check.
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Utils.logger(this, Log.ERROR, error.toString());
		if (mProgress != null) {
			mProgress.dismiss();
		}
		// The user sees only a short toast with the helper's message, and nothing is retried.
		Toast.makeText(mActivity, VolleyErrorHelper.getMessage(error, mActivity),
				Toast.LENGTH_SHORT).show();
	}
}
