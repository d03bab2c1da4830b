/*
 * Shows a two-column grid of live streams for a chosen city, fetched page by page with
 * pull-to-refresh and pull-to-load-more. Every request, whether it succeeds or fails, ends by
 * posting a ListDataChange on EventBus. The main-thread subscriber then stops the pull indicators,
 * hides progress and redraws, so the activity must be registered before any request starts. The
 * inner adapter shares mLives and haveListData: when nothing is loaded, one null placeholder is
 * added and rows switch to a full-size empty-state layout. Picking another city returns through
 * onActivityResult and reloads from page zero.
 */
package com.bratetix.onetwo.module.home.city;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.BitmapCache;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.module.city.CityChooseActivity;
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

public class CityLiveActivity extends BaseActivity {

    private ImageView iv_back;
    private LinearLayout locationLL;
    private TextView tv_city;
    private PullLayout pullView;
    private MyRecyclerView rv_livelist;
    private String cityCode;
    private String cityName;

    /**
     * Grid column count; it also divides the screen width into mCoverSize, so each cover is
     * exactly one column wide.
     */
    private int spanSize = 2;
    /**
     * Square cover edge, set in initLiveList: a 1080-pixel-wide screen with two columns gives 540,
     * and game thumbnails get half of that, 270.
     */
    private int mCoverSize;

    private LiveListAdapter mLiveAdapter;
    private ArrayList<LiveItem> mLives;
    /**
     * Cover click listeners cached by anchor user id, so rebinding reuses one listener per user;
     * cleared on each non-load-more success and on destroy.
     */
    private HashMap<String, ItemClickListener> mUserInfoListeners;
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private int currentMode = MODE_REFRESH;
    /**
     * Page size sent as num; also the divisor used to pick the next page and to decide whether
     * more pages may exist.
     */
    private int pageNum = 14;
    private int pageNo = 0;
    private ListDataChange listDataChange = new ListDataChange();
    /**
     * Chooses between real item layouts and the empty-state layout; recomputed after every
     * finished request.
     */
    private boolean haveListData = true;
    private String defaultLocation;

