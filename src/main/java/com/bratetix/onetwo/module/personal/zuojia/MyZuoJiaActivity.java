/*
 * Shows the user's owned vehicles in a three-column grid, lets the user set one as active, and
 * sends a buy request for the active one. A successful query fills mLives, and every query outcome
 * posts a ZuoJiaListData event. Its main-thread handler ends the refresh and progress UI, then
 * uses haveListData to choose between vehicle cells and a single empty-state cell. The empty state
 * needs a drawable decoded on a worker thread and delivered back as a BitmapData event; whichever
 * comes second, the bitmap or the cell binding, puts it on screen. Item click listeners are cached
 * per id and dropped whenever the list is reloaded.
 */
package com.bratetix.onetwo.module.personal.zuojia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.myzuojia.MyHorseItem;
import com.bratetix.onetwo.pojo.myzuojia.MyHorseResponse;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.pulllayout.PullLayout;
import lib.recyclerview.GridLayoutManager;
import lib.util.BitmapLoader;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的座驾
 */
public class MyZuoJiaActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_plus;
    private MyRecyclerView rv_horselist;
    private HorseAdapter mLiveAdapter;
    private ArrayList<MyHorseItem> mLives;
    private PullLayout pullView;
    /**
     * One shared instance is posted after every load or local change; only its type matters,
     * routing it to onListDataChange.
     */
    private ZuoJiaListData listDataChange = new ZuoJiaListData();
    /**
     * Side length in pixels of each square grid cell, set in initLiveList.
     */
    private int mCoverSize;
    private ExecutorService mExecutorService;
    /**
     * Holds the empty-state bitmap; null means it is not decoded yet or has been recycled.
     */
    private BitmapData bitmapData;
    /**
     * Click listeners keyed by item id so rebinding reuses them; emptied on each successful
     * reload.
     */
    private HashMap<String, HorseClickListener> mUserInfoListeners;
    /**
     * Image view of the bound empty-state cell, kept so a bitmap that arrives later can still be
     * shown.
     */
    private ImageView mNoUserImageView;
    /**
     * Selects the cell layout for every position; false only while mLives holds the single null
     * placeholder.
     */
    private boolean haveListData = true;

    /**
     * Reuses the caller's intent when given, so its extras travel along, and only retargets it at
     * this activity.
     */
    public static void startFrom(Context context, Intent intent) {

        if (intent == null) {
            intent = new Intent(context, MyZuoJiaActivity.class);
        } else {
            intent.setClass(context, MyZuoJiaActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_myzuojia);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subscribes to the list and bitmap events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // queryMyHorse fetches without paging, so only pull-to-refresh is offered and the
        // load-more footer is off.
        pullView.setNeedFooter(false);
        // The list and adapter must exist before the query, because its callback writes into
        // mLives.
        initLiveList();
        showProgress();
        queryMyHorse();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_plus = (TextView) findViewById(R.id.tv_plus);
        rv_horselist = (MyRecyclerView) findViewById(R.id.rv_horselist);
        pullView = (PullLayout) findViewById(R.id.pullView);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_plus.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout pullToRefreshLayout) {
                queryMyHorse();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_plus:// 购买
                // The buy request uses the active vehicle's id; with no vehicle active the click
                // does nothing.
                MyHorseItem horseItem = getValidHorse();
                if (horseItem != null) {
                    buy(horseItem.id);
                }
                break;
        }
    }

    // 正在使用的车
    private MyHorseItem getValidHorse() {
        MyHorseItem horseItem = null;
        // Returns the first item with active == 1, or null when none is; the null check skips the
        // empty-state placeholder.
        for (MyHorseItem item : mLives) {
            if (item != null && item.active == 1) {// 1 正在使用，0 没有使用
                horseItem = item;
                break;
            }
        }
        return horseItem;
    }

    // 添加列表（车）
    private void initLiveList() {
        // Three columns across the screen width: a 1080-pixel-wide screen gives 360-pixel cells.
        mCoverSize = DisplayUtil.getDisplayMetrics(this).widthPixels / 3;
        mLives = new ArrayList<>();
        mLiveAdapter = new HorseAdapter(this, mLives);
        rv_horselist.setLayoutManager(new GridLayoutManager(this, 3));
        rv_horselist.setAdapter(mLiveAdapter);
    }

    // 查询我的座驾列表
    private void queryMyHorse() {

        // Sent with no parameters; a refresh replaces the whole list rather than appending.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/users/horse?", (RequestParam) null, new HttpCallback() {

            @Override
            public void onFailure(Throwable e) {
                // Posted even on failure so the refresh spinner and progress indicator are
                // dismissed.
                EventBus.getDefault().post(listDataChange);
            }

            @Override
            public void onSuccess(String t) {
                try {
                    MyHorseResponse liveResponse = new Gson().fromJson(t, MyHorseResponse.class);
                    // Only code 200 replaces the contents; any other code, or a parse exception,
                    // keeps the current list.
                    if (liveResponse.getApi_code().equals("200")) {
                        ArrayList<MyHorseItem> list = liveResponse.data;
                        mLives.clear();
                        // Cached listeners hold item objects from the old list. Dropping them
                        // makes bindItem create listeners for the new objects, so a click changes
                        // an item that is actually displayed.
                        clearItemListener();
                        if (list != null && list.size() != 0) {
                            mLives.addAll(list);
                        }
                    }
                } catch (Exception e) {
                }
                // Posted whatever the outcome, to end the refresh and redraw the grid.
                EventBus.getDefault().post(listDataChange);

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(ZuoJiaListData changData) {
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        // For an empty list, one null entry gives the adapter a single position for the full-size
        // empty-state cell, and its picture is loaded.
        mLives.remove(null);
        if (mLives == null || mLives.size() == 0) {
            haveListData = false;
            mLives.add(null);
            loadBitmap();
        } else {
            haveListData = true;
            // With real data the empty-state bitmap is no longer needed, so it is recycled.
            clearBitmapData();
        }
        mLiveAdapter.notifyDataSetChanged();
    }

    private void loadBitmap() {
        // The pool is created lazily and shut down in onDestroy.
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        // An already decoded bitmap is reused; the empty cell picks it up through showNoUserBitmap
        // when it is bound.
        if (bitmapData != null) {
            return;
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                BitmapData data = new BitmapData();
                // The decode runs on the pool thread, and the result reaches onLoadBitmap on the
                // main thread through the posted event.
                data.bitmap = BitmapLoader.decodeResource(getResources(), R.drawable.rectangle);
                EventBus.getDefault().post(data);
            }
        });
    }

    /**
     * Runs on the main thread for the decode event and is also called directly by
     * showNoUserBitmap. A null or recycled bitmap is ignored, and nothing is shown until an empty
     * cell has been bound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadBitmap(BitmapData data) {
        if (data == null) {
            return;
        }
        Bitmap bmp = data.bitmap;
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        if (data != bitmapData) {
            if (haveListData || bitmapData != null) {
                bmp.recycle();
                return;
            }
            bitmapData = data;
        }
        if (mNoUserImageView != null) {
            mNoUserImageView.setImageBitmap(bmp);
        }
    }

    /**
     * Covers the order where the bitmap was decoded before the empty cell was bound; while
     * bitmapData is null, onLoadBitmap simply returns.
     */
    private void showNoUserBitmap() {
        BitmapData data = bitmapData;
        onLoadBitmap(data);
    }

    @Override
    public void onDestroy() {
        // Unregistering first means events posted later by pending callbacks find no subscriber
        // here.
        EventBus.getDefault().unregister(this);
        clearItemListener();
        // shutdownNow also interrupts a decode task that is still running.
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }
        clearBitmapData();
        super.onDestroy();
    }

    /**
     * Recycles the bitmap and drops the holder, so the next empty state makes loadBitmap decode a
     * fresh one.
     */
    private void clearBitmapData() {
        if (bitmapData != null) {
            Bitmap bmp = bitmapData.bitmap;
            if (bmp != null) {
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            bitmapData = null;
        }
    }

    private class HorseAdapter extends BaseAdapter {

        public HorseAdapter(Context context, ArrayList<MyHorseItem> datas) {
            super(context, datas);
        }

        @Override
        public int getItemViewType(int position) {
            if (haveListData) {
                return 0;
            }
            return 1;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View itemView = null;
            // Reads the same flag as getItemViewType, so the inflated layout matches the type
            // RecyclerView asked for.
            if (haveListData) {
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_myhorselist, parent, false);
            } else {
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.layout_myzuoija_empty, parent, false);
            }
            return itemView;
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return newViewHolder(parent, itemView, viewType);
        }

        protected HorseViewHolder newViewHolder(ViewGroup parent, View itemView, int viewType) {
            HorseViewHolder horseViewHolder = new HorseViewHolder(itemView);
            return horseViewHolder;
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((HorseViewHolder) holder, position);
        }

        protected void bindItem(HorseViewHolder holder, int position) {
            if (haveListData) {
                MyHorseItem item = (MyHorseItem) getItem(position);
                if (item != null) {
                    // Forces a square cell a third of the screen wide, whatever size the layout
                    // declares.
                    holder.itemView.getLayoutParams().width = mCoverSize;
                    holder.itemView.getLayoutParams().height = mCoverSize;
                    holder.nameText.setText(item.horse.name);
                    if (item.active == 1) {// 1 正在使用，0 没有使用
                        holder.validImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.validImage.setVisibility(View.INVISIBLE);
                    }
                    ImageLoader.loadResized((Object) getContext(), holder.carImage, 150, 150, ApiUrls.getImageUrl(item.horse.images));
                    String expiration = item.expiration;
                    // An empty expiration becomes time 0 in the same format, which parses to a
                    // moment long past, so the count below clamps to 0.
                    if (TextUtils.isEmpty(expiration)) {
                        expiration = DateUtil.formatTime(0L, "yyyy-MM-dd HH:mm:ss");
                    }
                    // 剩余天数
                    long days = (DateUtil.parseTime(expiration, "yyyy-MM-dd HH:mm:ss") - DateUtil.currentTimeMillis()) / 1000 / 3600 / 24;
                    // 已过期的为负数
                    days = days < 0 ? 0 : days;
                    // Whole days left, truncated. An expiry 2.5 days ahead is 216,000,000 ms,
                    // which becomes 216,000 s, then 60 hours, then 2 days. An expired vehicle
                    // shows 0.
                    holder.dayText.setText(String.valueOf(days));
                    // The listener is cached per id, so rebinding the same vehicle reuses it.
                    holder.itemView.setOnClickListener(addItemListener(item.id, item));
                }
            } else {
                holder.itemView.setOnClickListener(noUserClick);
                // The single empty cell fills the list's current width and height.
                holder.itemView.getLayoutParams().height = rv_horselist.getHeight();
                holder.itemView.getLayoutParams().width = rv_horselist.getWidth();

                // Whichever happens later, this binding or the bitmap event, places the bitmap on
                // this view.
                mNoUserImageView = holder.noUserImage;
                showNoUserBitmap();
            }

        }
    }

    /**
     * Closes the screen and posts a navigation event with the personal-page tag for another
     * subscriber to act on.
     */
    private View.OnClickListener noUserClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
            EventBus.getDefault().post(new MyZuoJiaToZuoJiaEvent(MyZuoJiaToZuoJiaEvent.MYZUOJIA_TO_PERSONAL));
        }
    };

    /**
     * Returns the cached listener for id, creating one for item on first use. The map itself is
     * created lazily. A listener keeps its first item until clearItemListener runs.
     */
    private HorseClickListener addItemListener(String id, MyHorseItem item) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        HorseClickListener mListener = mUserInfoListeners.get(id);
        if (mListener == null) {
            mListener = new HorseClickListener(item);
            mUserInfoListeners.put(id, mListener);
        }
        return mListener;
    }

    // 上阵
    private class HorseClickListener implements View.OnClickListener {

        /**
         * The item object that was in mLives when the listener was created; activeHorse sets its
         * active flag after a successful request.
         */
        private MyHorseItem horse;

        public HorseClickListener(MyHorseItem horse) {
            this.horse = horse;
        }

        @Override
        public void onClick(View v) {
            activeHorse(horse);
        }
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    private class HorseViewHolder extends RecyclerView.ViewHolder {

        private ImageView carImage;
        private TextView dayText;
        private TextView nameText;
        private ImageView validImage;
        public ImageView noUserImage;

        /**
         * Both layouts use this holder; findViewById gives null for ids absent from the inflated
         * layout, so only the matching fields are set.
         */
        public HorseViewHolder(View itemView) {
            super(itemView);
            carImage = (ImageView) itemView.findViewById(R.id.iv_car);
            dayText = (TextView) itemView.findViewById(R.id.tv_day);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            validImage = (ImageView) itemView.findViewById(R.id.iv_valid);
            noUserImage = (ImageView) itemView.findViewById(R.id.iv_nouser);
        }
    }

    // 购买
    private void buy(String id) {
        showProgress();
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        // Posts with the active vehicle's id in the path.
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/horse/buy/" + id + "?", param, new HttpCallback() {

            @Override
            public void onFailure(Throwable e) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                dismissProgress();
            }

            @Override
            public void onSuccess(String t) {
                try {
                    ResponseResult liveResponse = new Gson().fromJson(t, ResponseResult.class);
                    // On success both the user info and the vehicle list are reloaded;
                    // queryMyHorse then redraws the grid through its event.
                    if (liveResponse.getApi_code().equals("200")) {
                        showToastShort(liveResponse.getApi_msg(getResources().getString(R.string.ZuoJia_tip_1)));
                        getSelfUserInfo();
                        queryMyHorse();
                    } else {
                        showToastShort(liveResponse.getApi_msg(getResources().getString(R.string.ZuoJia_tip_2)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
                // Progress is dismissed on every outcome, including a parse failure.
                dismissProgress();
            }
        });

    }

    // 设为正在使用
    private void activeHorse(MyHorseItem horse) {
        showProgress();
        // Uses the chosen vehicle's id in the path.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/users/horse/active/" + horse.id + "?", (RequestParam) null, new HttpCallback() {

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                dismissProgress();
            }

            @Override
            public void onSuccess(String t) {
                try {
                    ResponseResult liveResponse = new Gson().fromJson(t, ResponseResult.class);
                    if (liveResponse.getApi_code().equals("200")) {
                        showToastShort(liveResponse.getApi_msg(getResources().getString(R.string.ZuoJia_tip_3)));
                        // On success the list is updated locally instead of reloading: every item
                        // is cleared first, then the chosen one is set, leaving only it active.
                        for (MyHorseItem item : mLives) {
                            item.active = 0;// 0 没有使用
                        }
                        horse.active = 1;
                        EventBus.getDefault().post(listDataChange);// 刷新列表
                    } else {
                        showToastShort(liveResponse.getApi_msg(getResources().getString(R.string.ZuoJia_tip_4)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
                dismissProgress();
            }
        });

    }
}
