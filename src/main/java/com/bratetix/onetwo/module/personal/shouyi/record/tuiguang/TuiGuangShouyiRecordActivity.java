/*
 * Shows the signed-in user's paged promotion-earnings records between two selectable dates, with
 * pull-to-refresh and load-more. Every query, whether started on open, by a pull or by a date
 * pick, goes through queryDynamic. queryDynamic sends the page, page size, user id and the two
 * yyyy-MM-dd strings, then updates the shared mDynamics list. It then posts an EventBus event
 * whose main-thread handler ends the pull states and progress and refreshes the adapter. pageNo
 * and currentMode are set just before each query and tell the response handler whether to replace
 * or append rows.
 */
package com.bratetix.onetwo.module.personal.shouyi.record.tuiguang;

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
import com.bratetix.onetwo.module.personal.shouyi.record.game.GameShouyiRecordListData;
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

public class TuiGuangShouyiRecordActivity extends BaseActivity {

    private ImageView iv_back;
    private DateDialog mDateDialog;
    private TextView tv_start;
    private TextView tv_end;
    /**
     * Epoch times backing the date labels; the startString and endString fields derived from them
     * are what the server actually receives.
     */
    private long startTime;
    private long endTime;
    private String startString;
    private String endString;
    /**
     * Label read once from the app config and shown on every record row.
     */
    private String mPointName;

    /**
     * 跳转到此页面
     *
     * @param activity
     * @param intent
     */
    public static void startFrom(Context activity, Intent intent) {
        if (intent == null) {
            intent = new Intent(activity, TuiGuangShouyiRecordActivity.class);
        } else {
            intent.setClass(activity, TuiGuangShouyiRecordActivity.class);
        }
        activity.startActivity(intent);
    }

