package com.elraria.sepoor;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.elraria.sepoor.sqlite.helper.DatabaseHelper;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import webservice.WebService;

/**
 * Helpers shared by the Robolectric tests: proxy settings that send the app's web service calls
 * to this machine, waiting on Volley's and AsyncTask's threads, and a fresh database per test.
 */
public final class TestSupport {

	private static WebService sWebService;

	private TestSupport() {
	}

	/** Starts the web service stand-in on a free loopback port, points the proxy at it and trusts it. */
	public static void startWebService() throws Exception {
		sWebService = WebService.start(0);
		proxyTo(sWebService.getPort());
		HttpsURLConnection.setDefaultSSLSocketFactory(sWebService.getSslContext().getSocketFactory());
	}

	/** Starts the stand-in and launches MainActivity on a first run, after its sync has finished. */
	public static MainActivity launchSynced() throws Exception {
		return launchSyncedController().get();
	}

	/** As launchSynced, keeping the controller that can re-create the activity. */
	public static ActivityController<MainActivity> launchSyncedController() throws Exception {
		startWebService();
		AtomicInteger syncs = countSyncs();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		awaitSyncs(syncs, 1);
		return main;
	}

	/** Sends https://api3.example to a loopback port that nothing listens on. */
	public static void proxyToClosedPort() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		proxyTo(port);
	}

	public static void proxyTo(int port) {
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(port));
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			Thread.sleep(20);
		}
	}

	/** Counts the "db_sync_complete" broadcasts from now on. */
	public static AtomicInteger countSyncs() {
		final AtomicInteger syncs = new AtomicInteger();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
				new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						syncs.incrementAndGet();
					}
				}, new IntentFilter("db_sync_complete"));
		return syncs;
	}

	public static void awaitSyncs(final AtomicInteger syncs, final int count) throws Exception {
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return syncs.get() >= count;
			}
		});
	}

	/** Stops the stand-in and this test's request queue, and drops the shared singletons. */
	public static void tearDown() throws Exception {
		if (sWebService != null) {
			sWebService.stop();
			sWebService = null;
		}
		if (SepoorApplication.getInstance() != null) {
			SepoorApplication.getInstance().getRequestQueue().stop();
		}
		DatabaseHelper helper = (DatabaseHelper) dropInstance(DatabaseHelper.class);
		if (helper != null) {
			helper.close();
		}
		// Its receivers would otherwise outlive this test's fragments.
		dropInstance(LocalBroadcastManager.class);
	}

	private static Object dropInstance(Class<?> singleton) throws Exception {
		Field instance = singleton.getDeclaredField("mInstance");
		instance.setAccessible(true);
		Object old = instance.get(null);
		instance.set(null, null);
		return old;
	}
}
