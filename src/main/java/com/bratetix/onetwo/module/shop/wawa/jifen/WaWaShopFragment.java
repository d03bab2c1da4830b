/*
 * Shows a shop screen with a banner of adverts above a two-column grid of goods, both fetched from
 * the main host. getAdvList and getLiveList run together when the fragment is created and on every
 * pull-to-refresh. Each stores its parsed result in a field and then posts a shared marker event,
 * whose subscriber updates the views on the main thread. The grid reads haveListData to choose
 * between goods cells and one full-size empty placeholder. Taps on goods go through click
 * listeners cached per item id, which are dropped whenever a new list arrives.
 */
package com.bratetix.onetwo.module.shop.wawa.jifen;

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

public class WaWaShopFragment extends BaseFragment {
    private AppBarLayout appbar;
    private RelativeLayout advRL;
    private ConvenientBanner cb_adv;
    private MyRecyclerView rv_livelist;
    private PullLayout pullView;
    /**
     * Column count of the grid; also used to size covers and to tell which column a cell sits in
     * when padding it.
     */
    private int spanSize = 2;

    private ArrayList<AdvItem> mAdvs;
    private ArrayList<AdvItem> mShownAdvs;
    private ArrayList<WaWaItem> mLives;
    private AdvBannerAdapter mAdvAdapter;
    private LiveAdapter mLiveAdapter;


    /**
     * Click listeners keyed by item id, created lazily and emptied on each successful list load
     * and on destroy.
     */
    private HashMap<String, ItemClickListener> mUserInfoListeners;
    private String pricetail;
    private String defaultLocation;
    /**
     * Reused event instances that carry no data; they only signal that mLives or mAdvs has been
     * updated.
     */
    private ListDataChange listDataChange = new ListDataChange();
    /**
     * False while the grid shows the empty placeholder instead of goods; the adapter reads it to
     * pick the layout, view type and binding.
     */
    private boolean haveListData = true;
    private AdvDataChange advDataChange = new AdvDataChange();
    private int itemSpace;
    private int mCoverSize;
    private String balanceName;

    @Override
    protected void onSetContentView(Bundle bundle) {
        setContentView(R.layout.fragment_wawashop);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Registering here lets the fragment receive the list and advert events posted from the
        // request callbacks; onDestroy pairs it with unregister.
        EventBus.getDefault().register(this);
        super.onCreate(bundle);
    }

    @Override
    protected void afterOnCreate(Bundle bundle) {
        pricetail = getResources().getString(R.string.WaWaShop_txt_3);
        defaultLocation = getResources().getString(R.string.Location_failure_default);
        balanceName = App.getApp().getAppConfig().balance_name;
        itemSpace = DisplayUtil.dpToPx(5, getContext());
        // Cover side is half the screen width minus three gaps: on a 1080 px wide screen where 5
        // dp is 15 px, 1080 / 2 - 45 = 495 px.
        mCoverSize = DisplayUtil.getDisplayMetrics(getActivity()).widthPixels / spanSize - itemSpace * 3;
        // The pull layout wraps the grid, and only pulling at the head triggers a refresh, since
        // foot pulling is turned off below.
        pullView.setPullableView(rv_livelist);
        pullView.setDelayDist(150);
        pullView.setCanPullFoot(false);
        // The adapter must exist before initData, because the list event handler notifies it.
        initLiveList();
        initData();
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
    }

    /**
     * The progress shown here is dismissed by the list event handler only; the advert event does
     * not touch it.
     */
    private void initData() {
        showProgress();
        getAdvList();
        getLiveList();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Empties the cached listeners so the map no longer keeps references to item data once the
        // fragment is gone.
        clearItemListener();
        super.onDestroy();
    }

    @Override
    protected void onFindView(Bundle bundle) {
        advRL = (RelativeLayout) findViewById(R.id.advRL);
        cb_adv = (ConvenientBanner) findViewById(R.id.cb_adv);
        rv_livelist = (MyRecyclerView) findViewById(R.id.rv_livelist);
        pullView = (PullLayout) findViewById(R.id.pullView);
        appbar=(AppBarLayout)findViewById(R.id.appbar);
    }

