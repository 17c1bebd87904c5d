package com.elraria.sepoor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elraria.sepoor.sqlite.helper.DatabaseHelper;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

/**
 * Helpers shared by the Robolectric tests: proxy settings that send the app's web service calls
 * to this machine, waiting on Volley's and AsyncTask's threads, and a fresh database per test.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Sends http://api3.example to a loopback port that nothing listens on. */
	public static void proxyToClosedPort() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		proxyTo(port);
	}

	public static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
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

	/** Stops this test's request queue and drops the shared database helper. */
	public static void tearDown() throws Exception {
		if (SepoorApplication.getInstance() != null) {
			SepoorApplication.getInstance().getRequestQueue().stop();
		}
		Field instance = DatabaseHelper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		DatabaseHelper helper = (DatabaseHelper) instance.get(null);
		if (helper != null) {
			helper.close();
		}
		instance.set(null, null);
	}
}
