/*
 * Shows one level of a grid of catalog items fetched from the wwj_list endpoint, filtered by the
 * "tag" extra sent as parentid, with the "name" extra used as the title. Pull-to-refresh and
 * pull-up both call getLiveList, whose callback fills mLives and then posts the shared
 * ListDataChange event; its subscriber stops the pull animations, hides the progress view and
 * redraws the grid. When the list ends up empty, one null entry is added and haveListData is
 * switched off, so the adapter draws a single full-size empty-state view instead of cards. Tapping
 * a cover opens either another instance of this screen one level deeper or, for a logged-in user,
 * a web page with the user's token appended.
 */
package com.bratetix.onetwo.module.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.module.home.newperson.ListDataChange;
import com.bratetix.onetwo.module.login.LoginActivity;
import com.bratetix.onetwo.module.room.viewer.ZhuaWaWaWebActivity;
import com.bratetix.onetwo.pojo.home.WaWaLiveItem;
import com.bratetix.onetwo.pojo.home.ZhuaWaWaListResponse;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.pulllayout.PullLayout;
import lib.recyclerview.GridLayoutManager;
import lib.shapeview.xfer.XfermodeImageView;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewPersonListActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_title;

    private PullLayout pullView;
    private MyRecyclerView rv_livelist;

    /**
     * ListAdapter is built over this same list, so every change here needs a notifyDataSetChanged,
     * which onListDataChange does; when empty it may hold one null placeholder.
     */
    private ArrayList<WaWaLiveItem> mLives;//来个新变量接向接口请求过来的数据
    private ListAdapter mLiveAdapter;

    /**
     * Grid column count; it also drives the cover width and which side gets the wider padding in
     * bindItem.
     */
    private int spanSize = 2;//列表的横行item数量
    private int itemSpace;
    private int mCoverSize;//直播封面的宽度
    private String defaultLocation;//默认位置
    /**
     * Click listeners cached by item id, so rebinding a recycled view reuses one listener per id;
     * cleared on refresh and on destroy.
     */
    private HashMap<String, ItemClickListener> mUserInfoListeners;

    /**
     * Read by the request callback to decide between replacing mLives (refresh) and appending to
     * it (load more).
     */
    private int currentMode = MODE_REFRESH;// 0 刷新模式 1 加载更多
    /**
     * Page size: a non-empty list whose size is an exact multiple of this is treated as possibly
     * having more pages.
     */
    private int pageNum = 14;
    private int pageNo = 0;
    private String balanceName;

    /**
     * One event instance is reused for every finished request.
     */
    private ListDataChange listDataChange = new ListDataChange();
    /**
     * When false, the adapter's only entry is the null placeholder, drawn with the empty-data
     * layout.
     */
    private boolean haveListData = true;//判断有没有列表数据
    private String mTag;
    private String mName;

    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;

    /**
     * 启动该活动
     */
    public static void startFrom(Context context, Intent intent) {
        // A passed intent keeps its extras (tag and name) and only gets its target class set; null
        // starts the screen with no extras, leaving mTag and mName null.
        if (intent == null) {
            intent = new Intent(context, NewPersonListActivity.class);
        } else {
            intent.setClass(context, NewPersonListActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle bundle) {
        setContentView(R.layout.activity_newperson_list);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        //获取跳转前传过来的tag和名字
        mTag = intent.getStringExtra("tag");
        mName = intent.getStringExtra("name");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        this.defaultLocation = getResources().getString(R.string.Location_failure_default);
        itemSpace = DisplayUtil.dpToPx(5.0f, this);
        // Cover width is half the screen minus three gaps, e.g. on a 1080px-wide screen with
        // itemSpace 15px (5dp at density 3): 1080 / 2 - 45 = 495px.
        mCoverSize = DisplayUtil.getDisplayMetrics(this).widthPixels / spanSize - itemSpace * 3;
        initLiveList();
        // The progress view shown here is dismissed in onListDataChange, which runs after both
        // success and failure.
        showProgress();
        getLiveList();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        pullView = (PullLayout) findViewById(R.id.pullView);
        rv_livelist = (MyRecyclerView) findViewById(R.id.rv_livelist);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        tv_title.setText(mName);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout pullLayout) {
                // Refresh restarts from the first page and, in the callback, replaces the whole
                // list.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getLiveList();
            }

            @Override
            public void onLoadMore(PullLayout pullLayout) {
                // Page index comes from what is already loaded: 28 items with pageNum 14 gives
                // page 2.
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
        }
    }

    private void initLiveList() {
        mLives = new ArrayList<>();
        mLiveAdapter = new ListAdapter(this, mLives);
        rv_livelist.setLayoutManager(new GridLayoutManager(this, spanSize));
        rv_livelist.setAdapter(mLiveAdapter);
    }

    /**
     * Requests only the children of mTag; the callback branches on currentMode, so callers set
     * currentMode before calling this.
     */
    private void getLiveList() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        //储存上一个页面传过来的tag参数
        param.addParam("parentid", mTag);
        param.addParam("page", String.valueOf(pageNo));
        param.addParam("num", String.valueOf(pageNum));
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/wwj_list?", param, new HttpCallback() {

            @Override
            public void onFailure(Throwable throwable) {
                // On failure the list is left as is; the footer pull stays enabled only if the
                // current size is a non-zero multiple of pageNum.
                if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                // Posted on failure too, so the pull animations and the progress view are always
                // stopped.
                EventBus.getDefault().post(listDataChange);
            }

            @Override
            public void onSuccess(String t) {
                try {
                    ZhuaWaWaListResponse response = new Gson().fromJson(t, ZhuaWaWaListResponse.class);
                    // A non-200 code leaves mLives untouched; a parse error or missing code throws
                    // and is swallowed by the empty catch, with the same result.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<WaWaLiveItem> lives = response.data;
                        if (currentMode == MODE_LOADMORE) {
                        } else {//刷新
                            // Refresh drops the old rows, including any null placeholder, together
                            // with the cached listeners keyed to them.
                            mLives.clear();
                            clearItemListener();
                        }
                        if (lives != null && lives.size() != 0) {
                            mLives.addAll(lives);
                        }
                    }
                } catch (Exception e) {
                }
                // Footer pull is allowed only when the last page looks full: 28 items enables it,
                // 20 or 0 disable it.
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
    public void onListDataChange(ListDataChange data) {
        if (data != listDataChange) {
            return;
        }
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        // mLives is created in initLiveList before any request, so this null check only guards the
        // size test.
        mLives.remove(null);
        if (mLives == null || mLives.size() == 0) {//没有数据
            haveListData = false;
            // Placeholder row that gives the adapter one item for the empty-state layout; a
            // refresh clears it in the request callback.
            mLives.add(null);
        } else {
            haveListData = true;
        }
        // Full redraw because both the content and, on an empty result, the view type may have
        // changed.
        mLiveAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Drops the cached listeners, each of which holds an item and a reference to this
        // activity.
        clearItemListener();
        super.onDestroy();
    }

    private void showItemStatus(int pos, ItemViewHolder holder, WaWaLiveItem item) {//item的点击事项
        // The listener comes from the per-id cache, so a rebound cover gets the listener made for
        // the first item seen with that id since the last clear.
        holder.coverView.setOnClickListener(addItemListener(item.id, item));
    }

    private void showItemUserInfo(ItemViewHolder holder, WaWaLiveItem item) {//设置item的内容和封面大小

        holder.nameView.setText(item.name);//将数据赋值给item
        holder.priceView.setText(item.sub_name);

        //设置封面的宽，高
        holder.coverView.getLayoutParams().width = mCoverSize;
        // Cover height is 88% of its width, e.g. 495px wide gives (int) 435.6 = 435px.
        holder.coverView.getLayoutParams().height = (int) (mCoverSize * 0.88f);

        // The item's image path is turned into a full address by ApiUrls.getImageUrl before
        // loading.
        ImageLoader.loadOriginal(this, holder.coverView, ApiUrls.getImageUrl(item.img));
    }

    private class ListAdapter extends BaseAdapter {

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            //实际上去操作我们怎么去设置每一个view
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            bindItem(itemHolder, position);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, View v, int viewType) {
            return newItemHolder(viewGroup, v, viewType);
        }

        public ListAdapter(Context context, ArrayList<WaWaLiveItem> lives) {
            super(context, lives);
        }

        @Override
        public int getItemViewType(int position) {
            // Every position shares one view type, chosen by whether real data is present, so
            // cards and the empty view never mix in one list.
            if (haveListData) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            if (haveListData) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_home_zhuawawa, parent, false);
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }
        }

        protected ItemViewHolder newItemHolder(ViewGroup viewGroup, View v, int viewType) {
            //每一项的view设置
            return new ItemViewHolder(v);
        }

        protected void bindItem(ItemViewHolder holder, int position) {//控制gridLayout里间距的设置
            if (haveListData) {
                // Outer edges get double spacing: even positions (left column) get 2*itemSpace on
                // the left, odd positions (right column) get it on the right.
                if (position % spanSize == 0) {
                    holder.itemView.setPadding(2 * itemSpace, itemSpace, itemSpace, itemSpace);
                } else if (position % spanSize == 1) {
                    holder.itemView.setPadding(itemSpace, itemSpace, 2 * itemSpace, itemSpace);
                }
                WaWaLiveItem item = (WaWaLiveItem) getItem(position);
                // Skips the null placeholder if it is bound while haveListData is true.
                if (item != null) {
                    showItemUserInfo(holder, item);
                    showItemStatus(position, holder, item);
                }
            } else {
                // The empty-state view is stretched to the RecyclerView's current size so it fills
                // the list area.
                holder.itemView.getLayoutParams().height = rv_livelist.getHeight();
                holder.itemView.getLayoutParams().width = rv_livelist.getWidth();
            }
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView, priceView;
        public XfermodeImageView coverView;
        public ImageView statusView;


        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            priceView = itemView.findViewById(R.id.tv_price);
            coverView = itemView.findViewById(R.id.iv_cover);
            statusView = itemView.findViewById(R.id.iv_status);
        }
    }

    /**
     * Creates the map on first use, then returns the stored listener for an id or creates and
     * stores a new one.
     */
    private ItemClickListener addItemListener(String id, WaWaLiveItem item) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        ItemClickListener listener = mUserInfoListeners.get(id);
        if (listener == null) {
            listener = new ItemClickListener(item);
            mUserInfoListeners.put(id, listener);
        }
        return listener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    /**
     * 封面点击处理
     */
    private class ItemClickListener implements View.OnClickListener {
        private WaWaLiveItem item;

        public ItemClickListener(WaWaLiveItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_cover) {
                // A device_id of "0" marks a grouping entry: its id becomes the parentid of the
                // next list level, shown in a new instance of this activity.
                if ("0".equals(item.device_id)) {//device_id为0时进入下一级列表
                    Intent intent = new Intent();
                    intent.putExtra("tag", item.id);//将数据传到下一个页面
                    intent.putExtra("name", item.name);
                    NewPersonListActivity.startFrom(NewPersonListActivity.this, intent);
                } else {
                    // Playing requires login; without user info the login screen opens and nothing
                    // else happens.
                    if (App.getApp().getUserInfo() == null) {
                        LoginActivity.startFrom(NewPersonListActivity.this, null);
                        return;
                    }
                    HttpClient.ActionParam param = new HttpClient.ActionParam();
                    param.addParam("testwx", "1");
                    param.addParam("from", "android");
                    param.addParam("token", App.getApp().getUserInfo().token);
                    Intent intent = new Intent();
                    // The parameters are joined with "&", which assumes item.url already carries a
                    // query part; the result ends with testwx=1, from=android and the user's
                    // token.
                    intent.putExtra("url", item.url + "&" + param.toQueryString());//把参数拼到网页地址后面
                    ZhuaWaWaWebActivity.startFrom(NewPersonListActivity.this, intent);
                }
            }
        }
    }


}
