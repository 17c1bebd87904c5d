/*
 * Covers MainActivity's start-up sync in three cases. With the network unreachable, the first
 * launch shows a dialog whose positive button exits, and first_time_run is left false. With the
 * web service running, the first sync stores cities, stations, locations and hot routes, and the
 * favourites list shows the hot routes. A later launch syncs again without showing a dialog or
 * duplicating rows. countSyncs and awaitSyncs let the test wait for the first and then the second
 * finished sync. The last test starts from a synced launch and taps a favourite to fill the search
 * form.
 */
package com.elraria.sepoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.elraria.sepoor.sqlite.helper.DatabaseHelper;
import com.elraria.sepoor.util.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void tearDown() throws Exception {
		TestSupport.tearDown();
	}

	@Test
	public void firstLaunchWithoutNetworkOffersExitAndCountsAsFirstRunAgain() throws Exception {
		TestSupport.proxyToClosedPort();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		// The three action bar tabs exist as soon as setupActivity returns, before any network
		// answer.
		assertEquals(3, activity.getActionBar().getTabCount());
		// The no-network dialog follows an asynchronous failure, so the looper is idled until a
		// dialog exists instead of being checked at once.
		TestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's positive button is the exit choice; its label is compared as text.
		assertEquals("Keluar", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertFalse(Prefs.getBoolean(activity, "first_time_run"));
	}

	@Test
	public void firstLaunchStoresTheServiceDataAndListsFavouritesAndLaterLaunchesSyncQuietly() throws Exception {
		TestSupport.startWebService();
		AtomicInteger syncs = TestSupport.countSyncs();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		TestSupport.awaitSyncs(syncs, 1);

		DatabaseHelper db = DatabaseHelper.getInstance(activity);
		assertEquals(4, db.getAllCity().size());
		assertEquals(6, db.getAllStation().size());
		assertEquals(6, db.getAllLocation().size());
		// The latitude is stored as the text the service sent, not as a number.
		assertEquals("-6.1767", db.getAllLocation().get(0).getLat());
		assertEquals(3, db.getAllHotRoute().size());
		assertEquals(3, favouriteList(activity).getAdapter().getCount());

		// The count of dialogs shown so far is the baseline: the second launch's sync must add
		// none, and must not raise the station or hot route counts.
		int dialogs = ShadowDialog.getShownDialogs().size();
		Robolectric.setupActivity(MainActivity.class);
		TestSupport.awaitSyncs(syncs, 2);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(6, db.getAllStation().size());
		assertEquals(3, db.getAllHotRoute().size());
	}

	@Test
	public void tappingAFavouriteFillsTheSearchForm() throws Exception {
		MainActivity activity = TestSupport.launchSynced();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// The pager is moved off the search page first, so the jump back to page 0 caused by the
		// tap can be seen.
		pager.setCurrentItem(1);

		ListView list = favouriteList(activity);
		// The first favourite's route runs from Gambir to Bandung, and tapping it fills both
		// station fields with display names.
		list.performItemClick(null, 0, 0);

		assertEquals(0, pager.getCurrentItem());
		assertEquals("Gambir", ((TextView) activity.findViewById(R.id.edit_from)).getText().toString());
		assertEquals("Bandung", ((TextView) activity.findViewById(R.id.edit_to)).getText().toString());
	}

	/**
	 * The favourites ListView lives in the activity's pager, so it is looked up from the activity.
	 */
	private static ListView favouriteList(MainActivity activity) {
		return (ListView) activity.findViewById(R.id.list_favorite);
	}
}
