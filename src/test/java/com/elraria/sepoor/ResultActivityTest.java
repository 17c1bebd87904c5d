/*
 * Runs ResultActivity against the web service TestSupport starts, or against a closed proxy, and
 * inspects its day pages. The open helper builds the search intent and waits until pages 2 to 4,
 * the requested day and the days on either side, have hidden their progress bars. The page, list
 * and status helpers read views back from those fragments. The tests follow a result row into its
 * fare list and the fare dialog, then the booking intent and the post that WebActivity makes,
 * which PostingWebViewShadow records. They also cover error texts, retry, an empty search and
 * PaymentController's progress and rewriting.
 */
package com.elraria.sepoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elraria.sepoor.controller.PaymentController;
import com.elraria.sepoor.fragment.ResultFragment;
import com.elraria.sepoor.model.Detail;
import com.elraria.sepoor.model.Schedule;
import com.elraria.sepoor.util.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebViewShadow.class)
public class ResultActivityTest {

	/**
	 * The activity opened by the latest open call; page, list and status all read from it.
	 */
	private ResultActivity mActivity;

	@After
	public void tearDown() throws Exception {
		TestSupport.tearDown();
	}

	@Test
	public void eachDayPageShowsTheTrainsOfItsOwnDate() throws Exception {
		TestSupport.startWebService();
		open("GMR", "BD", "1");

		// Page 3 holds the requested day, three pages after page 0, and the activity opens on it.
		assertEquals(3, ((ViewPager) mActivity.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("20 Desember 2026",
				((ViewPager) mActivity.findViewById(R.id.pager)).getAdapter().getPageTitle(3).toString());
		// Each page holds the trains of its own day, so the yyyyMMdd prefix of its first fare's
		// tanggal is 20261217 plus the page index: page 3 gives the requested day, and pages 2 and
		// 4 the days either side.
		for (int page = 2; page <= 4; page++) {
			Schedule schedule = (Schedule) list(page).getAdapter().getItem(0);
			assertEquals("Argo Parahyangan", schedule.getNama_kereta());
			assertEquals(String.valueOf(20261217 + page), schedule.getHarga().get(0).getDetail().getTanggal().substring(0, 8));
		}
		// The row is built from the adapter directly; its title adds the train number in brackets,
		// and its nested list holds one row per fare.
		View row = list(3).getAdapter().getView(0, null, list(3));
		assertEquals("Argo Parahyangan (20)", ((TextView) row.findViewById(R.id.train_name)).getText().toString());
		ListView prices = (ListView) row.findViewById(R.id.list_price);
		assertEquals(2, prices.getAdapter().getCount());
		View price = prices.getAdapter().getView(0, null, prices);
		// The price tag formats the raw fare with a dot for thousands, so 150000 shows as Rp
		// 150.000.
		assertEquals("Rp 150.000", ((TextView) price.findViewById(R.id.price_tag)).getText().toString());
	}

	@Test
	public void anErrorObjectShowsTheNoTicketTextForCodeOneAndTheServersMessageOtherwise() throws Exception {
		TestSupport.startWebService();
		open("BD", "GMR", "1");
		// An error object with code 1 shows the app's own no-ticket text.
		assertEquals(mActivity.getString(R.string.no_ticket_found), status(3).getText().toString());

		open("GMR", "XXX", "1");
		// Any other error code shows the server's message as sent, here naming the unknown station
		// pair, and the page offers retry.
		assertEquals("Stasiun tidak dikenal: GMR - XXX", status(3).getText().toString());
		assertEquals(View.VISIBLE, page(3).findViewById(R.id.retry).getVisibility());
	}

	@Test
	public void aNetworkErrorOffersRetryAndRetryFetchesAgain() throws Exception {
		TestSupport.proxyToClosedPort();
		open("GMR", "BD", "1");
		// With the proxy on a closed port the request fails, so the page shows the no-internet
		// text and offers retry.
		assertEquals(mActivity.getString(R.string.no_internet), status(3).getText().toString());
		Button retry = (Button) page(3).findViewById(R.id.retry);
		assertEquals(View.VISIBLE, retry.getVisibility());

		// The service starts only now, so a successful page after the click proves retry fetched
		// again rather than reusing the failure.
		TestSupport.startWebService();
		retry.performClick();
		awaitLoaded(3);
		assertEquals(View.VISIBLE, list(3).getVisibility());
		assertEquals(View.GONE, status(3).getVisibility());
	}

	@Test
	public void aPageWithoutArgumentsSendsAnEmptySearch() throws Exception {
		TestSupport.startWebService();
		// A bare host activity gives the fragment no arguments, so its search goes out with empty
		// fields; the answer is an error, and the page ends with retry visible.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ResultFragment page = new ResultFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		// The view appears only once the transaction runs, so the wait checks it exists before
		// reading the progress bar.
		TestSupport.idleUntil(() -> page.getView() != null
				&& page.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.retry).getVisibility());
	}

	@Test
	public void aFareOpensItsDetailAndPesanPostsTheBookingForm() throws Exception {
		TestSupport.startWebService();
		// The session the railway's site left in the WebView; Robolectric's CookieManager takes no null cookie.
		CookieManager.getInstance().setCookie(Constant.REQUEST_PAYMENT, "PHPSESSID=abc");
		// Two adults are asked for, so the passenger count can be traced into the dialog and the
		// posted form.
		open("GMR", "BD", "2");
		ListView prices = (ListView) list(3).getAdapter().getView(0, null, list(3)).findViewById(R.id.list_price);

		// Position 0 is the available fare, and tapping it opens the detail dialog built from that
		// fare and the search.
		prices.performItemClick(null, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Gambir (GMR)", ((TextView) dialog.findViewById(R.id.origination)).getText().toString());
		// The dialog shows the time as hh:mm with the display date; the form below sends 0500 and
		// the yyyyMMdd date for the same departure.
		assertEquals("05:00 / 20 Desember 2026", ((TextView) dialog.findViewById(R.id.train_dep_time)).getText().toString());
		assertEquals("Eksekutif (A) Anak", ((TextView) dialog.findViewById(R.id.fare_class_child)).getText().toString());
		// fare_adult shows the raw fare, without the price tag's formatting.
		assertEquals("150000", ((TextView) dialog.findViewById(R.id.fare_adult)).getText().toString());
		assertEquals("2", ((TextView) dialog.findViewById(R.id.adult)).getText().toString());
		// The positive button starts the booking, and idling lets the started intent be recorded.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent booking = shadowOf(mActivity).getNextStartedActivity();
		// The cookie the WebView holds for the payment URL is passed in the intent, so the booking
		// keeps that session.
		assertEquals("PHPSESSID=abc", booking.getStringExtra("cookie"));
		WebActivity web = Robolectric.buildActivity(WebActivity.class, booking).setup().get();
		// Shadow.extract returns the custom shadow, which kept the URL and body given to postUrl.
		PostingWebViewShadow webView = Shadow.extract(web.findViewById(R.id.webview));
		assertEquals(Constant.REQUEST_PAYMENT, webView.postedUrl);
		String form = new String(webView.postedData, StandardCharsets.UTF_8);
		// The body is URL-encoded form data: # becomes %23, a comma %2C and a space %20, while
		// tanggal and origination keep their code#name form.
		assertTrue(form, form.startsWith("tanggal=20261220%23Minggu%2C%2020%20Desember%202026&origination=GMR%23Gambir"));
		assertTrue(form, form.contains("&adult=2&children=0&infant=0&train_no=20&train_name=Argo%20Parahyangan"
				+ "&train_dep_date=20261220&train_dep_time=0500&train_arv_date=20261220&train_arv_time=0800"
				+ "&fare_class=Eksekutif&fare_subclass=A&fare_adult=150000&fare_children=150000&fare_infant=0"
				+ "&ticket_seat=12&booking=true&Submit=Booking"));
	}

	@Test
	public void anUnavailableFareShowsOnlyItsMessage() throws Exception {
		TestSupport.startWebService();
		open("GMR", "BD", "2");
		ListView prices = (ListView) list(3).getAdapter().getView(0, null, list(3)).findViewById(R.id.list_price);

		// Position 1 is the fare the service marks unavailable.
		prices.performItemClick(null, 1, 1);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// An unavailable fare gets a plain message dialog with no detail layout, and its positive
		// button is hidden so nothing can be booked.
		assertEquals(mActivity.getString(R.string.not_available), shadowOf(dialog).getMessage().toString());
		assertNull(dialog.findViewById(R.id.origination));
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

		// Unavailable rows are drawn red; when that view is reused for an available row, the
		// colour must be reset or the recycled row would stay red.
		int red = mActivity.getResources().getColor(android.R.color.holo_red_light);
		TextView unavailable = (TextView) prices.getAdapter().getView(1, null, prices);
		assertEquals(red, unavailable.getCurrentTextColor());
		TextView recycled = (TextView) prices.getAdapter().getView(0, unavailable, prices);
		assertNotEquals(red, recycled.getCurrentTextColor());
	}

	@Test
	public void thePaymentControllerShowsItsProgressOnEveryBookingAndLoadsThePageOverHttps() throws Exception {
		TestSupport.startWebService();
		open("GMR", "BD", "1");
		// The first fare of the requested day is the booking to pay for.
		Detail fare = ((Schedule) list(3).getAdapter().getItem(0)).getHarga().get(0).getDetail();
		PaymentController payment = new PaymentController(mActivity);

		// The stand-in's proxy has no way to the railway's site, so each booking ends in an error.
		payment.getPaymentResult(fare);
		// The progress dialog shows when the request starts; once the request fails it is hidden
		// and a no-internet toast is shown.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		TestSupport.idleUntil(() -> !progress.isShowing());
		assertEquals(mActivity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
		// The same ProgressDialog object shows again for a second booking.
		payment.getPaymentResult(fare);
		assertTrue(progress.isShowing());

		// A successful answer is passed in directly: relative href and src paths get the site's
		// https address as prefix before the HTML goes to the started activity, and the progress
		// dialog is then dismissed.
		payment.onResponse("<link href=\"templates/site.css\"><script src=\"component/a.js\">");
		assertEquals("<link href=\"https://tiket.kereta-api.co.id/templates/site.css\">"
				+ "<script src=\"https://tiket.kereta-api.co.id/component/a.js\">",
				shadowOf(mActivity).getNextStartedActivity().getStringExtra("webcontent"));
		assertFalse(progress.isShowing());
	}

	/** Opens the results for 20 December 2026 as the search form sends them, and waits for page 3. */
	private void open(String from, String to, String adult) throws Exception {
		// The extras follow MainActivity's search: station codes, the date as yyyyMMdd#display
		// text, its display form, and the passenger counts as strings.
		Intent intent = new Intent()
				.putExtra("send_from", from)
				.putExtra("send_to", to)
				.putExtra("send_date", "20261220#Minggu, 20 Desember 2026")
				.putExtra("send_display_date", "20 Desember 2026")
				.putExtra("send_adult", adult)
				.putExtra("send_child", "0")
				.putExtra("send_infant", "0");
		// setup runs the full lifecycle, so the pages begin loading; open then waits only for the
		// three pages around the requested day.
		mActivity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
		for (int page = 2; page <= 4; page++) {
			awaitLoaded(page);
		}
	}

	private void awaitLoaded(final int page) throws Exception {
		// A page counts as loaded once its progress bar is GONE, whether the load ended in results
		// or in an error.
		TestSupport.idleUntil(() -> page(page).findViewById(R.id.progressBar).getVisibility() == View.GONE);
	}

	private View page(int position) {
		// FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>, so only
		// pages the pager has already created can be found.
		Fragment fragment = mActivity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		return fragment.getView();
	}

	private ListView list(int position) {
		return (ListView) page(position).findViewById(R.id.listResult);
	}

	private TextView status(int position) {
		return (TextView) page(position).findViewById(R.id.status);
	}
}
