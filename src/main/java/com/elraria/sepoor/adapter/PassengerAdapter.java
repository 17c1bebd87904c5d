/*
 * Adapts a list of booking passengers to ListView rows showing each passenger's name and seat
 * number. getView inflates a row only when no recycled row is offered, and keeps the row's two
 * TextViews in a ViewHolder set as the row's tag.
 */
package com.elraria.sepoor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elraria.sepoor.R;
import com.elraria.sepoor.model.Ticket;

import java.util.List;

/**
 * Lists a booking's passengers by name and seat, reusing the adapter_passenger row layout.
 */
public class PassengerAdapter extends BaseAdapter {
	private Activity mActivity;
	/**
	 * The caller's list is held as given, so the count and rows follow any later change to it.
	 */
	private List<Ticket.Passenger> mPassengers;

	public PassengerAdapter(Activity activity, List<Ticket.Passenger> passengers) {
		this.mActivity = activity;
		this.mPassengers = passengers;
	}

	@Override
	public int getCount() {
		return mPassengers.size();
	}

	@Override
	public Ticket.Passenger getItem(int position) {
		return mPassengers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow a passenger if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled row already carries its ViewHolder as its tag, so it is inflated and looked
		// up only once.
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.adapter_passenger, parent, false);

			holder = new ViewHolder();
			holder.textName = (TextView) convertView.findViewById(R.id.name);
			holder.textSeat = (TextView) convertView.findViewById(R.id.seat_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Ticket.Passenger passenger = getItem(position);
		// A null entry leaves the recycled row showing whatever it held before.
		if (passenger != null) {
			holder.textName.setText(passenger.getName());
			holder.textSeat.setText(passenger.getSeat_number());
		}

		return convertView;
	}

	static class ViewHolder {
		TextView textName;
		TextView textSeat;
	}

}
