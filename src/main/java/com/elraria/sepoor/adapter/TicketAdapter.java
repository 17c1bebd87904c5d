/*
 * Adapts the stored tickets to ListView rows of booking code, route and departure. Rows are
 * inflated only when none is recycled, and each row's three TextViews are kept in a ViewHolder
 * stored as the row's tag. Changes to the caller's list show up after notifyDataSetChanged.
 */
package com.elraria.sepoor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elraria.sepoor.R;
import com.elraria.sepoor.sqlite.model.Ticket;

import java.util.List;

/**
 * Lists stored tickets as code, route and departure, reusing the adapter_ticket row layout.
 */
public class TicketAdapter extends BaseAdapter {
	private Activity mActivity;
	private List<Ticket> mTickets;

	public TicketAdapter(Activity activity, List<Ticket> tickets) {
		this.mActivity = activity;
		// The caller's list is kept, so refilling it and calling notifyDataSetChanged shows the
		// new rows.
		this.mTickets = tickets;
	}

	@Override
	public int getCount() {
		return mTickets.size();
	}

	@Override
	public Ticket getItem(int position) {
		return mTickets.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when the list is refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflation and findViewById happen only for a new row; a recycled one gets its holder
		// back from the tag.
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.adapter_ticket, parent, false);

			holder = new ViewHolder();
			holder.textCode = (TextView) convertView.findViewById(R.id.code);
			holder.textRoute = (TextView) convertView.findViewById(R.id.route);
			holder.textDepart = (TextView) convertView.findViewById(R.id.depart);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Ticket ticket = getItem(position);
		if (ticket != null) {
			holder.textCode.setText(ticket.getCode());
			// The route joins both ends with a spaced dash, e.g. from "Pasar Senen" and to
			// "Yogyakarta" give "Pasar Senen - Yogyakarta".
			holder.textRoute.setText(ticket.getFrom() + " - " + ticket.getTo());
			holder.textDepart.setText(ticket.getDepart());
		}

		return convertView;
	}

	static class ViewHolder {
		TextView textCode;
		TextView textRoute;
		TextView textDepart;
	}

}
