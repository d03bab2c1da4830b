/*
 * Shows a two-column grid of goods from the "fnz" category below an optional ad banner, with a
 * pull-down refresh that reloads both. afterOnCreate sizes the cells, sets up the PullLayout and
 * the list, and then starts both HTTP requests. Each request callback fills mLives or mAdvs and,
 * on success or failure alike, hands a marker object to EventBus.getDefault().d; the matching @Subscribe
 * handlers, declared for the main thread, then finish the pull and update the views. An empty list
 * is shown as one null placeholder row drawn with the empty-data layout.
 */
package com.bratetix.onetwo.module.shop.wawa.fnz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.bratetix.onetwo.module.shop.wawa.detail.WaWaDetailActivity;
import com.bratetix.onetwo.pojo.home.AdvItem;
import com.bratetix.onetwo.pojo.home.AdvResponse;
import com.bratetix.onetwo.pojo.shop.wawa.WaWaItem;
import com.bratetix.onetwo.pojo.shop.wawa.WaWaShopListResponse;
import com.bratetix.onetwo.widget.activity.WebActivity;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.pulllayout.PullLayout;
import lib.recyclerview.GridLayoutManager;
import lib.shapeview.xfer.XfermodeImageView;
import lib.util.DisplayUtil;
import lib.viewpager.banner.ConvenientBanner;
import lib.viewpager.banner.adapter.BaseBannerHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WaWaDuiHuanFragment extends BaseFragment {
    private AppBarLayout appbar;
    private RelativeLayout advRL;
    private ConvenientBanner cb_adv;
    private MyRecyclerView rv_livelist;
    private LiveItemAdapter mLiveAdapter;
    private PullLayout pullView;

    /**
     * Column count of the grid; both the padding in bindItem and mCoverSize are derived from it.
     */
    private int spanSize = 2;
    /**
     * Spacing unit in px from DisplayUtil.dpToPx(5.0f, ...); cell edges use it once or twice.
     */
    private int itemSpace;
    private int mCoverSize;

    private AdvBannerAdapter mAdvAdapter;
    private ArrayList<WaWaItem> mLives;
    private ArrayList<AdvItem> mAdvs;
    private ArrayList<AdvItem> mShownAdvs;
    /**
     * One reused instance of each marker; the subscriber methods ignore the object's contents, so
     * the same object is handed to EventBus.getDefault().d every time.
     */
    private ListDataChange listDataChange = new ListDataChange();
    /**
     * Picks the goods layout or the empty placeholder for every row at once; it is set in
     * onListDataChange before the adapter is notified.
     */
    private boolean haveListData = true;
    private AdvDataChange advDataChange = new AdvDataChange();
    /**
     * Click listeners keyed by item id, so rebinding a recycled cell reuses one listener for each
     * goods item; cleared when a new list arrives and in onDestroy.
     */
    private HashMap<String, ItemClickListener> mUserInfoListeners;
    private String pricetail;
    private String defaultLocation;
    private String balanceName;

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_wawashop);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate and paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pricetail = getResources().getString(R.string.WaWaShop_txt_4);
        defaultLocation = getResources().getString(R.string.Location_failure_default);
        balanceName = App.getApp().getAppConfig().balance_name;

        itemSpace = DisplayUtil.dpToPx(5.0f, getContext());
        // A cell is screen width / spanSize wide and loses 3 * itemSpace of horizontal padding (2
        // on its outer side, 1 on its inner side), and the square cover fills the rest. For
        // example, a 1080 px screen with itemSpace 15 gives 1080 / 2 - 45 = 495.
        mCoverSize = DisplayUtil.getDisplayMetrics(getActivity()).widthPixels / spanSize - itemSpace * 3;
        pullView.setPullableView(rv_livelist);
        pullView.setDelayDist(150);
        // Only the head can be pulled; getLiveList sends no page parameter and loads the whole
        // list at once.
        pullView.setCanPullFoot(false);
        // initLiveList must run before initData so that mLives and the adapter exist when a
        // response arrives.
        initLiveList();
        initData();
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();

    }

    private void initData() {
        showProgress();
        getAdvList();
        getLiveList();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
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
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Pull-to-refresh is allowed only while the app bar is fully expanded, that is,
                // while the offset is 0.
                pullView.setCanPullHead(verticalOffset == 0);
            }
        });
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout pullLayout) {
                // Both reloads run side by side; only onListDataChange finishes the pull head, so
                // the list response ends the refresh whatever the banner request does.
                getAdvList();
                getLiveList();
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    private void initLiveList() {
        mLives = new ArrayList<>();
        mLiveAdapter = new LiveItemAdapter(getActivity(), mLives);
        rv_livelist.setLayoutManager(new GridLayoutManager(getActivity(), spanSize));
        rv_livelist.setAdapter(mLiveAdapter);
    }

    private void getLiveList() {
        HttpClient.ActionParam actionParams = new HttpClient.ActionParam();
        actionParams.addParam("category", "fnz");
        // Both the failure path and the success path end by handing over listDataChange, so the
        // pull head and the progress indicator are finished even when the request fails.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/goods_list?", actionParams, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                EventBus.getDefault().post(listDataChange);
            }

            @Override
            public void onSuccess(String msg) {
                try {
                    WaWaShopListResponse response = new Gson().fromJson(msg, WaWaShopListResponse.class);
                    // Only an api_code of "200" replaces the list; a failed request, another code
                    // or a parse error leaves mLives and the listener cache as they were.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<WaWaItem> lives = response.data;
                        mLives.clear();
                        // Each listener holds the WaWaItem it was built with, so the cache is
                        // emptied along with the old items to keep taps from opening stale
                        // entries.
                        clearItemListener();
                        if (lives != null && lives.size() != 0) {
                            mLives.addAll(lives);
                        }
                    }
                } catch (Exception e) {
                }
                EventBus.getDefault().post(listDataChange);

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(ListDataChange change) {
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();

        // Runs after every list outcome. When there are no items, a single null entry is added and
        // haveListData goes false; the next successful load clears that entry again.
        if (mLives == null || mLives.size() == 0 || mLives.get(0) == null) {
            haveListData = false;
            // 放一个占位项，用来显示空数据布局
            if (mLives.size() == 0) {
                mLives.add(null);
            }
        } else {
            haveListData = true;
        }
        // A full refresh is needed because every row's view type depends on haveListData, not on
        // its position.
        mLiveAdapter.notifyDataSetChanged();
    }

    private void getAdvList() {
        HttpClient.ActionParam actionParams = new HttpClient.ActionParam();
        actionParams.addParam("type", "gzh_market");
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/adbanner?", actionParams, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                EventBus.getDefault().post(advDataChange);
            }

            @Override
            public void onSuccess(String msg) {
                try {
                    AdvResponse response = new Gson().fromJson(msg, AdvResponse.class);
                    if (response.getApi_code().equals("200")) {
                        // A non-200 or unparseable response keeps the previous mAdvs.
                        mAdvs = response.data;
                    }
                } catch (Exception e) {
                }
                EventBus.getDefault().post(advDataChange);

            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdvDataChange(AdvDataChange change) {
        // The banner is configured whenever a new ad list arrives, while a null or empty list
        // hides advRL.
        if (mAdvs != null && mAdvs.size() != 0) {
            advRL.setVisibility(View.VISIBLE);
            if (mAdvAdapter == null || mShownAdvs != mAdvs) {
                mShownAdvs = mAdvs;
                // Height is screen width / 3.75, so a 1080 px wide screen gives 288 px.
                advRL.getLayoutParams().height = (int) (DisplayUtil.getDisplayMetrics(getActivity()).widthPixels / 3.75);//banner高度
                mAdvAdapter = new AdvBannerAdapter(getActivity(), mAdvs);
                cb_adv.setPageAdapter(mAdvAdapter);
                // A single ad takes only the cb_adv.setPointViewVisible(false) call and skips the indicator, looping
                // and timer setup that two or more ads get.
                if (mAdvs.size() == 1) {
                    cb_adv.setPointViewVisible(false);
                } else {
                    // 设置圆点指示图标居中
                    cb_adv.setPageIndicatorOrientation(ConvenientBanner.PageIndicatorOrientation.HORIZONTAL);
                    cb_adv.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.BOTTOM, ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
                    // 设置自定义圆点指示图标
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

    private class LiveItemAdapter extends BaseAdapter {

        public LiveItemAdapter(Context context, ArrayList<WaWaItem> mDatas) {
            super(context, mDatas);
        }

        /**
         * All rows share one type, 0 for goods and 1 for the placeholder, taken from haveListData.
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
        public View createItemView(ViewGroup parent, int ItemViewType) {
            if (haveListData) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_wawa_shop, parent, false);
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View view, int ItemViewType) {
            return createItemHolder(parent, view, ItemViewType);
        }

        protected ItemViewHolder createItemHolder(ViewGroup parent, View view, int ItemViewType) {
            return new ItemViewHolder(view);
        }

        protected void bindItem(ItemViewHolder viewHolder, int position) {
            if (haveListData) {
                // Outer edges get 2 * itemSpace and inner edges 1, so with two columns the sides
                // and the gap between the columns all come to 2 * itemSpace; position 0 takes the
                // left padding and position 1 the right.
                if (position % spanSize == 0) {
                    viewHolder.itemView.setPadding(itemSpace * 2, itemSpace, itemSpace, itemSpace);
                } else if (position % spanSize == (spanSize - 1)) {
                    viewHolder.itemView.setPadding(itemSpace, itemSpace, itemSpace * 2, itemSpace);
                }
                WaWaItem item = (WaWaItem) getItem(position);
                // A null entry gets the padding but no content or click listener.
                if (item == null) {
                    return;
                }
                showItemUserInfo(viewHolder, item);
            } else {
                // The empty layout is stretched to the list's current size so it fills the whole
                // grid area.
                viewHolder.itemView.getLayoutParams().height = rv_livelist.getHeight();
                viewHolder.itemView.getLayoutParams().width = rv_livelist.getWidth();
            }
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((ItemViewHolder) viewHolder, position);
        }
    }

    private void showItemUserInfo(ItemViewHolder viewHolder, WaWaItem item) {
        viewHolder.nameText.setText(item.title);
        viewHolder.priceText.setText(item.price + pricetail);

        viewHolder.coverImage.getLayoutParams().width = mCoverSize;
        viewHolder.coverImage.getLayoutParams().height = mCoverSize;
        ImageLoader.loadOriginal(getContext(), viewHolder.coverImage, ApiUrls.getImageUrl(item.cover));
        // Cells bound again for the same id share one listener taken from the cache.
        viewHolder.itemView.setOnClickListener(addItemListener(item.id, item));

    }

    /**
     * Creates the map on first use and returns the cached listener for this key, building one from
     * item only when none exists; a later item with the same key keeps the earlier item until
     * clearItemListener runs.
     */
    private ItemClickListener addItemListener(String userid, WaWaItem item) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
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

    private boolean isMainHostUrl(String url) {
        // Compares only the hosts, ignoring case; a url whose host parses to null gives false, so
        // no token is added to it.
        String host = Uri.parse(url).getHost();
        String mainHost = Uri.parse(ApiUrls.mainHostResolved).getHost();
        return host != null && host.equalsIgnoreCase(mainHost);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView priceText;
        public XfermodeImageView coverImage;

        public ItemViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            priceText = (TextView) view.findViewById(R.id.tv_price);
            coverImage = (XfermodeImageView) view.findViewById(R.id.iv_cover);
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        private WaWaItem item;

        public ItemClickListener(WaWaItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            WaWaDetailActivity.startFrom(getContext(), item.id);
        }
    }

    private class AdvBannerAdapter extends BaseBannerAdapter {

        public AdvBannerAdapter(Context context, ArrayList<AdvItem> mDatas) {
            super(context, mDatas);
        }

        @Override
        public BaseBannerHolder createViewHolder(ViewGroup parent, View itemView, int type) {
            return createBannerHolder(parent, itemView, type);
        }

        @Override
        public void onBindViewHolder(BaseBannerHolder holder, int position) {
            bindBanner((BannerViewHolder) holder, position);
        }

        @Override
        public View createItemView(ViewGroup parent, int itemViewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_banner_adv, parent, false);
        }

        public BannerViewHolder createBannerHolder(ViewGroup parent, View itemView, int type) {
            return new BannerViewHolder(itemView);
        }

        public void bindBanner(BannerViewHolder holder, int position) {
            AdvItem item = (AdvItem) getItem(position);
            ImageLoader.loadOriginal(getContext(), holder.bannerImage, ApiUrls.getImageUrl(item.banner));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A banner without a url does nothing when tapped.
                    if (TextUtils.isEmpty(item.url)) {
                        return;
                    }
                    Intent intent = new Intent();
                    // The token is added only when a user is logged in and the url's host is the
                    // main API host; for example, page?a=1 becomes page?a=1&token=T, and page
                    // becomes page?token=T.
                    if (App.getApp().getUserInfo() == null || !isMainHostUrl(item.url)) {
                        intent.putExtra("url", item.url);
                    } else {
                        intent.putExtra("url", item.url + (item.url.contains("?") ? "&" : "?") + "token=" + App.getApp().getUserInfo().token);
                    }
                    intent.putExtra("title", item.title);
                    intent.putExtra("sharepic", ApiUrls.getImageUrl(item.banner));
                    // shareurl keeps the url without the token.
                    intent.putExtra("shareurl", item.url);

                    WebActivity.startFrom(AdvBannerAdapter.this.getContext(), intent);
                }
            });
        }
    }

    private class BannerViewHolder extends BaseBannerHolder {
        public ImageView bannerImage;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerImage = (ImageView) itemView.findViewById(R.id.iv_adv);
        }
    }

}
