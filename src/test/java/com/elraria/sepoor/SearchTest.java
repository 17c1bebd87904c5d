/*
 * Fills MainActivity's search form through its pickers after a synced launch. The station picker
 * lists all six stored stations and its filter narrows them. A chosen row plus the ok menu item
 * fills the field. The calendar picker fills the date with Indonesian formatting. The search
 * button then starts ResultActivity with station codes, the date in yyyyMMdd#display form and the
 * passenger counts, or shows a toast when a station is missing. Each picker is waited for, because
 * it appears only after its click has been handled.
 */
package com.elraria.sepoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elraria.sepoor.adapter.StationAdapter;
import com.elraria.sepoor.sqlite.model.Station;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * The activity from the synced launch, shared with pickStation and text.
	 */
	private MainActivity mActivity;

	@After
	public void tearDown() throws Exception {
		TestSupport.tearDown();
	}

	@Test
	public void pickersFillTheFormAndSearchOpensTheResults() throws Exception {
		mActivity = TestSupport.launchSynced();

		mActivity.findViewById(R.id.edit_from).performClick();
		// A null query, as when a filter is cleared, shows every station again.
		TestSupport.idleUntil(() -> mActivity.findViewById(R.id.list_station) != null);
		ListView list = (ListView) mActivity.findViewById(R.id.list_station);
		((StationAdapter) list.getAdapter()).getFilter().filter("band");
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
		((StationAdapter) list.getAdapter()).getFilter().filter(null);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 6);
		// pickStation first checks that the picker shows all six rows again, then types its query.
		pickStation("band", "Bandung");
		assertEquals("Bandung", text(R.id.edit_from));
		mActivity.findViewById(R.id.edit_to).performClick();
		// An uppercase query matches too; the field shows the station name, while the intent below
		// carries its code.
		pickStation("GAM", "Gambir");
		assertEquals("Gambir", text(R.id.edit_to));

		// The chosen day is five days ahead, and every expected string is formatted from it, so
		// the test does not depend on the day it runs.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 5);
		mActivity.findViewById(R.id.edit_date).performClick();
		TestSupport.idleUntil(() -> mActivity.findViewById(R.id.calendar_view) != null);
		((CalendarPickerView) mActivity.findViewById(R.id.calendar_view)).selectDate(day.getTime());
		shadowOf(mActivity).clickMenuItem(R.id.action_ok);
		// Weekday and month names are compared in the in-ID locale, the one the form's text is
		// formatted in.
		Locale indonesia = new Locale("in", "ID");
		assertEquals(new SimpleDateFormat("EEEE, dd MMMM yyyy", indonesia).format(day.getTime()), text(R.id.edit_date));

		mActivity.findViewById(R.id.search).performClick();
		Intent results = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("BD", results.getStringExtra("send_from"));
		assertEquals("GMR", results.getStringExtra("send_to"));
		assertEquals(new SimpleDateFormat("yyyyMMdd#EEEE, dd MMMM yyyy", indonesia).format(day.getTime()),
				results.getStringExtra("send_date"));
		assertEquals(new SimpleDateFormat("dd MMMM yyyy", indonesia).format(day.getTime()),
				results.getStringExtra("send_display_date"));
		// The counts the test never touches stay at their defaults: one adult and no infants.
		assertEquals("1", results.getStringExtra("send_adult"));
		assertEquals("0", results.getStringExtra("send_infant"));
	}

	@Test
	public void searchWithoutAStationIsRefused() throws Exception {
		mActivity = TestSupport.launchSynced();
		mActivity.findViewById(R.id.edit_from).performClick();
		// An empty filter keeps all six rows, and only the from field is set, which leaves the
		// destination empty.
		pickStation("", "Gambir");

		mActivity.findViewById(R.id.search).performClick();

		// The refusal shows a toast and starts no activity.
		assertEquals(mActivity.getString(R.string.station_required), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}

	/** Filters the open station picker, chooses the only or named row, and confirms. */
	private void pickStation(String filter, String name) throws Exception {
		// The picker appears only after the click is processed, so the wait comes first; then the
		// check confirms it starts with all six stations.
		TestSupport.idleUntil(() -> mActivity.findViewById(R.id.list_station) != null);
		ListView list = (ListView) mActivity.findViewById(R.id.list_station);
		assertEquals(6, list.getAdapter().getCount());
		((EditText) mActivity.findViewById(R.id.filter)).setText(filter);
		// Typing in the filter field reruns the filter; an empty text must leave six rows and any
		// other text exactly one.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == (filter.isEmpty() ? 6 : 1));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A row is clicked only when its text equals name; with one row left, that is the
			// match.
			if (name.equals(((Station) list.getAdapter().getItem(i)).getText())) {
				list.performItemClick(null, i, i);
			}
		}
		// The ok menu item confirms the choice and closes the picker.
		shadowOf(mActivity).clickMenuItem(R.id.action_ok);
	}

	private String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}
}
