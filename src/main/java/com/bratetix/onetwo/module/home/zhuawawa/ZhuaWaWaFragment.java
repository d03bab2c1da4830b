/*
 * Shows a home page made of an ad banner with a scrolling notice, a row of tags and a two-column
 * grid of items loaded page by page for the selected tag. Each network callback stores its result
 * in fields and then posts a marker event (AdvDataChange, TagListData or ListDataChange) on
 * EventBus, and the matching @Subscribe method updates the views on the main thread. At startup
 * the adapters are built first, then ads and tags are requested. The tag response, whether it
 * succeeds or fails, starts the first list request, so that request already carries the first tag.
 * Pull-to-refresh and tag clicks reset paging to page 0 in refresh mode, while load-more works out
 * the next page from the current list size.
 */
package com.bratetix.onetwo.module.home.zhuawawa;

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
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.application.base.BaseBannerAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.module.home.NewPersonListActivity;
import com.bratetix.onetwo.module.home.hot.HotScrollEvent;
import com.bratetix.onetwo.module.login.LoginActivity;
import com.bratetix.onetwo.module.room.viewer.ZhuaWaWaWebActivity;
import com.bratetix.onetwo.pojo.common.TagItem;
import com.bratetix.onetwo.pojo.common.TagResponse;
import com.bratetix.onetwo.pojo.home.AdvItem;
import com.bratetix.onetwo.pojo.home.AdvResponse;
import com.bratetix.onetwo.pojo.home.WaWaLiveItem;
import com.bratetix.onetwo.pojo.home.ZhuaWaWaListResponse;
import com.bratetix.onetwo.widget.activity.WebActivity;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.pulllayout.PullLayout;
import lib.recyclerview.GridLayoutManager;
import lib.recyclerview.LinearLayoutManager;
import lib.shapeview.xfer.XfermodeImageView;
import lib.util.DisplayUtil;
import lib.viewpager.banner.ConvenientBanner;
import lib.viewpager.banner.adapter.BaseBannerHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZhuaWaWaFragment extends BaseFragment {

    private RelativeLayout advRL;
    private ConvenientBanner cb_adv;
    private AppBarLayout appbar;
    private MyRecyclerView rv_livelist;
    private PullLayout pullView;
    private LinearLayout msgLL;
    private TextView tv_msg;
    private ArrayList<AdvItem> mAdvs;
    private ArrayList<AdvItem> mShownAdvs;
    /**
     * 轮播消息 链接
     */
    private String scrollUrl;
    private String scrollMsg;
    private AdvAdapter mAdvAdapter;

    /**
     * Number of grid columns, also used when binding to tell left-column cells (position % 2 == 0)
     * from right-column ones.
     */
    private int spanSize = 2;
    /**
     * Click listeners for cover images, keyed by item id and reused across rebinds; emptied
     * whenever a refresh replaces the list or the fragment is destroyed.
     */
    private HashMap<String, ItemClickListener> mUserInfoListeners; //用户数据的监听器map

    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    /**
     * Decides whether a successful list response replaces mLives (refresh) or is appended to it
     * (load more).
     */
    private int currentMode = MODE_REFRESH;
    /**
     * Zero-based page index sent as the "page" parameter.
     */
    private int pageNo = 0;//默认从0开始
    /**
     * Page size sent as "num"; a list whose size is a non-zero multiple of it is taken to have
     * more pages, e.g. 200 items allows pulling the footer, while 150 does not.
     */
    private int pageNum = 100;//请求条数
    private String balanceName;
    private String defaultLocation;//默认地址

    private int itemSpace;
    /**
     * Cover width in pixels: half the screen width minus three item spaces; e.g. at 1080 px wide
     * with itemSpace 15 it is 540 - 45 = 495.
     */
    private int mCoverSize;

    /**
     * Single reused event instances; subscribers read the fragment's fields, not the event, so one
     * object per type is enough.
     */
    private ListDataChange listDataChange = new ListDataChange();
    private LiveAdapter mLiveAdapter;//首页直播列表
    private ArrayList<WaWaLiveItem> mLives;

    /**
     * Selects between the item layout and the empty-data layout for every position in LiveAdapter;
     * set only in onListDataChange.
     */
    private boolean haveListData = true;

    private MyRecyclerView rv_tags; //标签列表
    private TagAdapter mTagsAdapter;//标签列表
    private ArrayList<TagItem> mTags;//标签列表
    private TagListData tagListData = new TagListData();
    /**
     * Whether the last tag query produced tags; refresh reloads only the list when true and
     * queries tags again when false.
     */
    private boolean hasTag = false;
    private HashMap<String, TagClickListener> itemTagListeners;
    private int tagOnColor;
    private int tagNoColor;
    private TagItem mDefaultTag;

    private AdvDataChange advDataChange = new AdvDataChange();
    /**
     * Null until a tag response brings at least one tag; while null, the list request omits the
     * "type" parameter.
     */
    private TagItem mSelectedTag;

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_zhuawawa);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so the @Subscribe methods below receive
        // events only during the fragment's lifetime.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        defaultLocation = getResources().getString(R.string.Location_failure_default);
        balanceName = App.getApp().getAppConfig().balance_name;
        itemSpace = DisplayUtil.dpToPx(5, getContext());
        // mCoverSize is computed before any list binding, because showItemUserInfo sizes every
        // cover from it.
        mCoverSize = DisplayUtil.getDisplayMetrics(getActivity()).widthPixels / 2 - itemSpace * 3;
        pullView.setPullableView(rv_livelist);
        pullView.setDelayDist(150);
        // Both adapters and their backing lists must exist before initData, since the network
        // callbacks write into mTags and mLives.
        initTagList();
        initLiveList();

        initData();
    }


    private void initData() {
        // The progress view is dismissed later by onListDataChange, or by onTagsChange when no
        // tags arrive.
        showProgress();
        getAdvList();
        // The live list is not requested here; queryTags requests it once the tags are known.
        queryTags();
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Drops cached item listeners so they stop holding item objects once the fragment is gone.
        clearItemListener();
        super.onDestroy();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {


        advRL = (RelativeLayout) findViewById(R.id.advRL);
        cb_adv = (ConvenientBanner) findViewById(R.id.cb_adv);
        rv_livelist = (MyRecyclerView) findViewById(R.id.rv_livelist);
        pullView = (PullLayout) findViewById(R.id.pullView);

        appbar = (AppBarLayout) findViewById(R.id.appbar);
        msgLL = (LinearLayout) findViewById(R.id.msgLL);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        rv_tags = (MyRecyclerView) findViewById(R.id.rv_tags);


    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        msgLL.setOnClickListener(this);
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Head pulling is allowed only when the app bar is fully expanded (offset 0), so a
                // downward drag first expands a collapsed header instead of starting a refresh.
                pullView.setCanPullHead(verticalOffset == 0);
            }
        });
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(final PullLayout view) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getAdvList();
                // With tags known, only the list for the current tag is reloaded; otherwise the
                // grid is emptied right away and queryTags reloads tags and then the list.
                if (hasTag) {
                    getLiveList();
                } else {
                    mLives.clear();
                    mLiveAdapter.notifyDataSetChanged();
                    queryTags();
                }

            }

            @Override
            public void onLoadMore(PullLayout view) {
                //上拉加载更多
                pageNo = mLives.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getLiveList();
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.msgLL) {
            // A notice without a link does nothing; a logged-out user is sent to login instead of
            // the web page.
            if (TextUtils.isEmpty(scrollUrl)) {
                return;
            }
            if (App.getApp().getUserInfo() == null) {
                LoginActivity.startFrom(getActivity(), null);
                return;
            }

            Intent intent = new Intent();
            // The token joins the link with "&" when it already has a query and with "?"
            // otherwise, e.g. "a?b=1" becomes "a?b=1&token=…" and "a" becomes "a?token=…".
            intent.putExtra("url", scrollUrl + (scrollUrl.contains("?") ? "&" : "?") + "token=" + App.getApp().getUserInfo().token);
            WebActivity.startFrom(getActivity(), intent);
        }
    }


    private void initLiveList() {

        mLives = new ArrayList<>();
        mLiveAdapter = new LiveAdapter(getActivity(), mLives);
        rv_livelist.setLayoutManager(new GridLayoutManager(getActivity(), spanSize));
        rv_livelist.setAdapter(mLiveAdapter);

    }


    /**
     * Requests one page of items for the selected tag; parentid is always "0" and the page values
     * come from pageNo and pageNum as set by the caller.
     */
    private void getLiveList() {
        HttpClient.ActionParam params = new HttpClient.ActionParam();
        params.addParam("parentid", "0");
        if (mSelectedTag != null) {
            params.addParam("type", mSelectedTag.id);//标签id
        }
        params.addParam("page", String.valueOf(pageNo));
        params.addParam("num", String.valueOf(pageNum));


        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/wwj_list?", params, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                // On failure the list is left unchanged, the footer rule is applied to its current
                // size, and the event is still posted so that spinners stop and the progress view
                // closes.
                if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                EventBus.getDefault().post(listDataChange);
            }

            @Override
            public void onSuccess(final String s) {
                // The list is changed on the main thread, where the adapter lays it out.
                rv_livelist.post(new Runnable() {
                    @Override
                    public void run() {
                        showLives(s);
                    }
                });
            }

            private void showLives(String s) {
                try {
                    ZhuaWaWaListResponse response = new Gson().fromJson(s, ZhuaWaWaListResponse.class);
                    // Only api_code "200" changes the list; any other code or a parse exception
                    // leaves mLives as it was, even in refresh mode.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<WaWaLiveItem> list = response.data;
                        // A refresh replaces the data and empties the listener cache, because the
                        // cached listeners belong to the old items; load-more keeps both and
                        // appends.
                        if (currentMode != MODE_LOADMORE) {//不是加载更多时可能需要清空数据
                            mLives.clear();
                            clearItemListener();
                        }

                        if (list != null && list.size() != 0) {
                            mLives.addAll(list);
                        }

                    }
                } catch (Exception e) {
                }// 解析异常导致
                // Same footer rule as on failure, e.g. 100 items allows another page while 37
                // marks the last one.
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
    public void onListDataChange(ListDataChange event) {
        // Both finish calls are made whatever the mode, so one handler ends either kind of pull.
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();

        // An empty result gets one null entry, so the adapter renders exactly one item, the
        // empty-data view, sized to fill the list. The next refresh clears it, because refresh
        // mode empties mLives before adding new data; one left by a failed load is dropped here.
        mLives.remove(null);
        if (mLives == null || mLives.size() == 0) {
            haveListData = false;
            mLives.add(null);
        } else {
            haveListData = true;
        }
        mLiveAdapter.notifyDataSetChanged();
    }

    /**
     * The view type comes from the haveListData flag, not from the item at a position, so all
     * positions share one layout at any time.
     */
    private class LiveAdapter extends BaseAdapter<WaWaLiveItem, ZhuaWaWaFragment.LiveViewHolder> {

        @Override
        public int getItemViewType(int position) {
            if (haveListData) {
                return 0;
            }
            return 1;
        }

        public LiveAdapter(Context context, ArrayList<WaWaLiveItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            if (haveListData) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_home_zhuawawa, parent, false);
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }

        }

        @Override
        protected ZhuaWaWaFragment.LiveViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new ZhuaWaWaFragment.LiveViewHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(ZhuaWaWaFragment.LiveViewHolder vh, int position) {
            if (haveListData) {
                // Left cells get double left padding and right cells double right padding; with
                // itemSpace 15 the outer edges get 30 px and the gap between columns is 15 + 15 =
                // 30 px, so all three gaps match.
                if (position % spanSize == 0) {
                    vh.itemView.setPadding(2 * itemSpace, itemSpace, itemSpace, itemSpace);
                } else if (position % spanSize == 1) {
                    vh.itemView.setPadding(itemSpace, itemSpace, 2 * itemSpace, itemSpace);
                }

                WaWaLiveItem item = getItem(position);
                if (item == null) {
                    return;
                }
                showItemUserInfo(vh, item);
                showItemStatus(position, vh, item);
            } else {
                // The empty-data view takes the RecyclerView's current size so that it fills the
                // list area.
                vh.itemView.getLayoutParams().height = rv_livelist.getHeight();
                vh.itemView.getLayoutParams().width = rv_livelist.getWidth();
            }

        }
    }


    private class LiveViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvPrice;
        public XfermodeImageView ivCover;
        public ImageView ivStatus;

        public LiveViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            ivCover = (XfermodeImageView) itemView.findViewById(R.id.iv_cover);
            ivStatus = (ImageView) itemView.findViewById(R.id.iv_status);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToScrollTop(HotScrollEvent event) {
        // Scrolls the grid back to its first item when another part of the app posts a
        // HotScrollEvent.
        rv_livelist.scrollToPositionWithOffset(0, 0);
    }

    private void showItemStatus(int position, LiveViewHolder holder, WaWaLiveItem item) {
        // Attaches the cached listener for this item id, so rebinding does not create a new
        // listener each time.
        holder.ivCover.setOnClickListener(addItemListener(item.id, item));
    }


    private void showItemUserInfo(LiveViewHolder holder, WaWaLiveItem user) {
        holder.tvName.setText(user.name);

        holder.tvPrice.setText(user.sub_name);
        holder.ivCover.getLayoutParams().width = mCoverSize;
        // The cover keeps a height of 0.88 times its width, e.g. 495 px wide gives (int) 435.6 =
        // 435 px high.
        holder.ivCover.getLayoutParams().height = (int) (mCoverSize * 0.88f);
        ImageLoader.loadOriginal(getContext(), holder.ivCover, ApiUrls.getImageUrl(user.img));

    }


    /**
     * Returns the listener already stored for the key, or creates and stores one. A stored
     * listener keeps the item it was created with until clearItemListener runs.
     */
    private ItemClickListener addItemListener(String key, WaWaLiveItem item) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        ItemClickListener itemClickListener = mUserInfoListeners.get(key);
        if (itemClickListener == null) {
            itemClickListener = new ItemClickListener(item);
            mUserInfoListeners.put(key, itemClickListener);
        }
        return itemClickListener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        private WaWaLiveItem item;

        public ItemClickListener(WaWaLiveItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_cover) {
                // Items whose device_id is "0" open a list screen that receives the item's id as
                // "tag" and its name as "name"; other items need a logged-in user.
                if ("0".equals(item.device_id)) {//无设备，打开标签列表

                    Intent intent = new Intent();
                    intent.putExtra("tag", item.id);
                    intent.putExtra("name", item.name);
                    NewPersonListActivity.startFrom(getActivity(), intent);
                } else {//有设备，打开网页
                    if (App.getApp().getUserInfo() == null) {
                        LoginActivity.startFrom(getActivity(), null);
                        return;
                    }
                    HttpClient.ActionParam actionParam = new HttpClient.ActionParam();
                    actionParam.addParam("from", "android");
                    actionParam.addParam("testwx", "1");
                    actionParam.addParam("token", App.getApp().getUserInfo().token);
                    Intent intent = new Intent();
                    // The from, testwx and token parameters are joined to item.url with "&"
                    // whether or not item.url already contains "?".
                    intent.putExtra("url", item.url + "&" + actionParam.toQueryString());
                    ZhuaWaWaWebActivity.startFrom(getActivity(), intent);
                }

            }
        }
    }


    private void initTagList() {
        tagOnColor = getResources().getColor((R.color.dynamic_top_txt_on));
        tagNoColor = getResources().getColor((R.color.dynamic_top_txt_no));

        mTags = new ArrayList<>();
        mTagsAdapter = new TagAdapter(getActivity(), mTags);
        // Tags are shown as a single scrolling row; mTags stays the same list object, so later
        // responses only refill it.
        rv_tags.setLayoutManager(new LinearLayoutManager(getActivity(), 0, false));
        rv_tags.setAdapter(mTagsAdapter);
    }


    /**
     * Requests tags with no parameters. Both outcomes post TagListData and then call getLiveList
     * in the current mode, so the grid loads whether or not tags arrive.
     */
    private void queryTags() {

        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/wwj_list_cate?", (RequestParam) null, new HttpCallback() {

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                EventBus.getDefault().post(tagListData);
                getLiveList();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    TagResponse response = new Gson().fromJson(s, TagResponse.class);
                    if (response.getApi_code().equals("200")) {
                        // Tags and their listener cache are replaced only on api_code "200". If
                        // the new list is empty, mSelectedTag keeps its previous value.
                        mTags.clear();
                        clearTagListener();
                        if (response.data != null && response.data.size() != 0) {
                            mTags.addAll(response.data);
                            // The first tag from the server becomes both the default and the
                            // selected tag.
                            mDefaultTag = mTags.get(0);
                            mSelectedTag = mDefaultTag;
                        }
                    }
                } catch (Exception e) {

                }
                EventBus.getDefault().post(tagListData);
                getLiveList();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTagsChange(TagListData event) {
        // With tags, the row is redrawn and refresh will reuse them. Without tags, the progress
        // view is closed and the footer rule is applied to the list as it stands.
        if (mTags != null && mTags.size() != 0) {
            hasTag = true;
            mTagsAdapter.notifyDataSetChanged();
        } else {
            dismissProgress();
            hasTag = false;
            if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
                pullView.setCanPullFoot(true);
            } else {
                pullView.setCanPullFoot(false);
            }
        }
    }

    private class TagAdapter extends BaseAdapter<TagItem, ZhuaWaWaFragment.TagViewHolder> {

        public TagAdapter(Context context, ArrayList<TagItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_zww_home_tag, parent, false);
        }

        @Override
        protected ZhuaWaWaFragment.TagViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new ZhuaWaWaFragment.TagViewHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(ZhuaWaWaFragment.TagViewHolder vh, int position) {
            TagItem item = getItem(position);
            vh.tvTag.setText(item.name);
            // Highlights the tag whose id matches mSelectedTag; this relies on mSelectedTag being
            // set whenever mTags has entries, which queryTags ensures by setting both together.
            if (item.id.equals(mSelectedTag.id)) {
                vh.tvTag.setTextColor(tagOnColor);
            } else {
                vh.tvTag.setTextColor(tagNoColor);
            }
            // One cached listener per tag id, emptied when a new tag list arrives.
            vh.itemView.setOnClickListener(addTagClick(item.id));
        }
    }


    private class TagViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTag;

        public TagViewHolder(View itemView) {
            super(itemView);
            tvTag = (TextView) itemView.findViewById(R.id.tv_tag);
        }
    }

    private TagClickListener addTagClick(String key) {
        if (itemTagListeners == null) {
            itemTagListeners = new HashMap<>();
        }
        TagClickListener itemClickListener = itemTagListeners.get(key);
        if (itemClickListener == null) {
            itemClickListener = new TagClickListener(key);
            itemTagListeners.put(key, itemClickListener);
        }
        return itemClickListener;
    }

    private void clearTagListener() {
        if (itemTagListeners != null) {
            itemTagListeners.clear();
        }
    }


    private class TagClickListener implements View.OnClickListener {

        private String tagId;

        public TagClickListener(String tagId) {
            this.tagId = tagId;
        }

        @Override
        public void onClick(View v) {
            // Stops any fling first so that the jump to the top takes effect on a still list.
            rv_livelist.stopScroll();
            // Selects the tag with the clicked id; if ids repeat, the last match wins.
            for (TagItem tagItem : mTags) {
                if (tagItem.id.equals(tagId)) {
                    mSelectedTag = tagItem;
                }
            }
            mTagsAdapter.notifyDataSetChanged();
            rv_livelist.scrollToPositionWithOffset(0, 0);
            // A tag change always starts again from page 0 in refresh mode, so the response
            // replaces the grid instead of being appended to it.
            pageNo = 0;
            currentMode = MODE_REFRESH;
            showProgress();
            getLiveList();
        }
    }


    private void getAdvList() {

        HttpClient.ActionParam params = new HttpClient.ActionParam();
        // Asks for banners of type "gzh_home"; the same response also carries the notice text and
        // its link.
        params.addParam("type", "gzh_home");

        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/adbanner?", params, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                EventBus.getDefault().post(advDataChange);
            }

            @Override
            public void onSuccess(String s) {
                try {
                    AdvResponse response = new Gson().fromJson(s, AdvResponse.class);
                    if (response.getApi_code().equals("200")) {
                        // A successful response stores a new list object, which onAdvDataChange
                        // detects by reference.
                        mAdvs = response.data;
                        scrollMsg = response.notice;
                        scrollUrl = response.noticeurl;
                    }
                } catch (Exception e) {
                }
                EventBus.getDefault().post(advDataChange);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdvDataChange(AdvDataChange event) {
        if (TextUtils.isEmpty(scrollMsg)) {
            msgLL.setVisibility(View.GONE);
            tv_msg.setText("");
            tv_msg.setEllipsize(null);
        } else {
            // The notice gets a prefix of two ideographic spaces before the text. The marquee runs
            // only while the TextView has focus, hence requestFocus.
            tv_msg.setText("　　" + scrollMsg);
            msgLL.setVisibility(View.VISIBLE);
            tv_msg.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tv_msg.requestFocus();
        }

        if (mAdvs != null && mAdvs.size() != 0) {
            // The banner is shown, and built again whenever a refresh has brought a new list.
            advRL.setVisibility(View.VISIBLE);
            // The banner is rebuilt on the first show or when mAdvs is a different object than the
            // one shown. A failed refresh keeps the same reference and leaves the banner
            // untouched.
            if (mAdvAdapter == null || mShownAdvs != mAdvs) {
                mShownAdvs = mAdvs;
                // Banner height is screen width divided by 3.75, e.g. 1080 px wide gives 288 px.
                advRL.getLayoutParams().height = (int) (DisplayUtil.getDisplayMetrics(getActivity()).widthPixels / 3.75);

                mAdvAdapter = new AdvAdapter(getActivity(), mAdvs);
                cb_adv.setPageAdapter(mAdvAdapter);
                // A single ad hides the indicator dots and sets no looping or auto-turning;
                // several ads get dots, looping and a page turn every 5000 ms.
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
            advRL.setVisibility(View.GONE);
        }

    }

    /**
     * Binds each ad's banner image and opens its link in WebActivity when tapped.
     */
    private class AdvAdapter extends BaseBannerAdapter<ZhuaWaWaFragment.AdvViewHolder, AdvItem> {

        public AdvAdapter(Context context, ArrayList<AdvItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_banner_adv, parent, false);
        }

        @Override
        public ZhuaWaWaFragment.AdvViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new ZhuaWaWaFragment.AdvViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ZhuaWaWaFragment.AdvViewHolder vh, int position) {
            final AdvItem item = getItem(position);
            ImageLoader.loadOriginal(getContext(), vh.ivAdv, ApiUrls.getImageUrl(item.banner));
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ads without a link ignore taps. The token is added only for a logged-in
                    // user, joined with "&" or "?" as for the notice link, while "shareurl" always
                    // carries the plain link.
                    if (TextUtils.isEmpty(item.url)) {
                        return;
                    }

                    Intent intent = new Intent();
                    if (App.getApp().getUserInfo() != null) {

                        intent.putExtra("url", item.url + (item.url.contains("?") ? "&" : "?") + "token=" + App.getApp().getUserInfo().token);
                    } else {
                        intent.putExtra("url", item.url);
                    }
                    intent.putExtra("title", item.title);
                    intent.putExtra("sharepic", ApiUrls.getImageUrl(item.banner));
                    intent.putExtra("shareurl", item.url);
                    WebActivity.startFrom(getContext(), intent);

                }
            });

        }
    }

    private class AdvViewHolder extends BaseBannerHolder {
        public ImageView ivAdv;

        public AdvViewHolder(View itemView) {
            super(itemView);
            ivAdv = (ImageView) itemView.findViewById(R.id.iv_adv);
        }
    }


}