    @Override
    protected void onSetListener(Bundle bundle) {
        super.onSetListener(bundle);
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Head refresh is allowed only while the app bar is fully expanded (offset 0); any
                // collapse disables it.
                pullView.setCanPullHead(verticalOffset == 0);
            }
        });
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout pullLayout) {
                // Only the list event handler finishes the refresh, so the indicator stops when
                // the goods request completes, whatever the advert request does.
                getAdvList();
                getLiveList();
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    private void initLiveList() {
        mLives = new ArrayList<>();
        mLiveAdapter = new LiveAdapter(getActivity(), mLives);
        rv_livelist.setLayoutManager(new GridLayoutManager(getActivity(), spanSize));
        rv_livelist.setAdapter(mLiveAdapter);
    }

    /**
     * Fetches goods of category "ww"; failure, success and parse errors all end by posting the
     * list event, so progress and refresh state are always reset.
     */
    private void getLiveList() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("category", "ww");
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/goods_list?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                EventBus.getDefault().post(listDataChange);
            }

            @Override
            public void onSuccess(String s) {
                try {
                    WaWaShopListResponse response = new Gson().fromJson(s, WaWaShopListResponse.class);
                    // Only a "200" code replaces the list; any other code, or a parse error thrown
                    // before clear, leaves the previous items in place.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<WaWaItem> data = response.data;
                        mLives.clear();
                        // Listeners are cleared together with the list so ids seen again are
                        // rebound to the new item objects rather than the old ones.
                        clearItemListener();
                        if (data != null && data.size() != 0) {
                            mLives.addAll(data);
                        }
                    }
                } catch (Exception e) {
                }
                EventBus.getDefault().post(listDataChange);
            }
        });
    }

    /**
     * Runs on the main thread because it touches views and the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(ListDataChange event) {
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        // When no goods are present, haveListData goes false so the adapter switches every cell to
        // the empty layout.
        if (!haveListData && mLives != null) {
            mLives.remove(null);
        }
        if (mLives == null || mLives.size() == 0) {
            haveListData = false;
            // a single null entry lets the adapter show the empty-data view
            mLives.add(null);
        } else {
            haveListData = true;
        }
        mLiveAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches banners of type "gzh_market"; mAdvs is replaced only on a "200" code, and the advert
     * event is posted in every case.
     */
    private void getAdvList() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("type", "gzh_market");
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/adbanner?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                EventBus.getDefault().post(advDataChange);
            }

            @Override
            public void onSuccess(String s) {
                try {
                    AdvResponse response = new Gson().fromJson(s, AdvResponse.class);
                    if (response.getApi_code().equals("200")) {
                        mAdvs = response.data;
                    }
                } catch (Exception e) {
                }
                EventBus.getDefault().post(advDataChange);
            }
        });
    }

    /**
     * Hides the banner area when there are no adverts. Otherwise the banner is shown, and built
     * again whenever a new advert list has arrived.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdvDataChange(AdvDataChange event) {
        if (mAdvs == null || mAdvs.size() == 0) {
            advRL.setVisibility(View.GONE);
        } else {
            advRL.setVisibility(View.VISIBLE);
            if (mAdvAdapter == null || mShownAdvs != mAdvs) {
                mShownAdvs = mAdvs;
                // Banner height follows screen width at a ratio of 3.75, e.g. 1080 px wide gives
                // 288 px.
                advRL.getLayoutParams().height = (int) (DisplayUtil.getDisplayMetrics(getActivity()).widthPixels / 3.75);
                mAdvAdapter = new AdvBannerAdapter(getActivity(), mAdvs);
                cb_adv.setPageAdapter(mAdvAdapter);
                // A single advert gets no indicator and no auto-turning; two or more get
                // bottom-centred dots, looping and a page turn every 5000 ms.
                if (mAdvs.size() == 1) {
                    cb_adv.setPointViewVisible(false);
                } else {
                    cb_adv.setPageIndicatorOrientation(ConvenientBanner.PageIndicatorOrientation.HORIZONTAL);
                    cb_adv.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.BOTTOM, ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
                    cb_adv.setPointViewVisible(true);
                    cb_adv.setPageIndicator(new int[]{R.drawable.shape_indicator_no, R.drawable.shape_indicator_on}, mAdvs.size());
                    cb_adv.setCanLoop(true);
                    cb_adv.startTurning(5000);
                }
            }
        }
    }

    /**
     * Fills one grid cell with the title, the price followed by the fixed suffix string, a square
     * cover of mCoverSize, and the cached click listener for the item id.
     */
    private void showItemUserInfo(LiveItemHolder holder, WaWaItem item) {
        holder.titleView.setText(item.title);
        holder.priceView.setText(item.price + pricetail);
        holder.coverView.getLayoutParams().width = mCoverSize;
        holder.coverView.getLayoutParams().height = mCoverSize;
        ImageLoader.loadOriginal(getContext(), holder.coverView, ApiUrls.getImageUrl(item.cover));
        holder.itemView.setOnClickListener(addItemListener(item.id, item));
    }

    /**
     * Returns the listener already stored for this id, or creates one bound to the given item the
     * first time. Items sharing an id therefore share the listener made for the first of them
     * until the map is cleared.
     */
    private ItemClickListener addItemListener(String user_id, WaWaItem item) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        ItemClickListener listener = mUserInfoListeners.get(user_id);
        if (listener == null) {
            listener = new ItemClickListener(item);
            mUserInfoListeners.put(user_id, listener);
        }
        return listener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    /**
     * True only when the URL has a host equal, ignoring case, to the host of ApiUrls.mainHostResolved; a
     * URL without a host gives false.
     */
    private boolean isMainHostUrl(String url) {
        String host = Uri.parse(url).getHost();
        String mainHost = Uri.parse(ApiUrls.mainHostResolved).getHost();
        return host != null && host.equalsIgnoreCase(mainHost);
    }

    private class AdvBannerAdapter extends BaseBannerAdapter {

        public AdvBannerAdapter(Context c, ArrayList<AdvItem> data) {
            super(c, data);
        }

        @Override
        public View createItemView(ViewGroup viewGroup, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_banner_adv, viewGroup, false);
        }

        @Override
        public BaseBannerHolder createViewHolder(ViewGroup viewGroup, View convertView, int type) {
            return createBannerHolder(viewGroup, convertView, type);
        }

        @Override
        public void onBindViewHolder(BaseBannerHolder holder, int position) {
            bindBannerHolder((AdvBannerHolder) holder, position);
        }

        public AdvBannerHolder createBannerHolder(ViewGroup viewGroup, View convertView, int type) {
            return new AdvBannerHolder(convertView);
        }

        /**
         * Loads the banner image and sets a tap that opens WebActivity with the advert URL, title
         * and share data; an advert with an empty URL makes the tap do nothing.
         */
        public void bindBannerHolder(AdvBannerHolder holder, int position) {
            final AdvItem item = (AdvItem) getItem(position);
            ImageLoader.loadOriginal(getContext(), holder.image, ApiUrls.getImageUrl(item.banner));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(item.url)) {
                        return;
                    }
                    Intent intent = new Intent();
                    // For a logged-in user and a main-host URL the token is appended as a query
                    // parameter, joined with "&" if the URL already holds "?" and with "?"
                    // otherwise, e.g. "page?a=1" becomes "page?a=1&token=…". The share URL below
                    // stays without the token.
                    if (App.getApp().getUserInfo() != null && isMainHostUrl(item.url)) {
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

    private class AdvBannerHolder extends BaseBannerHolder {
        public ImageView image;

        public AdvBannerHolder(View convertView) {
            super(convertView);
            image = (ImageView) convertView.findViewById(R.id.iv_adv);
        }
    }

    private class LiveAdapter extends BaseAdapter {
        public LiveAdapter(Context context, ArrayList<WaWaItem> list) {
            super(context, list);
        }

        /**
         * All cells share one type, 0 for goods or 1 for the empty view, chosen by haveListData.
         */
        @Override
        public int getItemViewType(int position) {
            if (haveListData) {
                return 0;
            }
            return 1;
        }

        @Override
        public View createItemView(ViewGroup parent, int position) {
            if (haveListData) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_wawa_shop, parent, false);
            }
            return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View convertView, int type) {
            return createItemHolder(parent, convertView, type);
        }

        protected LiveItemHolder createItemHolder(ViewGroup parent, View convertView, int type) {
            return new LiveItemHolder(convertView);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((LiveItemHolder) holder, position);
        }

        protected void bindItemHolder(LiveItemHolder holder, int position) {
            if (haveListData) {
                // Outer edges get double padding: an even position (left column) gets 2 gaps on
                // the left and 1 on the right, an odd one the reverse. Each column edge and the
                // gutter between the columns therefore all come to 2 gaps, e.g. 10 dp.
                if (position % spanSize == 0) {
                    holder.itemView.setPadding(itemSpace * 2, itemSpace, itemSpace, itemSpace);
                } else if (position % spanSize == 1) {
                    holder.itemView.setPadding(itemSpace, itemSpace, itemSpace * 2, itemSpace);
                }
                // The empty-state null entry is skipped here, so a null item leaves the cell
                // unbound.
                WaWaItem item = (WaWaItem) getItem(position);
                if (item != null) {
                    showItemUserInfo(holder, item);
                }
            } else {
                // The lone placeholder is stretched to the grid's current width and height so the
                // empty view fills the whole list area.
                holder.itemView.getLayoutParams().height = rv_livelist.getHeight();
                holder.itemView.getLayoutParams().width = rv_livelist.getWidth();
            }
        }
    }

    private class LiveItemHolder extends RecyclerView.ViewHolder {
        public XfermodeImageView coverView;
        public TextView titleView;
        public TextView priceView;

        public LiveItemHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_name);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            coverView = (XfermodeImageView) itemView.findViewById(R.id.iv_cover);
        }
    }

    /**
     * Opens the detail screen for the id of the item it was created with.
     */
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
}