    private MyRecyclerView rv_dynamic;

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tuiguangshouyirecord);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration comes before super.onCreate, so the subscriber exists before any query
        // result can post its event.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mPointName=App.getApp().getAppConfig().point_name;
        // Default range is the 30 days up to now, and each label is formatted before the first
        // query, which reads startString and endString.
        startTime = DateUtil.getOffsetTime(Calendar.DATE,-30);
        selecteStart();

        endTime = DateUtil.currentTimeMillis();
        selecteEnd();

        pullView.setDelayDist(150);
        initDynamicList();

        showProgress();
        queryDynamic();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        pullView = (PullLayout) findViewById(R.id.pullView);
        rv_dynamic = (MyRecyclerView) findViewById(R.id.rv_record);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout layout) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryDynamic();
            }

            @Override
            public void onLoadMore(PullLayout layout) {
                // Next zero-based page comes from the rows already held, e.g. 30 rows at 15 per
                // page requests page 2.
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
            case R.id.tv_start:
                showStart();
                break;
            case R.id.tv_end:
                showEnd();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private int mWitch;

    /**
     * Reuses one dialog and rebinds its listener on every open; witch 0 edits the start date and 1
     * the end date. The listener reads mWitch rather than the argument, so the side most recently
     * opened decides which field a pick updates.
     */
    private void showDateDialog(int witch) {
        mWitch = witch;
        if (mDateDialog == null) {
            mDateDialog = new DateDialog(TuiGuangShouyiRecordActivity.this);
        }
        long time = witch == 0 ? startTime : endTime;

        mDateDialog.setDate(time);
        mDateDialog.setOnDateSelectListener(new DateDialog.OnDateSelectListener() {
            @Override
            public void onDateSelected(long date,String dateString) {
                if (mWitch == 0) {//开始
                    startTime=date;
                    selecteStart();
                } else if (mWitch == 1) {
                    endTime=date;
                    selecteEnd();
                }

                // Any date change restarts from page 0 in replace mode, so rows from the old range
                // are cleared when the response arrives.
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
        startString = DateUtil.formatTime(startTime, "yyyy-MM-dd");
        tv_start.setText(startString);
    }

    private void selecteEnd() {
        endString = DateUtil.formatTime(endTime, "yyyy-MM-dd");
        tv_end.setText(endString);
    }

    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private DynamicAdapter mDynamicAdapter;
    private ArrayList<TuiGuangShouyiRecordItem> mDynamics;
    private int pageNo = 0;
    /**
     * Page size sent as "num"; it also sets the paging arithmetic for load-more and for enabling
     * the footer.
     */
    private int pageNum = 15;
    private int currentMode = MODE_REFRESH;
    /**
     * Increases with every query; a response whose number is no longer the latest is ignored.
     */
    private volatile int mQuerySeq = 0;
    private PullLayout pullView;
    /**
     * The event object posted after every request. onDynamicsChange subscribes to its type, which
     * is what moves the UI update onto the main thread.
     */
    private GameShouyiRecordListData dynamicListData = new GameShouyiRecordListData();
    /**
     * Chooses between real rows and the single empty-state row. The adapter reads it for view
     * type, inflation and binding, so it must be set before notifyDataSetChanged.
     */
    private boolean hasDynamic = false;

    private void initDynamicList() {
        mDynamics = new ArrayList<>();
        mDynamicAdapter = new DynamicAdapter(this, mDynamics);
        rv_dynamic.setLayoutManager(new LinearLayoutManager(this));
        rv_dynamic.setAdapter(mDynamicAdapter);
    }

    /**
     * The request uses the current pageNo, currentMode and date strings, so callers set those
     * first.
     */
    private void queryDynamic() {
        final int seq = ++mQuerySeq;
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("page", String.valueOf(pageNo));
        param.addParam("num", String.valueOf(pageNum));
        param.addParam("userid", App.getApp().getUserInfo().userid);
        param.addParam("start", startString);
        param.addParam("end", endString);

        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/xingtan/tuiguang?", param, new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                if (seq != mQuerySeq) {
                    return;
                }
                try {
                    TuiGuangShouyiRecordResponse response = new Gson().fromJson(t, TuiGuangShouyiRecordResponse.class);
                    if (response.getApi_code().equals("200")) {
                        ArrayList<TuiGuangShouyiRecordItem> data = response.data;
                        // Refresh and date changes replace the list, while load-more appends; the
                        // list is cleared only after a 200 response has parsed.
                        if (currentMode != MODE_LOADMORE) {
                            mDynamics.clear();
                        }
                        if (data != null && data.size() != 0) {
                            mDynamics.addAll(data);
                        }
                    }
                } catch (Exception e) {
                    // malformed response: keep the current list
                }

                // Load-more stays enabled only when the list holds a nonzero multiple of pageNum
                // rows. For example, 30 rows enables it, while 22 rows means the last page came
                // back short and disables it. The lone empty placeholder (size 1) also disables
                // it.
                if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                EventBus.getDefault().post(dynamicListData);
            }

            @Override
            public void onFailure(Throwable t) {
                if (seq != mQuerySeq) {
                    return;
                }
                // On failure the list is left as it was, and only the footer state and the event
                // update run, so the pull indicators and progress still end.
                if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                EventBus.getDefault().post(dynamicListData);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicsChange(GameShouyiRecordListData dynamicListData) {
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        mDynamics.remove(null);
        if (mDynamics != null && mDynamics.size() != 0) {
            hasDynamic = true;
        } else {
            hasDynamic = false;
            mDynamics.add(null);
        }
        mDynamicAdapter.notifyDataSetChanged();
    }

    private class DynamicAdapter extends BaseAdapter {

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ItemViewHolder) holder, position);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View convertView, int viewType) {
            return createItemHolder(parent, convertView, viewType);
        }

        public DynamicAdapter(Context context, ArrayList<TuiGuangShouyiRecordItem> arrayList) {
            super(context, arrayList);
        }

        /**
         * The view type depends on the whole list rather than the position: 0 for record rows and
         * 1 for the empty placeholder.
         */
        @Override
        public int getItemViewType(int position) {
            return hasDynamic ? 0 : 1;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            if (hasDynamic) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_tuiguang_shouyi, parent, false);
            }
            return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
        }

        protected ItemViewHolder createItemHolder(ViewGroup parent, View v, int viewType) {
            return new ItemViewHolder(v);
        }

        protected void bindItemHolder(ItemViewHolder holder, int position) {
            if (hasDynamic) {
                // getItem comes from BaseAdapter, and the cast relies on mDynamics holding only
                // records whenever hasDynamic is true.
                TuiGuangShouyiRecordItem giftShouyiItem = (TuiGuangShouyiRecordItem) getItem(position);
                if (giftShouyiItem != null) {
                    holder.tvNick.setText(giftShouyiItem.nickname);
                    holder.tvLong.setText(giftShouyiItem.money);
                    holder.tvNum.setText(giftShouyiItem.shouyi);
                    holder.tvTime.setText(giftShouyiItem.date);
                    holder.tvUserNumber.setText(giftShouyiItem.usernumber);
                    holder.tvPointName.setText(mPointName);
                }
            } else {
                // Stretches the single empty-state view to the list's current size so it fills the
                // screen.
                holder.itemView.getLayoutParams().height = rv_dynamic.getHeight();
                holder.itemView.getLayoutParams().width = rv_dynamic.getWidth();
            }
        }
    }

    /**
     * Holds the text views of one record row; the lookups run on both layouts, so views missing
     * from the empty layout stay null and are never touched.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView tvNick;
        public TextView tvLong;
        public TextView tvNum;
        public TextView tvTime;
        public TextView tvUserNumber;
        public TextView tvPointName;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvNum = (TextView) itemView.findViewById(R.id.tv_num);
            tvNick = (TextView) itemView.findViewById(R.id.tv_nick);
            tvLong = (TextView) itemView.findViewById(R.id.tv_long);
            tvUserNumber = (TextView) itemView.findViewById(R.id.tv_usernumber);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvPointName=(TextView) itemView.findViewById(R.id.tv_pointname);
        }
    }
}
