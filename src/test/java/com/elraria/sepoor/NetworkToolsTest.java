/*
 * Exercises NetworkTools on its own, outside any activity. stringRequest sends a GET or a POST to
 * the current endpoint and hands the body to the NetworkListener. getEndPoint shows which endpoint
 * finally answered after the earlier ones failed. isHostReachable probes a TCP port within a
 * timeout. Each step resets mResponse to null and idles until the listener fills it, because
 * Volley delivers results on the main looper.
 */
package com.elraria.sepoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.elraria.sepoor.util.Constant;
import com.elraria.sepoor.util.NetworkTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;

/**
 * NetworkTools' wrapping both ways (the stand-in reads what it sends and it unwraps each answer),
 * its move to the next endpoint and its reachability probe.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkToolsTest {

	/**
	 * Holds the last body or error text the listener saw; null means the test is still waiting.
	 */
	private String mResponse;

	@After
	public void tearDown() throws Exception {
		TestSupport.tearDown();
	}

	@Test
	public void infoAndTicketAnswersComeBackUnwrapped() throws Exception {
		TestSupport.startWebService();
		NetworkTools tools = new NetworkTools();
		tools.setNetworkListener(new NetworkTools.NetworkListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors are recorded as well, so a failure ends the wait and shows up in the
				// assertion message instead of running into a timeout.
				mResponse = "error " + error;
			}

			@Override
			public void onResponse(String response) {
				mResponse = response;
			}
		});

		tools.stringRequest(RuntimeEnvironment.getApplication(), "/getInfo.php", Request.Method.GET,
				null, null, null, "info", null);
		TestSupport.idleUntil(() -> mResponse != null);
		assertTrue(mResponse, mResponse.startsWith("{\"station\":{\"Jakarta\":[{\"text\":\"Gambir\""));

		mResponse = null;
		// The POST fields follow the search form: the date is the yyyyMMdd day joined by # to its
		// display form, and the passenger counts are strings.
		HashMap<String, String> post = new HashMap<String, String>();
		post.put("date", "20261220#Minggu, 20 Desember 2026");
		post.put("ori", "YK");
		post.put("des", "SGU");
		post.put("adult", "1");
		post.put("child", "1");
		post.put("infant", "0");
		tools.stringRequest(RuntimeEnvironment.getApplication(), "/tiketSepoor.php", Request.Method.POST,
				post, null, null, "search", null);
		TestSupport.idleUntil(() -> mResponse != null);
		assertTrue(mResponse, mResponse.startsWith("[{\"nama_kereta\":\"Sancaka\""));
		// The echoed date shows the posted fields arrived intact.
		assertTrue(mResponse, mResponse.contains("\"tanggal\":\"20261220#Minggu, 20 Desember 2026\""));

		// The stand-in keeps the first two endpoints down, so a request there moves on to the third.
		mResponse = null;
		tools.setEndPoint(Constant.WEB_SERVICE_END_POINT_1);
		tools.stringRequest(RuntimeEnvironment.getApplication(), "/getInfo.php", Request.Method.GET,
				null, null, null, "info", null);
		TestSupport.idleUntil(() -> mResponse != null);
		assertTrue(mResponse, mResponse.startsWith("{\"station\":"));
		// After the fallback succeeds, the tool keeps the endpoint that answered, so later
		// requests go straight to the third.
		assertEquals(Constant.WEB_SERVICE_END_POINT_3, tools.getEndPoint());
	}

	@Test
	public void aHostIsReachableOnlyWhenItsPortTakesTheConnection() throws Exception {
		String loopback = InetAddress.getLoopbackAddress().getHostAddress();
		// Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
		// probe connection.
		try (ServerSocket open = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			assertTrue(new NetworkTools().isHostReachable(loopback, open.getLocalPort(), 1000));
		}
		// A free port is bound and released again, so nothing is listening on it when it is probed
		// below.
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		// A refused connection within the 1000 ms timeout reports the host as unreachable.
		assertFalse(new NetworkTools().isHostReachable(loopback, closed, 1000));
	}
}
