/*
 * Lists saved hot routes from the local database. A tapped route goes to the host activity through
 * IFavorite, and an analytics event is sent with that route. A local broadcast for
 * DB_SYNC_COMPLETE, registered in onCreate and unregistered in onDetach, triggers updateAdapter,
 * which reloads the list from the database on the UI thread. onAttach must run first, since
 * onCreate and every database call use the activity it stores.
 */
package com.elraria.sepoor.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elraria.sepoor.R;
import com.elraria.sepoor.adapter.HotRouteAdapter;
import com.elraria.sepoor.sqlite.helper.DatabaseHelper;
import com.elraria.sepoor.sqlite.model.HotRoute;
import com.elraria.sepoor.util.Analytics;
import com.elraria.sepoor.util.Constant;
import com.elraria.sepoor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends Fragment {

    public HotRouteAdapter adapter;
    private List<HotRoute> hotRoutes;
    private Activity mActivity;
    private IFavorite mCallback;
    /**
     * Receiver for the sync-complete broadcast; it reloads the list each time the database reports
     * a finished sync.
     */
    private BroadcastReceiver SyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            updateAdapter();
            Utils.logger(FavoriteFragment.this, Log.INFO, "SyncReceiver");
        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Uses mActivity from onAttach, which the framework calls before onCreate.
        LocalBroadcastManager.getInstance(mActivity).
                registerReceiver(SyncReceiver, new IntentFilter(Constant.DB_SYNC_COMPLETE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        ListView mList = (ListView)view.findViewById(R.id.list_favorite);
        hotRoutes = new ArrayList<HotRoute>();
        // This list instance is the one given to the adapter below, and updateAdapter refills it
        // in place rather than replacing it.
        hotRoutes = DatabaseHelper.getInstance(mActivity).getAllHotRoute();
        adapter = new HotRouteAdapter(mActivity, hotRoutes);
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the adapter, so the same HotRoute object goes to the host and
                // supplies the analytics label.
                mCallback.onFavoriteSelected(adapter.getItem(i));
                Analytics.getInstance().sendEvent(Constant.ANALYTICS_BOOK_CATEGORY,Constant.ANALYTICS_SELECT_RUTE_FAVORITE, adapter.getItem(i).getRoute());
            }
        });
        mList.setClipToPadding(false);
        Utils.setInsetsAll(mActivity,mList);

        return view;

    }

    public void updateAdapter(){
        // Posting to the UI thread keeps the list change and the notify on the thread that draws
        // the ListView.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing and then adding keeps the same list object. This needs onCreateView to
                // have run, since hotRoutes and adapter are created there.
                hotRoutes.clear();
                hotRoutes.addAll(DatabaseHelper.getInstance(mActivity).getAllHotRoute());
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity=activity;
        try {
            mCallback = (IFavorite) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCommandSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onCreate, so the receiver no longer calls updateAdapter
        // after the host is gone.
        LocalBroadcastManager.getInstance(mActivity).
                unregisterReceiver(SyncReceiver);
        if(mCallback!=null)
            mCallback = null;
    }

    public interface IFavorite{
        void onFavoriteSelected(HotRoute route);
    }

}
