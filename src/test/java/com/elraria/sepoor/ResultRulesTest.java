/*
 * Tests the rules under the result pages without any activity. ResultFragmentPagerAdapter works
 * out each page's request date and title from the search date. ResultController parses one answer
 * into schedules, an error object or neither, and reports the page position it was built with.
 * VolleyErrorHelper maps Volley error types and server status codes to messages.
 */
package com.elraria.sepoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.elraria.sepoor.adapter.ResultFragmentPagerAdapter;
import com.elraria.sepoor.controller.ResultController;
import com.elraria.sepoor.model.ErrorResultResponse;
import com.elraria.sepoor.model.Schedule;
import com.elraria.sepoor.util.VolleyErrorHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;

/** The rules the result pages rest on: their dates, the answer's parse and the error messages. */
@RunWith(RobolectricTestRunner.class)
public class ResultRulesTest {

	@Test
	public void pagesShiftTheRequestedDateAndTheirTitlesByThreeDaysEachWay() {
		// Only the two date entries are filled, and the adapter gets null where a fragment manager
		// would go; these date methods need nothing else.
		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put("send_date", "20261201#Selasa, 01 Desember 2026");
		postData.put("send_display_date", "01 Desember 2026");
		ResultFragmentPagerAdapter adapter = new ResultFragmentPagerAdapter(null, postData);

		// Page 3 is the requested day; page 0 lies three days earlier and crosses into the
		// previous month with its weekday recomputed, and page 6 lies three days later.
		assertEquals("20261128#Sabtu, 28 November 2026", adapter.getDateRequest(0).toString());
		assertEquals("20261201#Selasa, 01 Desember 2026", adapter.getDateRequest(3).toString());
		assertEquals("20261204#Jumat, 04 Desember 2026", adapter.getDateRequest(6).toString());
		// Titles follow the same offsets from the display date: page 2 is one day before it and
		// page 5 two days after.
		assertEquals("30 November 2026", adapter.getPageTitle(2).toString());
		assertEquals("03 Desember 2026", adapter.getPageTitle(5).toString());
	}

	@Test
	public void theAnswerParsesAsSchedulesAnErrorObjectOrNeither() {
		// Holds the position, error and schedules from the latest callback, so each answer's
		// result can be checked.
		final Object[] got = new Object[3];
		// The position 4 given here comes back in every callback and tells the listener which page
		// the answer belongs to.
		ResultController controller = new ResultController(null, 4);
		controller.setListener(new ResultController.ResultListener() {
			@Override
			public void onResponse(int position, ErrorResultResponse err, Schedule[] schedule) {
				got[0] = position;
				got[1] = err;
				got[2] = schedule;
			}

			@Override
			public void onErrorResponse(int position, VolleyError error) {
			}
		});

		// A JSON array parses as schedules, with no error.
		controller.onResponse("[{\"nama_kereta\":\"Serayu\",\"harga\":[]}]");
		assertEquals(4, got[0]);
		assertNull(got[1]);
		assertEquals("Serayu", ((Schedule[]) got[2])[0].getNama_kereta());

		// A JSON object with an error field parses as the error, with no schedules.
		controller.onResponse("{\"error\":2,\"message\":\"Stasiun tidak dikenal\"}");
		assertEquals("Stasiun tidak dikenal", ((ErrorResultResponse) got[1]).getMessage());
		assertNull(got[2]);

		// The previous answer set got[1], so its null here shows the callback ran again with
		// neither an error nor schedules.
		controller.onResponse("Service Unavailable");
		assertNull(got[1]);
		assertNull(got[2]);
	}

	@Test
	public void volleyErrorsGetTheirOwnMessages() {
		Context context = RuntimeEnvironment.getApplication();

		// Timeouts and failed connections each get their own text.
		assertEquals(context.getString(R.string.network_timeout), VolleyErrorHelper.getMessage(new TimeoutError(), context));
		assertEquals(context.getString(R.string.no_internet), VolleyErrorHelper.getMessage(new NoConnectionError(), context));
		// A 404 ServerError shows the error field of its JSON body, while a 500 gets the generic
		// server-down text despite having a body.
		assertEquals("Kode booking salah", VolleyErrorHelper.getMessage(serverError(404, "{\"error\":\"Kode booking salah\"}"), context));
		assertEquals(context.getString(R.string.generic_server_down), VolleyErrorHelper.getMessage(serverError(500, "{\"error\":\"x\"}"), context));
		// Any other VolleyError falls back to the generic error text.
		assertEquals(context.getString(R.string.generic_error), VolleyErrorHelper.getMessage(new VolleyError(), context));
	}

	/**
	 * Wraps a status and a UTF-8 body in a NetworkResponse with no headers, the form a ServerError
	 * carries.
	 */
	private static ServerError serverError(int status, String body) {
		return new ServerError(new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8), false, 0,
				Collections.emptyList()));
	}
}
