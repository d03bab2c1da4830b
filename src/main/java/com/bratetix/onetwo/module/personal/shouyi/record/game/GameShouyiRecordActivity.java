/*
 * Lists the signed-in user's game earnings inside a chosen date range, as a paged list with
 * pull-to-refresh and pull-up loading. The range starts as the last 30 days and can be changed by
 * tapping either date label. That opens one shared DateDialog and then reloads from the first
 * page. Each query sends the user id, the formatted range and the paging values. A successful
 * response replaces or extends mDynamics. Success and failure both post a GameShouyiRecordListData
 * event, handled on the main thread to close the indicators and refresh the adapter. When nothing
 * is found, every row is drawn as the empty layout.
 */
package com.bratetix.onetwo.module.personal.shouyi.record.game;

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
import com.bratetix.onetwo.pojo.record.GameShouyiRecordItem;
import com.bratetix.onetwo.pojo.record.GameShouyiRecordResponse;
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

/**
 * 游戏收益查询
 */
public class GameShouyiRecordActivity extends BaseActivity {

    private ImageView iv_back;
    private MyRecyclerView rv_dynamic;
    private PullLayout pullView;
    private GameRecordAdapter mDynamicAdapter;
    private ArrayList<GameShouyiRecordItem> mDynamics;
    private TextView tv_start;
    private TextView tv_end;
    private DateDialog mDateDialog;
    /**
     * Records which label opened the dialog: 0 for start, 1 for end. The shared date listener
     * reads it when a date is picked.
     */
    private int mWitch;
    /**
     * Millisecond values that drive the dialog's initial date. The matching strings in yyyy-MM-dd
     * form are what the server receives.
     */
    private long startTime;
    private long endTime;
    private String startString;
    private String endString;

