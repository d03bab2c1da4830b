/*
 * Shows a two-column grid of live streams loaded page by page from the server, with
 * pull-to-refresh, pull-up paging and a city label filled from a single location fix. The pull
 * listeners set pageNo and currentMode before calling getLiveList. Its HTTP callbacks update the
 * shared mLives list and then post a ListDataChange event, whose main-thread subscriber ends the
 * pull animations and notifies LiveAdapter. An empty result flips haveListData to false and adds
 * one null row, which switches the adapter to a full-size empty layout. Location permission goes
 * through NearInHomePermissionHelper, and the first AMapLocation event afterwards sets cityCode
 * and cityName, which the city row passes to CityLiveActivity.
 */
package com.bratetix.onetwo.module.home.near;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.BitmapCache;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.module.home.city.CityLiveActivity;
import com.bratetix.onetwo.module.main.AppSessionManager;
import com.bratetix.onetwo.module.room.WatchLiveActivity;
import com.bratetix.onetwo.module.user.UserInfoActivity;
import com.bratetix.onetwo.pojo.home.LiveItem;
import com.bratetix.onetwo.pojo.home.LiveListResponse;
import com.bratetix.onetwo.pojo.login.User;
import com.bratetix.onetwo.widget.view.AvatarView;
import com.bratetix.onetwo.widget.view.InfoView;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.pulllayout.PullLayout;
import lib.recyclerview.GridLayoutManager;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The permission-annotated location methods near the end are called by name from
 * NearInHomePermissionHelper, so they must stay public with the same names.
 */
@RuntimePermissions
public class NearInHomeFragment extends BaseFragment {

    private MyRecyclerView rv_livelist;
    private PullLayout pullView;
    /**
     * Column count of the grid; it also divides the screen width into mCoverSize, so changing it
     * resizes every cover and game image.
     */
    private int spanSize = 2;
    /**
     * Edge of the square cover in pixels, set once in initLiveList as screen width / spanSize,
     * e.g. 1080 / 2 = 540.
     */
    private int mCoverSize;
    private LiveAdapter mLiveAdapter;
    /**
     * Shared by the adapter and the HTTP callbacks; it is created only in initLiveList, so it is
     * null until the fragment is first visible.
     */
    private ArrayList<LiveItem> mLives;
    private TextView tv_city;
    private LinearLayout cityLL;
    private String defaultLocation;

    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    /**
     * Set by the pull listeners before each request and read in onSuccess; it starts as refresh,
     * so the first load replaces the list.
     */
    private int currentMode = MODE_REFRESH;

