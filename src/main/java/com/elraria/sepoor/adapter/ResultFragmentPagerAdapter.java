/*
 * Builds a strip of seven daily search-result pages around the requested date: page 3 is the
 * requested day, pages 0 to 2 are the three days before it and pages 4 to 6 the three days after.
 * getItem gives each ResultFragment the shared search fields plus its own shifted date from
 * getDateRequest, and getPageTitle shifts the display date the same way for the tab title.
 */
package com.elraria.sepoor.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elraria.sepoor.fragment.ResultFragment;
import com.elraria.sepoor.util.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class ResultFragmentPagerAdapter extends FragmentPagerAdapter {
	final int PAGE_COUNT = 7;
	private HashMap<String, String> mPostData;

	public ResultFragmentPagerAdapter(FragmentManager fm, HashMap<String, String> postData) {
		super(fm);
		this.mPostData = postData;
	}

	@Override
	public Fragment getItem(int pos) {
		Fragment fragment = new ResultFragment();
		Bundle data = new Bundle();
		
		data.putInt("current_page", pos + 1);
		data.putString(Constant.SEND_FROM, mPostData.get(Constant.SEND_FROM));
		data.putString(Constant.SEND_TO, mPostData.get(Constant.SEND_TO));
		// Only the request date differs between pages, while SEND_DISPLAY_DATE is passed
		// unshifted.
		data.putString(Constant.SEND_DATE, getDateRequest(pos).toString());
		data.putString(Constant.SEND_DISPLAY_DATE, mPostData.get(Constant.SEND_DISPLAY_DATE));
		data.putString(Constant.SEND_ADULT, mPostData.get(Constant.SEND_ADULT));
		data.putString(Constant.SEND_CHILD, mPostData.get(Constant.SEND_CHILD));
		data.putString(Constant.SEND_INFANT, mPostData.get(Constant.SEND_INFANT));
		fragment.setArguments(data);
		
		return fragment;
	}
	
	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
	
	// Tab title
	@Override 
	public CharSequence getPageTitle(int position) {
		// Both branches give an offset of position minus 3, and position 3 keeps 0; for example,
		// position 0 gives -3 and position 6 gives +3.
		int i = 0;
		if(position>3) i += position-3;
		else if(position<3) i = position-3;
			
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", new Locale("in", "ID"));
		Calendar calendar = Calendar.getInstance();
		try { 
			// The display date is parsed with Indonesian month names; if parsing fails the stack
			// trace is printed and the calendar keeps the current time, so the title shows today
			// shifted by the offset.
			calendar.setTime(sdf.parse(mPostData.get(Constant.SEND_DISPLAY_DATE))); 
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Calendar.add carries over month and year boundaries, so a shift past the end of a month
		// lands in the next month.
		calendar.add(Calendar.DATE, i);
		
		SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMMM yyyy", new Locale("in", "ID"));
		String output = sdf2.format(calendar.getTime());
		
		return output;
	}
	
	public CharSequence getDateRequest(int position) {
		int i = 0;
		if(position>3) i += position-3;
		else if(position<3) i = position-3;

		// The request date is a yyyyMMdd part, a '#', then a long Indonesian day name and date;
		// the output pattern rebuilds both halves for the shifted day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd#EEEE, dd MMMM yyyyy", new Locale("in", "ID"));
		Calendar calendar = Calendar.getInstance();
		try { 
			calendar.setTime(sdf.parse(mPostData.get(Constant.SEND_DATE))); 
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.add(Calendar.DATE, i);
		
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd#EEEE, dd MMMM yyyy", new Locale("in", "ID"));
		String output = sdf2.format(calendar.getTime());
		
		return output;
	}
	
}
