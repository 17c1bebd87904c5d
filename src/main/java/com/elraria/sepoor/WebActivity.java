/*
 * Shows a server page in a WebView, opened either with a booking code or with the full set of fare
 * details that ScheduleAdapter's dialog passes in. onCreate builds a URL-encoded form body from
 * the intent extras, sets the passed cookie for the target URL, and posts the body to that URL.
 * Links whose host ends in the site's domain keep loading inside the WebView with the cookie set
 * again, and all other links go to an outside app. Page state is saved to and restored from the
 * instance-state bundle, so the form is posted only on a fresh start, and analytics tracking runs
 * from onStart to onStop.
 */
package com.elraria.sepoor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elraria.sepoor.util.Analytics;
import com.elraria.sepoor.util.Constant;
import com.elraria.sepoor.util.Utils;

import org.apache.http.util.EncodingUtils;

public class WebActivity extends Activity {
	private WebView mWebView;
	private String mCookie;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// requestFeature has to run before setContentView, because Android throws if a window
		// feature is requested after content is set; the progress bar it enables is driven by
		// onProgressChanged below.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		setContentView(R.layout.activity_web);
		Utils.setTranslucentEffect(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		Bundle extras = this.getIntent().getExtras();
		String mPostData;
		String url;
		// The cookie string comes from the launching intent, where ScheduleAdapter reads it from
		// CookieManager for the payment URL; extras must be non-null here or every getString below
		// fails.
		mCookie = extras.getString("cookie");
			
		// Whether booking_code is present picks the branch, and otherwise every price field is
		// read; each value goes through Uri.encode so that an & or = inside a value cannot split
		// the form body.
		if (getIntent().hasExtra("booking_code")) {
			// Booking Code data
			String str_kodebooking = extras.getString("booking_code");
			
			mPostData = 
					"kode_booking=" + Uri.encode(str_kodebooking);
			url = Constant.REQUEST_BOOK_CODE;
			getActionBar().setTitle("Cek Kode Booking");
		} else {
			// Price data
			mPostData = 
					"tanggal=" + Uri.encode(extras.getString("tanggal")) + 
					"&origination=" + Uri.encode(extras.getString("origination")) + 
					"&destination=" + Uri.encode(extras.getString("destination")) + 
					
					"&adult=" + Uri.encode(extras.getString("adult")) + 
					"&children=" + Uri.encode(extras.getString("children")) + 
					"&infant=" + Uri.encode(extras.getString("infant")) + 
					
					"&train_no=" + Uri.encode(extras.getString("train_no")) + 
					"&train_name=" + Uri.encode(extras.getString("train_name")) + 
					"&train_dep_date=" + Uri.encode(extras.getString("train_dep_date")) + 
					"&train_dep_time=" + Uri.encode(extras.getString("train_dep_time")) + 
					
					"&train_arv_date=" + Uri.encode(extras.getString("train_arv_date")) + 
					"&train_arv_time=" + Uri.encode(extras.getString("train_arv_time")) + 
					"&fare_class=" + Uri.encode(extras.getString("fare_class")) +
					
					"&fare_subclass=" + Uri.encode(extras.getString("fare_subclass")) + 
					"&fare_adult=" + Uri.encode(extras.getString("fare_adult")) + 
					"&fare_children=" + Uri.encode(extras.getString("fare_children")) + 
					
					"&fare_infant=" + Uri.encode(extras.getString("fare_infant")) + 
					"&ticket_seat=" + Uri.encode(extras.getString("ticket_seat")) + 
					"&booking=" + Uri.encode(extras.getString("booking")) + 
					
					"&Submit=" + Uri.encode(extras.getString("Submit"));
			url = Constant.REQUEST_PAYMENT;
		}
				
		mWebView = (WebView) findViewById(R.id.webview);
		final Activity activity = this;
		
		// Prepare cookie manager
		CookieSyncManager mCookieSyncManager = CookieSyncManager.createInstance(mWebView.getContext());
	    CookieManager mCookieManager = CookieManager.getInstance();
	    // The cookie is set before the first load so that the POST carries the session.
	    mCookieManager.setCookie(url, mCookie);
		
		// Prepare Webview
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		
		mWebView.setWebChromeClient(new WebChromeClient() {
  			public void onProgressChanged(WebView view, int progress) {
  				Utils.logger(WebActivity.this, Log.INFO, progress + "");
  				// WebChromeClient reports progress from 0 to 100, while Activity.setProgress takes
  				// 0 to 10000, hence the factor; for example, 45 becomes 4500 and 100 becomes
  				// 10000, which fills the bar.
  				activity.setProgress(progress * 100);
  			}
		});  
		mWebView.setWebViewClient(new WebViewClient() {  
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView webView, String redirectUrl) {
		    	Uri uri = Uri.parse(redirectUrl);
		    	// URLs on hosts ending in this suffix stay in the WebView, and the cookie is set
		    	// again before they load. Returning false lets the WebView load them itself;
		    	// a link without a host, such as mailto: or tel:, is handed on like any other.
		    	if (uri.getHost() != null && uri.getHost().endsWith("kereta-api.co.id")) {
		    		// This is my website, so do not override; let my WebView load the page
		    		CookieManager mCookieManager = CookieManager.getInstance();
				    mCookieManager.setCookie(redirectUrl, mCookie);
		    		return false;
		    	}
		    	else {
		    		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			        startActivity(intent);
			        return true;
		    	}		    	
		    }
		    
		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		        Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
		    }
		});
		
		// The form body is the UTF-8 bytes of mPostData, which postUrl sends as a POST to url.
		byte[] postData = EncodingUtils.getBytes(mPostData, "UTF-8");
		// After recreation the WebView is rebuilt in onRestoreInstanceState instead, so posting
		// again would send the form a second time.
		if (savedInstanceState==null)
		    mWebView.postUrl(url, postData);
		
		// Pushes the cookie set above from memory to persistent storage.
		mCookieSyncManager.sync();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any items, so the menu has no entries of its own; the up
		// arrow is still handled below.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		// The action-bar up arrow acts like Back and finishes this activity instead of navigating
		// to a parent.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			handled = true;
		}
		else {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) { 
	    super.onSaveInstanceState(outState) ;
	    // Stores the WebView's history in the bundle; onRestoreInstanceState reads it back with
	    // restoreState.
	    mWebView.saveState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState) ;
	    mWebView.restoreState(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Tracking starts here and is stopped in onStop, so each start is paired with a stop.
		Analytics.getInstance().startTracking(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Analytics.getInstance().stopTracking(this);
	}
}
