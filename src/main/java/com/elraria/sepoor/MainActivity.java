/*
 * Hosts the three-tab main screen: a ViewPager of search, favorites and tickets pages kept in step
 * with action bar tabs in both directions. Station and date pickers are swapped into the search
 * page's fragment_search container on the back stack, and their selections come back here and are
 * forwarded to the SearchFragment found by its pager tag. Creation also starts MainController's
 * webservice data load, with first-run handling kept in Prefs, and a fresh launch may show a
 * support dialog on every tenth count. Analytics gets a start and stop per visible lifetime and an
 * event per tab selection.
 */
package com.elraria.sepoor;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.elraria.sepoor.adapter.MainFragmentPagerAdapter;
import com.elraria.sepoor.controller.MainController;
import com.elraria.sepoor.fragment.DatePickerFragment;
import com.elraria.sepoor.fragment.FavoriteFragment;
import com.elraria.sepoor.fragment.SearchFragment;
import com.elraria.sepoor.fragment.StationPickerFragment;
import com.elraria.sepoor.fragment.SupportDialogFragment;
import com.elraria.sepoor.sqlite.model.HotRoute;
import com.elraria.sepoor.sqlite.model.Station;
import com.elraria.sepoor.util.Analytics;
import com.elraria.sepoor.util.Constant;
import com.elraria.sepoor.util.Prefs;
import com.elraria.sepoor.util.Utils;

import java.lang.reflect.Method;
import java.util.Date;

