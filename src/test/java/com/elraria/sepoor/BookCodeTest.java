/*
 * Runs the booking-code flow under Robolectric: entering a code on the main screen's tickets tab,
 * looking it up, storing it, opening the booking site check, and opening and deleting a stored
 * ticket. TestSupport supplies the launched main activity, a local web service, a failing proxy
 * and a wait loop, and PostingWebViewShadow keeps what a WebView posts. The helpers share mMain,
 * so launchOnTicketsTab must run before enterCode or any lookup of the main screen's views.
 * TestSupport.tearDown runs after every test.
 */
package com.elraria.sepoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elraria.sepoor.sqlite.helper.DatabaseHelper;
import com.elraria.sepoor.sqlite.model.Ticket;
import com.elraria.sepoor.util.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** Booking codes: entered on the tickets tab, looked up, stored, opened again and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebViewShadow.class)
public class BookCodeTest {

	/**
	 * The main activity from the latest launchOnTicketsTab; after recreate it still points to the
	 * old instance.
	 */
	private MainActivity mMain;

	@After
	public void tearDown() throws Exception {
		TestSupport.tearDown();
	}

	@Test
	public void anEnteredCodeIsLookedUpShownAndStoredOnTheTicketsTab() throws Exception {
		launchOnTicketsTab();
		// The positive button starts the lookup, and enterCode returns the Intent of the activity
		// that was started.
		Intent lookup = enterCode("ABC123", DialogInterface.BUTTON_POSITIVE);
		assertEquals(BookCodeActivity.class.getName(), lookup.getComponent().getClassName());

		// Built from the captured Intent, so the booking activity gets the same extras the main
		// screen sent.
		BookCodeActivity booking = Robolectric.buildActivity(BookCodeActivity.class, lookup).setup().get();
		awaitLookup(booking);
		assertEquals(View.VISIBLE, booking.findViewById(R.id.content).getVisibility());
		// These values are the ones the test web service returns for ABC123.
		assertEquals("Lunas", text(booking, R.id.payment_status));
		assertEquals("Argo Parahyangan (20)", text(booking, R.id.train_name));
		ListView passengers = (ListView) booking.findViewById(R.id.list_passenger);
		assertEquals(2, passengers.getAdapter().getCount());
		// Tapping the second row opens a dialog with that passenger's details.
		passengers.performItemClick(null, 1, 1);
		AlertDialog passenger = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Siti Aminah", ((TextView) passenger.findViewById(R.id.name)).getText().toString());
		assertEquals("EKS-1 / 4B", ((TextView) passenger.findViewById(R.id.seat_number)).getText().toString());

		// Running the main looper lets the main screen reload its list after the lookup stored the
		// ticket.
		shadowOf(Looper.getMainLooper()).idle();
		ListView tickets = (ListView) mMain.findViewById(R.id.list_ticket);
		assertEquals(1, tickets.getAdapter().getCount());
		assertEquals("ABC123", ((Ticket) tickets.getAdapter().getItem(0)).getCode());
		// Once the list has a row it is visible.
		assertEquals(View.VISIBLE, tickets.getVisibility());
	}

	@Test
	public void anUnknownCodeIsNotFound() throws Exception {
		// The service runs but knows no ticket for NOPE00.
		TestSupport.startWebService();
		BookCodeActivity booking = openBooking("NOPE00");
		assertEquals("Data tidak ditemukan", text(booking, R.id.status));
		// A not-found reply is not a network failure, so no retry is offered.
		assertEquals(View.GONE, booking.findViewById(R.id.retry).getVisibility());
	}

