/*
 * Shows a purchase screen for one VIP package and sends the buy request for either the current
 * user's account or another account number typed in. The package arrives as the "vip" intent
 * extra, is read in onGetIntent and is rendered by showHorseInfo. The number field, tv_nick and
 * okMode together track whose account is targeted. A text watcher on the field sets okMode, and
 * okMode decides what a tap on otherokLL does. A nickname lookup stores its result in mUserName
 * and posts the shared userInfoData event, and the main-thread subscriber copies mUserName into
 * tv_nick.
 */
package com.bratetix.onetwo.module.vip;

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
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.module.zuojia.UserInfoData;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.login.User;
import com.bratetix.onetwo.pojo.shop.Vip;

import lib.okhttp.simple.HttpCallback;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VipBuyActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_nick;
    private TextView tv_submit;
    private TextView tv_balancename;
    private TextView tv_haoma, tv_time, tv_price, tv_other;
    private EditText et_usernumber;
    private LinearLayout otherLL, otherokLL;
    /**
     * The watcher keeps this in step with the field: it is 1 whenever the field holds any text and
     * 0 when the field is empty.
     */
    private int okMode = 0;//0: 使用自己的账号, 1: 查询输入的用户
    private Vip mVIP;
    /**
     * Holds the nickname from the last lookup. Every failed or empty lookup sets it to "", so
     * tv_nick is cleared rather than left showing an older name.
     */
    private String mUserName;
    /**
     * One instance is reused as the event payload. It carries no data, so the subscriber reads
     * mUserName instead of anything inside the event.
     */
    private UserInfoData userInfoData = new UserInfoData();

    /**
     * Reuses the caller's intent and keeps its extras, only retargeting it to this activity. A
     * null intent gives a bare one with no "vip" extra, and showHorseInfo then closes the screen.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, VipBuyActivity.class);
        } else {
            intent.setClass(context, VipBuyActivity.class);
        }
        context.startActivity(intent);
    }

    /**
     * The package is stored under the "vip" key that onGetIntent reads back with
     * getSerializableExtra. A null package leads showHorseInfo to finish the screen.
     */
    public static void startFrom(Context context, Vip galley) {
        Intent intent = new Intent(context, VipBuyActivity.class);
        intent.putExtra("vip", galley);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_vipbuy);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mVIP = (Vip) intent.getSerializableExtra("vip");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers before super.onCreate so that onUserInfoChange can receive lookup results. The
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        showHorseInfo();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        otherLL = (LinearLayout) findViewById(R.id.otherLL);
        otherokLL = (LinearLayout) findViewById(R.id.otherokLL);
        tv_other = (TextView) findViewById(R.id.tv_other);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_haoma = (TextView) findViewById(R.id.tv_haoma);
        et_usernumber = (EditText) findViewById(R.id.et_usernumber);
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_balancename = (TextView) findViewById(R.id.tv_balancename);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        otherokLL.setOnClickListener(this);
        otherLL.setOnClickListener(this);
        et_usernumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text counts, including the user's own number. Calls to setText on this field
                // also run the watcher, so restoring one's own number leaves okMode at 1.
                if (et_usernumber.getText().toString().length() > 0) {
                    tv_other.setText(getResources().getString(R.string.Shop_txt_16));
                    okMode = 1;
                } else {
                    tv_other.setText(getResources().getString(R.string.Shop_txt_11));
                    okMode = 0;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Switches to buying for another account. Clearing the field runs the watcher, which
            // resets okMode to 0 and sets tv_other to Shop_txt_11.
            case R.id.otherLL:
                otherLL.setVisibility(View.GONE);
                otherokLL.setVisibility(View.VISIBLE);
                et_usernumber.setEnabled(true);
                et_usernumber.setText("");
                tv_nick.setText("");
                break;
            case R.id.otherokLL:
                // With an empty field, the tap reverts to the current user. Writing the user's own
                // number back runs the watcher, so okMode is 1 afterwards.
                if (okMode == 0) {
                    otherLL.setVisibility(View.VISIBLE);
                    otherokLL.setVisibility(View.GONE);
                    et_usernumber.setEnabled(false);
                    et_usernumber.setText(App.getApp().getUserInfo().usernumber);
                    tv_nick.setText(App.getApp().getUserInfo().nickname);
                } else if (okMode == 1) {
                    queryUserInfo();
                }
                break;
            case R.id.tv_submit:
                submit();
                break;
        }
    }


    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        tv_balancename.setText(App.getApp().getAppConfig().balance_name);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Closes the screen when no package was passed. Otherwise it fills in the package name, the
     * current user's number and nickname, the price, and a duration text built from aging and
     * aging_unit.
     */
    private void showHorseInfo() {
        if (mVIP == null) {
            finish();
            return;
        }
        tv_haoma.setText(mVIP.name);
        et_usernumber.setText(App.getApp().getUserInfo().usernumber);
        tv_nick.setText(App.getApp().getUserInfo().nickname);

        String aging = mVIP.aging;
        String aging_unit = mVIP.aging_unit;
        String day = getResources().getString(R.string.Shop_txt_17);
        String month = getResources().getString(R.string.Shop_txt_18);
        String year = getResources().getString(R.string.Shop_txt_19);
        String one = getResources().getString(R.string.Shop_txt_20);
        String timeMsg = "";
        // The server's unit text is compared with the three localized unit strings, and only the
        // month case inserts the Shop_txt_20 text between count and unit. For example, aging "3"
        // with the month unit gives "3" + Shop_txt_20 + unit, and an empty aging gives a count of
        // 1. A unit that matches none of the three leaves timeMsg empty.
        if (aging_unit.equals(day)) {
            timeMsg = TextUtils.isEmpty(aging) ? "1" + day : aging + aging_unit;
        } else if (aging_unit.equals(month)) {
            timeMsg = TextUtils.isEmpty(aging) ? "1" + one + month : aging + one + aging_unit;
        } else if (aging_unit.equals(year)) {
            timeMsg = TextUtils.isEmpty(aging) ? "1" + year : aging + aging_unit;
        }
        tv_time.setText(timeMsg);
        tv_price.setText(mVIP.price);
    }

    /**
     * Whatever number is in the field is sent as bb_id. This is the user's own number, or a typed
     * one, which does not have to be looked up first. The package id goes into the request path.
     */
    private void submit() {
        String usernumber = et_usernumber.getText().toString();
        if (TextUtils.isEmpty(usernumber)) {
            showToastShort(getResources().getString(R.string.Shop_txt_9));
            return;
        }
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("bb_id", usernumber);
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/vip/buy/" + mVIP.id + "?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String t) {
                try {
                    Gson g = new Gson();
                    ResponseResult pack = g.fromJson(t, ResponseResult.class);
                    // Only the string code "200" counts as success, which shows Shop_tip_2 and
                    // closes the screen. Other codes show the server message, with Shop_tip_1
                    // passed to getApi_msg as the default.
                    if (pack.getApi_code().equals("200")) {
                        showToastShort(getResources().getString(R.string.Shop_tip_2));
                        finish();
                    } else {
                        showToastShort(pack.getApi_msg(getResources().getString(R.string.Shop_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    /**
     * The typed text goes into the request path, with type=roomnumber as a query parameter. Every
     * outcome assigns mUserName and then posts userInfoData, so tv_nick always reflects the latest
     * attempt.
     */
    private void queryUserInfo() {
        String inputChar = et_usernumber.getText().toString();
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("type", "roomnumber");
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/users/detail/" + inputChar + "?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                // On a network failure the nickname is set to "" and the event is still posted, so
                // tv_nick is cleared.
                super.onFailure(e);
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                mUserName = "";
                EventBus.getDefault().post(userInfoData);
            }

            @Override
            public void onSuccess(String t) {
                try {
                    Gson g = new Gson();
                    User pack = g.fromJson(t, User.class);
                    // A 200 reply with an empty nickname is treated as not found: it shows the
                    // server message, or Shop_tip_3 as the fallback.
                    if (pack.getApi_code().equals("200")) {
                        mUserName = pack.nickname;
                        if (TextUtils.isEmpty(mUserName)) {
                            mUserName = "";
                            showToastShort(pack.getApi_msg(getResources().getString(R.string.Shop_tip_3)));
                        }
                    } else {
                        mUserName = "";
                        showToastShort(pack.getApi_msg(getResources().getString(R.string.Shop_tip_3)));
                    }
                } catch (Exception e) {
                    mUserName = "";
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
                // Posted after the try/catch so that the success, not-found and parse-failure
                // paths all update tv_nick.
                EventBus.getDefault().post(userInfoData);
            }
        });
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, whichever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChange(UserInfoData userInfoData) {
        tv_nick.setText(mUserName);
    }

}
