/*
 * Shows a two-column grid of nearby live streams for one city, paged 14 at a time, with
 * pull-to-refresh and pull-up loading. On first visibility it builds the list and asks for
 * location permission. The first location fix, a failed fix or a never-ask denial sets the city
 * and starts the first request; the city picker can change it later. Each HTTP reply replaces or
 * extends the shared mLives list, then posts a ListDataChange whose main-thread handler stops the
 * pull indicators, picks the item or empty layout, and refreshes the adapter. Tapping a cover
 * opens the live room, or the anchor's profile if the stream has ended.
 */
package com.bratetix.onetwo.module.home.near;

import android.Manifest;
import android.app.Activity;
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
import com.bratetix.onetwo.module.city.CityChooseActivity;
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
 * Marks the fragment for the runtime-permission library, whose annotated methods below are the
 * callbacks for the location request.
 */
@RuntimePermissions
public class NearInHome2Fragment extends BaseFragment {

    /**
     * Chooses in onSuccess whether the reply replaces the list (refresh) or is appended to it
     * (load more).
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;

    /**
     * Column count of the grid; it also divides the screen width to give each cell's cover size.
     */
    private int spanSize = 2;
    /**
     * Square cover edge in pixels, set once in initLiveList; the thumbnail and name sizes below
     * are derived from it.
     */
    private int mCoverSize;
    private PullLayout pullView;
    private MyRecyclerView rv_livelist;
    private LiveAdapter mLiveAdapter;
    private ArrayList<LiveItem> mLives;

    /**
     * One click listener per anchor userid, reused across binds and emptied whenever the list is
     * replaced.
     */
    private HashMap<String, ItemClickListener> mUserInfoListeners;
    private TextView tv_city;
    private LinearLayout cityLL;
    private String cityCode;
    private String cityName;

    private String defaultLocation;
    /**
     * Read only in onSuccess, so every path that calls getLiveList sets it first, except setCity,
     * which uses whatever it holds.
     */
    private int currentMode = MODE_REFRESH;

    /**
     * Page size sent as "num"; it also drives the page index for load-more and whether the footer
     * can be pulled.
     */
    private int pageNum = 14;
    /**
     * Zero-based page index sent as "page".
     */
    private int pageNo = 0;

    /**
     * A single instance is reused for every post; it carries no data and only signals that mLives
     * may have changed.
     */
    private ListDataChange listDataChange = new ListDataChange();

