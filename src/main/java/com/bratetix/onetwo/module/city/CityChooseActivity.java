/*
 * Shows a letter-indexed list of cities loaded from the local database, with a search box and a
 * top row for the located city, and returns the tapped city to the caller as an activity result.
 * Loading runs on a thread pool, which hands the cities to the main thread for mCitys and mAllCitys.
 * It then posts a CityListData event, which brings control back to the main thread to build the
 * sidebar index and refresh the list. A granted location permission starts location updates, and
 * the AMapLocation that arrives as an event fills the top row. Every other row, in the list or in
 * search, gets a click listener cached by city code that sets the result and finishes.
 */
package com.bratetix.onetwo.module.city;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.application.base.BaseGroupAdapter;
import com.bratetix.onetwo.db.city.CityAllTable;
import com.bratetix.onetwo.module.main.AppSessionManager;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.recyclerview.LinearLayoutManager;
import lib.recyclerview.quickguide.QuickSideBarView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class CityChooseActivity extends BaseActivity {

    private ImageView iv_back;
    private ExecutorService mExecutorService;
    /**
     * One shared instance, reused as the event posted when loading ends; its contents are never
     * read.
     */
    private CityListData cityListData = new CityListData();
    private EditText et_search;
    private MyRecyclerView rv_citys;
    private MyRecyclerView rv_search;
    /**
     * Backing list of the grouped adapter: index 0 holds null as a slot for the located-city row,
     * and the sorted cities follow from index 1.
     */
    private ArrayList<CityAllTable> mAllCitys;
    private CityGroupAdapter mCityAdapter;
    /**
     * Sorted cities without the placeholder; search reads from this list.
     */
    private ArrayList<CityAllTable> mCitys;
    private QuickSideBarView qsb_sidebar;
    /**
     * Maps each sidebar header to the first adapter position that carries it, in list order.
     */
    private LinkedHashMap<String, Integer> letters;
    private String dingwei;
    private String locationCityName;
    private String locationCityCode;
    private SearchAdapter mSearchAdapter;
    private ArrayList<CityAllTable> mSearchs;
    /**
     * Click listeners keyed by city code, created lazily and reused across rebinds.
     */
    private HashMap<String, CityClickListener> mUserInfoListeners;

    /**
     * Reuses the caller's intent, and any extras on it, when one is given. The result comes back
     * to the caller's onActivityResult with request code 3.
     */
    public static void startFromResult(Activity c, Intent intent) {
        if (intent == null) {
            intent = new Intent(c, CityChooseActivity.class);
        } else {
            intent.setClass(c, CityChooseActivity.class);
        }
        c.startActivityForResult(intent, 3);
    }

    /**
     * Same as the Activity overload, but the result is delivered to the fragment.
     */
    public static void startFromResult(Fragment f, Intent intent) {
        if (intent == null) {
            intent = new Intent(f.getActivity(), CityChooseActivity.class);
        } else {
            intent.setClass(f.getActivity(), CityChooseActivity.class);
        }
        f.startActivityForResult(intent, 3);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_citychoose);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered for the activity's lifetime and paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // dingwei must be set before any binding or index building, because row 0 and the first
        // sidebar entry show it.
        dingwei = getResources().getString(R.string.City_txt_2);
        // initList has to run before queryAllCityFromDB, because the background task writes into
        // the lists created here.
        initList();
        LocationPermissionHelper.requestLocation(this);
        showProgress();
        queryAllCityFromDB();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_search = (EditText) findViewById(R.id.et_search);
        rv_citys = (MyRecyclerView) findViewById(R.id.rv_citys);
        rv_search = (MyRecyclerView) findViewById(R.id.rv_search);
        qsb_sidebar = (QuickSideBarView) findViewById(R.id.qsb_sidebar);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // An empty box hides the result list without searching. Any other text replaces the
            // results with a fresh match over all cities.
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(et_search.getText().toString())) {
                    rv_search.setVisibility(View.GONE);
                } else {
                    rv_search.setVisibility(View.VISIBLE);
                    search(et_search.getText().toString());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the loader thread pool, which is only created once loading starts.
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }
        EventBus.getDefault().unregister(this);
        // Drops cached listeners, each of which refers to a city row.
        clearCityListener();
        super.onDestroy();
    }

    /**
     * Matches case-insensitively on pinyin and case-sensitively on the Chinese name. For example,
     * "BEI" matches pinyin "beijing". Any city whose check throws, such as one with a null pinyin,
     * is silently skipped.
     */
    private void search(String s) {
        ArrayList<CityAllTable> list = new ArrayList<>();
        for (CityAllTable table : mCitys) {
            try {
                if (table.pinyin.toLowerCase().contains(s.toLowerCase()) || (table.name.contains(s))) {
                    list.add(table);
                }
            } catch (Exception e) {
            }
        }

        // The search list is replaced in place because the adapter holds this same list instance.
        mSearchs.clear();
        mSearchs.addAll(list);
        mSearchAdapter.notifyDataSetChanged();
    }

    private void initList() {
        mAllCitys = new ArrayList<>();
        mCitys = new ArrayList<>();
        mCityAdapter = new CityGroupAdapter(this, mAllCitys);
        rv_citys.setLayoutManager(new LinearLayoutManager(this));
        rv_citys.setAdapter(mCityAdapter);

        mSearchs = new ArrayList<>();
        mSearchAdapter = new SearchAdapter(this, mSearchs);
        rv_search.setLayoutManager(new LinearLayoutManager(this));
        rv_search.setAdapter(mSearchAdapter);

    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    private ArrayList<CityAllTable> sortCitis(ArrayList<CityAllTable> list) {
        Collections.sort(list, new PinyinComparator());
        return list;
    }

    /**
     * Rebuilds the sidebar index from mAllCitys. Position 0 always maps to dingwei, and every
     * later row maps to its uppercased pinyin initial, keeping only the first position per header.
     * For example, [null, anqing, anshan, beijing] gives {dingwei:0, A:1, B:3}. An empty list
     * gives an empty index.
     */
    private void setLetters() {
        letters = new LinkedHashMap<>();
        int i = 0;
        for (CityAllTable table : mAllCitys) {
            String header = null;
            // Index 0 is the null placeholder, so its table is never dereferenced.
            if (i == 0) {
                header = dingwei;
            } else {
                header = table.pinyin.substring(0, 1).toUpperCase();
            }
            if (!letters.containsKey(header)) {
                letters.put(header, i);
            }
            i++;
        }

        qsb_sidebar.setLetters(letters);
    }

    private void queryAllCityFromDB() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. A null or empty result leaves both lists empty, but
                // the event below is still posted so the progress indicator goes away.
                final ArrayList<CityAllTable> list = (ArrayList) App.getApp().getAppDB().getCityAllDao().getAll();
                if (list != null && list.size() != 0) {
                    sortCitis(list);
                    // the lists change on the main thread, where the adapters and search read them,
                    // before the event below arrives there
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCitys.clear();
                            mCitys.addAll(list);

                            // first entry is the located-city row
                            mAllCitys.add(null);
                            mAllCitys.addAll(mCitys);
                        }
                    });
                }
                EventBus.getDefault().post(cityListData);
            }
        });
    }

    /**
     * Runs on the main thread after loading, whether or not any cities were found.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCityListChange(CityListData data) {
        dismissProgress();
        setLetters();
        mCityAdapter.notifyDataSetChanged();
    }

    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onLocationPermission() {
        // Reached only once both location permissions are granted. The fix comes back through
        // onLocationChanged.
        AppSessionManager.getInstance().startLocation();
    }

    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void showLocationPermissionTip(PermissionRequest request) {
        // Continues straight to the system permission dialog without showing any rationale.
        request.proceed();
    }

    /**
     * No action is needed here, because row 0 already falls back to the failure text while no city
     * name is set.
     */
    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onLocationPermissionRefuse() {

    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onLocationPermissionNeverAsk() {
        // Fills the top row with the failure text and code "0".
        setCity(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the helper can pick the granted, refused or never-ask callback.
        LocationPermissionHelper.handleRequestResult(this, requestCode, grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChanged(@Nullable AMapLocation location) {
        // Location is one-shot: updates stop as soon as the first result arrives.
        AppSessionManager.getInstance().stopLocation();
        setCity(location);
    }

    private void setCity(AMapLocation location) {
        // Only error code 0 counts as success. Anything else, including a null location, uses the
        // failure text and code "0".
        if (location != null && location.getErrorCode() == 0) {
            locationCityCode = location.getCityCode();
            locationCityName = location.getCity();
        } else {
            locationCityName = getResources().getString(R.string.Location_failure_default);
            locationCityCode = "0";
        }
        // Rebinds every row, which makes row 0 show the new name and code.
        mCityAdapter.notifyDataSetChanged();
    }

    /**
     * Groups cities under header rows. Position 0 is the located-city entry under the dingwei
     * header; every other position reads its city from mAllCitys.
     */
    private class CityGroupAdapter extends BaseGroupAdapter {

        public CityGroupAdapter(Context context, ArrayList<CityAllTable> list) {
            super(context, list);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_city_choose, parent, false);
        }

        @Override
        public View createGroupItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_citychoose_head, parent, false);
        }

        @Override
        protected RecyclerView.ViewHolder createGroupHolder(ViewGroup parent, View view, int viewType) {
            return newHeadHolder(parent, view, viewType);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            return newItemHolder(parent, view, viewType);
        }

        protected HeadViewHolder newHeadHolder(ViewGroup parent, View view, int viewType) {
            return new HeadViewHolder(view);
        }

        protected CityViewHolder newItemHolder(ViewGroup parent, View view, int viewType) {
            return new CityViewHolder(view);
        }

        @Override
        public void bindGroupHolder(RecyclerView.ViewHolder holder, int position) {
            bindHeadHolder((HeadViewHolder) holder, position);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((CityViewHolder) holder, position);
        }

        protected void bindItemHolder(CityViewHolder holder, int position) {
            // Row 0 builds a temporary city from the location fields, so its result carries no
            // cityid. Its listener is its own, not the cached one of the city with that code.
            if (position == 0) {
                CityAllTable table = new CityAllTable();
                table.name = TextUtils.isEmpty(locationCityName) ? getResources().getString(R.string.Location_failure_default) : locationCityName;
                table.code = TextUtils.isEmpty(locationCityCode) ? "0" : locationCityCode;
                holder.cityText.setText(table.name);
                holder.itemView.setOnClickListener(new CityClickListener(table));
            } else {
                CityAllTable table = (CityAllTable) getItem(position);
                holder.cityText.setText(table.name);
                holder.itemView.setOnClickListener(addCityListener(table.code, table));
            }
        }

        public void bindHeadHolder(HeadViewHolder holder, int position) {
            if (position == 0) {
                holder.headText.setText(dingwei);
            } else {
                CityAllTable table = (CityAllTable) getItem(position);
                // Headers are uppercased here to match the keys built in setLetters.
                holder.headText.setText(table.pinyin.substring(0, 1).toUpperCase());
            }
        }

        @Override
        public String getHeaderString(int i) {
            if (i == 0) {
                return dingwei;
            } else {
                CityAllTable table = (CityAllTable) getItem(i);
                // Unlike the displayed header, this string is not uppercased.
                return table.pinyin.substring(0, 1);
            }
        }
    }

    /**
     * Returns the chosen city to the caller and closes the screen.
     */
    private class CityClickListener implements View.OnClickListener {
        /**
         * The city whose id, name and code are returned on click.
         */
        private CityAllTable table;

        public CityClickListener(CityAllTable table) {
            this.table = table;
        }

        @Override
        public void onClick(View v) {
            // The caller reads the extras "cityid", "cityname" and "citycode" along with
            // RESULT_OK.
            Intent intent = new Intent();
            intent.putExtra("cityid", table.cityid);
            intent.putExtra("cityname", table.name);
            intent.putExtra("citycode", table.code);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Returns the cached listener for a code, or creates one from the given table. When two cities
     * share a code, the one bound first decides what every later row with that code returns.
     */
    private CityClickListener addCityListener(String p_user_id, CityAllTable table) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<String, CityClickListener>();
        }

        CityClickListener infoListener = mUserInfoListeners.get(p_user_id);
        if (infoListener == null) {
            infoListener = new CityClickListener(table);
            mUserInfoListeners.put(p_user_id, infoListener);
        }

        return infoListener;
    }

    /**
     * Clear city listener.
     */
    private void clearCityListener() {
        // Safe to call before any listener was ever created.
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    private class CityViewHolder extends RecyclerView.ViewHolder {
        public TextView cityText;

        public CityViewHolder(View itemView) {
            super(itemView);
            cityText = (TextView) itemView.findViewById(R.id.tv_city);
        }
    }

    private class HeadViewHolder extends RecyclerView.ViewHolder {
        public TextView headText;

        public HeadViewHolder(View itemView) {
            super(itemView);
            headText = (TextView) itemView.findViewById(R.id.tv_head);
        }
    }

    /**
     * Flat list of search matches; tapping one goes through the same listener cache as the main
     * list.
     */
    private class SearchAdapter extends BaseAdapter {

        public SearchAdapter(Context context, ArrayList<CityAllTable> list) {
            super(context, list);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_city_choose, parent, false);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            return newHolder(parent, view, viewType);
        }

        protected CityViewHolder newHolder(ViewGroup parent, View view, int viewType) {
            return new CityViewHolder(view);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((CityViewHolder) holder, position);
        }

        protected void bindHolder(CityViewHolder holder, int position) {
            CityAllTable table = (CityAllTable) getItem(position);
            holder.cityText.setText(table.name);
            holder.itemView.setOnClickListener(addCityListener(table.code, table));
        }
    }

    /**
     * Orders cities only by the first character of their pinyin. Collections.sort is stable, so
     * cities sharing an initial keep their database order.
     */
    private class PinyinComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareInitials((CityAllTable) o1, (CityAllTable) o2);
        }

        /**
         * 比较字母
         */
        public int compareInitials(CityAllTable t1, CityAllTable t2) {
            String py1 = t1.pinyin.substring(0, 1);
            String py2 = t2.pinyin.substring(0, 1);
            // For example, "chengdu" against "beijing" compares "c" with "b" and returns a
            // positive number, so beijing sorts first.
            return py1.compareTo(py2);
        }
    }

}
