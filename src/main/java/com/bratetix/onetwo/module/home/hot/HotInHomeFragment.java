/*
 * Shows a pull-to-refresh list of hot live rooms, with an advertisement banner above it. The
 * network callbacks in getAdvList and getLiveList only update mAdvs or mLives and then post
 * AdvDataChange or ListDataChange on the EventBus. The main-thread subscribers then rebuild the
 * banner, end the pull animations and notify LiveAdapter. The pull listener sets the paging state
 * (pageNo, currentMode) before each request, so a refresh replaces the list and a load-more
 * appends to it. An empty result is shown as a single null placeholder row with an empty-data
 * layout. Row click listeners are cached per anchor user id and dropped whenever the list is
 * replaced or the fragment is destroyed.
 */
package com.bratetix.onetwo.module.home.hot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.BitmapCache;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.application.base.BaseBannerAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.module.identity.IdentingActivity;
import com.bratetix.onetwo.module.identity.IdentityActivity;
import com.bratetix.onetwo.module.room.WatchLiveActivity;
import com.bratetix.onetwo.module.user.UserInfoActivity;
import com.bratetix.onetwo.module.user.search.SearchUserActivity;
import com.bratetix.onetwo.pojo.home.AdvItem;
import com.bratetix.onetwo.pojo.home.AdvResponse;
import com.bratetix.onetwo.pojo.home.LiveItem;
import com.bratetix.onetwo.pojo.home.LiveListResponse;
import com.bratetix.onetwo.pojo.login.User;
import com.bratetix.onetwo.widget.activity.WebActivity;
import com.bratetix.onetwo.widget.view.AvatarView;
import com.bratetix.onetwo.widget.view.BiaoQianView;
import com.bratetix.onetwo.widget.view.InfoView;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;
import lib.util.DisplayUtil;
import lib.viewpager.banner.ConvenientBanner;
import lib.viewpager.banner.adapter.BaseBannerHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HotInHomeFragment extends BaseFragment {

    /**
     * Values for currentMode: with MODE_LOADMORE a successful list response is appended to mLives,
     * and any other mode clears the list first.
     */
    private final static int MODE_REFRESH = 0;
    private final static int MODE_LOADMORE = 1;

    private int currentMode = MODE_REFRESH;//当前的模式
    /**
     * pageNo is the zero-based page sent as "page", and pageNum the page size sent as "num".
     * pageNum also decides whether pulling up is allowed: only a list length that is a nonzero
     * multiple of 15 enables it.
     */
    private int pageNo = 0;
    private int pageNum = 15;

    private LinearLayout searchLL;
    private RelativeLayout advRL;
    private ConvenientBanner cb_adv;
    private MyRecyclerView rv_livelist;
    private LiveAdapter mLiveAdapter;

    /**
     * One shared instance is posted for every list result, and the subscriber never reads its
     * contents.
     */
    private ListDataChange listDataChange = new ListDataChange();
    /**
     * Drives both the view type and the inflated layout in LiveAdapter; false means mLives holds
     * only the null placeholder.
     */
    private boolean haveListData = true;

    private ArrayList<LiveItem> mLives;
    private ArrayList<AdvItem> mAdvs;

    /**
     * Screen width in pixels, set in initLiveList: the cover image is a square of this size and
     * each thumbnail a square of half of it.
     */
    private int mCoverSize;
    private AdvBannerAdapter mAdvAdapter;
    /**
     * Holds the list instance the banner was last built from; the reference comparison in
     * onAdvDataChange skips a rebuild when mAdvs has not been replaced.
     */
    private ArrayList<AdvItem> mShownAdvs;

    /**
     * Created lazily in addItemListener, keyed by anchor userid; shared by the cover and user-area
     * clicks of a row.
     */
    private HashMap<String, LiveItemClickListener> mUserInfoListeners;

    private PullLayout pullView;
    private AppBarLayout appbar;

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_hotinhome);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so the result events reach the subscriber
        // methods only while the fragment is alive.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setPullableView(rv_livelist);
        pullView.setDelayDist(150);
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        // initLiveList must run before initData, because both request callbacks and
        // onListDataChange use mLives and mLiveAdapter.
        initLiveList();
        initData();
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
    }


    private void initData() {
        // The progress indicator is dismissed only in onListDataChange, so it stays up until the
        // live list answers, whatever the banner request does.
        showProgress();
        getAdvList();
        getLiveList();
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Drops the cached listeners, and with them the LiveItem objects they hold.
        clearItemListener();
        super.onDestroy();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        searchLL = (LinearLayout) findViewById(R.id.searchLL);
        advRL = (RelativeLayout) findViewById(R.id.advRL);
        cb_adv = (ConvenientBanner) findViewById(R.id.cb_adv);
        rv_livelist = (MyRecyclerView) findViewById(R.id.rv_livelist);
        pullView = (PullLayout) findViewById(R.id.pullView);
        appbar = (AppBarLayout) findViewById(R.id.appbar);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        searchLL.setOnClickListener(this);
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // An offset of 0 means the app bar is fully expanded; pull-down refresh is allowed
                // only then.
                pullView.setCanPullHead(i == 0);
            }
        });

        pullView.setPullListener(new PullLayout.OnPullListener() {

            @Override
            public void onRefresh(PullLayout pullLayout) {//下拉，刷新
                // A refresh restarts from page 0 and reloads the banner as well as the list.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getAdvList();
                getLiveList();
            }

            @Override
            public void onLoadMore(PullLayout pullLayout) {//上拉，加载
                // The next page comes from the current count, e.g. 30 items / 15 = page 2, the
                // third page. The foot pull is enabled only when the count is an exact multiple of
                // pageNum.
                pageNo = mLives.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getLiveList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.searchLL) {
            SearchUserActivity.startFrom(getActivity(), null);
        }
    }

    private void initLiveList() {
        mCoverSize = DisplayUtil.getDisplayMetrics(getActivity()).widthPixels;
        mLives = new ArrayList<>();
        mLiveAdapter = new LiveAdapter(getActivity(), mLives);
        rv_livelist.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_livelist.setAdapter(mLiveAdapter);
    }


    /**
     * 获取热门直播列表
     */
    private void getLiveList() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("page", String.valueOf(pageNo));
        param.addParam("num", String.valueOf(pageNum));
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/live/list/hot?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                // Existing items are kept on failure. Load-more stays possible only for a nonzero
                // multiple of pageNum, e.g. 30 yes, 22 or 0 no. The event is still posted so the
                // spinners stop.
                if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                EventBus.getDefault().post(listDataChange);
            }

            @Override
            public void onSuccess(String json) {
                try {
                    LiveListResponse response = new Gson().fromJson(json, LiveListResponse.class);
                    // Only api_code "200" changes mLives; other codes and parse exceptions leave
                    // the list as it was, but the foot state and the event below still run.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<LiveItem> temp = response.data;
                        // Cached listeners hold the old LiveItem objects, so they are cleared
                        // together with the list on refresh.
                        if (currentMode != MODE_LOADMORE) {//不是加载更多的话，清空
                            mLives.clear();
                            clearItemListener();//清空所有点击
                        }
                        // With null or empty data, a refresh leaves mLives empty (shown as the
                        // placeholder), and a load-more leaves its size unchanged.
                        if (temp != null && temp.size() != 0) {
                            mLives.addAll(temp);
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

    /**
     * 列表刷新完成，更新列表，停止下拉刷新控件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(ListDataChange listDataChange) {
        // Both pull states are finished because the event does not say which pull, if any, started
        // the request.
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        // Removes the placeholder from an earlier empty result before the emptiness check, so it
        // is never counted as a real item.
        mLives.remove(null);
        if (mLives != null && mLives.size() != 0) {
            haveListData = true;
        } else {
            haveListData = false;
            // One null row lets the adapter show a single empty-data row; bindLiveItem's else
            // branch stretches it to the list size.
            mLives.add(null);
        }
        mLiveAdapter.notifyDataSetChanged();
    }

    /**
     * 获取广告
     */
    private void getAdvList() {
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/adbanner?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                EventBus.getDefault().post(advDataChange);
            }

            @Override
            public void onSuccess(String json) {
                try {
                    AdvResponse response = new Gson().fromJson(json, AdvResponse.class);
                    if (response.getApi_code().equals("200")) {
                        // mAdvs is replaced only on api_code "200"; failures and other codes keep
                        // the previous banner data and still post the event.
                        mAdvs = response.data;
                    }
                } catch (Exception e) {
                }
                EventBus.getDefault().post(advDataChange);
            }
        });
    }

    private AdvDataChange advDataChange = new AdvDataChange();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdvDataChange(AdvDataChange advDataChange) {
        if (mAdvs != null && mAdvs.size() != 0) {
            // The banner is built on the first call, or when a new list object arrived; repeated
            // events for the same list are ignored.
            if (mAdvAdapter == null || mShownAdvs != mAdvs) {
                mShownAdvs = mAdvs;
                advRL.setVisibility(View.VISIBLE);
                // Banner height is width / 3.75, e.g. a 1080 px wide screen gives 288 px.
                advRL.getLayoutParams().height = (int) (DisplayUtil.getDisplayMetrics(getActivity()).widthPixels / 3.75);
                mAdvAdapter = new AdvBannerAdapter(getActivity(), mAdvs);
                cb_adv.setPageAdapter(mAdvAdapter);
                // A single ad hides the dots and does not set up looping; two or more get centred
                // bottom dots, looping and auto-turning every 5000 ms.
                if (mAdvs.size() == 1) {
                    cb_adv.setPointViewVisible(false);
                } else {
                    cb_adv.setPageIndicatorOrientation(ConvenientBanner.PageIndicatorOrientation.HORIZONTAL);
                    cb_adv.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.BOTTOM, ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
                    cb_adv.setPointViewVisible(true);
                    cb_adv.setPageIndicator(new int[]{R.drawable.shape_indicator_no, R.drawable.shape_indicator_on}, mAdvs.size());
                    cb_adv.setCanLoop(true);
                    cb_adv.startTurning(5000L);
                }
            }
        } else {
            // Hidden when no ads were ever loaded, or when a "200" response carried null or an
            // empty list.
            advRL.setVisibility(View.GONE);
        }
    }

    /**
     * 列表滚动到顶部
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToScrollTop(HotScrollEvent hotScrollEvent) {
        rv_livelist.scrollToPositionWithOffset(0, 0);
    }

    /**
     * 展示直播间图片
     */
    private void showItemGame(LiveViewHolder viewHolder, LiveItem item, User anchor) {
        // Each of the four slots follows the same rule. An empty URL makes the slot INVISIBLE, so
        // it keeps its space. Otherwise the slot is a square of half the screen width, e.g. 1080 →
        // 540 px.
        if (TextUtils.isEmpty(item.img1)) {
            viewHolder.firstImage.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.firstImage.setVisibility(View.VISIBLE);
            viewHolder.firstImage.getLayoutParams().height = mCoverSize / 2;
            viewHolder.firstImage.getLayoutParams().width = viewHolder.firstImage.getLayoutParams().height;
            ImageLoader.loadOriginal(getContext(), viewHolder.firstImage, item.img1);
        }
        if (TextUtils.isEmpty(item.img2)) {
            viewHolder.secondImage.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.secondImage.setVisibility(View.VISIBLE);
            viewHolder.secondImage.getLayoutParams().height = mCoverSize / 2;
            viewHolder.secondImage.getLayoutParams().width = viewHolder.secondImage.getLayoutParams().height;
            ImageLoader.loadOriginal(getContext(), viewHolder.secondImage, item.img2);
        }
        if (TextUtils.isEmpty(item.img3)) {
            viewHolder.thirdImage.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.thirdImage.setVisibility(View.VISIBLE);
            viewHolder.thirdImage.getLayoutParams().height = mCoverSize / 2;
            viewHolder.thirdImage.getLayoutParams().width = viewHolder.thirdImage.getLayoutParams().height;
            ImageLoader.loadOriginal(getContext(), viewHolder.thirdImage, item.img3);
        }
        if (TextUtils.isEmpty(item.img4)) {
            viewHolder.fourthImage.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.fourthImage.setVisibility(View.VISIBLE);
            viewHolder.fourthImage.getLayoutParams().height = mCoverSize / 2;
            viewHolder.fourthImage.getLayoutParams().width = viewHolder.fourthImage.getLayoutParams().height;
            ImageLoader.loadOriginal(getContext(), viewHolder.fourthImage, item.img4);
        }

    }

    /**
     * 显示印象标签
     */
    private void showItemYingXiang(LiveViewHolder viewHolder, LiveItem item, User anchor) {
        viewHolder.tagView.setYingXiang(item.yinxiang);
    }

    /**
     * 显示定位位置
     */
    private void showItemLocation(LiveViewHolder viewHolder, LiveItem item, User anchor) {
        if (TextUtils.isEmpty(item.location)) {
            // Falls back to a fixed resource string when the item has no location.
            viewHolder.locationText.setText(getResources().getString(R.string.Location_failure_default));
        } else {
            viewHolder.locationText.setText(item.location);
        }
    }

    /**
     * 显示状态
     */
    private void showItemStatus(int position, LiveViewHolder viewHolder, LiveItem item, User anchor) {
        // An empty endtime counts as live: the viewer count is shown, and the icon is chosen in
        // priority order paid, then password-protected, then plain live.
        if (TextUtils.isEmpty(item.endtime)) {
            viewHolder.numText.setText(item.people_num);
            viewHolder.numLayout.setVisibility(View.VISIBLE);//人数在直播时显示
            if (item.isPayMode()) {
                viewHolder.statusImage.setImageBitmap(BitmapCache.getBitmap(R.drawable.shoufei));//收费
            } else if (!TextUtils.isEmpty(item.anchor.pwd)) {
                viewHolder.statusImage.setImageBitmap(BitmapCache.getBitmap(R.drawable.mima));//密码
            } else {
                viewHolder.statusImage.setImageBitmap(BitmapCache.getBitmap(R.drawable.living));//直播
            }
        } else {
            // INVISIBLE rather than GONE keeps the row layout the same for ended rooms.
            viewHolder.numLayout.setVisibility(View.INVISIBLE);//人数在直播时显示
            viewHolder.statusImage.setImageBitmap(BitmapCache.getBitmap(R.drawable.rest));
        }
        // Comes from the per-anchor cache, so the cover and the user area of a row share one
        // listener.
        viewHolder.coverImage.setOnClickListener(addItemListener(anchor.userid, item));
    }

    /**
     * 显示用户信息
     */
    private void showItemUserInfo(LiveViewHolder viewHolder, LiveItem item, User anchor) {
        viewHolder.avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(anchor.userid, anchor.update_avatar_time));
        viewHolder.avatarView.setVipTime(anchor.vip_util);
        viewHolder.infoView.setNickStyle(120, getResources().getColor(R.color.item_live_name_txt));
        viewHolder.infoView.setNick(anchor.nickname);
        viewHolder.infoView.setGender(anchor.gender);
        viewHolder.infoView.setLevel(anchor.rank_id);

        // The cover is forced to a square of the full screen width.
        viewHolder.coverImage.getLayoutParams().width = mCoverSize;
        viewHolder.coverImage.getLayoutParams().height = mCoverSize;
        String imgurl = ApiUrls.getImageUrl(anchor.live_banner);
        ImageLoader.loadOriginal(getContext(), viewHolder.coverImage, imgurl);

    }

    /**
     * Returns the listener cached for this userid, creating it on the first request. The first
     * item seen for an anchor is the one used until clearItemListener runs. If the same anchor
     * appears in two rows, both open that first item.
     */
    private LiveItemClickListener addItemListener(String userid, LiveItem item) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        LiveItemClickListener informClickListener = mUserInfoListeners.get(userid);
        if (informClickListener == null) {
            informClickListener = new LiveItemClickListener(item);
            mUserInfoListeners.put(userid, informClickListener);
        }
        return informClickListener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }


    private class LiveItemClickListener implements View.OnClickListener {
        private LiveItem liveItem;

        public LiveItemClickListener(LiveItem liveItem) {
            this.liveItem = liveItem;
        }

        @Override
        public void onClick(View v) {
            // The listener is shared by two views and tells them apart by id; clicks from any
            // other view do nothing.
            switch (v.getId()) {
                case R.id.iv_cover://封面
                    // A room with an endtime has ended, so the click opens the anchor's profile
                    // instead of the live room.
                    if(!TextUtils.isEmpty(liveItem.endtime)){
                        UserInfoActivity.startFrom(getContext(),liveItem.anchor.userid);
                        return;
                    }
                    Intent watchIntent = new Intent();
                    // The live room is identified to WatchLiveActivity by the anchor's haoma under
                    // the "roomnumber" extra.
                    watchIntent.putExtra("roomnumber", liveItem.anchor.haoma);
                    WatchLiveActivity.startFrom(getContext(), watchIntent);
                    break;
                case R.id.userRL:
                    UserInfoActivity.startFrom(getContext(), liveItem.anchor.userid);
                    break;
            }
        }
    }

    private class AdvBannerAdapter extends BaseBannerAdapter {
        public AdvBannerAdapter(Context context, ArrayList<AdvItem> adItems) {
            super(context, adItems);
        }

        @Override
        public View createItemView(ViewGroup container, int position) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_banner_adv, container, false);
        }

        @Override
        public BaseBannerHolder createViewHolder(ViewGroup parent, View convertView, int viewType) {
            return newViewHolder(parent, convertView, viewType);
        }

        public AdvViewHolder newViewHolder(ViewGroup parent, View convertView, int viewType) {
            return new AdvViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(BaseBannerHolder holder, int position) {
            bindAdvItem((AdvViewHolder) holder, position);
        }

        public void bindAdvItem(AdvViewHolder holder, int position) {
            final AdvItem advItem = (AdvItem) getItem(position);
            String imgurl = ApiUrls.getImageUrl(advItem.banner);
            ImageLoader.loadOriginal(getContext(), holder.adImage, imgurl);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rank 9 ads lead to the identity flow instead of a web page: IdentingActivity
                    // for users who are verified or being verified, IdentityActivity for the rest.
                    if (advItem.rank == 9) {//跳转到实名校验相关界面
                        if (App.getApp().getUserInfo().isVerified() || App.getApp().getUserInfo().isVerifing()) {
                            IdentingActivity.startFrom(getActivity(), null);
                        } else {
                            IdentityActivity.startFrom(getActivity(), null);
                        }
                        return;
                    }
                    Intent intent = new Intent();
                    // The user's token is appended with "&" or "?" depending on whether the URL
                    // already has a query, e.g. "page?id=1" → "page?id=1&token=T". shareurl below
                    // keeps the URL without the token.
                    intent.putExtra("url", advItem.url + (advItem.url.contains("?") ? "&" : "?") + "token=" + App.getApp().getUserInfo().token);
                    intent.putExtra("title", advItem.title);
                    intent.putExtra("sharepic", ApiUrls.getImageUrl(advItem.banner));
                    intent.putExtra("shareurl", advItem.url);
                    WebActivity.startFrom(getContext(), intent);
                }
            });
        }

        private class AdvViewHolder extends BaseBannerHolder {
            public ImageView adImage;//加载的图片

            public AdvViewHolder(View v) {
                super(v);
                adImage = (ImageView) v.findViewById(R.id.iv_adv);
            }
        }
    }

    private class LiveAdapter extends BaseAdapter {

        public LiveAdapter(Context ctx, ArrayList<LiveItem> list) {
            super(ctx, list);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View convertView, int viewType) {
            return newViewHolder(parent, convertView, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            // Every row gets the same type, taken from haveListData, so all rows switch layout
            // together after notifyDataSetChanged.
            if (haveListData) {
                return 0;
            } else {
                return 1;
            }
        }


        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindLiveItem((LiveViewHolder) holder, position);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            // The layout choice reads haveListData directly instead of viewType; the two agree
            // because getItemViewType uses the same flag.
            if (haveListData) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_live_home_hot, parent, false);
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }
        }


        protected LiveViewHolder newViewHolder(ViewGroup parent, View convertView, int viewType) {
            // The same holder class wraps the empty-data layout too; its view lookups then find
            // nothing, and the empty branch of bindLiveItem never reads those fields.
            return new LiveViewHolder(convertView);
        }

        protected void bindLiveItem(LiveViewHolder holder, int position) {
            if (haveListData) {
                LiveItem item = (LiveItem) getItem(position);
                // Skips a null entry, which could only be the empty-data placeholder.
                if (item != null) {
                    User anchor = item.anchor;
                    showItemUserInfo(holder, item, anchor);
                    showItemLocation(holder, item, anchor);
                    showItemStatus(position, holder, item, anchor);
                    showItemYingXiang(holder, item, anchor);
                    showItemGame(holder, item, anchor);
                    holder.userLayout.setOnClickListener(addItemListener(anchor.userid, item));
                }
            } else {
                // The empty-data row takes the RecyclerView's current size so the placeholder
                // fills the visible list area.
                holder.itemView.getLayoutParams().height = rv_livelist.getHeight();
                holder.itemView.getLayoutParams().width = rv_livelist.getWidth();
            }
        }
    }

    /**
     * Caches the child views of one hot-room row so binding does not repeat the findViewById
     * lookups.
     */
    private class LiveViewHolder extends RecyclerView.ViewHolder {
        public AvatarView avatarView;
        public InfoView infoView;
        public RelativeLayout userLayout;//用户信息级主播封面父布局
        public ImageView coverImage;
        public TextView locationText;
        public LinearLayout numLayout;//正在直播的时候里面包裹的两个数值，在休息状态是不显示
        public TextView numText;
        public ImageView statusImage;
        public ImageView firstImage;
        public ImageView secondImage;
        public ImageView thirdImage;
        public ImageView fourthImage;
        public BiaoQianView tagView;

        public LiveViewHolder(View v) {
            super(v);
            avatarView = (AvatarView) v.findViewById(R.id.avatarView);
            infoView = (InfoView) v.findViewById(R.id.infoView);
            userLayout = (RelativeLayout) v.findViewById(R.id.userRL);
            coverImage = (ImageView) v.findViewById(R.id.iv_cover);
            locationText = (TextView) v.findViewById(R.id.tv_location);
            numLayout = (LinearLayout) v.findViewById(R.id.numLL);
            numText = (TextView) v.findViewById(R.id.tv_num);
            tagView = (BiaoQianView) v.findViewById(R.id.bqview);
            statusImage = (ImageView) v.findViewById(R.id.iv_status);
            firstImage = (ImageView) v.findViewById(R.id.iv_img1);
            secondImage = (ImageView) v.findViewById(R.id.iv_img2);
            thirdImage = (ImageView) v.findViewById(R.id.iv_img3);
            fourthImage = (ImageView) v.findViewById(R.id.iv_img4);
        }
    }
}
