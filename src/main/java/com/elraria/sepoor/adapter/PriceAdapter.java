/*
 * Lists the prices of one schedule, one text per row showing currency followed by amount and
 * coloured by availability. ScheduleAdapter builds one of these per schedule row and opens a
 * detail dialog when a price is clicked.
 */
package com.elraria.sepoor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elraria.sepoor.R;
import com.elraria.sepoor.model.Price;

import java.util.ArrayList;
import java.util.List;

public class PriceAdapter extends BaseAdapter {
	
	private Activity mActivity;
	private ArrayList<Price> mPrice;
	
	public PriceAdapter (Activity activity, List<Price> prices) {
		this.mActivity = activity;
		// The caller must pass an ArrayList, because any other List type makes this cast throw
		// ClassCastException.
		this.mPrice = (ArrayList<Price>) prices;
	}
	
	@Override
	public int getCount() {
		return mPrice.size();
	}

	@Override
	public Price getItem(int position) {
		return mPrice.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(
                    R.layout.adapter_pricing, parent, false);
            
            viewHolder = new ViewHolder();
            viewHolder.priceTag = (TextView) convertView.findViewById(R.id.price_tag);
            
            // The holder is kept in the tag so that recycled rows skip findViewById.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
		
		Price pricing = getItem(position);
		if (pricing != null) {
			pricing.getKelas();
			String mataUang = pricing.getMata_uang();
			String harga = pricing.getHarga();
			
			// Currency and amount are joined with no separator, so "Rp" and "150.000" show as
			// "Rp150.000".
			viewHolder.priceTag.setText(mataUang + harga);
			
			// A tersedia value of 0 means unavailable, and the price is drawn red; a recycled row
			// gets the layout's colour back. ScheduleAdapter's dialog uses the same test.
			if (pricing.getTersedia() == 0) {
				viewHolder.priceTag.setTextColor(mActivity.getResources().getColor(android.R.color.holo_red_light));
			} else {
				viewHolder.priceTag.setTextColor(mActivity.getResources().getColor(android.R.color.primary_text_light));
			}
		}
		
		return convertView;
	}
	
	static class ViewHolder {
        TextView priceTag;
    }
	
}
