/*
 * Looks up one booking by the code passed in the launching Intent and shows its payment, train and
 * passenger details. onCreate puts the screen into a centered loading state and asks
 * BookCodeController for the booking, and the controller reports back through onResponse or
 * onErrorResponse with this activity as listener. A response with at least one passenger fills the
 * views, swaps in a new PassengerAdapter, then hands a short record of the booking to the local
 * database and announces it with a local broadcast. Tapping a passenger opens a dialog with that
 * passenger's details, and the retry button repeats the request after an error.
 */
package com.elraria.sepoor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.elraria.sepoor.adapter.PassengerAdapter;
import com.elraria.sepoor.controller.BookCodeController;
import com.elraria.sepoor.model.Ticket;
import com.elraria.sepoor.sqlite.helper.DatabaseHelper;
import com.elraria.sepoor.ui.ExpandedListView;
import com.elraria.sepoor.util.Analytics;
import com.elraria.sepoor.util.Constant;
import com.elraria.sepoor.util.Utils;
import com.elraria.sepoor.util.VolleyErrorHelper;

public class BookCodeActivity extends Activity implements BookCodeController.BookCodeListener {

	private ProgressBar mProgress;
	private TextView mStatus;
	private LinearLayout mContainer;
	private LinearLayout mContent;
	private BookCodeController controller;
	private ExpandedListView mExpandedList;
	private PassengerAdapter adapter;
	private String mBookCode;
	private Button mRetry;
	private TextView mPaymentStatus;
	private TextView mPaymentTotal;
	private TextView mTrainName;
	private TextView mTrainClass;
	private TextView mTrainFrom;
	private TextView mTrainTo;
	private TextView mTrainDeparture;
	private TextView mTrainArrival;
	/**
	 * Set only by updateUi, once a response with passengers has been shown.
	 */
	private Ticket mTicket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_code);
		Utils.setTranslucentEffect(this);

		mProgress = (ProgressBar) findViewById(R.id.progressBar);
		mStatus = (TextView) findViewById(R.id.status);
		mContainer = (LinearLayout) findViewById(R.id.container);
		mContent = (LinearLayout) findViewById(R.id.content);
		mPaymentStatus = (TextView) findViewById(R.id.payment_status);
		mPaymentTotal = (TextView) findViewById(R.id.payment_total);
		mTrainName = (TextView) findViewById(R.id.train_name);
		mTrainClass = (TextView) findViewById(R.id.train_class);
		mTrainFrom = (TextView) findViewById(R.id.train_from);
		mTrainTo = (TextView) findViewById(R.id.train_to);
		mTrainDeparture = (TextView) findViewById(R.id.train_departure);
		mTrainArrival = (TextView) findViewById(R.id.train_arrival);
		mRetry = (Button) findViewById(R.id.retry);
		mRetry.setOnClickListener(retryClickListener);
		mExpandedList = (ExpandedListView) findViewById(R.id.list_passenger);

		controller = new BookCodeController(this);
		controller.setListener(this);

		((FrameLayout.LayoutParams) mContainer.getLayoutParams()).gravity = Gravity.CENTER;
		mProgress.setVisibility(View.VISIBLE);
		mContent.setVisibility(View.GONE);

		// Used both for the request and as the code stored with the local ticket record.
		mBookCode = getIntent().getStringExtra("booking_code");

		// Any request still pending on the controller is cancelled before a new one starts, so
		// only one lookup is in flight.
		if (mTicket == null) {
			controller.cancelBookRequest();
			controller.getBookResult(mBookCode);
		}

		mExpandedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// adapter stays null until a successful response, so taps before then are ignored.
				if (adapter != null) {
					Ticket.Passenger mPassenger = adapter.getItem(position);
					showDetail(mPassenger);
				}
			}
		});

		sendEvent();
	}

	/**
	 * Returns the screen to the loading state onCreate sets up, also hiding the previous error
	 * text and the button itself, then requests the same booking code again.
	 */
	View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			((FrameLayout.LayoutParams) mContainer.getLayoutParams()).gravity = Gravity.CENTER;
			mProgress.setVisibility(View.VISIBLE);
			mContent.setVisibility(View.GONE);
			mStatus.setVisibility(View.GONE);
			mRetry.setVisibility(View.GONE);
			controller.getBookResult(mBookCode);
		}
	};

	/**
	 * Fills every header field from the ticket and replaces the passenger list adapter, then shows
	 * the content and hides the progress bar. Gravity goes back to NO_GRAVITY so the content lays
	 * out from the top instead of centered. The local save comes last, after the screen is already
	 * populated.
	 */
	private void updateUi(Ticket ticket) {
		this.mTicket = ticket;
		mPaymentStatus.setText(ticket.getPaymentStatus());
		mPaymentTotal.setText(ticket.getPaymentTotal());
		mTrainName.setText(ticket.getTrainName());
		mTrainClass.setText(ticket.getTrainClass());
		mTrainFrom.setText(ticket.getTrainFrom());
		mTrainTo.setText(ticket.getTrainTo());
		mTrainDeparture.setText(ticket.getTrainDeparture());
		mTrainArrival.setText(ticket.getTrainArrival());
		adapter = new PassengerAdapter(this, ticket.getPassengerList());
		mExpandedList.setAdapter(adapter);

		mContent.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
		((FrameLayout.LayoutParams) mContainer.getLayoutParams()).gravity = Gravity.NO_GRAVITY;

		createTicketData(ticket);
	}
	
	/**
	 * Unlike onErrorResponse, this path shows a fixed message but no retry button.
	 */
	private void showNoResult() {
		mProgress.setVisibility(View.GONE);
		mStatus.setVisibility(View.VISIBLE);
		mStatus.setText("Data tidak ditemukan");
	}

	/**
	 * Parses the JSON body with Gson into a Ticket; a null result or an empty passenger list is
	 * treated as no booking found.
	 */
	@Override
	public void onResponse(String response) {
		Gson gson = new Gson();
		Ticket ticket = gson.fromJson(response, Ticket.class);

		if (ticket != null && ticket.getPassengerList().size() > 0) {
			updateUi(ticket);
		} else {
			showNoResult();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		mProgress.setVisibility(View.GONE);
		mStatus.setVisibility(View.VISIBLE);
		mStatus.setText(VolleyErrorHelper.getMessage(error, this));
		mRetry.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the pending request and detaching the listener keep the controller from
		// calling back into views of a destroyed activity.
		if (controller != null) {
			controller.cancelBookRequest();
			controller.unlisten();
		}
	}

	/**
	 * Builds the database row from the requested booking code plus origin, destination and
	 * departure taken from the response, and passes it to createTicketIfNotExist. The local
	 * UPDATE_TICKET_BROADCAST then lets any receiver registered for it reload its ticket data.
	 */
	private void createTicketData(Ticket ticket) {
		com.elraria.sepoor.sqlite.model.Ticket sqliteTicket = new com.elraria.sepoor.sqlite.model.Ticket();
		sqliteTicket.setCode(mBookCode);
		sqliteTicket.setFrom(ticket.getTrainFrom());
		sqliteTicket.setTo(ticket.getTrainTo());
		sqliteTicket.setDepart(ticket.getTrainDeparture());
		DatabaseHelper.getInstance(this).createTicketIfNotExist(sqliteTicket);

		Intent in = new Intent(Constant.UPDATE_TICKET_BROADCAST);
		LocalBroadcastManager.getInstance(this).sendBroadcast(in);
	}

	public void showDetail(Ticket.Passenger passenger) {
		View dialoglayout = getLayoutInflater().inflate(R.layout.dialog_passenger, null);

		TextView tvName = (TextView) dialoglayout.findViewById(R.id.name);
		TextView tvIdentity = (TextView) dialoglayout.findViewById(R.id.identity);
		TextView tvType = (TextView) dialoglayout.findViewById(R.id.type);
		TextView tvSeat = (TextView) dialoglayout.findViewById(R.id.seat_number);
		TextView tvTicket = (TextView) dialoglayout.findViewById(R.id.ticket_no);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		tvName.setText(passenger.getName());
		tvIdentity.setText(passenger.getIdentity());
		tvSeat.setText(passenger.getSeat_number());
		tvTicket.setText(passenger.getTicket_number());
		tvType.setText(passenger.getType());
		// A neutral button with no listener simply closes the dialog.
		dialog.setNeutralButton("Ok", null);
		dialog.setView(dialoglayout);
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.getInstance().startTracking(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.getInstance().stopTracking(this);
	}

	/**
	 * Logs one check-booking event each time onCreate runs.
	 */
	private void sendEvent() {
		Analytics.getInstance().sendEvent(Constant.ANALYTICS_BOOK_CATEGORY,
				Constant.ANALYTICS_CHECK_BOOKING, Constant.ANALYTICS_CHECK_BOOKING_COUNTER);
	}
}