public class MainActivity extends FragmentActivity implements
		SearchFragment.OnCommandSelectedListener,
		StationPickerFragment.OnCommandSelectedListener,
		DatePickerFragment.OnCommandSelectedListener,
		FavoriteFragment.IFavorite,
		MainController.MainControllerListener {

	private MainController mController;

	private ViewPager mPager;
	private ActionBar mActionBar;
	/**
	 * Bundle key for the tab index written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String TAB_POSITION = "tab_position";
	/**
	 * Updated only when a tab is selected; this is the value saved across recreation.
	 */
	private int mTabPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Utils.setTranslucentEffect(this);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);

		mController = new MainController(this);
		mController.setListener(this);

		// While FIRST_TIME_RUN reads false this branch flips it, loads webservice data and enables
		// the support prompt; onNoNetworkDialogOnFirstLaunch sets it back to false so the
		// first-run load repeats on the next launch. Otherwise the controller is put in sync mode
		// before the same load.
		if (!Prefs.getBoolean(this, Constant.FIRST_TIME_RUN)) {
			// RUN THIS BELOW ONLY ONCE
			Prefs.putBoolean(this, Constant.FIRST_TIME_RUN, true);
			mController.initWebserviceData();
			Prefs.putBoolean(this, Constant.ASK_SUPPORT, true);
		} else {
			mController.setSync(true);
			mController.initWebserviceData();
		}

		mActionBar = getActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mPager = (ViewPager) findViewById(R.id.pager);
		// A limit of 2 keeps all three pages alive from any position, so the lookups by pager tag
		// below can find the search page while another tab is shown.
		mPager.setOffscreenPageLimit(2);

		FragmentManager fm = getSupportFragmentManager();

		// Swiping the pager selects the matching tab, and the tab listener does the reverse, so
		// both stay on the same index.
		ViewPager.SimpleOnPageChangeListener simpleOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				mActionBar.setSelectedNavigationItem(position);
			}
		};
		mPager.setOnPageChangeListener(simpleOnPageChangeListener);
		MainFragmentPagerAdapter mfpa = new MainFragmentPagerAdapter(
				fm);
		mPager.setAdapter(mfpa);

		ActionBar.TabListener tabListener = new ActionBar.TabListener() {
			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
				// Do nothing
			}

			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				mTabPos = tab.getPosition();
				mPager.setCurrentItem(mTabPos);
				// Matches the tag the support FragmentPagerAdapter gives its page fragments:
				// "android:switcher:", the pager id, ":" and the position.
				String tag = "android:switcher:" + R.id.pager + ":"
						+ mPager.getCurrentItem();
				Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
				// When moving to a page other than search, one back-stack entry, such as an open
				// station or date picker, is popped at once.
				if (f != null && mPager.getCurrentItem() > 0) {
					getSupportFragmentManager().popBackStackImmediate();
				}
				sendTabLocationEvent();
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
				// Do nothing
			}
		};

		// Tabs get text labels only in landscape; in portrait they carry just an icon and a
		// content description.
		int orientation = getResources().getConfiguration().orientation;

		ActionBar.Tab tab = mActionBar.newTab()
				.setIcon(R.drawable.ic_tab_search)
				.setContentDescription(getApplicationContext().getResources().getString(R.string.search))
				.setTabListener(tabListener);

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			tab.setText(getApplicationContext().getResources().getString(R.string.search));
		}
		mActionBar.addTab(tab);

		tab = mActionBar.newTab().setIcon(R.drawable.ic_action_star)
				.setContentDescription(getApplicationContext().getResources().getString(R.string.favorites))
				.setTabListener(tabListener);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			tab.setText(getApplicationContext().getResources().getString(R.string.favorites));
		}
		mActionBar.addTab(tab);

		tab = mActionBar.newTab().setIcon(R.drawable.ic_tab_tickets)
				.setContentDescription(getApplicationContext().getResources().getString(R.string.tickets))
				.setTabListener(tabListener);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			tab.setText(getApplicationContext().getResources().getString(R.string.tickets));
		}
		mActionBar.addTab(tab);

		// Called here and again in onConfigurationChanged so the embedded-tab setting is reapplied
		// after rotation.
		forceTabs();

		// The support prompt counts only fresh creations; a recreation after rotation restores the
		// saved tab index instead.
		if (savedInstanceState == null) {
			// FIRST TIME
			showSupportDialog();
		} else {
			// Bundle.getInt returns 0 when the key is absent, which falls back to the search page.
			mPager.setCurrentItem(savedInstanceState.getInt(TAB_POSITION));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("BUGFIX", "BUGFIX");
		outState.putInt(TAB_POSITION, mTabPos);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Reflectively calls the ActionBar's non-public setHasEmbeddedTabs(true) so the tabs sit
	 * inside the bar; if the method is absent or the call fails, the exception is swallowed and
	 * the default tab layout stays.
	 */
	public void forceTabs() {
		try {
			ActionBar actionBar = getActionBar();
			Method method = actionBar.getClass().getDeclaredMethod(
					"setHasEmbeddedTabs", boolean.class);

			method.setAccessible(true);
			method.invoke(actionBar, true);
		} catch (Exception f) {
			// Embedded tabs are not available on this ActionBar
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Clearing first keeps items from being duplicated if the menu is built again.
		menu.clear();
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		switch(id){
			// After starting InfoActivity the call still falls through to the superclass result.
			case R.id.action_info:
				Intent intent = new Intent(this, InfoActivity.class);
				startActivity(intent);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		forceTabs();
	}

	@Override
	public void onFromSelected(int id) {
		// Replaces the search container with a station picker for the origin field, passing the
		// current station id; adding it to the back stack under the same tag lets Back return to
		// the search form. onToSelected mirrors this for the destination.
		android.support.v4.app.FragmentTransaction t = getSupportFragmentManager()
				.beginTransaction();
		Bundle arguments = new Bundle();
		arguments.putString(Constant.FRAGMENT_SOURCE,
				Constant.FRAGMENT_SOURCE_FROM);
		arguments.putInt(Constant.CURRENT_SELECTED_FROM_STATION_ID, id);
		StationPickerFragment fragment = new StationPickerFragment();
		fragment.setArguments(arguments);
		t.replace(R.id.fragment_search, fragment,
				Constant.STATION_PICKER_FROM_TAG);
		t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		t.addToBackStack(Constant.STATION_PICKER_FROM_TAG);
		t.commit();
	}

	@Override
	public void onToSelected(int id) {
		android.support.v4.app.FragmentTransaction t = getSupportFragmentManager()
				.beginTransaction();
		Bundle arguments = new Bundle();
		arguments.putString(Constant.FRAGMENT_SOURCE,
				Constant.FRAGMENT_SOURCE_TO);
		arguments.putInt(Constant.CURRENT_SELECTED_TO_STATION_ID, id);
		StationPickerFragment fragment = new StationPickerFragment();
		fragment.setArguments(arguments);
		t.replace(R.id.fragment_search, fragment,
				Constant.STATION_PICKER_TO_TAG);
		t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		t.addToBackStack(Constant.STATION_PICKER_TO_TAG);
		t.commit();
	}

	@Override
	public void onSearchOutward(Date departureDate) {
		Gson gson = new Gson();
		// The date travels as a Gson JSON string because it is stored in the arguments Bundle as a
		// String.
		String sendDate = gson.toJson(departureDate);

		android.support.v4.app.FragmentTransaction t = getSupportFragmentManager()
				.beginTransaction();
		Bundle arguments = new Bundle();
		arguments.putString(Constant.FRAGMENT_SOURCE,
				Constant.FRAGMENT_SOURCE_SEARCH_OUTWARD);
		arguments.putString(Constant.CURRENT_SELECTED_DATE, sendDate);
		DatePickerFragment fragment = new DatePickerFragment();
		fragment.setArguments(arguments);
		t.replace(R.id.fragment_search, fragment, Constant.DATE_PICKER_TAG);
		t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		t.addToBackStack(Constant.DATE_PICKER_TAG);
		t.commit();
	}

	@Override
	public void onSelectedStation(int mAutoCompleteId, Station station) {
		// Ids 1 and 2 select the origin and destination fields; any other id is ignored, as is a
		// call while the search page is not current or not yet created.
		String tag = "android:switcher:" + R.id.pager + ":"
				+ mPager.getCurrentItem();
		Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
		if (f != null && mPager.getCurrentItem() == 0) {
			if (mAutoCompleteId == 1) {
				((SearchFragment) f).setEditFrom(station);
			} else if (mAutoCompleteId == 2) {
				((SearchFragment) f).setEditTo(station);
			}
		}
	}

	@Override
	public void onSelectedDate(Date date) {
		// Forwards the chosen date only when the search page is current and its fragment exists.
		String tag = "android:switcher:" + R.id.pager + ":"
				+ mPager.getCurrentItem();
		Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
		if (f != null && mPager.getCurrentItem() == 0) {
			((SearchFragment) f).updateDate(date);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches this activity from the controller so no callbacks arrive after destruction.
		mController.unlisten();
	}

	@Override
	public void onFavoriteSelected(HotRoute hotRoute) {
		// Moves to the search page first because onSelectedStation only forwards while the pager
		// is on page 0, then fills origin and destination from the route's A and B codes and
		// names.
		mPager.setCurrentItem(0);
		Station from = new Station();
		Station to = new Station();
		from.setCode(hotRoute.getCodeA());
		to.setCode(hotRoute.getCodeB());
		from.setText(hotRoute.getNameA());
		to.setText(hotRoute.getNameB());
		onSelectedStation(1, from);
		onSelectedStation(2, to);
	}

	@Override
	public void onNoNetworkDialogOnFirstLaunch(String mssg) {
		// EXIT if no network and first launch
		Prefs.putBoolean(this, Constant.FIRST_TIME_RUN, false);
		// FIRST_TIME_RUN was reset just above so the next launch repeats the first-run load; the
		// dialog cannot be cancelled, so its only button closes the activity.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(mssg);
		dialog.setCancelable(false);
		dialog.setPositiveButton("Keluar",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		dialog.show();
	}

	/**
	 * Increments LAUNCH_COUNTER and shows the dialog when the new value is a multiple of 10 and
	 * ASK_SUPPORT is set; for example, a count going from 9 to 10 shows it, as does 20 later.
	 */
	public void showSupportDialog() {
		Prefs.putInteger(this, Constant.LAUNCH_COUNTER,
				Prefs.getInteger(this, Constant.LAUNCH_COUNTER) + 1);
		int counter = Prefs.getInteger(this, Constant.LAUNCH_COUNTER);
		boolean ask = Prefs.getBoolean(this, Constant.ASK_SUPPORT);

		Utils.logger(this, Log.INFO, "counter: " + counter);
		if (counter % 10 == 0 && ask) {
			Utils.logger(this, Log.INFO, "counter: show, " + ask);
			SupportDialogFragment supportDialogFragment = new SupportDialogFragment();
			supportDialogFragment.show(getSupportFragmentManager(),
					"support_fragment");
		}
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

	private void sendTabLocationEvent() {
		// Indexes 0, 1 and 2 map to the search, favorite route and ticket tab labels; any other
		// index sends nothing.
		switch (mTabPos) {
			case 0:
				Analytics.getInstance().sendEvent(Constant.ANALYTICS_MAIN_CATEGORY,
						Constant.ANALYTICS_SELECTED_TAB, Constant.ANALYTICS_LABEL_TAB_SEARCH_TICKET);
				break;

			case 1:
				Analytics.getInstance().sendEvent(Constant.ANALYTICS_MAIN_CATEGORY,
						Constant.ANALYTICS_SELECTED_TAB, Constant.ANALYTICS_LABEL_TAB_FAVORITE_RUTE);
				break;

			case 2:
				Analytics.getInstance().sendEvent(Constant.ANALYTICS_MAIN_CATEGORY,
						Constant.ANALYTICS_SELECTED_TAB, Constant.ANALYTICS_LABEL_TAB_TICKET);
				break;
		}
	}
}
