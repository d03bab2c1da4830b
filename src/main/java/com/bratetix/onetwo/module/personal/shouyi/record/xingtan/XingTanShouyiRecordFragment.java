/*
 * Shows a paged list of income records for the current user between two chosen dates, fetched from
 * the w11/xingtan/yongjin endpoint. The range defaults to the last 30 days. Two text views show it
 * as yyyy-MM-dd strings, and those same strings are what queryDynamic sends, so the range must be
 * formatted before any query. Refresh, load-more and date changes all set pageNo and currentMode
 * and then call queryDynamic, whose callback fills mDynamics and posts dynamicListData on the
 * EventBus. onDynamicsChange then runs on the main thread, stops the pull indicators and redraws
 * the adapter, which shows either record rows or a single full-size empty view.
 */
package com.bratetix.onetwo.module.personal.shouyi.record.xingtan;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.HttpClient.ActionParam;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.record.TuiGuangShouyiRecordItem;
import com.bratetix.onetwo.pojo.record.TuiGuangShouyiRecordResponse;
import com.bratetix.onetwo.widget.dialog.DateDialog;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

import lib.okhttp.simple.HttpCallback;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;
import lib.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XingTanShouyiRecordFragment extends BaseFragment {


    private PullLayout pullView;
    private MyRecyclerView rv_dynamic;
    private TextView tv_start;
    private TextView tv_end;
    private String mPointName;
    private DateDialog mDateDialog;
    private long startTime;
    private long endTime;
    private String startString;
    private String endString;
    private int mWitch;//0是开始 1是结束
    /**
     * Zero-based page index sent as "page". pageNum is the page size sent as "num", and also the
     * divisor used to derive the next page and to decide whether more pages may exist.
     */
    private int pageNo = 0;
    private int pageNum = 15;
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    /**
     * Decides whether a successful response replaces mDynamics (refresh) or is appended to it
     * (load more).
     */
    private int currentMode = MODE_REFRESH;
    /**
     * Increases with every query; a response whose number is no longer the latest is ignored.
     */
    private volatile int mQuerySeq = 0;
    /**
     * Carries no data; this one shared instance is posted only as a signal that a request
     * finished.
     */
    private XingTanShouyiRecordListData dynamicListData = new XingTanShouyiRecordListData();
    /**
     * Chooses between the record layout and the empty-data layout for every row of the adapter.
     */
    private boolean hasDynamic = false;

    /**
     * Backing list shared with mDynamicAdapter, so changes here appear after notifyDataSetChanged.
     * It holds a single null placeholder when there are no records.
     */
    private ArrayList<TuiGuangShouyiRecordItem> mDynamics;
    private RecordAdapter mDynamicAdapter;

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_xingtanshouyirecord);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so the fragment receives the list events
        // posted by its own requests while it exists.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mPointName = App.getApp().getAppConfig().point_name;
        // The default range runs from 30 days before now up to now. These millisecond values seed
        // the date dialog and the formatted range strings.
        startTime = DateUtil.getOffsetTime(Calendar.DATE, -30);
        endTime = DateUtil.currentTimeMillis();
        // Uses pullView, so onFindView must already have assigned it.
        pullView.setDelayDist(150);
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        // The range strings must be set before queryDynamic reads them, and initDynamicList must
        // create mDynamics before the callbacks touch it, so this order matters.
        selecteStart();
        selecteEnd();
        initDynamicList();
        showProgress();
        queryDynamic();

    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        pullView = (PullLayout) findViewById(R.id.pullView);
        rv_dynamic = (MyRecyclerView) findViewById(R.id.rv_record);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.OnPullListener() {
            // A pull-down refresh restarts at page 0 and replaces the whole list.
            @Override
            public void onRefresh(PullLayout pullLayout) {
                //刷新
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryDynamic();
            }

            @Override
            public void onLoadMore(PullLayout pullLayout) {
                //加载更多
                pageNo = mDynamics.size() / pageNum;
                // The next page is derived from how many rows are held. With 30 rows and pageNum
                // 15, pageNo becomes 2, the third zero-based page.
                currentMode = MODE_LOADMORE;
                queryDynamic();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_start:
                showStart();
                break;
            case R.id.tv_end:
                showEnd();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * mWitch records which end of the range is being edited, so the shared dialog's callback knows
     * what to update.
     */
    private void showDateDialog(int witch) {
        mWitch = witch;
        // The dialog is created once and reused, but its listener is replaced on every call.
        if (mDateDialog == null) {
            mDateDialog = new DateDialog(getActivity());
        }
        // Opens at the date currently chosen for the end of the range being edited.
        mDateDialog.setDate(witch == 0 ? startTime : endTime);
        mDateDialog.setOnDateSelectListener(new DateDialog.OnDateSelectListener() {
            @Override
            public void onDateSelected(long time, String datestr) {
                //实现回调并切换日期
                int result = mWitch;
                // Stores the picked time and reformats the matching label and query string. It
                // then reloads page 0 in refresh mode so the list reflects the new range.
                if (result == 0) {
                    startTime = time;
                    selecteStart();
                } else if (result == 1) {
                    endTime = time;
                    selecteEnd();
                }
                // 切换日期后 再次调用
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryDynamic();

            }
        });
        mDateDialog.show();
    }

    private void showStart() {
        showDateDialog(0);
    }

    private void showEnd() {
        showDateDialog(1);
    }

    private void selecteStart() {
        // Updates both startString, which queryDynamic sends as "start", and the visible label.
        startString = DateUtil.formatTime(startTime, "yyyy-MM-dd");
        tv_start.setText(startString);
    }

    private void selecteEnd() {
        endString = DateUtil.formatTime(endTime, "yyyy-MM-dd");
        tv_end.setText(endString);
    }

    /**
     * Must run before any query, since the callbacks and onDynamicsChange read mDynamics and
     * mDynamicAdapter.
     */
    private void initDynamicList() {
        mDynamics = new ArrayList<>();
        mDynamicAdapter = new RecordAdapter(getActivity(), mDynamics);
        rv_dynamic.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_dynamic.setAdapter(mDynamicAdapter);
    }


    /**
     * Sends one page request with page, num, userid and the formatted date range. The result
     * arrives asynchronously and reaches the views only through the EventBus signal.
     */
    private void queryDynamic() {
        final int seq = ++mQuerySeq;
        ActionParam params = new ActionParam();
        params.addParam("page", String.valueOf(pageNo));
        params.addParam("num", String.valueOf(pageNum));
        params.addParam("userid", App.getApp().getUserInfo().userid);
        params.addParam("start", startString);
        params.addParam("end", endString);
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/xingtan/yongjin?", params, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                if (seq != mQuerySeq) {
                    return;
                }
                // A full last page means more may exist: 30 rows allows pulling the footer, while
                // 37 or 0 rows disables it. On failure the list keeps its current rows.
                if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                // Posted even on failure so the progress and pull indicators are stopped.
                EventBus.getDefault().post(dynamicListData);
            }

            @Override
            public void onSuccess(String s) {
                if (seq != mQuerySeq) {
                    return;
                }
                try {
                    Gson gson = new Gson();
                    TuiGuangShouyiRecordResponse response = gson.fromJson(s, TuiGuangShouyiRecordResponse.class);
                    // Any code other than "200" leaves mDynamics untouched, even in refresh mode.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<TuiGuangShouyiRecordItem> dynamics = response.data;
                        // Refresh mode drops the old rows before adding the new page, while
                        // load-more appends.
                        if (currentMode != MODE_LOADMORE) {
                            mDynamics.clear();
                        }
                        if (dynamics != null && dynamics.size() != 0) {
                            mDynamics.addAll(dynamics);
                        }
                    }
                } catch (Exception ex) {

                }
                // Parse errors are swallowed above, so this footer check and the signal below
                // still run for every response.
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
     * Runs on the main thread whatever thread the HTTP callback used, so all view updates happen
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicsChange(XingTanShouyiRecordListData data) {
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        // An empty result becomes a single null entry, giving the adapter exactly one row for the
        // empty-data layout. hasDynamic switches the layout of every row accordingly.
        mDynamics.remove(null);
        if (mDynamics == null || mDynamics.size() == 0) {
            hasDynamic = false;
            mDynamics.add(null);
        } else {
            hasDynamic = true;
        }
        mDynamicAdapter.notifyDataSetChanged();
    }


    /**
     * Every position gets the same view type, taken from hasDynamic, so the whole list is either
     * records or the one empty view.
     */
    private class RecordAdapter extends BaseAdapter {

        public RecordAdapter(Context context, ArrayList<TuiGuangShouyiRecordItem> dataList) {
            super(context, dataList);
        }

        @Override
        public int getItemViewType(int position) {
            return hasDynamic ? 0 : 1;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            if (hasDynamic) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_xingtan_shouyi, parent, false);
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            return createRecordHolder(parent, view, viewType);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((RecordViewHolder) holder, position);
        }

        protected RecordViewHolder createRecordHolder(ViewGroup parent, View view, int viewType) {
            return new RecordViewHolder(view);
        }

        protected void bindItem(RecordViewHolder holder, final int position) {
            if (hasDynamic) {
                // getItem returns the list entry, which is cast here; null entries are skipped.
                TuiGuangShouyiRecordItem item = (TuiGuangShouyiRecordItem) getItem(position);
                if (item != null) {
                    holder.nickText.setText(item.nickname);
                    holder.longText.setText(item.money);
                    holder.numText.setText(item.shouyi);
                    holder.timeText.setText(item.date);
                    holder.userNumberText.setText(item.usernumber);
                    // Every row shows the same point name, read from the app config in
                    // afterOnCreate.
                    holder.pointNameText.setText(mPointName);
                }
            } else {
                // The empty view is stretched to the RecyclerView's current size so it fills the
                // list area.
                holder.itemView.getLayoutParams().height = rv_dynamic.getHeight();
                holder.itemView.getLayoutParams().width = rv_dynamic.getWidth();
            }
        }
    }


    /**
     * Looks up the text views of one row once, so binding does not search the view tree again.
     */
    private class RecordViewHolder extends RecyclerView.ViewHolder {

        public TextView numText;
        public TextView nickText;
        public TextView longText;
        public TextView userNumberText;
        public TextView timeText;
        public TextView pointNameText;

        public RecordViewHolder(View itemView) {
            super(itemView);
            numText = (TextView) itemView.findViewById(R.id.tv_num);
            nickText = (TextView) itemView.findViewById(R.id.tv_nick);
            longText = (TextView) itemView.findViewById(R.id.tv_long);
            userNumberText = (TextView) itemView.findViewById(R.id.tv_usernumber);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            pointNameText = (TextView) itemView.findViewById(R.id.tv_pointname);
        }

    }


}
