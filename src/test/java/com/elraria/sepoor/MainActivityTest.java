package com.elraria.sepoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elraria.sepoor.util.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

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

		assertEquals(3, activity.getActionBar().getTabCount());
		TestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Keluar", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertFalse(Prefs.getBoolean(activity, "first_time_run"));
	}
}
