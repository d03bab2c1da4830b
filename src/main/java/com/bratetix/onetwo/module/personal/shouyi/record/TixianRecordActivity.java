/*
 * Shows the signed-in user's withdrawal records as a paged list with pull-to-refresh and pull-up
 * loading. Each query sends a zero-based page index and a page size to the withdraw list endpoint.
 * A successful response either replaces the shared mDynamics list or is appended to it. Success
 * and failure both post one event, which is handled on the main thread to stop the pull animations
 * and the progress view and to refresh the adapter. When no records exist, the adapter switches
 * every row to an empty-data layout, which is backed by a single null placeholder entry.
 */
package com.bratetix.onetwo.module.personal.shouyi.record;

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
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.record.WithDrawRecordItem;
import com.bratetix.onetwo.pojo.record.WithDrawRecordResponse;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.okhttp.simple.HttpCallback;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;
import lib.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 提现记录
 */
public class TixianRecordActivity extends BaseActivity {

    private ImageView iv_back;
    private PullLayout pullView;
    private MyRecyclerView rv_dynamic;
    private TixianRecordAdapter mDynamicAdapter;
    private ArrayList<WithDrawRecordItem> mDynamics;

    /**
     * Status labels are read from resources once in afterOnCreate, so binding a row only picks
     * among these three strings.
     */
    private String txsuccess;
    private String txing;
    private String txfail;
    /**
     * pageNo is sent as "page" and pageNum as "num". pageNum also decides whether another page may
     * exist.
     */
    private int pageNo = 0;
    private int pageNum = 15;
    /**
     * Read when the response arrives: MODE_REFRESH replaces the list and MODE_LOADMORE appends to
     * it.
     */
    private int currentMode = MODE_REFRESH;
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    /**
     * One reused instance is posted as the event. It carries no data and only signals that a query
     * has finished.
     */
    private TiXianListData dynamicListData = new TiXianListData();
    /**
     * Switches every row between record and empty layouts, so it must be set before
     * notifyDataSetChanged.
     */
    private boolean hasDynamic = false;

