/*
 * Lists train schedules, each row showing train name and number, departure and arrival times, and
 * an embedded list of prices. Tapping a price opens a dialog: an unavailable price shows only a
 * message, while an available one shows route, times, fares per passenger type and passenger
 * counts, with a "Pesan" button. That button starts WebActivity with every fare detail plus the
 * payment cookie. WebActivity reads these same extra keys to build its POST body, so the names
 * must match on both sides.
 */
package com.elraria.sepoor.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elraria.sepoor.R;
import com.elraria.sepoor.WebActivity;
import com.elraria.sepoor.model.Price;
import com.elraria.sepoor.model.Schedule;
import com.elraria.sepoor.ui.ExpandedListView;
import com.elraria.sepoor.util.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ScheduleAdapter extends BaseAdapter {
	
	private Activity mActivity;
	private ArrayList<Schedule> mSchedule;
	
	public ScheduleAdapter (Activity activity, ArrayList<Schedule> schedules) {
		this.mActivity = activity;
		this.mSchedule = schedules;
	}
	
	@Override
	public int getCount() {
		return mSchedule.size();
	}

	@Override
	public Schedule getItem(int position) {
		return mSchedule.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(
                    R.layout.adapter_schedule, parent, false);
            
            viewHolder = new ViewHolder();
            viewHolder.trainName = (TextView) convertView.findViewById(R.id.train_name);
            viewHolder.departTime = (TextView) convertView.findViewById(R.id.departure);
            viewHolder.arriveTime = (TextView) convertView.findViewById(R.id.arrival);
            viewHolder.listPrice = (ExpandedListView) convertView.findViewById(R.id.list_price);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
		
		Schedule schedule = getItem(position);
		if (schedule != null) {
			// A newline becomes a space and a carriage return is dropped, so "A\r\nB" displays as
			// "A B".
			String depart = schedule.getWaktu_berangkat().replace("\n", " ").replace("\r", "");
			String arrive = schedule.getWaktu_sampai().replace("\n", " ").replace("\r", "");
			
			viewHolder.trainName.setText(schedule.getNama_kereta() + " (" + schedule.getNomor_kereta() + ")");
			viewHolder.departTime.setText(depart);
			viewHolder.arriveTime.setText(arrive);
			
			// A new PriceAdapter and click listener are set on every bind, so a recycled row shows
			// only the current schedule's prices, and the listener uses this adapter.
			final PriceAdapter adapter = new PriceAdapter(mActivity, schedule.getHarga());
			viewHolder.listPrice.setAdapter(adapter);
			viewHolder.listPrice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					// This position is within the price list and shadows the row position of
					// getView.
					showDetail(adapter.getItem(position));
				}
			});
		}
		
		return convertView;
	}
	
	public void showDetail(final Price price) {
		LayoutInflater inflater = mActivity.getLayoutInflater();
		// Inflated with a null parent because the dialog supplies its own container.
		View dialoglayout = inflater.inflate(R.layout.dialog_detail, null);
		
		TextView orig = (TextView) dialoglayout.findViewById(R.id.origination);
		TextView dest = (TextView) dialoglayout.findViewById(R.id.destination);
		TextView train_dep_time = (TextView) dialoglayout.findViewById(R.id.train_dep_time);
		TextView train_arr_time = (TextView) dialoglayout.findViewById(R.id.train_arv_time);
		
		TextView fare_adult = (TextView) dialoglayout.findViewById(R.id.fare_adult);
		TextView fare_class_adult = (TextView) dialoglayout.findViewById(R.id.fare_class_adult);
		TextView fare_child = (TextView) dialoglayout.findViewById(R.id.fare_children);
		TextView fare_class_child = (TextView) dialoglayout.findViewById(R.id.fare_class_child);
		TextView fare_infant = (TextView) dialoglayout.findViewById(R.id.fare_infant);
		TextView fare_class_infant = (TextView) dialoglayout.findViewById(R.id.fare_class_infant);
		
		TextView adult = (TextView) dialoglayout.findViewById(R.id.adult);
		TextView child = (TextView) dialoglayout.findViewById(R.id.child);
		TextView infant = (TextView) dialoglayout.findViewById(R.id.infant);
		TextView ticket_seat = (TextView) dialoglayout.findViewById(R.id.ticket_seat);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
		// Uses the same test as PriceAdapter: when tersedia is 0 the dialog shows only a message
		// and the Batal button, with no detail view and no Pesan button.
		if (price.getTersedia() == 0) {
			dialog.setMessage(mActivity.getResources().getString(R.string.not_available));
		} else {
			// Origination and destination hold a code and a name split by '#', shown as "name
			// (code)", so "X#Y" shows "Y (X)"; a value without '#' makes index 1 throw
			// ArrayIndexOutOfBoundsException.
			String[] origSplit = price.getDetail().getOrigination().split("#");
			orig.setText(origSplit[1] + " (" + origSplit[0] + ")");
			String[] destSplit = price.getDetail().getDestination().split("#");
			dest.setText(destSplit[1] + " (" + destSplit[0] + ")");
			
			// Time and date are joined with a space to match the "HHmm yyyyMMdd" pattern below,
			// such as "0730" followed by the yyyyMMdd date.
			String dep = price.getDetail().getTrain_dep_time() + " " + price.getDetail().getTrain_dep_date();
			String arr = price.getDetail().getTrain_arv_time() + " " + price.getDetail().getTrain_arv_date();
			
			SimpleDateFormat sdf = new SimpleDateFormat("HHmm yyyyMMdd");
			// If parsing fails, the current time stays and is displayed; departure may already be
			// parsed when only arrival fails.
			Date departure = new Date();
			Date arrival = new Date();
			try { 
				departure = sdf.parse(dep); 
				arrival = sdf.parse(arr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// Output looks like "07:30 / " followed by the day, the Indonesian month name and the
			// year.
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm / dd MMMM yyyy", new Locale("in", "ID"));
			train_dep_time.setText(sdf2.format(departure));
			train_arr_time.setText(sdf2.format(arrival));
			
			String fareClass = price.getKelas();
			// Strips the passenger-type suffix from the class so each of the three labels can add
			// its own; "Eksekutif - Dewasa" becomes "Eksekutif " before " Dewasa", " Anak" or "
			// Bayi" is appended.
			fareClass = fareClass.replace("- Dewasa", "");
			fareClass = fareClass.replace("- Anak", "");
			fareClass = fareClass.replace("- Bayi", "");
			
			fare_class_adult.setText(fareClass + " Dewasa");
			fare_class_child.setText(fareClass + " Anak");
			fare_class_infant.setText(fareClass + " Bayi");
			fare_adult.setText(price.getDetail().getFare_adult());
			fare_child.setText(price.getDetail().getFare_children());
			fare_infant.setText(price.getDetail().getFare_infant());
			
			adult.setText(price.getDetail().getAdult());
			child.setText(price.getDetail().getChildren());
			infant.setText(price.getDetail().getInfant());
			ticket_seat.setText(price.getDetail().getTicket_seat());
			
			dialog.setView(dialoglayout);
			dialog.setPositiveButton("Pesan", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The cookie is read when the button is clicked and passed in the intent;
					// WebActivity sets it on its WebView before posting.
					String cookie = CookieManager.getInstance().getCookie(Constant.REQUEST_PAYMENT);
					Intent intent = new Intent(mActivity, WebActivity.class);
					intent.putExtra("cookie", cookie);
					intent.putExtra("tanggal", price.getDetail().getTanggal());
					intent.putExtra("origination", price.getDetail().getOrigination());
					intent.putExtra("destination", price.getDetail().getDestination());
					intent.putExtra("adult", price.getDetail().getAdult());
					intent.putExtra("children", price.getDetail().getChildren());
					intent.putExtra("infant", price.getDetail().getInfant());
					intent.putExtra("train_no", price.getDetail().getTrain_no());
					intent.putExtra("train_name", price.getDetail().getTrain_name());
					intent.putExtra("train_dep_date", price.getDetail().getTrain_dep_date());
					intent.putExtra("train_dep_time", price.getDetail().getTrain_dep_time());
					intent.putExtra("train_arv_date", price.getDetail().getTrain_arv_date());
					intent.putExtra("train_arv_time", price.getDetail().getTrain_arv_time());
					intent.putExtra("fare_class", price.getDetail().getFare_class());
					intent.putExtra("fare_subclass", price.getDetail().getFare_subclass());
					intent.putExtra("fare_adult", price.getDetail().getFare_adult());
					intent.putExtra("fare_children", price.getDetail().getFare_children());
					intent.putExtra("fare_infant", price.getDetail().getFare_infant());
					intent.putExtra("ticket_seat", price.getDetail().getTicket_seat());
					// booking and Submit are fixed form fields, not taken from the price detail.
					intent.putExtra("booking", "true");
					intent.putExtra("Submit", "Booking");
	        		mActivity.startActivity(intent);
	        		
				}
			});
		}
		
		// The null listener means Batal only dismisses; it is added in both branches, so every
		// dialog can be closed.
		dialog.setNegativeButton("Batal", null);
		dialog.show();
		
	}
	
	static class ViewHolder {
        TextView trainName;
        TextView departTime;
        TextView arriveTime;
        ExpandedListView listPrice;
    }
	
}
