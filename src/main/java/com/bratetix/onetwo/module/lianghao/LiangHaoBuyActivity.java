/*
 * Lets the user buy the number item passed in the launching intent, either for their own account
 * or for another user given by number. The item is read in onGetIntent and shown by showHorseInfo,
 * which closes the screen when no item was passed. The recipient field starts with the signed-in
 * user's number and nickname. A TextWatcher on that field keeps okMode and the action label in
 * step with whether the field is empty, and the action row either restores the user's own number
 * or looks up the typed number. The lookup reports back through EventBus, which delivers to
 * onUserInfoChange on the main thread, and submit sends the purchase request.
 */
package com.bratetix.onetwo.module.lianghao;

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
import com.bratetix.onetwo.pojo.shop.LianghaoItem;

import lib.okhttp.simple.HttpCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiangHaoBuyActivity extends BaseActivity {
    private ImageView iv_back;
    private LianghaoItem mVIP;
    private EditText et_usernumber;
    private TextView tv_submit;
    private TextView tv_haoma;
    private TextView tv_nick, tv_time, tv_price;
    private LinearLayout otherLL, otherokLL;
    private TextView tv_other;
    /**
     * Set only by the TextWatcher: 1 whenever the recipient field holds text and 0 when it is
     * empty, including changes made through setText.
     */
    private int okMode = 0;// 0 change 1 ok
    /**
     * Nickname from the last lookup, reset to empty on every failure and read by onUserInfoChange.
     */
    private String mUserName;
    /**
     * An empty carrier posted only to trigger onUserInfoChange; the nickname itself travels in
     * mUserName.
     */
    private UserInfoData userInfoData = new UserInfoData();
    private TextView tv_balancename;

    /**
     * Reuses the caller's intent and its extras when one is given, or starts with a bare one.
     * Without the lianghao extra, the screen closes right after creation.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, LiangHaoBuyActivity.class);
        } else {
            intent.setClass(context, LiangHaoBuyActivity.class);
        }
        context.startActivity(intent);
    }

    public static void startFrom(Context context, LianghaoItem item) {
        Intent intent = new Intent(context, LiangHaoBuyActivity.class);
        intent.putExtra("lianghao", item);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lianghaobuy);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mVIP = (LianghaoItem) intent.getSerializableExtra("lianghao");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate and unregistered in onDestroy, so the subscription
        // covers the whole life of the screen and a lookup result can always reach
        // onUserInfoChange.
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

        //判断ID号是否为空
        et_usernumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Also fires on setText calls made in code. Clearing the field in the otherLL
                // branch gives mode 0, and restoring the user's own number gives mode 1 when that
                // number is non-empty.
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
            case R.id.otherLL:
                // Switches to entering another recipient. The field becomes editable and is
                // emptied, which through the watcher sets okMode to 0 until something is typed.
                otherLL.setVisibility(View.GONE);
                otherokLL.setVisibility(View.VISIBLE);
                et_usernumber.setEnabled(true);
                et_usernumber.setText("");
                tv_nick.setText("");
                break;
            case R.id.otherokLL:
                // Mode 0 means the field is empty, so the row returns to the user's own account.
                // Mode 1 looks up the typed number so its nickname can be shown.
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

    private void showHorseInfo() {
        // A screen opened without an item has nothing to buy, so it closes instead of failing on
        // the item fields below.
        if (mVIP == null) {
            finish();
            return;
        }
        tv_haoma.setText(mVIP.haoma);
        et_usernumber.setText(App.getApp().getUserInfo().usernumber);
        tv_nick.setText(App.getApp().getUserInfo().nickname);
        String time = "";
        String aging = mVIP.aging;
        String aging_unit = mVIP.aging_unit;
        String month = getResources().getString(R.string.Shop_txt_17);
        String day = getResources().getString(R.string.Shop_txt_18);
        String totalyear = getResources().getString(R.string.Shop_txt_19);
        String year = getResources().getString(R.string.Shop_txt_20);
        // aging_unit is matched against the localized unit strings, and an empty aging counts as
        // 1. For example, aging "3" with the month unit gives "3" followed by that unit. The day
        // unit puts the year string between the number and the unit, and a unit that matches none
        // leaves the time text empty.
        if (aging_unit.equals(month)) {
            if (TextUtils.isEmpty(aging)) {
                time = 1 + month;
            } else {
                time = aging + aging_unit;
            }
        } else if (aging_unit.equals(day)) {
            if (TextUtils.isEmpty(aging)) {
                time = 1 + year + day;
            } else {
                time = aging + year + aging_unit;
            }
        } else if (aging_unit.equals(totalyear)) {
            if (TextUtils.isEmpty(aging)) {
                time = 1 + totalyear;
            } else {
                time = aging + aging_unit;
            }
        }
        tv_time.setText(time);
        tv_price.setText(mVIP.price);
    }

    private void submit() {
        // The recipient is whatever the field holds, whether or not a lookup has been done. An
        // empty field stops the request with a toast.
        String usernumber = et_usernumber.getText().toString();
        if (TextUtils.isEmpty(usernumber)) {
            showToastShort(getResources().getString(R.string.Shop_txt_9));
            return;
        }
        HttpClient.ActionParam params = new HttpClient.ActionParam();
        params.addParam("bb_id", usernumber);
        // The item's haoma goes in the path and the recipient number in bb_id. On api_code "200"
        // the screen closes; otherwise the server message is shown, with Shop_tip_1 passed as
        // fallback.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/haoma/buy/" + mVIP.haoma + "?", params, new HttpCallback() {
            @Override
            public void onFailure(Throwable arg0) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String t) {
                try {
                    Gson gson = new Gson();
                    ResponseResult responseResult = gson.fromJson(t, ResponseResult.class);
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort(getResources().getString(R.string.Shop_tip_2));
                        finish();
                    } else {
                        showToastShort(responseResult.getApi_msg(getResources().getString(R.string.Shop_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    private void queryUserInfo() {
        String usernumber = et_usernumber.getText().toString();
        final HttpClient.ActionParam params = new HttpClient.ActionParam();
        params.addParam("type", "roomnumber");
        // Every outcome, network failure included, ends with a post, so the nickname label is
        // always refreshed, and is left empty when the lookup failed.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/users/detail/" + usernumber + "?", params, new HttpCallback() {
            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                mUserName = "";
                EventBus.getDefault().post(userInfoData);
            }

            @Override
            public void onSuccess(String t) {
                try {
                    Gson gson = new Gson();
                    User user = gson.fromJson(t, User.class);
                    if (user.getApi_code().equals("200")) {
                        mUserName = user.nickname;
                        // A 200 reply with no nickname is handled as user not found, the same as a
                        // non-200 code.
                        if (TextUtils.isEmpty(mUserName)) {
                            mUserName = "";
                            showToastShort(user.getApi_msg(getResources().getString(R.string.Shop_tip_3)));

                        }
                    } else {
                        mUserName = "";
                        showToastShort(user.getApi_msg(getResources().getString(R.string.Shop_tip_3)));
                    }
                } catch (Exception e) {
                    mUserName = "";
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
                EventBus.getDefault().post(userInfoData);
            }
        });
    }

    /**
     * Runs on the main thread whichever thread posted, so the label can be set from the HTTP
     * callback's result. The event's payload is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChange(UserInfoData userInfoData) {
        tv_nick.setText(mUserName);
    }
}
