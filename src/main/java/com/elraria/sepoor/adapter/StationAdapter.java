/*
 * Shows a list of stations and narrows it by a case-insensitive substring match on each station's
 * text. The constructor's list is the source for every filter pass. The shown list starts as that
 * same list and is replaced each time a filter result is published, after which the view is told
 * to redraw. Rows are recycled through a holder stored in each row view's tag.
 */
package com.elraria.sepoor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.elraria.sepoor.R;
import com.elraria.sepoor.sqlite.model.Station;

import java.util.ArrayList;

public class StationAdapter extends BaseAdapter implements Filterable {

	private Activity mActivity;
	private ArrayList<Station> mStations;
	/**
	 * Backs getCount, getItem and getView. It may be the very object held in mStations, or a new
	 * list built by a filter pass.
	 */
	private ArrayList<Station> mFilteredStations;

	public StationAdapter(Activity activity, ArrayList<Station> stationList) {
		mActivity = activity;
		mStations = stationList;
		mFilteredStations = stationList;
	}

	@Override
	public int getCount() {
		return mFilteredStations.size();
	}

	@Override
	public Station getItem(int position) {
		return mFilteredStations.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so the same station can get a different id after
		// each filter pass.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only a fresh row is inflated and given a holder; a recycled row already carries its
		// holder in its tag.
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.adapter_station, parent, false);
			holder = new ViewHolder();

			holder.stationName = (TextView) convertView
					.findViewById(R.id.station_name);

			convertView.setTag(holder);
		} else {
			// avoids findViewById() calls
			holder = (ViewHolder) convertView.getTag();
		}

		Station station = getItem(position);
		if (station != null) {
			holder.stationName.setText(station.getText());
		}

		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();

				CharSequence query;
				// Both the query and each station's text are lowercased before the contains check.
				// For example, the query "Ab" becomes "ab" and matches a station whose text "XAB"
				// lowercases to "xab".
				query = constraint != null ? constraint.toString().toLowerCase() : null;

				// An empty or null query publishes the full list itself, not a copy.
				if (query == null || query.length() == 0) {
					results.values = mStations;
					results.count = mStations.size();
				} else {
					ArrayList<Station> filterResultsData = new ArrayList<Station>();

					for (Station station : mStations) {
						if (station.getText().toLowerCase().contains(query))
							filterResultsData.add(station);
					}

					results.values = filterResultsData;
					results.count = filterResultsData.size();
				}

				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Runs on the UI thread after performFiltering. The cast holds because both
				// branches store an ArrayList of stations.
				mFilteredStations = (ArrayList<Station>) results.values;
				notifyDataSetChanged();
			}
		};
	}

	static class ViewHolder {
		private TextView stationName;
	}
}
