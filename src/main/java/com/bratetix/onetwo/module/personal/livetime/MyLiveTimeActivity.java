/*
 * Shows the user's live duration for today and in total, each fetched from its own endpoint when
 * the activity is created. Both requests start together in afterOnCreate behind one progress
 * indicator. Each success fills one field of the shared liveTimeData and passes the whole object
 * to EventBus.getDefault().d, and onTimeChage, a main-thread subscriber, rewrites both labels from it. The
 * history row opens HistoryLiveTimeActivity, and the EventBus.getDefault().register(this) call in onCreate is
 * paired with EventBus.getDefault().unregister(this) in onDestroy.
 */
package com.bratetix.onetwo.module.personal.livetime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.livetime.LiveTimeResponse;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的直播时长
 */
public class MyLiveTimeActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView todayTime;
    private TextView historyTime;
    private LinearLayout historyLv;

    //传输数据的bean
    private LiveTimeData liveTimeData = new LiveTimeData();

    /**
     * A null intent gets a fresh one; otherwise the caller's intent keeps its extras and is
     * pointed at this class.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, MyLiveTimeActivity.class);
        } else {
            intent.setClass(context, MyLiveTimeActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mylivetime);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The progress indicator is shown once here, and each of the two callbacks in getUserList
        // dismisses it on success or failure.
        showProgress();
        getUserList();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        todayTime = (TextView) findViewById(R.id.tv_today_time);
        historyTime = (TextView) findViewById(R.id.tv_history_time);
        historyLv = (LinearLayout) findViewById(R.id.lv_history_time);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        historyLv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_back :
                finish();
                break;

            case R.id.lv_history_time :
                HistoryLiveTimeActivity.startFrom(this,null);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Fetches two durations rather than a list: total_time_today fills time1 and live_time_all
     * fills time2, each taken from the first element of data. Only an api code of "200" updates a
     * field, and an empty total_time counts as 0.
     */
    private void getUserList() {
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/total_time_today?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                dismissProgress();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Gson gson = new Gson();
                LiveTimeResponse liveTimeResponse = gson.fromJson(s, LiveTimeResponse.class);
                if (liveTimeResponse.getApi_code().equals("200")) {
                    String total_time = liveTimeResponse.data.get(0).total_time;
                    if(TextUtils.isEmpty(total_time)){
                        total_time = "0";
                    }
                    liveTimeData.time1 = Long.valueOf(total_time);
                    EventBus.getDefault().post(liveTimeData);

                }
                // Runs also when the api code is not "200", so a reply that carries no data still
                // removes the indicator.
                dismissProgress();
            }
        });

        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/live_time_all?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                dismissProgress();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Gson gson = new Gson();
                LiveTimeResponse liveTimeResponse = gson.fromJson(s, LiveTimeResponse.class);
                if (liveTimeResponse.getApi_code().equals("200")) {
                    String total_time = liveTimeResponse.data.get(0).total_time;
                    if(TextUtils.isEmpty(total_time)){
                        total_time = "0";
                    }
                    liveTimeData.time2 = Long.valueOf(total_time);
                    EventBus.getDefault().post(liveTimeData);

                }
                dismissProgress();
            }
        });
    }

    //使用EventBus哦！！
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimeChage(LiveTimeData liveTimeData){
        // Both labels are rewritten from the one object, so a reply for one field also redraws the
        // other with its current value.
        todayTime.setText(formatSecond(liveTimeData.time1));
        historyTime.setText(formatSecond(liveTimeData.time2));
    }

    /**
     * 格式化时间（输入秒时间）
     */
    private String formatSecond(long second){

        // Same arithmetic as in HistoryLiveTimeActivity. For example, 7260 seconds gives hh=2,
        // mm=121-120=1, ss=7260-60-7200=0, so "2时1分0秒".
        long hh = second/3600;
        long mm = second/60 - hh*60;
        long ss = second - mm*60 - hh*60*60;

        if (hh > 0){
            return hh+"时"+mm+"分"+ss+"秒";
        }else if (mm > 0){
            return mm+"分"+ss+"秒";
        }else{
            return ss+"秒";
        }

    }
}
