/*
 * Binds a mobile number to the current account in two steps. sendCode asks the server to send a
 * code to the entered number; on success, timeStart runs a 60-second countdown on a background
 * executor that posts a shared SendCodeTimeData each second. onTimeChange applies each tick on the
 * main thread to the send button's text and to sendcodeEnable. submit sends the number and code to
 * the bind endpoint, fills in empty names on type "1" oauth entries, saves and broadcasts the
 * returned user info, then closes the screen. sendcodeEnable and submitEnable stop a second
 * request from starting while one is pending.
 */
package com.bratetix.onetwo.module.setting.bindmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.module.login.SendCodeTimeData;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.login.Oauths;
import com.bratetix.onetwo.pojo.setting.BindResponse;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.okhttp.simple.HttpCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BindMobileActivity extends BaseActivity {


    private ImageView iv_back;
    private EditText et_mobile;
    private EditText et_code;
    private TextView tv_sendcode;
    private TextView tv_submit;
    private ExecutorService mExecutorService;
    /**
     * Seconds left in the countdown. The worker thread decrements it and resets it to 60 when the
     * countdown ends.
     */
    private int delayTime = 60;//倒计时总时间
    /**
     * Cleared while a code request or countdown is running. Set again on failure or when the
     * countdown reaches zero.
     */
    private boolean sendcodeEnable = true;
    private boolean submitEnable = true;
    /**
     * Mobile number from the last submit, used to fill empty oauth names in the reply.
     */
    private String bindMobile;
    /**
     * A single instance reused for every tick; the worker updates its time before each post.
     */
    private SendCodeTimeData timeData;

    public static void startFrom(Context context) {
        Intent intent = new Intent(context, BindMobileActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bindmobile);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (mExecutorService != null) {
            // shutdownNow interrupts the worker sleeping in timeStart, which then returns, so no
            // tick is posted after this activity unregisters.
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = findViewById(R.id.iv_back);
        et_mobile = findViewById(R.id.et_mobile);
        et_code = findViewById(R.id.et_code);
        tv_sendcode = findViewById(R.id.tv_sendcode);
        tv_submit = findViewById(R.id.tv_submit);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_sendcode.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sendcode:
                sendCode();
                break;
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    private void sendCode() {
        if (!sendcodeEnable) {
            return;
        }
        final String mobile = et_mobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToastShort(getResources().getString(R.string.Bind_txt_6));
            return;
        }
        // Cleared before the request so repeated taps send only once. After a successful request
        // it stays cleared until the countdown finishes.
        sendcodeEnable = false;
        HttpClient.ActionParam baseParam = new HttpClient.ActionParam();
        baseParam.addParam("mobile", mobile);
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/users/code?", baseParam, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                sendcodeEnable = true;
            }

            @Override
            public void onSuccess(String responseInfo) {
                try {
                    ResponseResult result = new Gson().fromJson(responseInfo, ResponseResult.class);
                    if (result.getApi_code().equals("200")) {
                        showToastShort(result.getApi_msg(getResources().getString(R.string.Bind_txt_8)));
                        timeStart();
                    } else {
                        showToastShort(result.getApi_msg(getResources().getString(R.string.Bind_txt_9)));
                        sendcodeEnable = true;
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                    sendcodeEnable = true;
                }
            }
        });
    }

    private void timeStart() {
        // The executor is created on first use and reused by later countdowns.
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                if (timeData == null) {
                    timeData = new SendCodeTimeData();
                }
                timeData.time = String.valueOf(delayTime);
                // Starting from 60, the loop sleeps a second before each post. It posts "60" down
                // to "0", the last about 61 seconds later, then exits with delayTime at -1.
                while (delayTime >= 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    timeData.time = String.valueOf(delayTime);
                    EventBus.getDefault().post(timeData);
                    delayTime--;
                }
                // Reset so the next countdown starts from 60 again.
                delayTime = 60;
                sendcodeEnable = true;
            }
        });
    }

    private void submit() {
        if (!submitEnable) {
            return;
        }
        // The mobile number is checked before the code, so with both fields empty only the mobile
        // prompt appears.
        final String mobile = et_mobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToastShort(getResources().getString(R.string.Bind_txt_6));
            return;
        }
        bindMobile = mobile;
        String code = et_code.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showToastShort(getResources().getString(R.string.Bind_txt_5));
            return;
        }
        // Blocks further submits until the reply arrives. It is re-enabled on every outcome except
        // a successful bind, which closes the screen.
        submitEnable = false;
        showProgress();
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        // The number is sent as both the external uid and the external name, with the code as
        // token, under type "1".
        param.addParam("type", "1");
        param.addParam("external_uid", mobile);
        param.addParam("external_name", mobile);
        param.addParam("token", code);
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/users/bind?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                super.onFailure(exception);
                submitEnable = true;
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                dismissProgress();
            }

            @Override
            public void onSuccess(String responseInfo) {
                try {
                    BindResponse result = new Gson().fromJson(responseInfo, BindResponse.class);
                    // Any exception inside this block, including a reply without data, ends in the
                    // parse-error toast with submit re-enabled.
                    if (result.getApi_code().equals("200")) {
                        ArrayList<Oauths> oauths = result.data.oauths;
                        if (oauths != null && oauths.size() != 0) {
                            for (Oauths oauths1 : oauths) {
                                // Entries of type "1" with an empty name take the number that was
                                // just submitted.
                                if ("1".equals(oauths1.type)) {
                                    if (TextUtils.isEmpty(oauths1.external_name)) {
                                        oauths1.external_name = bindMobile;
                                    }
                                }

                            }
                        }

                        // The user info is posted only when saveUserInfo reports success; the
                        // screen closes either way.
                        if (saveUserInfo(result.data)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                        showToastShort(result.getApi_msg(getResources().getString(R.string.Bind_txt_2)));
                        finish();
                    } else {
                        showToastShort(result.getApi_msg(getResources().getString(R.string.Bind_txt_3)));
                        submitEnable = true;
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                    submitEnable = true;
                }
                // Runs on every path through onSuccess, including after the catch.
                dismissProgress();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimeChange(SendCodeTimeData time) {
        if (time == null) {
            return;
        }
        // "0" is the countdown's last tick, so it restores the button label and allows sending
        // again. Any other value shows the seconds left and keeps sending blocked.
        if ("0".equals(time.time)) {
            sendcodeEnable = true;
            tv_sendcode.setText(getResources().getString(R.string.Bind_txt_4));
        } else {
            sendcodeEnable = false;
            tv_sendcode.setText(time.time);
        }
    }
}
