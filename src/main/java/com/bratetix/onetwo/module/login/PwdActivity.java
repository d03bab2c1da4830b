/*
 * Resets a password in two steps: the user requests a verification code for a mobile number, then
 * submits the number, the code and a twice-entered new password to the server. A successful code
 * request starts a countdown on an executor thread, which posts a reused SendCodeTimeData once a
 * second over EventBus, and onTimeChange shows it on the main thread. sendcodeEnable and
 * submitEnable make repeat taps do nothing while a request or countdown is running. The executor
 * and the EventBus registration are both torn down in onDestroy.
 */
package com.bratetix.onetwo.module.login;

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
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.okhttp.simple.HttpCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PwdActivity extends BaseActivity {
    private EditText et_pwd_confirm;
    private EditText et_pwd;
    private EditText et_code;
    private EditText et_mobile;
    private ImageView iv_back;
    private TextView tv_sendcode;
    private TextView tv_submit;

    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, PwdActivity.class);
        } else {
            intent.setClass(context, PwdActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pwd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subscribes onTimeChange to countdown events; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * Created lazily by the first countdown and null until then.
     */
    private ExecutorService mExecutorService;

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts a running countdown, whose sleep then throws InterruptedException
        // and ends the task. This stops further events before this activity unregisters.
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_pwd_confirm = (EditText) findViewById(R.id.et_pwd_confirm);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_sendcode = (TextView) findViewById(R.id.tv_sendcode);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_sendcode.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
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


    /**
     * Seconds left in the countdown. The worker thread decrements it and resets it to 60 when the
     * loop ends.
     */
    private int delayTime = 60;
    /**
     * False from the moment a code request is sent until the request fails or the countdown shows
     * "0". While it is false, taps on the send button are ignored.
     */
    private boolean sendcodeEnable = true;

    /**
     * Only an empty number is rejected before the request. The flag is cleared before posting so a
     * second tap during the request does nothing. On code "200" the countdown starts and the flag
     * stays false; network, server and parse errors restore it at once.
     */
    private void sendCode() {

        if (!sendcodeEnable) {
            return;
        }
        String mobile = et_mobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToastShort(getResources().getString(R.string.Pwd_txt_2));
            return;
        }
        sendcodeEnable = false;
        HttpClient.ActionParam params = new HttpClient.ActionParam();
        params.addParam("mobile", mobile);
        params.addParam("from", "findpwd");
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/users/code?", params, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                sendcodeEnable = true;
            }

            @Override
            public void onSuccess(String json) {
                try {
                    ResponseResult result = new Gson().fromJson(json, ResponseResult.class);
                    if (result.getApi_code().equals("200")) {
                        showToastShort(result.getApi_msg(getResources().getString(R.string.Pwd_tip_2)));
                        timeStart();
                    } else {
                        showToastShort(result.getApi_msg(getResources().getString(R.string.Pwd_tip_6)));
                        sendcodeEnable = true;
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                    sendcodeEnable = true;
                }
            }
        });
    }

    /**
     * One instance is reused for every countdown event, so each post carries the same object with
     * its time field overwritten.
     */
    private SendCodeTimeData timeData;

    /**
     * Sleeps one second before each post, so with delayTime at 60 it posts "60", "59", down to
     * "0": 61 events over about 61 seconds, decrementing after each. Leaving the loop resets
     * delayTime to 60 and reopens sending. An interrupt returns early and skips that reset.
     */
    private void timeStart() {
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
                delayTime = 60;
                sendcodeEnable = true;
            }
        });
    }

    /**
     * Blocks a second reset request while one is in flight. It is restored on any failure but not
     * after success, because the activity then finishes.
     */
    private boolean submitEnable = true;

    /**
     * Checks the mobile number, code, new password, confirmation and their equality in that order,
     * stopping at the first problem with a toast. Both empty-password cases share Pwd_txt_8. The
     * comparison is exact, so "abc" and "abc " count as different.
     */
    private void submit() {
        if (!submitEnable) {
            return;
        }
        String mobile = et_mobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToastShort(getResources().getString(R.string.Pwd_txt_2));
            return;
        }
        String code = et_code.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showToastShort(getResources().getString(R.string.Pwd_txt_3));
            return;
        }

        String pwd = et_pwd.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            showToastShort(getResources().getString(R.string.Pwd_txt_8));
            return;
        }

        String pwdConfirm = et_pwd_confirm.getText().toString();
        if (TextUtils.isEmpty(pwdConfirm)) {
            showToastShort(getResources().getString(R.string.Pwd_txt_8));
            return;
        }

        if (!pwd.equals(pwdConfirm)) {
            showToastShort(getResources().getString(R.string.Pwd_tip_3));
            return;
        }
        submitEnable = false;
        showProgress();
        HttpClient.ActionParam params = new HttpClient.ActionParam();
        params.addParam("mobile", mobile);
        params.addParam("password", pwd);
        params.addParam("code", code);
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/users/reset-pwd?", params, new HttpCallback() {

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                submitEnable = true;
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                dismissProgress();
            }

            @Override
            public void onSuccess(String json) {
                try {
                    ResponseResult result = new Gson().fromJson(json, ResponseResult.class);
                    // On "200" it shows getApi_msg with Pwd_tip_1 and finishes. Other codes show
                    // getApi_msg with Pwd_tip_5 and allow a retry.
                    if (result.getApi_code().equals("200")) {
                        showToastShort(result.getApi_msg(getResources().getString(R.string.Pwd_tip_1)));
                        finish();
                    } else {
                        showToastShort(result.getApi_msg(getResources().getString(R.string.Pwd_tip_5)));
                        submitEnable = true;
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                    submitEnable = true;
                }
                dismissProgress();
            }
        });
    }

    /**
     * Runs on the main thread because events come from the worker thread and views may only be
     * changed there. "0" restores the Pwd_txt_4 label and reopens sending; any other value shows
     * the seconds left and keeps sending blocked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimeChange(SendCodeTimeData data) {
        if (data == null) {
            return;
        }

        if ("0".equals(data.time)) {
            sendcodeEnable = true;
            tv_sendcode.setText(getResources().getString(R.string.Pwd_txt_4));
        } else {
            sendcodeEnable = false;
            tv_sendcode.setText(data.time);
        }
    }
}
