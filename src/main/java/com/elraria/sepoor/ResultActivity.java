/*
 * Collects the search parameters from the launching Intent into a map and hands it to
 * ResultFragmentPagerAdapter, which supplies the pager's pages. A fresh start opens page index 3,
 * while recreation restores the page saved in onSaveInstanceState. The action bar's up arrow
 * behaves like Back, and Analytics tracking runs between onStart and onStop.
 */
package com.elraria.sepoor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.elraria.sepoor.adapter.ResultFragmentPagerAdapter;
import com.elraria.sepoor.util.Analytics;
import com.elraria.sepoor.util.Constant;
import com.elraria.sepoor.util.Utils;

import java.util.HashMap;

public class ResultActivity extends FragmentActivity {

    private final String CURRENT_ITEM = "current_item";
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        Utils.setTranslucentEffect(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // Each value is stored under the same key it had as an Intent extra; a missing extra is
        // stored as null.
        HashMap<String, String> postData = new HashMap<>();
        postData.put(Constant.SEND_FROM, intent.getStringExtra(Constant.SEND_FROM));
        postData.put(Constant.SEND_TO, intent.getStringExtra(Constant.SEND_TO));
        postData.put(Constant.SEND_DATE, intent.getStringExtra(Constant.SEND_DATE));
        postData.put(Constant.SEND_DISPLAY_DATE, intent.getStringExtra(Constant.SEND_DISPLAY_DATE));
        postData.put(Constant.SEND_ADULT, intent.getStringExtra(Constant.SEND_ADULT));
        postData.put(Constant.SEND_CHILD, intent.getStringExtra(Constant.SEND_CHILD));
        postData.put(Constant.SEND_INFANT, intent.getStringExtra(Constant.SEND_INFANT));

        pager = (ViewPager) findViewById(R.id.pager);
        FragmentManager fm = getSupportFragmentManager();
        ResultFragmentPagerAdapter pagerAdapter = new ResultFragmentPagerAdapter(fm, postData);
        pager.setAdapter(pagerAdapter);
        // Only on a fresh creation; after recreation onRestoreInstanceState sets the page instead.
        if (savedInstanceState == null) {
            pager.setCurrentItem(3);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The up arrow enabled in onCreate arrives as android.R.id.home and is handled as Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_ITEM, pager.getCurrentItem());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the saved position replaces whatever page the adapter starts on.
        pager.setCurrentItem(savedInstanceState.getInt(CURRENT_ITEM));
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
}
