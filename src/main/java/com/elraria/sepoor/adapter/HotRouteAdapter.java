/*
 * Feeds a list view with HotRoute rows, each showing the two names of a route in the
 * adapter_favorite layout. getView reuses recycled rows through a ViewHolder kept in each row's
 * tag, so views are looked up by id only when a row is inflated.
 */
package com.elraria.sepoor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elraria.sepoor.R;
import com.elraria.sepoor.sqlite.model.HotRoute;

import java.util.ArrayList;
import java.util.List;

public class HotRouteAdapter extends BaseAdapter {
	private Activity mActivity;
	/**
	 * The empty list is replaced by the constructor argument, which is held by reference, so
	 * changes the caller makes to it show after notifyDataSetChanged.
	 */
	private List<HotRoute> mHotRoute = new ArrayList<HotRoute>();

	public HotRouteAdapter(Activity activity, List<HotRoute> hotList) {
		this.mActivity = activity;
		this.mHotRoute = hotList;
	}
	
	@Override
	public int getCount() {
		return mHotRoute.size();
	}

	@Override
	public HotRoute getItem(int position) {
		return mHotRoute.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.adapter_favorite, parent, false);

			holder = new ViewHolder();
			holder.textFrom = (TextView) convertView.findViewById(R.id.textFrom);
			holder.textTo = (TextView) convertView.findViewById(R.id.textTo);
			// The holder is kept in the tag so that recycled rows skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HotRoute hotRoute = getItem(position);
		// A null entry leaves whatever text a recycled row last showed.
		if (hotRoute != null) {
			holder.textFrom.setText(hotRoute.getNameA());
			holder.textTo.setText(hotRoute.getNameB());
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView textFrom;
		TextView textTo;
	}

}
