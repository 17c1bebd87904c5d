/*
 * Shows the app's licence page, loaded from the bundled asset licence.html into a WebView, and
 * reports the screen to Analytics between onStart and onStop.
 */
package com.elraria.sepoor;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.elraria.sepoor.util.Analytics;
import com.elraria.sepoor.util.Utils;

public class CreditsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credits);
		Utils.setTranslucentEffect(this);
		WebView webAsset = (WebView) findViewById(R.id.asset_html);
		webAsset.loadUrl("file:///android_asset/licence.html");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.getInstance().startTracking(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.getInstance().stopTracking(this);
	}
}
