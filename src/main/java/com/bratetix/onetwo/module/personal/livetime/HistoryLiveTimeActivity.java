/*
 * Lets the user pick a start and end date, checks the range, asks the server for the total live
 * duration between them, and shows it as hours, minutes and seconds. Both dates start at today;
 * the date dialog writes both the string fields and the labels, checkInput validates the label
 * text, and queryInfo sends the strings. A successful reply stores the total in the shared
 * liveTimeHistoryData and passes it to EventBus.getDefault().d, and onTimeChage, a main-thread subscriber
 * for that type, then writes the result label. The EventBus.getDefault().register(this) call in onCreate is paired
 * with EventBus.getDefault().unregister(this) in onDestroy.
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
import com.bratetix.onetwo.pojo.livetime.LiveTimeHistoryResponse;
import com.bratetix.onetwo.widget.dialog.DateDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import lib.okhttp.simple.HttpCallback;
import lib.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistoryLiveTimeActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView startTime;
    private TextView endTime;
    private LinearLayout start_time_ll;
    private LinearLayout end_time_ll;

    /**
     * Which date the open dialog targets: 0 for start, 1 for end. It is read when a date is
     * picked, not when the listener is built.
     */
    private int mWitch;
    private DateDialog mDateDialog;
    private String startTimeStr;
    private String endTimeStr;
    private TextView tv_query;
    private Date dateStart,dateEnd;
    private TextView time;
    /**
     * One instance is reused for every query, and each success overwrites time before passing it
     * on.
     */
    private LiveTimeHistoryData liveTimeHistoryData = new LiveTimeHistoryData();

    /**
     * A null intent gets a fresh one; otherwise the caller's intent keeps its extras and is
     * retargeted at this class before starting.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, HistoryLiveTimeActivity.class);
        } else {
            intent.setClass(context, HistoryLiveTimeActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_historylivetime);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        time = (TextView) findViewById(R.id.tv_time);
        tv_query = (TextView) findViewById(R.id.tv_query);
        endTime = (TextView) findViewById(R.id.end_time);
        startTime = (TextView) findViewById(R.id.start_time);
        end_time_ll = (LinearLayout) findViewById(R.id.end_time_ll);
        start_time_ll = (LinearLayout) findViewById(R.id.start_time_ll);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        // Fields and labels start at today in the same yyyy-MM-dd pattern that checkInput parses,
        // so a query made without picking anything covers just today.
        String format = DateUtil.formatNow("yyyy-MM-dd");
        endTime.setText(format);
        startTime.setText(format);
        startTimeStr = format;
        endTimeStr = format;
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        start_time_ll.setOnClickListener(this);
        end_time_ll.setOnClickListener(this);
        tv_query.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.start_time_ll:
                showDateDialog(0);
                break;
            case R.id.end_time_ll:
                showDateDialog(1);
                break;
            case R.id.tv_query:
                // The request is sent only after checkInput accepts both dates; a rejected range
                // shows a toast and sends nothing.
                if (checkInput()){
                    queryInfo();
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The dialog is built once and reused, but its listener is replaced on every open. Each pick
     * writes the field and its label together, so checkInput (which reads labels) and queryInfo
     * (which sends strings) see the same date.
     */
    private void showDateDialog(int witch) {
        mWitch = witch;
        if (mDateDialog == null) {
            mDateDialog = new DateDialog(this);
        }
        mDateDialog.setOnDateSelectListener(new DateDialog.OnDateSelectListener() {
            @Override
            public void onDateSelected(long timeStamp, String time) {
                if (mWitch == 0) {
                    startTimeStr = time;
                    startTime.setText(startTimeStr);
                } else if (mWitch == 1) {
                    endTimeStr = time;
                    endTime.setText(endTimeStr);
                }
            }
        });
        mDateDialog.show();
    }

    private void queryInfo() {

        // Sends the dates as begin and end, with fixed page, num and start values; the progress
        // indicator is dismissed on both failure and success.
        showProgress();
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("page", "0");
        param.addParam("num", "15");
        param.addParam("start", "0");
        param.addParam("begin", startTimeStr);
        param.addParam("end", endTimeStr);
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved+"w11/live_anytime?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                dismissProgress();
            }

            @Override
            public void onSuccess(String s) {
                dismissProgress();
                Gson gson = new Gson();
                LiveTimeHistoryResponse liveTimeHistoryResponse = gson.fromJson(s, LiveTimeHistoryResponse.class);
                // Only an api code of "200" updates the display; an empty total_time becomes "0",
                // so the label then shows "0秒".
                if (liveTimeHistoryResponse.getApi_code().equals("200")){
                    String total_time = liveTimeHistoryResponse.data.total_time;
                    if(TextUtils.isEmpty(total_time)){
                        total_time = "0";
                    }
                    liveTimeHistoryData.time = Long.valueOf(total_time);
                    EventBus.getDefault().post(liveTimeHistoryData);
                }
            }
        });
    }

    //使用EventBus哦！！
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimeChage(LiveTimeHistoryData liveTimeHistoryData){
        // The LiveTime_txt_3 string is put in front of the formatted seconds. ThreadMode.MAIN lets
        // this touch the TextView even though the value comes from a network callback.
        time.setText(getResources().getString(R.string.LiveTime_txt_3)+formatSecond(liveTimeHistoryData.time));
    }

    /**
     * Each rejection shows its own toast and returns false. Dates parse as midnight, so a start or
     * end of today passes the "later than now" checks, while tomorrow fails them.
     */
    public boolean checkInput() {

        if (TextUtils.isEmpty(startTime.getText().toString())){
            showToastShort(getResources().getString(R.string.LiveTime_tip_1));
            return false;
        }

        if (TextUtils.isEmpty(endTime.getText().toString())){
            showToastShort(getResources().getString(R.string.LiveTime_tip_2));
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            dateStart = sdf.parse(startTime.getText().toString());
            dateEnd = sdf.parse(endTime.getText().toString());
            if (dateStart.getTime() > dateEnd.getTime()){
                showToastShort(getResources().getString(R.string.LiveTime_tip_3));
                return false;
            }
            if (dateStart.getTime() > new Date().getTime()){
                showToastShort(getResources().getString(R.string.LiveTime_tip_4));
                return false;
            }

            if (dateEnd.getTime() > new Date().getTime()){
                showToastShort(getResources().getString(R.string.LiveTime_tip_5));
                return false;
            }

            // Whole days come from integer division of the millisecond gap. Dates 30 days apart
            // give 30 and pass; 31 days apart give 31 and are rejected, so a range covers at most
            // 31 calendar days.
            if ((dateEnd.getTime() - dateStart.getTime())/(1000 * 60 * 60 * 24) > 30){
                showToastShort(getResources().getString(R.string.LiveTime_tip_6));
                return false;
            }
        } catch (ParseException e) {
            showToastShort(getResources().getString(R.string.LiveTime_tip_7));
            return false;
        }
        return true;
    }

    /**
     * 格式化时间（输入秒时间）
     */
    private String formatSecond(long second){

        // Splits seconds into hours, leftover minutes and leftover seconds. For example, 3725
        // gives hh=1, mm=62-60=2, ss=3725-120-3600=5, so "1时2分5秒". Leading units are dropped only
        // from the top: 3605 gives "1时0分5秒".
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
