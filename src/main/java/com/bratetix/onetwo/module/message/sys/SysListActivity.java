/*
 * Shows a paged list of system notices fetched over HTTP, with pull-down refresh and pull-up load
 * more. Every response, success or failure, updates mList and then posts a SysListListData event.
 * The main-thread subscriber stops the pull animations, hides the progress indicator and sets
 * haveListData, which the adapter reads to choose between notice rows and one full-size empty
 * view. Tapping a row opens its link in WebActivity. Click listeners are cached by position and
 * cleared whenever the list is replaced.
 */
package com.bratetix.onetwo.module.message.sys;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.message.SysNewItem;
import com.bratetix.onetwo.pojo.message.SysNewsListResponse;
import com.bratetix.onetwo.widget.activity.WebActivity;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;
import lib.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SysListActivity extends BaseActivity {

    private ImageView iv_back;
    private MyRecyclerView rv_list;
    private PullLayout pullView;

    /**
     * Backing list shared with the adapter; it holds the loaded notices, or one null placeholder
     * when nothing was loaded.
     */
    private ArrayList<SysNewItem> mList;
    /**
     * Zero-based page index sent as the "page" parameter.
     */
    private int pageNo = 0;
    /**
     * Page size. The request sends the literal "15" rather than this field, so the two values must
     * change together.
     */
    private int pageNum = 15;
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    /**
     * Decides whether a successful response replaces mList or appends to it.
     */
    private int currentMode = MODE_REFRESH;

    private SysListAdapter mAdapter;

    /**
     * A caller's intent is reused with only its target class changed, so any extras it carries
     * reach this activity. A null intent gets a fresh one.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, SysListActivity.class);
        } else {
            intent.setClass(context, SysListActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_syslist);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering before super.onCreate means the subscriber already exists before any request
        // started during creation posts its event.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // initList must run first, because the request callbacks use mList and mAdapter.
        initList();
        showProgress();
        getNoticeList();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rv_list = (MyRecyclerView) findViewById(R.id.rv_list);
        pullView = (PullLayout) findViewById(R.id.pullView);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout pullRefreshLayout) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getNoticeList();
            }

            @Override
            public void onLoadMore(PullLayout pullRefreshLayout) {
                // The next page comes from the count already loaded. For example, 30 items divided
                // by 15 gives page 2, the third page. The footer pull is only enabled at exact
                // multiples of 15, so the division has no remainder.
                pageNo = mList.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getNoticeList();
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
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops events reaching a destroyed activity, and clearing the cache drops
        // the listeners that hold items.
        EventBus.getDefault().unregister(this);
        clearItemListener();
        super.onDestroy();
    }

    private void initList() {

        mList = new ArrayList<>();
        mAdapter = new SysListAdapter(this, mList);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setAdapter(mAdapter);
    }

    private void getNoticeList() {

        final HttpClient.ActionParam params = new HttpClient.ActionParam();
        params.addParam("page", String.valueOf(pageNo));
        params.addParam("num", "15");

        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/system/notice?", params, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {

                // The footer pull is allowed only when the list is non-empty and an exact multiple
                // of 15, meaning the last page came back full. For example, 30 items enables it,
                // while 22 or 0 items disable it.
                if (mList.size() % pageNum == 0 && mList.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }

                // Even on failure the event is posted, so the spinners and progress indicator are
                // dismissed and the list is left unchanged.
                EventBus.getDefault().post(sysListListData);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    // A parse error or null response lands in the catch below and leaves mList as
                    // it was. The pull state and event are still handled after it.
                    SysNewsListResponse response = new Gson().fromJson(content, SysNewsListResponse.class);
                    // Any api_code other than "200" leaves the list untouched.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<SysNewItem> data = response.data;

                        // A refresh drops the old rows and the position-keyed listeners, because
                        // cached listeners still hold the old item at each position.
                        if (currentMode != MODE_LOADMORE) {
                            mList.clear();
                            clearItemListener();
                        }

                        if (data != null && data.size() != 0) {
                            mList.addAll(data);
                        }
                        mAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }

                if (mList.size() % pageNum == 0 && mList.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                EventBus.getDefault().post(sysListListData);

            }
        });
    }

    /**
     * One shared instance is posted every time; it carries no data and only signals that the list
     * changed.
     */
    private SysListListData sysListListData = new SysListListData();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSysListChange(SysListListData sysListListData) {
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        // Any placeholder from an earlier empty result is dropped before the list is checked.
        mList.remove(null);
        // When the list is empty, the flag is cleared and one null row is added so the adapter has
        // a single item to draw as the empty view.
        if (mList == null || mList.size() == 0) {
            haveListData = false;
            // placeholder entry so the empty view gets a row
            mList.add(null);
        } else {
            haveListData = true;
        }
        // haveListData is set before notifying because both the view type and the inflated layout
        // read it.
        mAdapter.notifyDataSetChanged();
    }

    private class SysListAdapter extends BaseAdapter {

        public SysListAdapter(Context context, ArrayList<SysNewItem> list) {
            super(context, list);
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends on the activity-wide flag, not on the position, so all rows share
            // one type at any moment.
            if (haveListData) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            if (haveListData) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_syslist, parent, false);
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return newViewHolder(parent, itemView, viewType);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((ItemViewHolder) holder, position);
        }


        protected ItemViewHolder newViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new ItemViewHolder(itemView);
        }

        protected void bindItemView(ItemViewHolder holder, int position) {
            if (haveListData) {
                final SysNewItem item = (SysNewItem) getItem(position);
                // This null check also skips the placeholder row if it is bound while the flag is
                // still true.
                if (item != null) {
                    holder.titleView.setText(item.title);
                    // strdate is parsed with a full date-time pattern and shown as month-day plus
                    // hour.
                    long date = DateUtil.parseTime(item.getStrdate(), "yyyy-MM-dd HH:mm:ss");
                    holder.timeView.setText(DateUtil.formatTime(date, "MM-dd HH时"));
                    // The listener is reused for this position until clearItemListener runs.
                    ItemClickListener listener = addItemListener(position, item);
                    holder.itemView.setOnClickListener(listener);
                }
            } else {
                // The empty view is stretched to the size of the RecyclerView so it fills the
                // screen.
                holder.itemView.getLayoutParams().height = rv_list.getHeight();
                holder.itemView.getLayoutParams().width = rv_list.getWidth();
            }
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView timeView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_txt);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * Maps an adapter position to its click listener. Created lazily and cleared on refresh and on
     * destroy.
     */
    private HashMap<Integer, ItemClickListener> mUserInfoListeners;

    private ItemClickListener addItemListener(int pos, SysNewItem item) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        ItemClickListener itemClickListener = mUserInfoListeners.get(pos);
        // The first listener stored for a position keeps its item, so a later item at the same
        // position gets the old listener unless the map was cleared.
        if (itemClickListener == null) {
            itemClickListener = new ItemClickListener(item);
            mUserInfoListeners.put(pos, itemClickListener);
        }
        return itemClickListener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }


    private class ItemClickListener implements View.OnClickListener {
        private SysNewItem item;

        public ItemClickListener(SysNewItem data) {
            this.item = data;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            // The link passes through buildItemUrl, so the user token is added only for the API
            // host.
            intent.putExtra("url", buildItemUrl(item.http_address));
            intent.putExtra("title",item.title);
            WebActivity.startFrom(SysListActivity.this, intent);
        }
    }


    /**
     * Compares the link's host with the API host, ignoring case. On a match, the token is appended
     * with "?" for a path like /a, or with "&" for /a?x=1. Other hosts, or links without a
     * parseable host, are returned unchanged.
     */
    private String buildItemUrl(String address) {
        String host = Uri.parse(address).getHost();
        String apiHost = Uri.parse(ApiUrls.mainHostResolved).getHost();
        if (host == null || apiHost == null || !host.equalsIgnoreCase(apiHost)) {
            return address;
        }
        return address + (address.contains("?") ? "&" : "?") + "token=" + App.getApp().getUserInfo().token;
    }

    /**
     * Starts true and is changed only by onSysListChange.
     */
    private boolean haveListData = true;
}
