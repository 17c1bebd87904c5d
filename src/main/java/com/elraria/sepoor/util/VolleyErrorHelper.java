package com.elraria.sepoor.util;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elraria.sepoor.R;

import java.util.Map;

/**
 * Volley Error Handler Class
 *
 */
public class VolleyErrorHelper {

    /**
     * Determines the message according to the Volley error.
     * Check for Volley timeout error, network error and server errors.
     *
     * @param error Volley error
     * @param context
     * @return Error message for the corresponding error
     */
    public static String getMessage(Object error, Context context) {
        if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.network_timeout);
        } else if (isServerProblem(error)) {
            return handleServerError(error, context);
        } else if (isNetworkProblem(error)) {
            return context.getResources().getString(R.string.no_internet);
        }
        return context.getResources().getString(R.string.generic_error);
    }

    /**
     * Determines whether the error is related to network
     *
     * @param error
     * @return
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Determines whether the error is related to server
     *
     * @param error
     * @return
     */
    public static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Handles the server error, tries to determine whether to show a stock message or to
     * show a message retrieved from the server.
     *
     * @param err
     * @param context
     * @return
     */
    private static String handleServerError(Object err, Context context) {
        VolleyError error = (VolleyError) err;

        NetworkResponse response = error.networkResponse;

        String string;

        if (response != null) {

            switch (response.statusCode) {

                case 404:
                case 422:
                case 401:
                        try{
                            Gson gson = new Gson();
                            Map<String,String> result = gson.fromJson(new String(response.data),
                                    new TypeToken<Map<String,String>>(){}.getType());
                            if(result != null && result.containsKey("error")){
                                string = result.get("error");
                            } else {
                                string = error.getMessage();
                            }


                        }catch (Exception e) {
                            e.printStackTrace();
                            string = error.getMessage();
                        }
                    break;
                default:
                    string =  context.getResources().getString(R.string.generic_server_down);
            }

        } else {
            string =  context.getResources().getString(R.string.generic_error);
        }

        return string;
    }

}