    /**
     * Shared by the whole adapter: false switches every row to the empty-data layout, so it must
     * match the contents of mLives.
     */
    private boolean haveListData = true;

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_nearinhome);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering here keeps the location, list-change and scroll-to-top subscriptions live
        // until onDestroy unregisters them.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        defaultLocation = this.getResources().getString(R.string.Location_failure_default);
        // Lets the pull layout decide from the RecyclerView's scroll position when a pull should
        // start.
        pullView.setPullableView(rv_livelist);
        pullView.setDelayDist(150.0f);
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        // The list and adapter must exist before initData, because the location flow ends in
        // getLiveList, whose callbacks write to mLives.
        initLiveList();
        initData();
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
    }

    /**
     * Ensures only the first location event picks the city and starts a load; later fixes are
     * ignored.
     */
    private boolean locationDone = false;

    private void initData() {
        // The helper is handed this fragment and, depending on the grant state, ends in one of the
        // annotated permission callbacks below.
        NearInHome2PermissionHelper.checkLocationPermission(this);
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
                // A refresh always restarts from page 0, and MODE_REFRESH makes onSuccess clear
                // the old rows.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getLiveList();
            }

            @Override
            public void onLoadMore(PullLayout pullLayout) {
                // The next page is derived from how many rows are held, e.g. 28 rows / 14 = page
                // 2; integer division means a short last page is requested again.
                pageNo = mLives.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getLiveList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.cityLL) {
            // The chosen city comes back through onActivityResult.
            CityChooseActivity.startFromResult(this, null);
        }
    }

    private void initLiveList() {
        // For example, a 1080-pixel-wide screen over 2 columns gives 540-pixel covers.
        mCoverSize = DisplayUtil.getDisplayMetrics(getActivity()).widthPixels / spanSize;
        mLives = new ArrayList<>();
        // The adapter is given the same list instance, so later changes to mLives show after
        // notifyDataSetChanged.
        mLiveAdapter = new LiveAdapter(getActivity(), mLives);
        rv_livelist.setLayoutManager(new GridLayoutManager(getActivity(), spanSize));
        rv_livelist.setAdapter(mLiveAdapter);
    }

    private void getLiveList() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("page", String.valueOf(pageNo));
        param.addParam("num", String.valueOf(pageNum));
        // The city code is part of the path; the page parameters come after the "?".
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/live/list/nearby/" + cityCode + "?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                // a full last page means more items may follow
                if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                // Posting even on failure ensures the refresh and load-more indicators and the
                // progress dialog are always dismissed.
                EventBus.getDefault().post(listDataChange);
            }

            @Override
            public void onSuccess(String s) {
                try {
                    LiveListResponse response = new Gson().fromJson(s, LiveListResponse.class);
                    // Only a reply with code "200" changes the list; other codes leave the current
                    // rows untouched.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<LiveItem> data = response.data;
                        // Anything but load-more replaces the rows, and the per-anchor listeners
                        // go too so new items get fresh ones.
                        if (currentMode != MODE_LOADMORE) {
                            mLives.clear();
                            clearItemListener();
                        }
                        // An empty or missing page clears the rows on a refresh but adds nothing
                        // on load-more.
                        if (data != null && data.size() != 0) {
                            mLives.addAll(data);
                        }
                    }
                } catch (Exception e) {
                }
                // For example, 28 rows leave no remainder, so the footer stays pullable; 20 rows
                // mean a short final page, so it is turned off.
                if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                // A parse error is swallowed by the catch above, so the footer state and this post
                // still happen.
                EventBus.getDefault().post(listDataChange);
            }
        });
    }

    /**
     * Runs on the main thread even though it is posted from the HTTP callbacks, so all view
     * updates for a load happen here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(ListDataChange event) {
        // Both indicators are finished because the event does not say which kind of load ended.
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        // drop any placeholder left by an earlier empty result before choosing the layout
        mLives.remove(null);
        if (mLives == null || mLives.size() == 0) {
            // The empty layout is then chosen for every row by getItemViewType and createItemView.
            haveListData = false;
            // a single placeholder entry lets the adapter show the empty-data view
            mLives.add(null);
        } else {
            haveListData = true;
        }
        // The view type changes between 0 and 1 with haveListData, so the RecyclerView creates
        // holders of the new layout instead of reusing old ones.
        mLiveAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToScrollTop(NewScrollEvent nse) {
        // Jumps straight to the first row with no offset, without animation.
        rv_livelist.scrollToPositionWithOffset(0, 0);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Drops the cached listeners, which hold references to LiveItems.
        clearItemListener();
        super.onDestroy();
    }

    private void showItemGame(LiveItemViewHolder holder, LiveItem item, User anchor) {
        // Each of the four optional images is hidden as INVISIBLE when its URL is empty, so the
        // cell layout keeps its space.
        if (TextUtils.isEmpty(item.img1)) {
            holder.img1View.setVisibility(View.INVISIBLE);
        } else {
            holder.img1View.setVisibility(View.VISIBLE);
            // Thumbnails are square at half the cover edge, e.g. 540 / 2 = 270 pixels.
            holder.img1View.getLayoutParams().height = mCoverSize / 2;
            holder.img1View.getLayoutParams().width = holder.img1View.getLayoutParams().height;
            ImageLoader.loadOriginal(getContext(), holder.img1View, item.img1);
        }
        if (TextUtils.isEmpty(item.img2)) {
            holder.img2View.setVisibility(View.INVISIBLE);
        } else {
            holder.img2View.setVisibility(View.VISIBLE);
            holder.img2View.getLayoutParams().height = mCoverSize / 2;
            holder.img2View.getLayoutParams().width = holder.img2View.getLayoutParams().height;
            ImageLoader.loadOriginal(getContext(), holder.img2View, item.img2);
        }
        if (TextUtils.isEmpty(item.img3)) {
            holder.img3View.setVisibility(View.INVISIBLE);
        } else {
            holder.img3View.setVisibility(View.VISIBLE);
            holder.img3View.getLayoutParams().height = mCoverSize / 2;
            holder.img3View.getLayoutParams().width = holder.img3View.getLayoutParams().height;
            ImageLoader.loadOriginal(getContext(), holder.img3View, item.img3);
        }
        if (TextUtils.isEmpty(item.img4)) {
            holder.img4View.setVisibility(View.INVISIBLE);
        } else {
            holder.img4View.setVisibility(View.VISIBLE);
            holder.img4View.getLayoutParams().height = mCoverSize / 2;
            holder.img4View.getLayoutParams().width = holder.img4View.getLayoutParams().height;
            ImageLoader.loadOriginal(getContext(), holder.img4View, item.img4);
        }
    }

    private void showItemStatus(int position, LiveItemViewHolder holder, LiveItem item, User anchor) {
        // An empty endtime marks a stream as live; otherwise the cell shows the rest icon and
        // hides the viewer count and location.
        if (TextUtils.isEmpty(item.endtime)) {
            holder.numView.setText(item.people_num);
            holder.numView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(item.location)) {
                // A live stream with no location text shows the same default string used for a
                // failed location fix.
                holder.locationView.setText(defaultLocation);
            } else {
                holder.locationView.setText(item.location);
            }
            holder.locationView.setVisibility(View.VISIBLE);
            // Icon priority: pay mode first, then a password set on the anchor, otherwise the
            // plain live icon.
            if (item.isPayMode()) {
                holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.shoufei));
            } else if (!TextUtils.isEmpty(item.anchor.pwd)) {
                holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.mima));
            } else {
                holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.living));
            }
        } else {
            holder.numView.setVisibility(View.INVISIBLE);
            holder.locationView.setVisibility(View.INVISIBLE);
            holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.rest));
        }
        // Set on every bind so a recycled cover always points at the listener cached for this
        // anchor.
        holder.coverView.setOnClickListener(addItemListener(anchor.userid, item));
    }

    private void showItemUserInfo(LiveItemViewHolder holder, LiveItem item, User anchor) {
        // The avatar URL also includes the avatar update time.
        holder.avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(anchor.userid, anchor.update_avatar_time));
        holder.avatarView.setVipTime(anchor.vip_util);
        // Name area width is two fifths of the cover, computed in integer steps: 540 / 5 = 108,
        // times 2 = 216 pixels.
        holder.infoView.setNickStyle(mCoverSize / 5 * 2, getResources().getColor(R.color.item_new_name_txt));
        holder.infoView.setNick(anchor.nickname);
        holder.infoView.setGender(anchor.gender);
        holder.infoView.setLevel(anchor.rank_id);

        // The cover is forced square at the full column width before its image is loaded.
        holder.coverView.getLayoutParams().width = mCoverSize;
        holder.coverView.getLayoutParams().height = mCoverSize;
        ImageLoader.loadOriginal(getContext(), holder.coverView, ApiUrls.getImageUrl(anchor.live_banner));
    }

    private ItemClickListener addItemListener(String userid, LiveItem item) {
        // The map is created lazily on the first bind.
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        // The cache key is the anchor's userid, so a listener built for one item is returned again
        // for any later item with that userid until the map is cleared.
        ItemClickListener listener = mUserInfoListeners.get(userid);
        if (listener == null) {
            listener = new ItemClickListener(item);
            mUserInfoListeners.put(userid, listener);
        }
        return listener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    @NeedsPermission(value = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onLocationPermission() {
        // Runs once the location permissions are granted; the resulting fix arrives in
        // onLocationChanged through EventBus.
        AppSessionManager.getInstance().startLocation();
    }

    @OnShowRationale(value = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void showLocationPermissionTip(PermissionRequest request) {
        // Continues the request at once without showing any explanation to the user.
        request.proceed();
    }

    @OnPermissionDenied(value = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onLocationPermissionRefuse() {

    }

    @OnNeverAskAgain(value = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onLocationPermissionNeverAsk() {
        // With permission permanently refused, the list still loads using the fallback city.
        setCity(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes the grant results to the helper, which invokes the matching annotated callback.
        NearInHome2PermissionHelper.handlePermissionResult(NearInHome2Fragment.this, requestCode, grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChanged(@Nullable AMapLocation location) {

        // Location updates are stopped on the first event, whether or not it is used.
        AppSessionManager.getInstance().stopLocation();

        if (locationDone) {
            return;
        }
        locationDone = true;

        setCity(location);
    }

    private void setCity(AMapLocation location) {
        // A null location or any nonzero error code falls back to the default name with city code
        // "0".
        if (location == null || location.getErrorCode() != 0) {
            cityName = this.getResources().getString(R.string.Location_failure_default);
            cityCode = "0";
        } else {
            cityCode = location.getCityCode();
            cityName = location.getCity();
        }
        tv_city.setText(cityName);
        // Shows progress until onListDataChange dismisses it.
        showProgress();
        getLiveList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 3 is handled; its extras replace the city and
        // reload from page 0.
        if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            cityCode = data.getStringExtra("citycode");
            cityName = data.getStringExtra("cityname");
            tv_city.setText(cityName);
            pageNo = 0;
            currentMode = MODE_REFRESH;
            showProgress();
            getLiveList();
        }
    }

    /**
     * In the empty-data case only itemView is used, so the item fields are not read.
     */
    private class LiveItemViewHolder extends RecyclerView.ViewHolder {
        public AvatarView avatarView;
        public InfoView infoView;
        public ImageView coverView;
        public TextView numView;
        public TextView locationView;
        public ImageView statusView;
        public ImageView img1View;
        public ImageView img2View;
        public ImageView img3View;
        public ImageView img4View;

        public LiveItemViewHolder(View itemView) {
            super(itemView);
            avatarView = (AvatarView) itemView.findViewById(R.id.avatarView);
            infoView = (InfoView) itemView.findViewById(R.id.infoView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            numView = (TextView) itemView.findViewById(R.id.tv_num);
            locationView = (TextView) itemView.findViewById(R.id.tv_location);
            statusView = (ImageView) itemView.findViewById(R.id.iv_status);
            img1View = (ImageView) itemView.findViewById(R.id.iv_img1);
            img2View = (ImageView) itemView.findViewById(R.id.iv_img2);
            img3View = (ImageView) itemView.findViewById(R.id.iv_img3);
            img4View = (ImageView) itemView.findViewById(R.id.iv_img4);
        }
    }

    /**
     * Every row's layout is picked from the fragment-wide haveListData flag, not from the item at
     * that position.
     */
    private class LiveAdapter extends BaseAdapter {
        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((LiveItemViewHolder) holder, position);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return newViewHolder(parent, itemView, viewType);
        }

        public LiveAdapter(Context context, ArrayList<LiveItem> list) {
            super(context, list);
        }

        @Override
        public int getItemViewType(int position) {

            if (haveListData) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            // Reads the flag directly; this agrees with viewType because getItemViewType is
            // derived from the same flag.
            if (haveListData) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_live_home_new, parent, false);
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }
        }

        protected LiveItemViewHolder newViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new LiveItemViewHolder(itemView);
        }

        protected void bindItemView(LiveItemViewHolder holder, int position) {
            if (haveListData) {
                // A null entry, such as the empty-list placeholder, is skipped without binding.
                LiveItem item = (LiveItem) getItem(position);
                if (item == null) {
                    return;
                }
                // Binding assumes every non-null item has an anchor; the cover sizes used come
                // from mCoverSize.
                User anchor = item.anchor;
                showItemUserInfo(holder, item, anchor);
                showItemStatus(position, holder, item, anchor);
                showItemGame(holder, item, anchor);
            } else {
                // the empty-data view fills the whole list area
                holder.itemView.getLayoutParams().height = rv_livelist.getHeight();
                holder.itemView.getLayoutParams().width = rv_livelist.getWidth();
            }
        }
    }

    /**
     * Holds the LiveItem it was created with; the cache above hands this same listener out for any
     * later item with that anchor's userid.
     */
    private class ItemClickListener implements View.OnClickListener {
        private LiveItem item;

        public ItemClickListener(LiveItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Only cover taps are acted on, since this listener is only attached to coverView.
            if (v.getId() == R.id.iv_cover) {
                // The same empty-endtime test as in showItemStatus: a live stream opens the room
                // by the anchor's haoma.
                if (TextUtils.isEmpty(item.endtime)) {
                    Intent intent = new Intent();
                    intent.putExtra("roomnumber", item.anchor.haoma);
                    WatchLiveActivity.startFrom(getContext(), intent);
                } else {
                    // An ended stream opens the anchor's profile by userid instead.
                    UserInfoActivity.startFrom(getContext(), item.anchor.userid);
                }
            }
        }
    }
}