    /**
     * Reuses a caller's intent so its citycode and cityname extras reach onGetIntent; a null
     * intent opens the screen with the fallback city.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, CityLiveActivity.class);
        } else {
            intent.setClass(context, CityLiveActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_citylive);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        cityCode = intent.getStringExtra("citycode");
        cityName = intent.getStringExtra("cityname");
        // Missing extras fall back to code "0" and the localized location-failure text, so neither
        // the request URL nor the title gets a null.
        if (TextUtils.isEmpty(cityCode)) {
            cityCode = "0";
        }
        if (TextUtils.isEmpty(cityName)) {
            cityName = getResources().getString(R.string.Location_failure_default);
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering first puts the subscriber in place before any list request from this
        // activity can post its result.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Cached once so showItemStatus can label items without a location without a resource
        // lookup per bind.
        defaultLocation = getResources().getString(R.string.Location_failure_default);

        // The list and adapter must exist before getLiveList, because its callbacks read and
        // modify mLives.
        initLiveList();
        showProgress();
        getLiveList();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        locationLL = (LinearLayout) findViewById(R.id.locationLL);
        tv_city = (TextView) findViewById(R.id.tv_city);
        pullView = (PullLayout) findViewById(R.id.pullView);
        rv_livelist = (MyRecyclerView) findViewById(R.id.rv_livelist);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        tv_city.setText(cityName);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        locationLL.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout v) {
                //刷新
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getLiveList();
            }

            @Override
            public void onLoadMore(PullLayout v) {
                //加载更多
                pageNo = mLives.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getLiveList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.locationLL:
                CityChooseActivity.startFromResult(this, null);
                break;
        }
    }

    private void initLiveList() {
        mCoverSize = DisplayUtil.getDisplayMetrics(this).widthPixels / spanSize;
        mLives = new ArrayList<>();
        mLiveAdapter = new LiveListAdapter(this, mLives);
        rv_livelist.setLayoutManager(new GridLayoutManager(this, spanSize));
        rv_livelist.setAdapter(mLiveAdapter);
    }

    private void getLiveList() {
        HttpClient.ActionParam actionParam = new HttpClient.ActionParam();
        actionParam.addParam("page", String.valueOf(pageNo));
        actionParam.addParam("num", String.valueOf(pageNum));
        // Builds the URL from the city code and sends page and num as query parameters. Both
        // callbacks end with the same pull-foot and event steps.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/live/list/nearby/" + cityCode + "?", actionParam, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                // Load more stays enabled only for a non-empty list that is an exact multiple of
                // the page size: 28 items enables it, while 20 or 0 disables it. On failure the
                // list itself is left unchanged.
                if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                // Posting instead of touching views here lets the MAIN-mode subscriber do all UI
                // work on the main thread.
                EventBus.getDefault().post(listDataChange);

            }

            @Override
            public void onSuccess(String json) {
                try {
                    LiveListResponse response = new Gson().fromJson(json, LiveListResponse.class);
                    // Only an api_code of "200" changes the list. Any other code, or a parse
                    // exception, leaves mLives as it was and still reaches the finishing steps
                    // below.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<LiveItem> data = response.data;

                        // A refresh replaces the list, including any earlier null placeholder, and
                        // drops cached listeners so they are rebuilt for the new items; load more
                        // only appends.
                        if (currentMode != MODE_LOADMORE) {
                            mLives.clear();
                            clearItemListener();
                        }

                        if (data != null && data.size() != 0) {
                            mLives.addAll(data);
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
    public void onListDataChange(ListDataChange changedata) {
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        mLives.remove(null);
        if (mLives != null && mLives.size() != 0) {
            haveListData = true;
        } else {
            haveListData = false;
            // With no items, a single null entry gives the adapter one row in which to draw the
            // empty-state view; a successful refresh clears it again.
            mLives.add(null);
        }
        mLiveAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // After unregistering, results of requests still in flight are no longer delivered to this
        // activity.
        EventBus.getDefault().unregister(this);
        clearItemListener();
        super.onDestroy();
    }


    private class LiveListAdapter extends BaseAdapter {

        public LiveListAdapter(Context context, ArrayList<LiveItem> data) {
            super(context, data);
        }

        /**
         * Every row shares one type chosen by haveListData, so after the flag flips,
         * notifyDataSetChanged makes RecyclerView inflate the matching layout.
         */
        @Override
        public int getItemViewType(int position) {
            if (haveListData) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            return newViewHolder(parent, view, viewType);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((LiveItemViewHolder) holder, position);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            if (haveListData) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_live_home_new, parent, false);
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }
        }

        protected LiveItemViewHolder newViewHolder(ViewGroup parent, View view, int viewType) {
            return new LiveItemViewHolder(view);
        }

        protected void bindItem(LiveItemViewHolder holder, int position) {
            if (haveListData) {
                // The item is cast from the shared list, and a null entry is skipped.
                LiveItem liveItem = (LiveItem) getItem(position);
                if (liveItem != null) {
                    User uinfo = liveItem.anchor;
                    showItemUserInfo(holder, liveItem, uinfo);
                    showItemStatus(position, holder, liveItem, uinfo);
                    showItemGame(holder, liveItem, uinfo);
                }
            } else {
                // Stretches the single empty-state row to the list's current size so the
                // placeholder fills the visible area.
                holder.itemView.getLayoutParams().height = rv_livelist.getHeight();
                holder.itemView.getLayoutParams().width = rv_livelist.getWidth();
            }
        }
    }

    private class LiveItemViewHolder extends RecyclerView.ViewHolder {
        public AvatarView avatarView;
        public InfoView infoView;
        public ImageView coverView, statusView;
        public ImageView img1View, img2View, img3View, img4View;
        public TextView numText, locationText;

        public LiveItemViewHolder(View itemView) {
            super(itemView);
            avatarView = (AvatarView) itemView.findViewById(R.id.avatarView);
            infoView = (InfoView) itemView.findViewById(R.id.infoView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            numText = (TextView) itemView.findViewById(R.id.tv_num);
            locationText = (TextView) itemView.findViewById(R.id.tv_location);
            statusView = (ImageView) itemView.findViewById(R.id.iv_status);
            img1View = (ImageView) itemView.findViewById(R.id.iv_img1);
            img2View = (ImageView) itemView.findViewById(R.id.iv_img2);
            img3View = (ImageView) itemView.findViewById(R.id.iv_img3);
            img4View = (ImageView) itemView.findViewById(R.id.iv_img4);
        }
    }

    private void showItemGame(LiveItemViewHolder holder, LiveItem liveItem, User uinfo) {
        // Each of the four game images is hidden, keeping its space, when its field is empty;
        // otherwise it is shown as a square half the cover edge. The four blocks differ only in
        // field and view.
        if (TextUtils.isEmpty(liveItem.img1)) {
            holder.img1View.setVisibility(View.INVISIBLE);
        } else {
            holder.img1View.setVisibility(View.VISIBLE);
            holder.img1View.getLayoutParams().height = mCoverSize / 2;
            holder.img1View.getLayoutParams().width = holder.img1View.getLayoutParams().height;
            ImageLoader.loadOriginal(this, holder.img1View, liveItem.img1);
        }
        if (TextUtils.isEmpty(liveItem.img2)) {
            holder.img2View.setVisibility(View.INVISIBLE);
        } else {
            holder.img2View.setVisibility(View.VISIBLE);
            holder.img2View.getLayoutParams().height = mCoverSize / 2;
            holder.img2View.getLayoutParams().width = holder.img2View.getLayoutParams().height;
            ImageLoader.loadOriginal(this, holder.img2View, liveItem.img2);
        }
        if (TextUtils.isEmpty(liveItem.img3)) {
            holder.img3View.setVisibility(View.INVISIBLE);
        } else {
            holder.img3View.setVisibility(View.VISIBLE);
            holder.img3View.getLayoutParams().height = mCoverSize / 2;
            holder.img3View.getLayoutParams().width = holder.img3View.getLayoutParams().height;
            ImageLoader.loadOriginal(this, holder.img3View, liveItem.img3);
        }
        if (TextUtils.isEmpty(liveItem.img4)) {
            holder.img4View.setVisibility(View.INVISIBLE);
        } else {
            holder.img4View.setVisibility(View.VISIBLE);
            holder.img4View.getLayoutParams().height = mCoverSize / 2;
            holder.img4View.getLayoutParams().width = holder.img4View.getLayoutParams().height;
            ImageLoader.loadOriginal(this, holder.img4View, liveItem.img4);
        }
    }

    private void showItemStatus(int position, LiveItemViewHolder holder, LiveItem liveItem, User uinfo) {
        // An empty endtime marks the item as live: it gets viewer count, location and a status
        // icon. Otherwise a rest icon is shown, and count and location are hidden but keep their
        // space.
        if (TextUtils.isEmpty(liveItem.endtime)) {
            holder.numText.setText(liveItem.people_num);
            holder.numText.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(liveItem.location)) {
                holder.locationText.setText(defaultLocation);
            } else {
                holder.locationText.setText(liveItem.location);
            }
            holder.locationText.setVisibility(View.VISIBLE);
            // Icon precedence is pay mode first, then a non-empty anchor password, then the plain
            // live icon.
            if (liveItem.isPayMode()) {
                holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.shoufei));
            } else if (!TextUtils.isEmpty(liveItem.anchor.pwd)) {
                holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.mima));
            } else {
                holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.living));
            }
        } else {
            holder.numText.setVisibility(View.INVISIBLE);
            holder.locationText.setVisibility(View.INVISIBLE);
            holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.rest));
        }
        // The listener is looked up by anchor user id, so a click opens whichever item was first
        // stored for that id since the last clear.
        holder.coverView.setOnClickListener(addItemListener(uinfo.userid, liveItem));

    }

    private void showItemUserInfo(LiveItemViewHolder holder, LiveItem liveItem, User uinfo) {
        holder.avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(uinfo.userid, uinfo.update_avatar_time));
        holder.avatarView.setVipTime(uinfo.vip_util);

        // The nick style size is two fifths of the cover edge, with integer division done first:
        // 540 / 5 * 2 gives 216.
        holder.infoView.setNickStyle(mCoverSize / 5 * 2, getResources().getColor(R.color.item_new_name_txt));
        holder.infoView.setNick(uinfo.nickname);
        holder.infoView.setGender(uinfo.gender);
        holder.infoView.setLevel(uinfo.rank_id);

        // The cover is forced square at one column wide before loading, so rows line up in the
        // grid.
        holder.coverView.getLayoutParams().width = mCoverSize;
        holder.coverView.getLayoutParams().height = mCoverSize;
        ImageLoader.loadOriginal(this, holder.coverView, ApiUrls.getImageUrl(uinfo.live_banner));
    }


    private class ItemClickListener implements View.OnClickListener {

        private LiveItem item;

        public ItemClickListener(LiveItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Only cover clicks act. A live item opens its room by the anchor's haoma, and an
            // ended one opens the anchor's profile by user id.
            if (v.getId() == R.id.iv_cover) {
                if (TextUtils.isEmpty(item.endtime)) {
                    //开播中，直接进入直播间
                    Intent intent = new Intent();
                    intent.putExtra("roomnumber", item.anchor.haoma);
                    WatchLiveActivity.startFrom(CityLiveActivity.this, intent);
                } else {
                    //进入用户的个人详情页
                    UserInfoActivity.startFrom(CityLiveActivity.this, item.anchor.userid);
                }
            }
        }
    }

    /**
     * Creates the cache lazily and returns any existing listener for the user id; a new listener
     * is made only on the first bind after a clear.
     */
    private ItemClickListener addItemListener(String userid, LiveItem item) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        ItemClickListener l = mUserInfoListeners.get(userid);
        if (l == null) {
            l = new ItemClickListener(item);
            mUserInfoListeners.put(userid, l);
        }
        return l;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick keeps the current city and list.
        if (resultCode != RESULT_OK) {
            return;
        }
        // 3 is the request code of the city chooser
        if (requestCode == 3) {
            // Takes the picked code and name, then resets to page zero in refresh mode so the
            // success handler clears old items instead of appending.
            cityCode = data.getStringExtra("citycode");
            cityName = data.getStringExtra("cityname");
            tv_city.setText(cityName);
            pageNo = 0;
            currentMode = MODE_REFRESH;
            showProgress();
            getLiveList();
        }
    }
}
