/*
 * Drives two flows through Robolectric activities. The info menu item leads through InfoActivity's
 * credits view to CreditsActivity, whose WebView loads the bundled licence page. The support
 * prompt shows on the tenth launch, and its positive button turns prompting off and opens the
 * store page. Each test first points the proxy at a closed port, so start-up network calls fail
 * instead of reaching a server. Each started intent is read back from the shadow and built by
 * hand.
 */
package com.elraria.sepoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;

import com.elraria.sepoor.util.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class InfoAndSupportTest {

	@After
	public void tearDown() throws Exception {
		TestSupport.tearDown();
	}

	@Test
	public void infoLeadsToTheCreditsPage() throws Exception {
		TestSupport.proxyToClosedPort();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.action_info);
		// Robolectric records the intent rather than starting the activity, so it is read back
		// here and launched explicitly below.
		Intent info = shadowOf(main).getNextStartedActivity();

		InfoActivity infoActivity = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
		infoActivity.findViewById(R.id.credits).performClick();
		Intent credits = shadowOf(infoActivity).getNextStartedActivity();
		CreditsActivity creditsActivity = Robolectric.buildActivity(CreditsActivity.class, credits).setup().get();

		assertEquals("file:///android_asset/licence.html",
				shadowOf((WebView) creditsActivity.findViewById(R.id.asset_html)).getLastLoadedUrl());
		// The asset is also read directly, to check that the licence page credits the Volley
		// library.
		try (InputStream licence = creditsActivity.getAssets().open("licence.html")) {
			assertTrue(new String(licence.readAllBytes(), StandardCharsets.UTF_8).contains("Volley"));
		}
	}

	@Test
	public void theSupportPromptShowsOnTheTenthLaunchAndItsPositiveButtonEndsIt() throws Exception {
		TestSupport.proxyToClosedPort();
		Context context = RuntimeEnvironment.getApplication();
		// With the counter stored at 8, the next launch is the ninth and the one after it is the
		// tenth, as the two checks below expect.
		Prefs.putBoolean(context, "first_time_run", true);
		Prefs.putBoolean(context, "ask_support", true);
		Prefs.putInteger(context, "launch_counter", 8);

		MainActivity ninth = Robolectric.setupActivity(MainActivity.class);
		// Idling the main looper lets posted work such as the dialog fragment's transaction run
		// before the fragment is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ninth.getSupportFragmentManager().findFragmentByTag("support_fragment"));

		MainActivity tenth = Robolectric.setupActivity(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		// The prompt is found by its fragment tag, and its AlertDialog gives access to the real
		// positive button.
		DialogFragment prompt = (DialogFragment) tenth.getSupportFragmentManager().findFragmentByTag("support_fragment");
		((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The positive button clears ask_support, so later launches do not ask again, and it
		// starts an activity whose data is the store page for this package.
		assertFalse(Prefs.getBoolean(context, "ask_support"));
		assertEquals("market://details?id=com.elraria.sepoor",
				shadowOf(tenth).getNextStartedActivity().getData().toString());
	}
}