    /**
     * Zero-based page index and page size, sent as "page" and "num". The size also decides whether
     * the load-more footer stays enabled.
     */
    private int pageNo = 0;
    private int pageNum = 15;
    /**
     * Checked in the response callback to choose between replacing and appending results.
     */
    private int currentMode = MODE_REFRESH;
    /**
     * Increases with every query; a response whose number is no longer the latest is ignored.
     */
    private volatile int mQuerySeq = 0;
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private GameShouyiRecordListData dynamicListData = new GameShouyiRecordListData();
    private boolean hasDynamic = false;

    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, GameShouyiRecordActivity.class);
        } else {
            intent.setClass(context, GameShouyiRecordActivity.class);
        }
        context.startActivity(intent);
    }


    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_gameshouyirecord);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

        // The range defaults to 30 days before now through now. Each select call updates the label
        // and the string that is sent.
        startTime = DateUtil.getOffsetTime(Calendar.DATE,-30);
        selecteStart();

        endTime = DateUtil.currentTimeMillis();
        selecteEnd();

        pullView.setDelayDist(150);

        // Creates mDynamics and the adapter before the first query, because the callbacks and the
        // subscriber write into them.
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
            public void onRefresh(PullLayout pullLayout) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryDynamic();
            }

            @Override
            public void onLoadMore(PullLayout pullLayout) {
                // The next page comes from the held count. For example, 45 items / 15 requests
                // page 3.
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
        } else if (vid == R.id.tv_start) {
            showStart();
        } else if (vid == R.id.tv_end) {
            showEnd();
        }
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The dialog is built once and reused. Each call seeds it with the current start or end time
     * and installs a fresh listener.
     */
    private void showDateDialog(int witch) {

        mWitch = witch;
        if (mDateDialog == null) {
            mDateDialog = new DateDialog(this);
        }
        // Any value other than 0 opens the dialog on endTime.
        long time = mWitch == 0 ? startTime : endTime;
        mDateDialog.setDate(time);
        mDateDialog.setOnDateSelectListener(new DateDialog.OnDateSelectListener() {
            @Override
            public void onDateSelected(long time, String timeStr) {
                // Only 0 and 1 update a bound, yet any selection still triggers a reload below.
                if (mWitch == 0) {
                    startTime = time;
                    selecteStart();
                } else if (mWitch == 1) {
                    endTime = time;
                    selecteEnd();
                }
                // A new range makes the held pages stale, so loading restarts from page 0 and
                // replaces the list.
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

    /**
     * Keeps startString, which is sent, in step with the label. Call it after every change to
     * startTime.
     */
    private void selecteStart() {
        startString = DateUtil.formatTime(startTime, "yyyy-MM-dd");
        tv_start.setText(startString);
    }

    /**
     * Same as selecteStart, for endTime and endString.
     */
    private void selecteEnd() {
        endString = DateUtil.formatTime(endTime, "yyyy-MM-dd");
        tv_end.setText(endString);
    }

    private void initDynamicList() {
        mDynamics = new ArrayList<>();
        mDynamicAdapter = new GameRecordAdapter(this, mDynamics);
        rv_dynamic.setLayoutManager(new LinearLayoutManager(this));
        rv_dynamic.setAdapter(mDynamicAdapter);
    }

    private void queryDynamic() {
        final int seq = ++mQuerySeq;
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("page", String.valueOf(pageNo));
        param.addParam("num", String.valueOf(pageNum));
        // Reads userid from the app's current user info on every query, so it uses whoever is
        // signed in at that moment.
        param.addParam("userid", App.getApp().getUserInfo().userid);
        // The range is sent as the formatted date strings, not as millisecond values.
        param.addParam("start", startString);
        param.addParam("end", endString);

        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/game/shouyi_jilu?", param, new HttpCallback() {
            @Override
            public void onSuccess(String o) {
                if (seq != mQuerySeq) {
                    return;
                }

                try {

                    GameShouyiRecordResponse response = new Gson().fromJson(o, GameShouyiRecordResponse.class);
                    // Only api_code "200" touches the list. Parse errors are swallowed, leaving
                    // mDynamics unchanged before the footer check.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<GameShouyiRecordItem> dynamics = response.data;
                        // A refresh clears old rows even if the new range returns nothing, so the
                        // empty view replaces stale results.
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

                // The footer stays pullable only for a nonzero multiple of 15. For example, 30
                // rows enables it, while 14 or 0 disables it.
                if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }

                // The UI update is handed to the MAIN-thread subscriber instead of touching views
                // in this callback.
                EventBus.getDefault().post(dynamicListData);
            }

            @Override
            public void onFailure(Throwable e) {
                if (seq != mQuerySeq) {
                    return;
                }

                // a full last page means there may be another one to load
                if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                // A failed request keeps the current rows. The footer is recomputed from them and
                // the same completion event is posted.
                EventBus.getDefault().post(dynamicListData);
            }
        });
    }

    /**
     * Always runs after a query, so both pull indicators and the progress view are closed on
     * success and failure alike.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicsChange(GameShouyiRecordListData dynamicListData) {
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        mDynamics.remove(null);
        // An empty result gets one null row, giving the adapter a single item to show the empty
        // layout.
        if (mDynamics == null || mDynamics.size() == 0) {
            hasDynamic = false;
            // placeholder row for the empty view
            mDynamics.add(null);
        } else {
            hasDynamic = true;
        }
        mDynamicAdapter.notifyDataSetChanged();
    }


    private class GameRecordViewHolder extends RecyclerView.ViewHolder {

        public TextView numText;
        public TextView gameText;

        public GameRecordViewHolder(View itemView) {
            super(itemView);
            numText = (TextView) itemView.findViewById(R.id.tv_num);
            gameText = (TextView) itemView.findViewById(R.id.tv_game);
        }
    }

    private class GameRecordAdapter extends BaseAdapter {

        public GameRecordAdapter(Context context, ArrayList<GameShouyiRecordItem> list) {
            super(context, list);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((GameRecordViewHolder) holder, position);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View view, int type) {
            return newViewHolder(parent, view, type);
        }

        /**
         * All rows share one type from hasDynamic, so recycled views never mix record and empty
         * layouts.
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
            // The layout choice follows hasDynamic, matching the holder that newViewHolder wraps
            // around it.
            if (hasDynamic) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_gameshouyi, parent, false);
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }
        }


        protected GameRecordViewHolder newViewHolder(ViewGroup parent, View view, int type) {
            GameRecordViewHolder dynamicViewHolder = new GameRecordViewHolder(view);
            return dynamicViewHolder;
        }

        /**
         * Record binding runs only when hasDynamic is true. Otherwise the single placeholder row
         * is resized instead.
         */
        protected void bindItemView(GameRecordViewHolder holder, int position) {
            if (hasDynamic) {

                GameShouyiRecordItem dynamic = (GameShouyiRecordItem) getItem(position);

                if (dynamic != null) {

                    // name and money are shown as they are. Any formatting is left to the server
                    // values.
                    holder.gameText.setText(dynamic.name);
                    holder.numText.setText(dynamic.money);
                }
            } else {
                // empty view fills the whole list
                holder.itemView.getLayoutParams().height = rv_dynamic.getHeight();
                holder.itemView.getLayoutParams().width = rv_dynamic.getWidth();
            }

        }


    }
}