    /**
     * Page size sent as "num"; a list length that is a nonzero multiple of it is taken to mean
     * more pages may exist.
     */
    private int pageNum = 14;
    /**
     * Zero-based page index sent as "page".
     */
    private int pageNo = 0;
    private ListDataChange listDataChange = new ListDataChange();
    /**
     * False only after a load left the list empty; it decides the view type, layout and binding of
     * every row.
     */
    private boolean haveListData = true;
    /**
     * One cover listener per anchor userid, created lazily, cleared on a successful refresh and on
     * destroy.
     */
    private HashMap<String, CoverClickListener> mUserInfoListeners;
    private String cityCode;
    private String cityName;
    /**
     * Set by the first location event, so later fixes never overwrite the city.
     */
    private boolean locationDone = false;

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_nearinhome);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Shown on a live item whose location is empty.
        defaultLocation = getResources().getString(R.string.Location_failure_default);
        pullView.setPullableView(rv_livelist);
        pullView.setDelayDist(150f);
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        // initLiveList must run before initData, because the request callbacks read mLives.
        initLiveList();
        initData();
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
    }

    private void initData() {
        showProgress();
        // The permission check and the list request start together; the list never waits for
        // permission or location, and the progress shown here is dismissed in onListDataChange.
        NearInHomePermissionHelper.checkLocationPermission(this);
        getLiveList();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        rv_livelist = (MyRecyclerView) findViewById(R.id.rv_livelist);
        pullView = (PullLayout) findViewById(R.id.pullView);
        tv_city = (TextView) findViewById(R.id.tv_city);
        cityLL = (LinearLayout) findViewById(R.id.cityLL);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        cityLL.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.OnPullListener() {

            @Override
            public void onRefresh(PullLayout pullLayout) {
                // A refresh restarts at page 0, and onSuccess in this mode clears the list before
                // adding the new page.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getLiveList();
            }

            @Override
            public void onLoadMore(PullLayout pullLayout) {
                // The next page is derived from the items held, e.g. 28 / 14 = 2 asks for the
                // third page; with 30 items the division still gives 2, but foot pull was already
                // disabled for that size.
                pageNo = mLives.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getLiveList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cityLL:
                Intent intent = new Intent();
                // Both values stay null until setCity has run once.
                intent.putExtra("citycode", cityCode);
                intent.putExtra("cityname", cityName);
                CityLiveActivity.startFrom(getContext(), intent);
                break;
        }
    }

    private void initLiveList() {
        // Integer division, e.g. a 1080 px wide screen gives 540 px covers.
        mCoverSize = DisplayUtil.getDisplayMetrics(getActivity()).widthPixels / spanSize;
        mLives = new ArrayList<>();
        mLiveAdapter = new LiveAdapter(getActivity(), mLives);
        rv_livelist.setLayoutManager(new GridLayoutManager(getActivity(), spanSize));
        rv_livelist.setAdapter(mLiveAdapter);
    }

    private void getLiveList() {

        HttpClient.ActionParam p = new HttpClient.ActionParam();
        p.addParam("page", String.valueOf(pageNo));
        p.addParam("num", String.valueOf(pageNum));
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/live/list/new?", p, new HttpCallback() {
            @Override
            public void onFailure(Throwable error) {
                // Foot pull stays enabled only for a full, nonempty list: 28 items gives true, 30
                // or 0 gives false.
                if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                // The event is posted even on failure, so the pull indicators and progress always
                // end; the view work happens in the main-thread subscriber.
                EventBus.getDefault().post(listDataChange);
            }

            @Override
            public void onSuccess(String t) {
                // A parse error or null response lands in the empty catch, leaving mLives
                // unchanged, and the footer update and event below still run.
                try {
                    LiveListResponse response = new Gson().fromJson(t, LiveListResponse.class);
                    // Only code "200" changes the list; any other code keeps the current rows.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<LiveItem> live = response.data;
                        // Replace on refresh, append on load more; the listener map is cleared
                        // with the list because its LiveItems are gone.
                        if (currentMode != MODE_LOADMORE) {
                            mLives.clear();
                            clearItemListener();
                        }
                        if (live != null && live.size() != 0) {
                            mLives.addAll(live);
                        }
                    }
                } catch (Exception e) {
                }
                if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                EventBus.getDefault().post(listDataChange);
            }

        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(ListDataChange listDataChange) {
        // Both indicators are finished whatever the mode, since one event serves refresh and load
        // more.
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        // An empty list gets a single null row, so the adapter still has one row to show the empty
        // layout. A null row left by an earlier empty load is dropped first.
        if (mLives != null) {
            mLives.remove(null);
        }
        if (mLives != null && mLives.size() != 0) {
            haveListData = true;
        } else {
            haveListData = false;
            // placeholder entry so the adapter shows the empty view
            mLives.add(null);
        }
        // A full rebind is needed because haveListData may have switched the view type of every
        // row.
        mLiveAdapter.notifyDataSetChanged();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToScrollTop(NewScrollEvent event) {
        // Triggered by a posted NewScrollEvent.
        rv_livelist.scrollToPositionWithOffset(0, 0);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Drops the listeners that hold LiveItems.
        clearItemListener();
        super.onDestroy();
    }

    private class LiveAdapter extends BaseAdapter {

        public LiveAdapter(Context context, ArrayList<LiveItem> list) {
            super(context, list);
        }

        @Override
        public int getItemViewType(int position) {
            // Separate types keep holders of the item layout and the empty layout from being
            // recycled into each other when haveListData flips.
            return haveListData ? 0 : 1;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view;
            // Picks the layout from haveListData rather than viewType; the two agree because
            // getItemViewType reads the same flag.
            if (haveListData) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_live_home_new, parent, false);
            } else {
                view = LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }
            return view;
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            // Both layouts get a LiveViewHolder; for the empty layout only itemView is used, in
            // bindLiveItem.
            return createLiveHolder(parent, view, viewType);
        }

        protected LiveViewHolder createLiveHolder(ViewGroup parent, View view, int viewType) {
            return new LiveViewHolder(view);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder absholder, int position) {
            bindLiveItem((LiveViewHolder) absholder, position);
        }

        protected void bindLiveItem(LiveViewHolder holder, int position) {
            if (haveListData) {
                LiveItem item = (LiveItem) getItem(position);
                if (item != null) {
                    User user = item.anchor;
                    showItemUserInfo(holder, item, user);
                    showItemStatus(position, holder, item, user);
                    showItemGame(holder, item, user);
                }
            } else {
                // The empty row is stretched to the list's own size so the empty layout fills it.
                holder.itemView.getLayoutParams().height = rv_livelist.getHeight();
                holder.itemView.getLayoutParams().width = rv_livelist.getWidth();
            }
        }

    }

    /**
     * Each image is hidden with INVISIBLE, which keeps its space, when its URL is empty; otherwise
     * it is sized to a square of half the cover, e.g. 540 / 2 = 270 px, before loading.
     */
    private void showItemGame(LiveViewHolder holder, LiveItem item, User user) {
        if (TextUtils.isEmpty(item.img1)) {
            holder.img1.setVisibility(View.INVISIBLE);
        } else {
            holder.img1.setVisibility(View.VISIBLE);
            holder.img1.getLayoutParams().height = mCoverSize / 2;
            holder.img1.getLayoutParams().width = holder.img1.getLayoutParams().height;
            ImageLoader.loadOriginal(getContext(), holder.img1, item.img1);
        }
        if (TextUtils.isEmpty(item.img2)) {
            holder.img2.setVisibility(View.INVISIBLE);
        } else {
            holder.img2.setVisibility(View.VISIBLE);
            holder.img2.getLayoutParams().height = mCoverSize / 2;
            holder.img2.getLayoutParams().width = holder.img2.getLayoutParams().height;
            ImageLoader.loadOriginal(getContext(), holder.img2, item.img2);
        }
        if (TextUtils.isEmpty(item.img3)) {
            holder.img3.setVisibility(View.INVISIBLE);
        } else {
            holder.img3.setVisibility(View.VISIBLE);
            holder.img3.getLayoutParams().height = mCoverSize / 2;
            holder.img3.getLayoutParams().width = holder.img3.getLayoutParams().height;
            ImageLoader.loadOriginal(getContext(), holder.img3, item.img3);
        }
        if (TextUtils.isEmpty(item.img4)) {
            holder.img4.setVisibility(View.INVISIBLE);
        } else {
            holder.img4.setVisibility(View.VISIBLE);
            holder.img4.getLayoutParams().height = mCoverSize / 2;
            holder.img4.getLayoutParams().width = holder.img4.getLayoutParams().height;
            ImageLoader.loadOriginal(getContext(), holder.img4, item.img4);
        }
    }

    private void showItemStatus(int position, LiveViewHolder holder, LiveItem item, User user) {
        // An empty endtime counts as live, with count, location and a status icon shown; otherwise
        // the rest icon shows and count and location are hidden but keep their space.
        if (TextUtils.isEmpty(item.endtime)) {
            holder.peopleNum.setText(item.people_num);
            holder.peopleNum.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(item.location)) {
                holder.location.setText(defaultLocation);
            } else {
                holder.location.setText(item.location);
            }
            holder.location.setVisibility(View.VISIBLE);
            // Icon priority: pay mode first, then a non-empty anchor.pwd, then plain live.
            if (item.isPayMode()) {
                holder.status.setImageBitmap(BitmapCache.getBitmap(R.drawable.shoufei));
            } else if (!TextUtils.isEmpty(item.anchor.pwd)) {
                holder.status.setImageBitmap(BitmapCache.getBitmap(R.drawable.mima));
            } else {
                holder.status.setImageBitmap(BitmapCache.getBitmap(R.drawable.living));
            }
        } else {
            holder.peopleNum.setVisibility(View.INVISIBLE);
            holder.location.setVisibility(View.INVISIBLE);
            holder.status.setImageBitmap(BitmapCache.getBitmap(R.drawable.rest));
        }
        // The listener comes from the per-user map, so a rebind reuses the one built for the first
        // item seen with this userid until the map is cleared.
        CoverClickListener mCoverClickListener = addItemListener(user.userid, item);
        holder.cover.setOnClickListener(mCoverClickListener);
    }

    private void showItemUserInfo(LiveViewHolder holder, LiveItem item, User user) {
        holder.avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(user.userid, user.update_avatar_time));
        holder.avatarView.setVipTime(user.vip_util);
        // The first argument is derived from the cover size with integer division, e.g. 540 / 5 *
        // 2 = 216.
        holder.infoView.setNickStyle(mCoverSize / 5 * 2, getResources().getColor(R.color.item_new_name_txt));
        holder.infoView.setNick(user.nickname);
        holder.infoView.setGender(user.gender);
        holder.infoView.setLevel(user.rank_id);
        // The cover is resized to a square on every bind to match the column width.
        holder.cover.getLayoutParams().width = mCoverSize;
        holder.cover.getLayoutParams().height = mCoverSize;
        ImageLoader.loadOriginal(getContext(), holder.cover, ApiUrls.getImageUrl(user.live_banner));
    }

    private class LiveViewHolder extends RecyclerView.ViewHolder {

        public ImageView cover;
        public TextView peopleNum, location;
        public AvatarView avatarView;
        public InfoView infoView;
        public ImageView status;
        public ImageView img1, img2, img3, img4;

        public LiveViewHolder(View itemView) {
            super(itemView);
            avatarView = (AvatarView) itemView.findViewById(R.id.avatarView);
            infoView = (InfoView) itemView.findViewById(R.id.infoView);
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            peopleNum = (TextView) itemView.findViewById(R.id.tv_num);
            location = (TextView) itemView.findViewById(R.id.tv_location);
            status = (ImageView) itemView.findViewById(R.id.iv_status);
            img1 = (ImageView) itemView.findViewById(R.id.iv_img1);
            img2 = (ImageView) itemView.findViewById(R.id.iv_img2);
            img3 = (ImageView) itemView.findViewById(R.id.iv_img3);
            img4 = (ImageView) itemView.findViewById(R.id.iv_img4);
        }
    }

    /**
     * Returns the stored listener for userid even when item is a newer LiveItem; a new one is made
     * only when none is stored.
     */
    private CoverClickListener addItemListener(String userid, LiveItem item) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        CoverClickListener mUserInfoListener = mUserInfoListeners.get(userid);
        if (mUserInfoListener == null) {
            mUserInfoListener = new CoverClickListener(item);
            mUserInfoListeners.put(userid, mUserInfoListener);
        }
        return mUserInfoListener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    private class CoverClickListener implements View.OnClickListener {
        private LiveItem liveItem;

        public CoverClickListener(LiveItem item) {
            this.liveItem = item;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_cover:
                    // Same live test as showItemStatus: a live item opens the room with the
                    // anchor's haoma as "roomnumber", and an ended one opens the anchor's profile.
                    if (TextUtils.isEmpty(liveItem.endtime)) {
                        Intent intent = new Intent();
                        intent.putExtra("roomnumber", liveItem.anchor.haoma);
                        WatchLiveActivity.startFrom(getContext(), intent);
                    } else {
                        UserInfoActivity.startFrom(getContext(), liveItem.anchor.userid);
                    }
                    break;
            }
        }
    }

    @NeedsPermission(value = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onLocationPermission() {
        // Reached only once both location permissions are granted, either directly or after the
        // system dialog.
        AppSessionManager.getInstance().startLocation();
    }

    @OnShowRationale(value = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void showLocationPermissionTip(PermissionRequest request) {
        // Proceeds straight to the system request without showing any tip.
        request.proceed();
    }

    @OnPermissionDenied(value = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onLocationPermissionRefuse() {
    }

    @OnNeverAskAgain(value = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onLocationPermissionNeverAsk() {
        // Never-ask-again falls back to the default city name and code "0".
        setCity(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper ignores results carrying any request code other than its own.
        NearInHomePermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChanged(@Nullable AMapLocation location) {
        // Location is stopped on every event, including ones ignored below.
        AppSessionManager.getInstance().stopLocation();
        if (locationDone) {
            return;
        }
        locationDone = true;
        setCity(location);
    }

    private void setCity(AMapLocation aMapLocation) {
        // Only error code 0 counts as a usable fix; null or any other code gives the default name
        // and code "0".
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            cityCode = aMapLocation.getCityCode();
            cityName = aMapLocation.getCity();
        } else {
            cityName = getResources().getString(R.string.Location_failure_default);
            cityCode = "0";
        }
        tv_city.setText(cityName);
    }
}
