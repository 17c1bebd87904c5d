package com.elraria.sepoor;

import android.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elraria.sepoor.sqlite.helper.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The start command, not part of the default test run: mvn -B test -Dtest=StartApp
 * Starts the web service stand-in, launches the app on a first run under Robolectric, lets the
 * sync finish and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@After
	public void tearDown() throws Exception {
		TestSupport.tearDown();
	}

	@Test
	public void start() throws Exception {
		MainActivity activity = TestSupport.launchSynced();

		ActionBar bar = activity.getActionBar();
		for (int i = 0; i < bar.getTabCount(); i++) {
			System.out.println("Tab " + (i + 1) + ": " + bar.getTabAt(i).getContentDescription());
		}
		ListView favourites = (ListView) activity.findViewById(R.id.list_favorite);
		System.out.println(bar.getTabAt(1).getContentDescription() + ":");
		for (int i = 0; i < favourites.getAdapter().getCount(); i++) {
			View row = favourites.getAdapter().getView(i, null, favourites);
			System.out.println("  " + ((TextView) row.findViewById(R.id.textFrom)).getText() + " - "
					+ ((TextView) row.findViewById(R.id.textTo)).getText());
		}
		System.out.println("Stations stored: " + DatabaseHelper.getInstance(activity).getAllStation().size());
	}
}