	@Test
	public void aNetworkErrorOffersRetryAndRetryFetchesAgain() throws Exception {
		// Requests now fail as if offline, which gives the no_internet message and a visible
		// retry.
		TestSupport.proxyToClosedPort();
		BookCodeActivity booking = openBooking("XYZ789");
		assertEquals(booking.getString(R.string.no_internet), text(booking, R.id.status));
		assertEquals(View.VISIBLE, booking.findViewById(R.id.retry).getVisibility());

		// With the service up, retry must fetch again and fill the content.
		TestSupport.startWebService();
		booking.findViewById(R.id.retry).performClick();
		TestSupport.idleUntil(() -> booking.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		assertEquals("Serayu (301)", text(booking, R.id.train_name));
	}

	@Test
	public void theRailwaySiteCheckPostsTheCodeAndAnEmptyCodeOpensNothing() throws Exception {
		// A session cookie set in advance for the booking URL; the neutral button must pass it on
		// in the "cookie" extra.
		CookieManager.getInstance().setCookie(Constant.REQUEST_BOOK_CODE, "PHPSESSID=abc");
		launchOnTicketsTab();
		// An empty code starts nothing, so enterCode returns null, and a toast says the code is
		// empty.
		assertNull(enterCode("", DialogInterface.BUTTON_POSITIVE));
		assertEquals(mMain.getString(R.string.booking_code_empty), ShadowToast.getTextOfLatestToast());

		// The '&' checks form encoding: it must be sent as %26 so the code is not split into two
		// fields.
		Intent check = enterCode("AB&C1", DialogInterface.BUTTON_NEUTRAL);
		assertEquals("PHPSESSID=abc", check.getStringExtra("cookie"));
		WebActivity web = Robolectric.buildActivity(WebActivity.class, check).setup().get();
		// The shadow keeps the URL and body of the last postUrl call.
		PostingWebViewShadow webView = Shadow.extract(web.findViewById(R.id.webview));
		assertEquals(Constant.REQUEST_BOOK_CODE, webView.postedUrl);
		// Expected body "kode_booking=AB%26C1" is the encoded form of the code "AB&C1".
		assertEquals("kode_booking=AB%26C1", new String(webView.postedData, StandardCharsets.UTF_8));
	}

	@Test
	public void theSiteKeepsTheHandedSessionCookieAndLinksElsewhereOpenOutside() throws Exception {
		// Built by hand to check that WebActivity puts the handed cookie into CookieManager for
		// the booking URL.
		Intent check = new Intent().putExtra("booking_code", "ABC123").putExtra("cookie", "PHPSESSID=xyz");
		WebActivity web = Robolectric.buildActivity(WebActivity.class, check).setup().get();
		assertEquals("PHPSESSID=xyz", CookieManager.getInstance().getCookie(Constant.REQUEST_BOOK_CODE));

		WebView view = (WebView) web.findViewById(R.id.webview);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// A web page link returns false, so it loads inside the WebView and starts no activity.
		assertFalse(client.shouldOverrideUrlLoading(view, "https://tiket.kereta-api.co.id/index.php"));
		assertNull(shadowOf(web).getNextStartedActivity());
		// A mailto link returns true and is handed to an ACTION_VIEW activity instead.
		assertTrue(client.shouldOverrideUrlLoading(view, "mailto:cs@kereta-api.co.id"));
		Intent mail = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:cs@kereta-api.co.id", mail.getDataString());
	}

	@Test
	public void aStoredTicketOpensOnTapAndIsDeletedAfterAsking() throws Exception {
		// Written straight to the database before launch, so the tickets tab finds it on its first
		// load.
		storeTicket();
		launchOnTicketsTab();
		ListView tickets = (ListView) mMain.findViewById(R.id.list_ticket);
		assertEquals(1, tickets.getAdapter().getCount());

		// A tap opens the booking activity with the stored code in "booking_code".
		tickets.performItemClick(null, 0, 0);
		Intent open = shadowOf(mMain).getNextStartedActivity();
		assertEquals(BookCodeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("XYZ789", open.getStringExtra("booking_code"));

		// The listener is called directly; idling the looper lets the confirmation dialog show.
		tickets.getOnItemLongClickListener().onItemLongClick(tickets, null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mMain.getString(R.string.delete_ticket), shadowOf(ask).getMessage().toString());
		// Confirming deletes the ticket, empties the list and shows the status view.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, tickets.getAdapter().getCount());
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.status).getVisibility());
	}

	@Test
	public void aDeleteAskedBeforeTheScreenTurnsStillDeletesAndRefreshesTheList() throws Exception {
		storeTicket();
		ActivityController<MainActivity> main = launchOnTicketsTab();
		ListView tickets = (ListView) mMain.findViewById(R.id.list_ticket);
		tickets.getOnItemLongClickListener().onItemLongClick(tickets, null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		// Recreating the activity between the question and the answer checks that the dialog
		// survives and its button still acts.
		main.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// The latest dialog after recreation is the one the button is pressed on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Data terhapus", ShadowToast.getTextOfLatestToast());
		// Reads through main.get(), the new instance, since mMain still holds the old one.
		assertEquals(0, ((ListView) main.get().findViewById(R.id.list_ticket)).getAdapter().getCount());
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.status).getVisibility());
	}

	/**
	 * Stores a ticket with code and both stations but no departure.
	 */
	private static void storeTicket() {
		Ticket ticket = new Ticket();
		ticket.setCode("XYZ789");
		ticket.setFrom("Pasar Senen");
		ticket.setTo("Yogyakarta");
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).createTicketIfNotExist(ticket);
	}

	private ActivityController<MainActivity> launchOnTicketsTab() throws Exception {
		// mMain is set here, and enterCode and the tests rely on it.
		ActivityController<MainActivity> main = TestSupport.launchSyncedController();
		mMain = main.get();
		((ViewPager) mMain.findViewById(R.id.pager)).setCurrentItem(2);
		// Idling lets the pager build the tickets page before its views are looked up;
		// setCurrentItem(2) above selects it.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Types the code into the tickets tab's dialog and presses the button; returns what it started. */
	private Intent enterCode(String code, int button) {
		// The menu item opens the code dialog, whose view is a single EditText.
		shadowOf(mMain).clickMenuItem(R.id.action_book_code);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(code);
		// Idling after the click lets the dialog's handler start its activity or show its toast.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric returns null here when no activity was started.
		return shadowOf(mMain).getNextStartedActivity();
	}

	private BookCodeActivity openBooking(String code) throws Exception {
		// Only the code extra is set, as the main screen's tap sends it.
		Intent intent = new Intent().putExtra("booking_code", code);
		BookCodeActivity booking = Robolectric.buildActivity(BookCodeActivity.class, intent).setup().get();
		awaitLookup(booking);
		return booking;
	}

	private static void awaitLookup(BookCodeActivity booking) throws Exception {
		// The progress bar goes away when the lookup ends, whether it found data, found nothing or
		// failed.
		TestSupport.idleUntil(() -> booking.findViewById(R.id.progressBar).getVisibility() == View.GONE);
	}

	private static String text(Activity activity, int id) {
		// Reads a TextView's text as a String for the asserts.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
