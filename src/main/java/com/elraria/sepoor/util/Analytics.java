/*
 * Keeps one lazily built instance that sends analytics: getInstance creates it on first use, the
 * constructor fetches the app tracker through getTracker, and sendEvent sends category, action and
 * label events through that tracker. startTracking and stopTracking report an activity's start and
 * stop through the analytics instance for that activity's context.
 */
package com.elraria.sepoor.util;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elraria.sepoor.R;
import com.elraria.sepoor.SepoorApplication;

import java.util.HashMap;

public class Analytics {
	
	private static final String PROPERTY_ID = "UA-00000000-0";
	
	private static int GENERAL_TRACKER = 0;
	  
	   private enum TrackerName {
	      APP_TRACKER,
	      GLOBAL_TRACKER,
	      ECOMMERCE_TRACKER,
	   }
	   
	   private static Analytics mInstance = null;

	   /**
	    * Trackers already built, keyed by name, so asking again for the same name returns the same
	    * Tracker object.
	    */
	   private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName,Tracker>();
	   
	   private Tracker mTracker;
	   
	   private Analytics(){
		   
		   mTracker = getTracker(TrackerName.APP_TRACKER);
		   
	   }
	   
	   public static Analytics getInstance(){
		   
		   if(mInstance == null){
			   
			   mInstance = new Analytics();
			   
		   }
		   
		   return mInstance;
		   
	   }
	   
	   /**
	    * Builds a missing tracker from the application context, from the XML config for the app
	    * and ecommerce kinds or from the property id for the global kind, then caches it;
	    * synchronized so two callers cannot both build one.
	    */
	   private synchronized Tracker getTracker(TrackerName trackerId) {
	      if (!mTrackers.containsKey(trackerId)) {

	         GoogleAnalytics analytics = GoogleAnalytics.getInstance(SepoorApplication.getInstance().getApplicationContext());
	         Tracker t = null;
	         if(trackerId == TrackerName.APP_TRACKER){
	        	 t = analytics.newTracker(R.xml.app_tracker);
	         }else if(trackerId == TrackerName.GLOBAL_TRACKER){
	        	 t = analytics.newTracker(PROPERTY_ID);
	         }else{
	        	 t = analytics.newTracker(R.xml.ecommerce_tracker);
	         }
	         mTrackers.put(trackerId, t);

	      }
	      return mTrackers.get(trackerId);
	   }
	   
	   public void startTracking(Activity activity){
		   
		   GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
		   
	   }
	   
	   public void stopTracking(Activity activity){
		   
		   GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
		   
	   }
	   
	   public void sendEvent(String category, String action, String label){
		   
		   mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
		   
	   }

}
