/*
 * Sends the app's HTTP requests through the application's Volley queue and hands results to a
 * NetworkListener. stringRequest builds the URL from mEndPoint, or uses the booking page address
 * as is, and encodes ticket form data with makeEncryption. Info and ticket replies go to
 * clearEncryption, which strips the markers, Base64-decodes them and calls the listener. On an
 * unknown host or server error it moves mEndPoint from host 1 to 2 to 3 and resends, so mEndPoint
 * is state carried across calls.
 */
package com.elraria.sepoor.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.elraria.sepoor.SepoorApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkTools {
	
	/**
	 * Host used by stringRequest; starts on host 3, and a move made by the error fallback stays in
	 * place for later calls.
	 */
	private String mEndPoint = Constant.WEB_SERVICE_END_POINT_3;
	/**
	 * Connect timeout for each probe, so with all three hosts down resolveAvailableEndPoint can
	 * block about 3 × 3000 = 9000 ms plus name lookups.
	 */
	private int mTimeout = 3000; //in MS

    public String getEndPoint() {
        return mEndPoint;
    }

    public void setEndPoint(String endPoint) {
        this.mEndPoint = endPoint;
    }
    
    /**
     * Receives decoded text for info and ticket replies, the raw body for the booking page, or the
     * VolleyError when the error listener does not resend.
     */
    public interface NetworkListener{
    	public void onErrorResponse(VolleyError error);
    	public void onResponse(String response);
    }
    
    public NetworkListener mNetworkListener;
    
    public void setNetworkListener(NetworkListener listener){
    	
    	mNetworkListener = listener;
    	
    }

	/**
	 * Resolves the name, opens a TCP connection with the given timeout and closes it straight
	 * away; returns true once connect succeeds. Unknown hosts, refusals and timeouts print a stack
	 * trace and give false. It blocks, so it must not run on the UI thread.
	 */
	public boolean isHostReachable(String serverAddress, int serverTCPport, int timeoutMS){

		boolean succesfullyReachable = false;

		try {

			InetAddress serverAddr = InetAddress.getByName(serverAddress);
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(serverAddr, serverTCPport), timeoutMS);
				succesfullyReachable = true;
			} finally {
				// Closed in finally so a failed connect does not leak the socket; an IOException
				// from close is caught below and leaves the result as already set.
				socket.close();
			}

		} catch (UnknownHostException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		}

		return succesfullyReachable;
	}
	
	/**
	 * Probes hosts 1, 2 and 3 on port 443 in that order and returns the first that accepts a
	 * connection, or an empty string, which callers test for, when none does. Example: host 1
	 * times out after 3000 ms and host 2 connects, so host 2 is returned and host 3 is never
	 * probed.
	 */
	public String resolveAvailableEndPoint(){

		String endPoint = "";
		
		if(isHostReachable(Constant.WEB_SERVICE_END_POINT_1, Constant.WEB_SERVICE_END_POINT_PORT, mTimeout)){
			
			endPoint = Constant.WEB_SERVICE_END_POINT_1;
			
		}else if(isHostReachable(Constant.WEB_SERVICE_END_POINT_2, Constant.WEB_SERVICE_END_POINT_PORT, mTimeout)){
			
			endPoint = Constant.WEB_SERVICE_END_POINT_2;
			
		}else if(isHostReachable(Constant.WEB_SERVICE_END_POINT_3, Constant.WEB_SERVICE_END_POINT_PORT, mTimeout)){
			
			endPoint = Constant.WEB_SERVICE_END_POINT_3;
			
		}
		
		return endPoint;
		
	}
    
    //TODO not implimented yet
    public void jsonObjectRequest(final Context context, final String func, final int method){

        final String tag_json_obj = "json_obj_req";

        // The reachability probes block, so they run off the UI thread; the dialog and the
        // request start back on it.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return resolveAvailableEndPoint();
            }

            @Override
            protected void onPostExecute(String endPointResolved) {

                if("".equalsIgnoreCase(endPointResolved)){

                    Toast.makeText(context, "cannot connect", Toast.LENGTH_SHORT).show();

                }else{

                    String url = Constant.WEB_SERVICE_END_POINT_PROTOCOL + endPointResolved + func;

                    final ProgressDialog pDialog = new ProgressDialog(context);
                    pDialog.setMessage("Loading...");
                    pDialog.show();

                    JsonObjectRequest jsonObjReq = new JsonObjectRequest(method, url, null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Utils.logger(this, Log.DEBUG, response.toString());
                            pDialog.dismiss();
                        }

                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Utils.logger(this, Log.ERROR, "Error: " + error.getMessage());
                            // hide the progress dialog
                            pDialog.dismiss();
                        }
                    });

                    SepoorApplication.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

                }
            }
        }.execute();

    }
    
    public void jsonArrayRequest(final Context context, final String func){

        final String tag_json_arry = "json_array_req";

        // The reachability probes block, so they run off the UI thread; the dialog and the
        // request start back on it.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return resolveAvailableEndPoint();
            }

            @Override
            protected void onPostExecute(String endPointResolved) {

                if("".equalsIgnoreCase(endPointResolved)){

                    Toast.makeText(context, "cannot connect", Toast.LENGTH_SHORT).show();

                }else{

                    String url = Constant.WEB_SERVICE_END_POINT_PROTOCOL + endPointResolved + func;

                    final ProgressDialog pDialog = new ProgressDialog(context);
                    pDialog.setMessage("Loading...");
                    pDialog.show();

                    JsonArrayRequest req = new JsonArrayRequest(url,
                            new Response.Listener<JSONArray>() {
                                @Override
                                public void onResponse(JSONArray response) {
                                    Utils.logger(this, Log.DEBUG, response.toString());
                                    pDialog.dismiss();
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Utils.logger(this, Log.ERROR, "Error: " + error.getMessage());
                            pDialog.dismiss();
                        }
                    });

                    SepoorApplication.getInstance().addToRequestQueue(req, tag_json_arry);

                }
            }
        }.execute();
    }
    
    /**
     * Does not probe hosts: it uses mEndPoint as it stands and returns at once, and the listeners
     * run later on Volley's delivery thread. func chooses the URL, the body, the headers and how
     * the reply is handled; a reply for any other path is only logged.
     */
    public void stringRequest(final Context context, final String func, final int method, final HashMap<String, String> params, final Map<String, String> headers, final Request.Priority priority, final String tag, final String cookie){

        String url = "";

        if(Constant.REQUEST_PAYMENT.equalsIgnoreCase(func)){

            url = Constant.REQUEST_PAYMENT;

        }else{

            url = Constant.WEB_SERVICE_END_POINT_PROTOCOL + mEndPoint + func;

        }

        Utils.logger(this, Log.INFO, "ENDPOINT: " + url);

        StringRequest strReq = new StringRequest(method, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Utils.logger(NetworkTools.this, Log.DEBUG, response);

                // Info and ticket replies go to clearEncryption, which notifies the listener
                // itself; the booking page reply is passed on undecoded.
                if(Constant.REQUEST_INFO_URL.equalsIgnoreCase(func)){

                    clearEncryption(response, Constant.REQUEST_INFO);

                }else if(Constant.REQUEST_TICKET_URL.equals(func)){

                    clearEncryption(response, Constant.REQUEST_TICKET);

                }else if(Constant.REQUEST_PAYMENT.equals(func)){

                    mNetworkListener.onResponse(response);

                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.logger(NetworkTools.this, Log.ERROR, "Error: " + error.getMessage());

                // Fallback happens only when the cause is an UnknownHostException or Volley
                // reports a ServerError or AuthFailureError: host 1 moves to 2, host 2 moves to 3,
                // and the request is resent with the same arguments. On host 3, or for any other
                // error, the listener gets the error. Example: from host 1 a DNS failure resends
                // on 2, a 500 there resends on 3, and a timeout on 3 reaches the listener.
                if(error.getCause() != null || VolleyErrorHelper.isServerProblem(error)){

                    if(error.getCause() instanceof UnknownHostException || VolleyErrorHelper.isServerProblem(error)){

                        if(Constant.WEB_SERVICE_END_POINT_1.equals(mEndPoint)){

                            setEndPoint(Constant.WEB_SERVICE_END_POINT_2);
                            stringRequest(context, func, method, params, headers, priority, tag, cookie);
                            // Return so that only the resent request, not this failed one, reports
                            // to the listener.
                            return;

                        }else if(Constant.WEB_SERVICE_END_POINT_2.equals(mEndPoint)){

                            setEndPoint(Constant.WEB_SERVICE_END_POINT_3);
                            stringRequest(context, func, method, params, headers, priority, tag, cookie);
                            return;

                        }

                    }

                }
                if (mNetworkListener != null) {
                    mNetworkListener.onErrorResponse(error);
                }

            }
        }) {

            /**
             * Passing request params and headers
             * */

            @Override
            protected Map<String, String> getParams() {
                // Volley reads this only for POST and PUT. The ticket path sends a single data
                // field holding the wrapped Base64 text, the booking page sends the caller's
                // params as given, and any other path sends no fields.
                Map<String, String> mParams = new HashMap<String, String>();

                if(Constant.REQUEST_TICKET_URL.equals(func)){

                    mParams.put("data", makeEncryption(params));

                }else if(Constant.REQUEST_PAYMENT.equals(func)){

                    mParams = params;

                }

                return mParams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Only the booking page request gets browser-style headers and the caller's
                // cookie; other requests add none here.
                HashMap<String, String> headers = new HashMap<String, String>();

                if(Constant.REQUEST_PAYMENT.equals(func)){

                    headers.put("User-Agent", "Mozilla/5.0 (iPhone 5s; U; CPU iPhone OS 7_1_4 like Mac OS X; en-us) AppleWebKit/533.17.9 (KHTML, like Gecko) Version/5.0.2 Mobile/8H7 Safari/6533.18.5 Sepoor2.0-iOS-Apps");
                    headers.put("Referer", "https://tiket.kereta-api.co.id/?_it8tnz=Mw==&_8dnts=c2NoZWR1bGU=");
                    headers.put("Origin", "https://tiket.kereta-api.co.id/");
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,* /*;q=0.8");
                    headers.put("Cookie", cookie);

                }

                return headers;
            }
        };

        // Caching is off. Each attempt waits 20000 ms, and with Volley's default of one retry and
        // a backoff of 1 the retry waits 40000 ms, so a silent host takes about 60 s before the
        // error listener and its host fallback run.
        strReq.setShouldCache(false);

        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        Cache.Entry e=null;
        // The request is queued under tag, the key cancelRequest uses to cancel every request that
        // shares it. If the queue's cache already holds an entry under func, nothing is sent and
        // the cached body is only logged.
        if((e=SepoorApplication.getInstance().getRequestQueue().getCache().get(func))!=null){
            String response = new String(e.data);
            Utils.logger(this, Log.INFO, "From Cache: " + response);
        }else{
            Utils.logger(this, Log.INFO, "Add Request >> " + tag);
            SepoorApplication.getInstance().addToRequestQueue(strReq, tag);
        }
    }
    
    public void cancelRequest(String tag){

        Utils.logger(this, Log.INFO, "Cancel Request >> " + tag);
        SepoorApplication.getInstance().getRequestQueue().cancelAll(tag);
    }

    /**
     * Builds a form string from the search fields when date is present, otherwise from code, and
     * appends a fixed namagaulnya field and a trailing &. Its UTF-8 bytes are Base64-encoded
     * without line breaks and wrapped in ENCRYPTION_PREPEND and ENCRYPTION_APPEND. Example:
     * {code=AB 1} gives code=AB%201&namagaulnya=...& before encoding. Passenger counts are not
     * URL-encoded, and a missing count appears as the text null. A map with neither key yields
     * only the two markers.
     */
    public String makeEncryption(HashMap<String, String> postData) {

        String posturl = "";
        if (postData.containsKey("date")) {
            posturl = "date=" + Uri.encode(postData.get("date")) + "&ori=" + Uri.encode(postData.get("ori")) + "&des=" + Uri.encode(postData.get("des")) + "&adult=" + postData.get("adult") + "&child="
                    + postData.get("child") + "&infant=" + postData.get("infant") + "&namagaulnya=" + "4feca87d1b20c99ef887767a01e526f1" + "&";
        } else if (postData.containsKey("code")) {
            posturl = "code=" + Uri.encode(postData.get("code")) + "&namagaulnya=" + "240c67ecebf7be75f68c8584d8f4adc5" + "&";
        }

        Utils.logger(this, Log.INFO, "Post Data >> " + posturl);

        byte[] data = null;
        try {
            data = posturl.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String encoded = Base64.encodeToString(data, Base64.NO_WRAP);

        return Constant.ENCRYPTION_PREPEND + encoded + Constant.ENCRYPTION_APPEND;
    }

    /**
     * Strips every occurrence of the header and trailer chosen by encryptionType, Base64-decodes
     * the rest as UTF-8 and passes the text to the listener if one is set. An unknown
     * encryptionType decodes an empty string, so the listener gets an empty result. Malformed
     * Base64 makes Base64.decode throw an IllegalArgumentException out of the response listener.
     */
    public void clearEncryption(String response, int encryptionType) {

        String strResult = "";

        if (encryptionType == Constant.REQUEST_INFO) {

            strResult = response.replace(Constant.ENCRYPTION_HEADER_INFO, "").replace(Constant.ENCRYPTION_TRAILER_INFO, "");

        } else if (encryptionType == Constant.REQUEST_TICKET) {

            strResult = response.replace(Constant.ENCRYPTION_HEADER_TICKET, "").replace(Constant.ENCRYPTION_TRAILER_TICKET, "");

        }

        byte[] data = Base64.decode(strResult, Base64.NO_WRAP);

        String result = "";
        try {
            result = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Utils.logger(this, Log.INFO, "Result >> " + result);
        if (mNetworkListener != null) {
            mNetworkListener.onResponse(result);
        }

    }

}
