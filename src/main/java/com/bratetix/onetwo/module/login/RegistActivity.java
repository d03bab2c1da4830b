/*
 * Registration screen: it asks the server for a verification code for a mobile number, then
 * submits the mobile number, code and password to create an account. A successful code request
 * starts a background countdown that posts SendCodeTimeData events through EventBus once a second.
 * onTimeChange receives them on the main thread and relabels the send button. The flags
 * sendcodeEnable and submitEnable block repeat taps while a request or countdown is running, and
 * each failure path sets them back. A successful registration stores the returned token, marks the
 * registration and finishes the activity.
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
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.login.LoginResponse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.okhttp.simple.HttpCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegistActivity extends BaseActivity {
    private EditText et_mobile, et_code, et_pwd, et_pwd_confirm;
    private TextView tv_sendcode, tv_submit;
    private ImageView iv_back;
    /**
     * Created lazily on the first successful code request and shut down in onDestroy.
     */
    private ExecutorService mExecutorService;
    /**
     * One event object, reused and posted over and over by the countdown task.
     */
    private SendCodeTimeData timeData;
    /**
     * The countdown thread decrements this from 60 down to -1, then resets it to 60.
     */
    private int delayTime = 60;//验证码发送时间
    /**
     * Cleared while a code request or countdown is running. Failure paths, the countdown's end and
     * a "0" tick set it back.
     */
    private boolean sendcodeEnable = true;
    /**
     * Cleared while registration is in flight; only failure paths reset it, because success
     * finishes the activity.
     */
    private boolean submitEnable = true;

    /**
     * Reuses a caller's intent, keeping its extras, by pointing it at this class; builds a fresh
     * intent when none is given.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, RegistActivity.class);
        } else {
            intent.setClass(context, RegistActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_regist);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy, so onTimeChange receives ticks only while the
        // activity is alive.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (mExecutorService != null) {
            // shutdownNow below interrupts the running countdown, so its sleep throws and the task
            // returns without posting more ticks.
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
    protected void afterOnCreate(Bundle savedInstanceState) {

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
     * The flag is cleared before the request. After that, only the countdown or a failure path
     * enables sending again.
     */
    private void sendCode() {
        if (sendcodeEnable == false) {
            return;
        }
        String mobile = et_mobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToastShort(getResources().getString(R.string.Pwd_txt_2));
            return;
        }
        sendcodeEnable = false;
        HttpClient.ActionParam p = new HttpClient.ActionParam();
        p.addParam("mobile", mobile);
        p.addParam("from", "reg");
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/users_code?", p, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                sendcodeEnable = true;
            }

            @Override
            public void onSuccess(String result) {
                try {
                    ResponseResult responseResult = new Gson().fromJson(result, ResponseResult.class);
                    // Only api_code "200" counts as success. Any other code, a network failure or
                    // unparseable JSON shows a toast and enables the button again.
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort(responseResult.getApi_msg(getResources().getString(R.string.Pwd_tip_2)));
                        timeStart();
                    } else {
                        showToastShort(responseResult.getApi_msg(getResources().getString(R.string.Pwd_tip_6)));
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
     * Each call submits one task to a cached pool. The task posts one tick per second: "60" after
     * the first second, down to "0", which makes 61 ticks in all.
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
                // Set before the first sleep but not posted, so the label keeps its old text until
                // the first tick arrives.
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
                // Reset so the next successful request counts down from 60 again. The flag is set
                // here even though the "0" tick has already set it on the main thread.
                delayTime = 60;
                sendcodeEnable = true;
            }
        });
    }

    /**
     * Checks run in order: mobile, password, confirmation, then whether the two passwords match.
     * The first failure stops the submit with a toast, and both empty-password cases show the same
     * message.
     */
    private void submit() {
        if (submitEnable == false) {
            return;
        }
        String mobile = et_mobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToastShort(getResources().getString(R.string.Pwd_txt_2));
            return;
        }
        String pwd = et_pwd.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            showToastShort(getResources().getString(R.string.Pwd_txt_8));
            return;
        }
        String pwd_confirm = et_pwd_confirm.getText().toString();
        if (TextUtils.isEmpty(pwd_confirm)) {
            showToastShort(getResources().getString(R.string.Pwd_txt_8));
            return;
        }
        if (!pwd.equals(pwd_confirm)) {
            showToastShort(getResources().getString(R.string.Pwd_tip_3));
            return;
        }
        // Cleared only after validation passes, so a rejected form can be submitted again right
        // away.
        submitEnable = false;
        showProgress();
        HttpClient.ActionParam p = new HttpClient.ActionParam();
        p.addParam("type", "1");
        // The mobile number is sent as both external_uid and external_name, and the verification
        // code is sent as the token parameter.
        p.addParam("external_uid", mobile);
        p.addParam("external_name", mobile);
        p.addParam("token", et_code.getText().toString());
        p.addParam("password", pwd);

        App.getApp().setLoginType("");
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/users_oauth?", p, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                submitEnable = true;
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                dismissProgress();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    LoginResponse responseResult = new Gson().fromJson(result, LoginResponse.class);
                    if (responseResult.getApi_code().equals("200")) {
                        // On "200" the returned token is saved. If saving throws, a toast appears
                        // and the form stays usable for another try.
                        boolean saveSuc = saveLoginInfo(responseResult);
                        if (saveSuc) {
                            App.getApp().saveRegistTag(true);
                            finish();
                        } else {
                            showToastShort(getResources().getString(R.string.Login_tip_1));
                            submitEnable = true;
                        }
                    } else {
                        showToastShort(responseResult.getApi_msg(getResources().getString(R.string.Regist_tip_2)));
                        submitEnable = true;
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                    submitEnable = true;
                }
                // Reached after every branch of onSuccess, including the parse-error catch, so the
                // progress indicator is dismissed whatever the outcome.
                dismissProgress();
            }
        });

    }


    /**
     * Builds a new UserInfo holding only the response token and returns false if storing it
     * throws.
     */
    private boolean saveLoginInfo(LoginResponse responseResult) {
        UserInfo userInfo = new UserInfo();
        try {
            userInfo.token = responseResult.token;
            App.getApp().saveUserInfo(userInfo);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs on the main thread because it changes tv_sendcode. A "0" tick restores the send label
     * and enables sending; any other value shows the seconds left and keeps sending disabled.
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
