/*
 * Shows the app name with its version and opens the credits screen when the credits view is
 * tapped. onStart and onStop begin and end analytics tracking for the time the screen is visible.
 */
package com.elraria.sepoor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elraria.sepoor.util.Analytics;
import com.elraria.sepoor.util.Utils;

/**
 * Shows the app's name and version, and leads on to the credits.
 */
public class InfoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		Utils.setTranslucentEffect(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// If the package lookup fails, version stays empty and the label becomes the app name
		// followed by a lone space.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.version)).setText(getString(R.string.app_name) + " " + version);

		findViewById(R.id.credits).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(InfoActivity.this, CreditsActivity.class));
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up button acts the same as back.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with stopTracking in onStop, so tracking covers only the span the activity is
		// started.
		Analytics.getInstance().startTracking(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.getInstance().stopTracking(this);
	}
}
