/*
 * Fetches station and hot-route data from the info endpoint, stores it in the local database on a
 * background task, then sends a local completion broadcast. The isSync flag decides whether the
 * user sees blocking progress dialogs and whether a network error reaches the listener; when it is
 * true the fetch runs silently. The flow is initWebserviceData, then onResponse or
 * onErrorResponse, then the syncDatabase task. That task's doInBackground runs initDatabase and
 * its onPostExecute sends the broadcast.
 */
package com.elraria.sepoor.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.elraria.sepoor.sqlite.helper.DatabaseHelper;
import com.elraria.sepoor.sqlite.model.City;
import com.elraria.sepoor.sqlite.model.HotRoute;
import com.elraria.sepoor.sqlite.model.Location;
import com.elraria.sepoor.sqlite.model.Station;
import com.elraria.sepoor.util.Constant;
import com.elraria.sepoor.util.NetworkTools;
import com.elraria.sepoor.util.Utils;
import com.elraria.sepoor.util.VolleyErrorHelper;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainController implements NetworkTools.NetworkListener {

	private Activity mActivity;
	private MainControllerListener mainControllerListener;
	private NetworkTools mNetworkTools;
	/**
	 * False means a visible first load: dialogs are shown and errors are reported through the
	 * listener.
	 */
	private boolean isSync = false;
	private ProgressDialog pDialog;

	public MainController(Activity activity) {
		mActivity = activity;
		mNetworkTools = new NetworkTools();
		mNetworkTools.setNetworkListener(this);
		// Non-cancelable, so the user can't dismiss it while the request is pending.
		pDialog = new ProgressDialog(mActivity);
		pDialog.setCancelable(false);
	}

	public void setListener(MainControllerListener listener) {
		mainControllerListener = listener;
	}

	public boolean isSync() {
		return isSync;
	}

	public void setSync(boolean isSync) {
		this.isSync = isSync;
	}

	public void initWebserviceData() {
		if (!isSync) {
			pDialog.setMessage("Loading...");
			pDialog.show();
		}
		mNetworkTools.stringRequest(mActivity, Constant.REQUEST_INFO_URL, Request.Method.GET, null, null,
				null, "main_request",
				null);
	}

	@Override
	public void onResponse(String result) {
		if (!isSync) {
			pDialog.dismiss();
		}
		// The database work runs off the UI thread. The first dialog is dismissed just before the
		// task shows its own dialog in onPreExecute.
		new syncDatabase().execute(result);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Only a non-sync load tells the listener about the failure; a sync failure is just
		// logged.
		if (!isSync) {
			pDialog.dismiss();
			if (mainControllerListener != null) {
				mainControllerListener.onNoNetworkDialogOnFirstLaunch(VolleyErrorHelper.getMessage(error, mActivity));
			}
		}
		Utils.logger(this, Log.ERROR, error.toString());
	}

	/**
	 * Expects a JSON object with a "station" object that maps each city name to an array of
	 * station objects, plus a "hot_routes" array. A JSONException stops parsing at that point and
	 * keeps the rows already inserted. The finally block closes the database whether or not
	 * parsing succeeded.
	 */
	private void initDatabase(String result) {
		try {
			// Parsing station
			JSONObject jObject = new JSONObject(result).getJSONObject("station");
			Iterator<String> keys = jObject.keys();
			while (keys.hasNext()) {
				String city = keys.next();
				// insert city
				City cityName = new City();
				cityName.setName(city);
				DatabaseHelper.getInstance(mActivity).createCityIfNotExist(cityName);
				JSONArray innerJArray = jObject.getJSONArray(city);
				for (int i = 0; i < innerJArray.length(); i++) {
					Gson custGSON = new Gson();
					Station stat = custGSON.fromJson(innerJArray.getJSONObject(i).toString(), Station.class);
					long stationId = DatabaseHelper.getInstance(mActivity).createStationIfNotExist(stat);
					// A location row is written only when the helper returns a nonzero station id.
					if (stationId != 0) {
						Location location = new Location();
						location.setLon(stat.getLocation().getLon());
						location.setLat(stat.getLocation().getLat());
						// insert location
						DatabaseHelper.getInstance(mActivity).createLocation(stationId, location);
					}
				}
			}
			// Parsing hot routes
			JSONArray jArray = new JSONObject(result).getJSONArray(
					"hot_routes");
			for (int i = 0; i < jArray.length(); i++) {
				Gson custGSON = new Gson();
				HotRoute hotRoute = custGSON.fromJson(jArray.get(i).toString(), HotRoute.class);
				DatabaseHelper.getInstance(mActivity).createHotRouteIfNotExist(hotRoute);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Close DB
			DatabaseHelper.getInstance(mActivity).closeDB();
		}


	}
	
	public interface MainControllerListener {
		void onNoNetworkDialogOnFirstLaunch(String error);
	}

	/**
	 * Un register listeners
	 */
	public void unlisten() {
		if (mainControllerListener != null) {
			mainControllerListener = null;
		}
	}
	
	private class syncDatabase extends AsyncTask<String, Void, Void> {

		ProgressDialog dialog = new ProgressDialog(mActivity);

		@Override
		protected void onPreExecute() {
			if (!isSync) {
				dialog.setCancelable(false);
				dialog.setMessage("Loading...");
				dialog.show();
			}
		}

		@Override
		protected Void doInBackground(String... result) {
			initDatabase(result[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			if (!isSync) {
				dialog.dismiss();
			}
			Intent complete = new Intent(Constant.DB_SYNC_COMPLETE);
			// Sent in both sync and non-sync mode, and also after a caught parse error, so
			// receivers cannot take it as proof that new data was stored.
			LocalBroadcastManager.getInstance(mActivity).sendBroadcast(complete);
		}
	}
}
