/*
 * Lists the user's exchange records page by page from w11/exchange/list, with pull-to-refresh and
 * load-more. Every request, whether it succeeds or fails, posts the shared DuiHuanListData event.
 * onDynamicsChange handles it on the main thread: it stops the pull animations, dismisses progress
 * and refreshes the adapter. The list either holds real items or a single null placeholder, and
 * hasDynamic tells the adapter which layout to inflate and bind. EventBus registration brackets
 * the activity's lifetime, before super.onCreate and before super.onDestroy.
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
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.record.ExchangeRecordItem;
import com.bratetix.onetwo.pojo.record.ExchangeRecordResponse;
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
 * 兑换记录
 */
public class DuiHuanRecordActivity extends BaseActivity {
    /**
     * The mode tells queryDynamic's callback whether to replace the list or append to it.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;

    /**
     * Reuses a caller's intent when one is given, so its extras are kept, and only retargets it to
     * this activity.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, DuiHuanRecordActivity.class);
        } else {
            intent.setClass(context, DuiHuanRecordActivity.class);
        }
        context.startActivity(intent);
    }

    private ExchangeRecordAdapter mDynamicAdapter;
    private MyRecyclerView rv_dynamic;
    private ArrayList<ExchangeRecordItem> mDynamics;
    private PullLayout pullView;
    private int pageNo = 0;
    /**
     * Fixed page size, also used to work out the next page number and whether more data may exist.
     */
    private int pageNum = 15;
    private int currentMode = MODE_REFRESH;

    private ImageView iv_back;

    private String duihuanTxt;
    private String pointName;
    private String balanceName;

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_duihuanrecord);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering before super.onCreate ensures this subscriber exists before afterOnCreate
        // starts the first query.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Labels are read once here and reused for every bound row.
        duihuanTxt = getResources().getString(R.string.ShouYi_txt_21);
        pointName = App.getApp().getAppConfig().point_name;
        balanceName = App.getApp().getAppConfig().balance_name;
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
                // Refresh always restarts from page 0 and later replaces the whole list.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryDynamic();
            }

            @Override
            public void onLoadMore(PullLayout pullLayout) {
                // The next page index comes from how many full pages are already loaded; for
                // example, 30 items / 15 gives page 2.
                pageNo = mDynamics.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryDynamic();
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
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Chooses between the record layout and the single empty-data layout for every row.
     */
    private boolean hasDynamic = false;

    private void initDynamicList() {
        mDynamics = new ArrayList<>();
        mDynamicAdapter = new ExchangeRecordAdapter(this, mDynamics);
        rv_dynamic.setLayoutManager(new LinearLayoutManager(this));
        rv_dynamic.setAdapter(mDynamicAdapter);
    }

    /**
     * One shared instance is posted as a signal only, and it carries no data.
     */
    private DuiHuanListData dynamicListData = new DuiHuanListData();

    private void queryDynamic() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("page", String.valueOf(pageNo));
        param.addParam("num", String.valueOf(pageNum));
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/exchange/list?", param, new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                try {
                    Gson gson = new Gson();

                    ExchangeRecordResponse response = gson.fromJson(t, ExchangeRecordResponse.class);
                    if (response.getApi_code().equals("200")) {
                        ArrayList<ExchangeRecordItem> dtos = response.data;
                        // In refresh mode the old items are cleared only after a 200 response, so
                        // a failed refresh keeps the old list.
                        if (currentMode != MODE_LOADMORE) {
                            mDynamics.clear();
                        }
                        if (dtos != null && dtos.size() != 0) {
                            mDynamics.addAll(dtos);
                        }
                    }
                } catch (Exception e) {

                }
                // only a full last page can be followed by more data
                if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                EventBus.getDefault().post(dynamicListData);
            }

            @Override
            public void onFailure(Throwable t) {
                // On network failure the same rule is applied to the unchanged list, so the footer
                // state stays consistent.
                if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }

                // Posting even on failure ensures the pull animations stop and the progress
                // indicator is dismissed.
                EventBus.getDefault().post(dynamicListData);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicsChange(DuiHuanListData dynamicListData) {

        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        // An empty result gets one null element so the adapter has a row to draw the empty-data
        // layout in, and bindItem never reads that null for data.
        mDynamics.remove(null);
        if (mDynamics == null || mDynamics.size() == 0) {
            hasDynamic = false;
            mDynamics.add(null);
        } else {
            hasDynamic = true;
        }
        mDynamicAdapter.notifyDataSetChanged();
    }


    private class ExchangeRecordAdapter extends BaseAdapter<ExchangeRecordItem, ExchangeRecordHolder> {

        public ExchangeRecordAdapter(Context context, ArrayList<ExchangeRecordItem> datas) {
            super(context, datas);
        }

        /**
         * The view type follows the list-wide flag instead of the item, so after a data change all
         * rows switch layout together.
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
            // Inflation checks hasDynamic directly, which matches the view type returned above
            // because both read the same flag.
            if (hasDynamic) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_exchange_record, parent, false);
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }
        }

        @Override
        protected ExchangeRecordHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new ExchangeRecordHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(ExchangeRecordHolder holder, int position) {
            bindItem(holder, position);
        }

        protected void bindItem(ExchangeRecordHolder holder, int position) {
            if (!hasDynamic) {
                // The empty-data row is stretched to the RecyclerView's current size so it fills
                // the screen.
                holder.itemView.getLayoutParams().height = rv_dynamic.getHeight();
                holder.itemView.getLayoutParams().width = rv_dynamic.getWidth();
            } else {
                ExchangeRecordItem item = getItem(position);
                if (item != null) {
                    holder.rmb.setText(item.exchange_amount);
                    holder.status.setText(item.receive_amount);
                    // created_at is parsed as a whole number of seconds and multiplied by 1000
                    // before formatting; for example, 1000 becomes 1000000. A non-numeric value
                    // throws here.
                    holder.time.setText(DateUtil.formatTime(Long.parseLong(item.created_at) * 1000, "yyyy-MM-dd HH:mm:ss"));
                    holder.shell.setText(item.receive_amount);
                    holder.unit.setText(balanceName);
                    holder.unitSecond.setText(balanceName);
                    // The tip combines the configured point name with the exchange label read in
                    // afterOnCreate.
                    holder.tip.setText(pointName + duihuanTxt);
                }
            }
        }
    }

    /**
     * Caches the row's text views once per holder. For the empty-data layout, lookups of ids it
     * lacks are never used because bindItem only resizes that row.
     */
    private class ExchangeRecordHolder extends RecyclerView.ViewHolder {
        public TextView shell;
        public TextView status;
        public TextView time;
        public TextView rmb, unit, unitSecond, tip;

        public ExchangeRecordHolder(View itemView) {
            super(itemView);
            shell = (TextView) itemView.findViewById(R.id.tv_shell);
            status = (TextView) itemView.findViewById(R.id.tv_status);
            time = (TextView) itemView.findViewById(R.id.tv_time);

            rmb = (TextView) itemView.findViewById(R.id.tv_rmb);
            unit = (TextView) itemView.findViewById(R.id.tv_unit);
            unitSecond = (TextView) itemView.findViewById(R.id.tv_unit1);
            tip = (TextView) itemView.findViewById(R.id.tv_tip);
        }
    }


}