    /**
     * Reuses the caller's intent when one is given, so its extras travel along and only the target
     * class changes.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, TixianRecordActivity.class);
        } else {
            intent.setClass(context, TixianRecordActivity.class);
        }
        context.startActivity(intent);
    }


    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tixianrecord);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with unregister in onDestroy, so the bus stops holding this activity once it is
        // gone.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

        txsuccess = getResources().getString(R.string.ShouYi_txt_16);
        txing = getResources().getString(R.string.ShouYi_txt_17);
        txfail = getResources().getString(R.string.ShouYi_txt_18);

        // The list and adapter must exist before queryDynamic, because the callbacks and the
        // subscriber write into mDynamics.
        initDynamicList();
        showProgress();
        queryDynamic();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        pullView = (PullLayout) findViewById(R.id.pullView);
        rv_dynamic = (MyRecyclerView) findViewById(R.id.rv_dynamic);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);

        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout pullLayout) {
                // Refresh always restarts from page 0. The response then clears the list before
                // adding the new records.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryDynamic();
            }

            @Override
            public void onLoadMore(PullLayout pullLayout) {
                // The next page is derived from what is already held. For example, 30 items / 15
                // gives page 2, the third zero-based page.
                pageNo = mDynamics.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryDynamic();
            }
        });


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vid = v.getId();
        if (vid == R.id.iv_back) {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initDynamicList() {
        mDynamics = new ArrayList<>();
        mDynamicAdapter = new TixianRecordAdapter(this, mDynamics);
        rv_dynamic.setLayoutManager(new LinearLayoutManager(this));
        rv_dynamic.setAdapter(mDynamicAdapter);
    }

    private void queryDynamic() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("page", String.valueOf(pageNo));
        param.addParam("num", String.valueOf(pageNum));

        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/withdraw/list?", param, new HttpCallback() {
            @Override
            public void onSuccess(String o) {

                try {

                    WithDrawRecordResponse response = new Gson().fromJson(o, WithDrawRecordResponse.class);
                    // Only api_code "200" changes the list. A parse error or any other code leaves
                    // mDynamics as it was, and the code below still runs.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<WithDrawRecordItem> dynamics = response.data;
                        // Refresh clears the list even when the new page comes back empty, so an
                        // empty result shows the empty view.
                        if (currentMode != MODE_LOADMORE) {
                            mDynamics.clear();
                        }
                        boolean hasData = dynamics != null && dynamics.size() != 0;
                        if (hasData) {
                            mDynamics.addAll(dynamics);
                        }
                    }
                } catch (Exception e) {
                }

                // A nonzero multiple of the page size suggests more may follow. For example, 30
                // items enables the footer, while 37 or 0 disables it.
                if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }

                // Posting instead of updating views here lets the MAIN-thread subscriber do all UI
                // work, whatever thread this callback uses.
                EventBus.getDefault().post(dynamicListData);
            }

            @Override
            public void onFailure(Throwable e) {

                // a full last page means there may be another one to load
                if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                EventBus.getDefault().post(dynamicListData);
            }
        });
    }

    /**
     * Runs after every query, successful or not, so the refresh and load-more indicators and the
     * progress view are always closed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicsChange(TiXianListData dynamicListData) {
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        // An empty result adds a single null row, so the adapter has one item to draw as the
        // full-size empty view.
        mDynamics.remove(null);
        if (mDynamics == null || mDynamics.size() == 0) {
            hasDynamic = false;
            // placeholder row for the empty view
            mDynamics.add(null);
        } else {
            hasDynamic = true;
        }
        mDynamicAdapter.notifyDataSetChanged();
    }


    private class TixianRecordViewHolder extends RecyclerView.ViewHolder {

        public TextView shellText;
        public TextView statusText;
        public TextView timeText;

        public TixianRecordViewHolder(View itemView) {
            super(itemView);
            shellText = (TextView) itemView.findViewById(R.id.tv_shell);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    private class TixianRecordAdapter extends BaseAdapter {

        public TixianRecordAdapter(Context context, ArrayList<WithDrawRecordItem> list) {
            super(context, list);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((TixianRecordViewHolder) holder, position);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View view, int type) {
            return newViewHolder(parent, view, type);
        }

        /**
         * Every row gets the same type, taken from hasDynamic, so the record and empty layouts are
         * never mixed in one pass.
         */
        @Override
        public int getItemViewType(int position) {
            if (hasDynamic) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            if (hasDynamic) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_withdraw_record, parent, false);
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }
        }


        protected TixianRecordViewHolder newViewHolder(ViewGroup parent, View view, int type) {
            TixianRecordViewHolder dynamicViewHolder = new TixianRecordViewHolder(view);
            return dynamicViewHolder;
        }

        /**
         * Casting to WithDrawRecordItem depends on hasDynamic being true, which rules out the null
         * placeholder case.
         */
        protected void bindItemView(TixianRecordViewHolder holder, int position) {
            if (hasDynamic) {
                WithDrawRecordItem dynamic = (WithDrawRecordItem) getItem(position);

                if (dynamic != null) {
                    // status 1 maps to txsuccess and 0 to txing. Any other value falls through to
                    // txfail.
                    if (dynamic.status == 1) {
                        holder.statusText.setText(txsuccess);
                    } else if (dynamic.status == 0) {
                        holder.statusText.setText(txing);
                    } else {
                        holder.statusText.setText(txfail);
                    }
                    // created_at is taken as seconds and scaled to milliseconds for DateUtil. For
                    // example, "60" becomes 60000.
                    holder.timeText.setText(DateUtil.formatTime(Long.parseLong(dynamic.created_at) * 1000,"yyyy-MM-dd HH:mm:ss"));
                    holder.shellText.setText(dynamic.amount);
                }
            } else {
                // empty view fills the whole list
                holder.itemView.getLayoutParams().height = rv_dynamic.getHeight();
                holder.itemView.getLayoutParams().width = rv_dynamic.getWidth();
            }

        }


    }
}
