/*
 * Collects identity-verification details and uploads them as one multipart POST: name, mobile, SMS
 * code, ID number, job, bank type and account, agent, and two pictures. Every text edit and every
 * accepted picker result reruns checkSubmit, which enables the submit button only when all of
 * these are filled. Sending a code starts a background countdown that posts SendCodeTimeData
 * through EventBus to onTimeChange on the main thread. Both sides share sendcodeEnable to block
 * repeat requests. After a successful upload the user profile is fetched again and saved, then the
 * screen closes.
 */
package com.bratetix.onetwo.module.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.module.identity.agent.AgentChooseActivity;
import com.bratetix.onetwo.module.login.SendCodeTimeData;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.login.User;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.okhttp.simple.HttpCallback;
import lib.util.PhotoUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IdentityActivity extends BaseActivity implements TextWatcher {

    private ImageView iv_back, iv_id_1, iv_id_2;
    private EditText et_name, et_mobile, et_code, et_identify, et_job, et_count;

    private TextView tv_sendcode, tv_submit, tv_bank, tv_agent;

    private LinearLayout bankLL;
    /**
     * Bank code taken from the "code" extra of the request-15 result; checkSubmit requires it and
     * submit sends it as banktype.
     */
    private String banktype;
    private LinearLayout agentLL;
    /**
     * Agent code taken from the "code" extra of the request-17 result; checkSubmit requires it
     * before submit can run.
     */
    private String agentid;

    /**
     * Created by the first countdown, reused by later ones, and shut down in onDestroy.
     */
    private ExecutorService mExecutorService;
    /**
     * Seconds left in the countdown, decremented by the worker thread and reset to 60 when the
     * loop ends.
     */
    private int delayTime = 60;
    /**
     * Guards sendCode. It is cleared when a request goes out. It is set again on network failure,
     * on a non-200 or unparsable reply, and when the countdown reaches zero.
     */
    private boolean sendcodeEnable = true;
    /**
     * One instance reused for every tick; its time field is overwritten before each post.
     */
    private SendCodeTimeData timeData;
    /**
     * Paths of the pictures returned for request codes 13 and 14; photo_1 is uploaded as
     * id_hand_pic and photo_2 as id_pic.
     */
    private String photo_1, photo_2;
    /**
     * Base progress text, kept so upload-progress updates can append a percentage to it.
     */
    private String tip1;

    /**
     * A passed intent is retargeted here with its extras intact; null creates a new one.
     */
    public static void startFrom(Context context, Intent i) {
        if (i == null) {
            i = new Intent(context, IdentityActivity.class);
        } else {
            i.setClass(context, IdentityActivity.class);
        }
        context.startActivity(i);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_identity);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration comes before super.onCreate and is undone in onDestroy, so onTimeChange can
        // receive ticks for the activity's whole life.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        // The executor exists only once a code has been sent; shutdownNow also tries to interrupt
        // the running countdown task.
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
        iv_id_1 = (ImageView) findViewById(R.id.iv_id_1);
        iv_id_2 = (ImageView) findViewById(R.id.iv_id_2);
        et_name = (EditText) findViewById(R.id.et_name);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_code = (EditText) findViewById(R.id.et_code);
        et_identify = (EditText) findViewById(R.id.et_identify);
        et_job = (EditText) findViewById(R.id.et_job);
        tv_sendcode = (TextView) findViewById(R.id.tv_sendcode);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        et_count = (EditText) findViewById(R.id.et_count);
        tv_bank = (TextView) findViewById(R.id.tv_bank);
        bankLL = (LinearLayout) findViewById(R.id.bankLL);
        agentLL = (LinearLayout) findViewById(R.id.agentLL);
        tv_agent = (TextView) findViewById(R.id.tv_agent);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_sendcode.setOnClickListener(this);
        iv_id_1.setOnClickListener(this);
        iv_id_2.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        // All six text fields share this activity as their watcher, so any edit reruns checkSubmit
        // through afterTextChanged.
        et_code.addTextChangedListener(this);
        et_identify.addTextChangedListener(this);
        et_job.addTextChangedListener(this);
        et_mobile.addTextChangedListener(this);
        et_name.addTextChangedListener(this);
        et_count.addTextChangedListener(this);
        bankLL.setOnClickListener(this);
        agentLL.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        checkSubmit();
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
            case R.id.iv_id_1:
                takePhoto1();
                break;
            case R.id.iv_id_2:
                takePhoto2();
                break;
            case R.id.tv_submit:
                submit();
                break;
            case R.id.bankLL:
                chooseBank();
                break;
            case R.id.agentLL:
                chooseAgent();
                break;
        }
    }

    /**
     * Disables the button first, so every early return leaves it off. It is enabled only when all
     * ten values are non-empty: six text fields, the bank type, both photo paths and the agent id.
     * For example, with everything filled except photo_2, it returns at that check and the button
     * stays disabled.
     */
    private void checkSubmit() {
        tv_submit.setEnabled(false);
        if (TextUtils.isEmpty(et_name.getText().toString())) {
            return;
        }
        if (TextUtils.isEmpty(et_mobile.getText().toString())) {
            return;
        }
        if (TextUtils.isEmpty(et_code.getText().toString())) {
            return;
        }
        if (TextUtils.isEmpty(banktype)) {
            return;
        }
        if (TextUtils.isEmpty(et_count.getText().toString())) {
            return;
        }
        if (TextUtils.isEmpty(et_identify.getText().toString())) {
            return;
        }
        if (TextUtils.isEmpty(et_job.getText().toString())) {
            return;
        }
        if (TextUtils.isEmpty(photo_1)) {
            return;
        }
        if (TextUtils.isEmpty(photo_2)) {
            return;
        }
        if (TextUtils.isEmpty(agentid)) {
            return;
        }
        tv_submit.setEnabled(true);
    }

    private void sendCode() {

        // Ignores taps while a request is in flight or a countdown is running.
        if (!sendcodeEnable) {
            return;
        }

        String mobile = et_mobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToastShort(getResources().getString(R.string.Iden_tip_4));
            return;
        }
        // Cleared before the network call, so taps made while it runs are ignored.
        sendcodeEnable = false;

        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("mobile", mobile);
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/users/code?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                sendcodeEnable = true;
            }

            @Override
            public void onSuccess(String result) {
                try {
                    ResponseResult re = new Gson().fromJson(result, ResponseResult.class);
                    // Only api_code "200" starts the countdown and keeps sending blocked. Any
                    // other code re-enables sending at once. A null code throws inside the try and
                    // ends in the parse-error branch.
                    if (re.getApi_code().equals("200")) {
                        showToastShort(re.getApi_msg(getResources().getString(R.string.Iden_tip_2)));
                        timeStart();
                    } else {
                        showToastShort(re.getApi_msg(getResources().getString(R.string.Iden_tip_3)));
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
     * Runs the resend countdown on a pooled thread. Each pass sleeps one second, posts delayTime,
     * then decrements it. Starting at 60 it posts "60", "59", down to "0", which is 61 ticks over
     * about 61 seconds.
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
                        Thread.currentThread().interrupt();
                        break;
                    }
                    timeData.time = String.valueOf(delayTime);
                    EventBus.getDefault().post(timeData);
                    delayTime--;
                }
                // Prepares the next countdown; sendcodeEnable was already set by onTimeChange on
                // the "0" tick and is set again here from the worker thread.
                delayTime = 60;
                sendcodeEnable = true;
            }
        });

    }

    /**
     * Runs on the main thread for each tick. "0" restores the button label and re-enables sending;
     * any other value shows the remaining seconds and keeps sending blocked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimeChange(SendCodeTimeData timeData) {
        if (timeData == null) {
            return;
        }
        if ("0".equals(timeData.time)) {
            sendcodeEnable = true;
            tv_sendcode.setText(getResources().getString(R.string.Iden_txt_8));
        } else {
            sendcodeEnable = false;
            tv_sendcode.setText(timeData.time);
        }
    }

    /**
     * Request code 13 routes the picked image to photo_1 and iv_id_1 in onActivityResult;
     * takePhoto2 uses 14 for photo_2 and iv_id_2.
     */
    private void takePhoto1() {
        PhotoUtil.choosePhoto(this, 13);
    }

    private void takePhoto2() {
        PhotoUtil.choosePhoto(this, 14);
    }

    /**
     * Sends every field and both pictures in one async POST. It shows a progress dialog that
     * onUploadProgress updates and onFailure or onSuccess dismisses.
     */
    private void submit() {
        tip1 = getResources().getString(R.string.Iden_tip_5);
        showProgress(tip1);

        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("name", et_name.getText().toString());
        param.addParam("phone", et_mobile.getText().toString());
        param.addParam("token", et_code.getText().toString());
        param.addParam("id_card_no", et_identify.getText().toString());
        param.addParam("job_desc", et_job.getText().toString());
        param.addFile("id_hand_pic", new File(photo_1));
        param.addFile("id_pic", new File(photo_2));
        param.addParam("banktype", banktype);
        param.addParam("banknumber", et_count.getText().toString());
        if (!TextUtils.isEmpty(agentid)) {
            param.addParam("agentid", agentid);
        }

        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/userVerify?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                dismissProgressAll();
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onUploadProgress(long complete, long total, boolean isable) {
                // Percentage as a float string cut to five characters: 1 of 3 bytes gives
                // "33.333332", shown as "33.33", and a finished upload shows "100.0".
                String str = String.valueOf(complete / ((float) total) * 100);
                if (str.length() > 5) {
                    str = str.substring(0, 5);
                }
                showProgress(tip1 + " " + str + "%");
            }

            @Override
            public void onSuccess(String result) {
                dismissProgressAll();
                try {
                    ResponseResult re = new Gson().fromJson(result, ResponseResult.class);
                    // On "200", getUserInfo refreshes the profile and then closes the screen; any
                    // other code leaves the form open for another try.
                    if (re.getApi_code().equals("200")) {
                        showToastShort(re.getApi_msg(getResources().getString(R.string.Iden_tip_6)));
                        getUserInfo();
                    } else {
                        showToastShort(re.getApi_msg(getResources().getString(R.string.Iden_tip_7)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });

    }

    /**
     * Fetches the current user with the cached token, then closes this screen in every case:
     * network failure, a non-200 or unparsable reply, or a completed save.
     */
    private void getUserInfo() {

        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("token", App.getApp().getUserInfo().token);
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/users?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                finish();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    User user = new Gson().fromJson(result, User.class);
                    if (user.getApi_code().equals("200")) {
                        // The saved user info is broadcast on EventBus only when saveUserInfo
                        // returns true.
                        if (saveUserInfo(user)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                    }
                } catch (Exception e) {
                }
                finish();
            }
        });
    }

    /**
     * The chosen bank is read in onActivityResult under request code 15, from its "code" and
     * "name" extras.
     */
    private void chooseBank() {
        BankChooseActivity.startFromResult(this, null);
    }

    /**
     * The chosen agent is read in onActivityResult under request code 17, from its "code" and
     * "name" extras.
     */
    private void chooseAgent() {
        AgentChooseActivity.startFromResult(this, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results change nothing. Each accepted one stores its value, updates the
        // matching view and reruns checkSubmit, because picker results do not fire the text
        // watchers.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 13) {
                photo_1 = PhotoUtil.getPath(this, data.getData());
                // Shows a 150 by 150 preview of the chosen file.
                ImageLoader.loadResizedSource(this, iv_id_1, 150, 150, photo_1);
                checkSubmit();
            } else if (requestCode == 14) {
                photo_2 = PhotoUtil.getPath(this, data.getData());
                ImageLoader.loadResizedSource(this, iv_id_2, 150, 150, photo_2);
                checkSubmit();
            } else if (requestCode == 15) {
                banktype = data.getStringExtra("code");
                tv_bank.setText(data.getStringExtra("name"));
                checkSubmit();
            } else if (requestCode == 17) {
                agentid = data.getStringExtra("code");
                tv_agent.setText(data.getStringExtra("name"));
                checkSubmit();
            }
        }

    }
}
