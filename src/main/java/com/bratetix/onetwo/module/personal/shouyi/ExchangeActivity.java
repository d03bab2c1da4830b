/*
 * Shows the user's point balance and a fixed list of exchange amounts, and sends an exchange
 * request when a row is tapped. Config values read in afterOnCreate (point name, balance name and
 * the duihuan_bili rate) feed the adapter, which shows each amount beside rate times that amount.
 * A per-position listener cache links each row to withDraw, which posts the amount and, on a 200
 * api_code, calls getSelfUserInfo again. The balance text comes from onUserInfoChanged, an
 * EventBus subscriber, so the activity stays registered from onCreate to onDestroy.
 */
package com.bratetix.onetwo.module.personal.shouyi;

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
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.module.personal.shouyi.record.DuiHuanRecordActivity;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.recyclerview.AutoMeasureLinearLayoutManager;
import lib.util.NumberUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExchangeActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_exchangerecord;
    private TextView tv_point;
    private MyRecyclerView rv_list;
    /**
     * Exchange amounts in points, filled once by initList and never changed afterwards, so a row
     * position always maps to the same value.
     */
    private ArrayList<Float> mList;
    private ValueAdapter mAdapter;
    /**
     * Row click listeners keyed by adapter position; created lazily by addItemListener and emptied
     * in onDestroy.
     */
    private HashMap<Integer, ItemClickListener> mUserInfoListeners;
    private TextView tv_pointname;
    private String pointName;
    private String balanceName;
    /**
     * Multiplier from points to the balance unit; 1.0 until afterOnCreate replaces it with the
     * duihuan_bili config value.
     */
    private float rate = 1.0f;

    /**
     * Reuses the caller's intent when one is given, keeping its extras and only replacing its
     * target class; otherwise a fresh intent is built.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, ExchangeActivity.class);
        } else {
            intent.setClass(context, ExchangeActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pointexchange);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so the subscriber is in place before the base class's
        // setup callbacks run; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The names and rate are read before initList because the adapter reads these fields
        // whenever it binds a row.
        pointName = App.getApp().getAppConfig().point_name;
        balanceName = App.getApp().getAppConfig().balance_name;
        rate = App.getApp().getAppConfig().duihuan_bili;
        initList();
        // Called directly with null to show the stored point value at once; the method never reads
        // its argument, so null is fine here.
        onUserInfoChanged(null);
        getSelfUserInfo();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        tv_pointname = (TextView) findViewById(R.id.tv_pointname);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_exchangerecord = (TextView) findViewById(R.id.tv_exchangerecord);
        tv_point = (TextView) findViewById(R.id.tv_point);
        rv_list = (MyRecyclerView) findViewById(R.id.rv_list);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        // The header label shows balance_name, while each row shows point_name beside its amount.
        tv_pointname.setText(App.getApp().getAppConfig().balance_name);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_exchangerecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_exchangerecord:
                DuiHuanRecordActivity.startFrom(this, null);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        clearItemListener();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo userInfo) {
        // Ignores the posted UserInfo and reads the point value from App's stored user info, so it
        // shows whatever App holds when the event arrives.
        tv_point.setText(App.getApp().getUserInfo().point);
    }


    private void initList() {
        mList = new ArrayList<>();
        mList.add(100f);
        mList.add(200f);
        mList.add(300f);
        mList.add(500f);
        mList.add(1000f);
        mAdapter = new ValueAdapter(this, mList);
        rv_list.setLayoutManager(new AutoMeasureLinearLayoutManager(this));
        rv_list.setAdapter(mAdapter);
    }

    /**
     * Sends the amount string to the w11/exchange endpoint; every outcome, success, refusal or
     * network failure, is reported only through a toast.
     */
    private void withDraw(String amount) {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("amount", amount);
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/exchange?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    // A null or malformed body, or a missing api_code, throws inside this try and
                    // ends in the JSON parse error toast below.
                    ResponseResult responseResult = gson.fromJson(result, ResponseResult.class);
                    // Only the exact string "200" counts as success; any other code shows the
                    // message from getApi_msg, given ShouYi_tip_1 as its argument.
                    if (responseResult.getApi_code().equals("200")) {
                        //兑换成功
                        showToastShort(responseResult.getApi_msg(getResources().getString(R.string.ShouYi_tip_2)));
                        // Repeats the start-up getSelfUserInfo call so the shown point balance can
                        // follow the exchange.
                        getSelfUserInfo();
                    } else {
                        showToastShort(responseResult.getApi_msg(getResources().getString(R.string.ShouYi_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    /**
     * Bound to one row; keeps that row's amount and passes it to withDraw on each tap.
     */
    private class ItemClickListener implements View.OnClickListener {
        private float pointValue;

        public ItemClickListener(float pointValue) {
            this.pointValue = pointValue;
        }


        @Override
        public void onClick(View v) {
            // Uses the same "0" pattern as the row's displayed amount, so the value sent matches
            // what the user sees.
            withDraw(NumberUtil.format(pointValue, "0"));
        }
    }

    /**
     * Returns the cached listener for a position, creating it on first use. Later calls ignore
     * pointValue, which holds only because mList never changes after initList.
     */
    private ItemClickListener addItemListener(int position, float pointValue) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<Integer, ItemClickListener>();
        }
        ItemClickListener listener = mUserInfoListeners.get(position);
        if (listener == null) {
            listener = new ItemClickListener(pointValue);
            mUserInfoListeners.put(position, listener);
        }
        return listener;
    }

    /**
     * Drops the listeners when the activity is destroyed; the map object itself is kept.
     */
    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    private class ValueAdapter extends BaseAdapter<Float, ItemViewHolder> {

        public ValueAdapter(Context context, ArrayList<Float> list) {
            super(context, list);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_exchange_value, parent,
                    false);
        }

        @Override
        protected ItemViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new ItemViewHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(ItemViewHolder holder, int position) {
            // Example: with rate 1.5 and the 200-point row, the row shows 200 and, as its balance
            // amount, 300.
            float point = getItem(position);
            holder.pointText.setText(NumberUtil.format(point, "0"));
            holder.shellText.setText(NumberUtil.format(rate * point, "0"));
            holder.unitText.setText(balanceName);
            holder.pointNameText.setText(pointName);
            // Rebinding a recycled row at the same position reuses the cached listener instead of
            // allocating a new one.
            holder.itemView.setOnClickListener(addItemListener(position, point));
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView pointText;
        public TextView shellText;
        public TextView unitText;
        public TextView pointNameText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Looked up inside the row view, so this is the row's own amount text, not the
            // activity's balance view with the same id.
            pointText = (TextView) itemView.findViewById(R.id.tv_point);
            shellText = (TextView) itemView.findViewById(R.id.tv_shell);
            unitText = (TextView) itemView.findViewById(R.id.tv_unit);
            pointNameText = (TextView) itemView.findViewById(R.id.tv_pointname);
        }
    }

}
