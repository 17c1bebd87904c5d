/*
 * Supplies the three pages of a view pager: search, favorites and tickets, in that order. Each new
 * fragment gets a "current_page" argument equal to its 1-based position.
 */
package com.elraria.sepoor.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elraria.sepoor.fragment.FavoriteFragment;
import com.elraria.sepoor.fragment.SearchFragment;
import com.elraria.sepoor.fragment.TicketFragment;

public class MainFragmentPagerAdapter extends FragmentPagerAdapter {
	final int PAGE_COUNT = 3;
	
	public MainFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int pos) {
		Fragment fragment = null;
		Bundle data = new Bundle();

		// Positions outside 0 to 2 match no case and return null; getCount keeps the pager within
		// that range.
		switch (pos) {
			case 0:
				fragment = new SearchFragment();
				// For example, position 1 yields a FavoriteFragment whose current_page is 2.
				data.putInt("current_page", pos + 1);
				fragment.setArguments(data);
				break;
			case 1:
				fragment = new FavoriteFragment();
				data.putInt("current_page", pos + 1);
				fragment.setArguments(data);
				break;
			case 2:
				fragment = new TicketFragment();
				data.putInt("current_page", pos + 1);
				fragment.setArguments(data);
				break;
		}
		
		return fragment;
	}
	
	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
	
}
