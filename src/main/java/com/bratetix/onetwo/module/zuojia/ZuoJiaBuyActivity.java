/*
 * Shows the HorseItem passed in the "horse" extra and buys it for the account number in
 * et_usernumber, which starts as the signed-in user's own number. The recipient box switches
 * between the user's own number and a free-entry mode. A TextWatcher keeps okMode and the tv_other
 * label in step with whether the box has text, and onClick uses okMode either to restore the own
 * number or to look up the typed one. queryUserInfo stores the nickname it finds in mUserName and
 * posts the empty UserInfoData marker through EventBus, and the main-thread subscriber copies
 * mUserName into tv_nick. submit sends the buy request and closes the screen when the server
 * answers 200.
 */
package com.bratetix.onetwo.module.zuojia;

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
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.login.User;
import com.bratetix.onetwo.pojo.shop.HorseItem;

import lib.okhttp.simple.HttpCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZuoJiaBuyActivity extends BaseActivity {

    private ImageView iv_back;
    private ImageView iv_car;
    private LinearLayout otherLL;
    private LinearLayout otherokLL;
    private TextView tv_other;
    private TextView tv_time;
    private TextView tv_price;
    private TextView tv_name;
    private TextView tv_exp;
    private EditText et_usernumber;
    private TextView tv_nick;
    private TextView tv_submit;
    private TextView tv_balancename;

    /**
     * Item being bought, read from the "horse" extra; when it is null, showHorseInfo closes the
     * screen.
     */
    private HorseItem mHorse;
    /**
     * 0 while et_usernumber is empty and 1 once it holds text; only the TextWatcher sets it, and
     * it is read when otherokLL is clicked.
     */
    private int okMode = 0;
    /**
     * Nickname from the last lookup, or "" after any failed lookup; onUserInfoChange copies it
     * into tv_nick, because the event itself carries nothing.
     */
    private String mUserName;
    /**
     * One reused empty instance posted as the lookup-finished event; it carries no data.
     */
    private UserInfoData userInfoData = new UserInfoData();

    /**
     * Reuses a caller's intent, keeping its extras, by pointing it at this activity. A null intent
     * starts the activity with no "horse" extra, so showHorseInfo finishes it at once.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, ZuoJiaBuyActivity.class);
        } else {
            intent.setClass(context, ZuoJiaBuyActivity.class);
        }
        context.startActivity(intent);
    }

    /**
     * Usual entry point: the HorseItem goes in as a Serializable extra under "horse", the same key
     * onGetIntent reads back.
     */
    public static void startFrom(Context context, HorseItem item) {
        Intent intent = new Intent(context, ZuoJiaBuyActivity.class);
        intent.putExtra("horse", item);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_zuojiabuy);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        // getSerializableExtra returns null when the extra is missing, and showHorseInfo then
        // finishes the screen.
        mHorse = (HorseItem) intent.getSerializableExtra("horse");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering before super.onCreate puts the subscriber in place before any creation step
        // runs. onDestroy unregisters it, so EventBus stops holding and calling into a finished
        // activity.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Depends on mHorse from onGetIntent and on the views found in onFindView.
        showHorseInfo();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_car = (ImageView) findViewById(R.id.iv_car);
        otherLL = (LinearLayout) findViewById(R.id.otherLL);
        otherokLL = (LinearLayout) findViewById(R.id.otherokLL);
        tv_other = (TextView) findViewById(R.id.tv_other);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_exp = (TextView) findViewById(R.id.tv_exp);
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

        // Keeps okMode and the tv_other label matched to whether the box has text. Calls to
        // setText made after it is attached also run it, so clearing the box sets okMode to 0 and
        // filling in a number sets it to 1.
        et_usernumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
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
            // Switches to entry mode: the empty text fires the watcher, which sets okMode to 0 and
            // tv_other to Shop_txt_11, and the old nickname is cleared.
            case R.id.otherLL:
                otherLL.setVisibility(View.GONE);
                otherokLL.setVisibility(View.VISIBLE);
                et_usernumber.setEnabled(true);
                et_usernumber.setText("");
                tv_nick.setText("");
                break;
            // With an empty box this returns to the own account. With text it looks the number up
            // and leaves the layout in entry mode.
            case R.id.otherokLL:
                if (okMode == 0) {
                    otherLL.setVisibility(View.VISIBLE);
                    otherokLL.setVisibility(View.GONE);
                    et_usernumber.setEnabled(false);
                    // Refilling the own number runs the watcher again, so okMode becomes 1
                    // whenever that number is non-empty.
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
     * Fills the screen from mHorse, sets the signed-in user as the default recipient, and builds
     * the duration text.
     */
    private void showHorseInfo() {
        // Without an item there is nothing to show or buy, so the screen closes before any field
        // is read.
        if (mHorse == null) {
            finish();
            return;
        }
        ImageLoader.loadResized((Object) this, iv_car, 150, 150, ApiUrls.getImageUrl(mHorse.images));
        tv_name.setText(mHorse.name);
        tv_exp.setText(mHorse.need_exp);
        et_usernumber.setText(App.getApp().getUserInfo().usernumber);
        tv_nick.setText(App.getApp().getUserInfo().nickname);

        // aging_unit is compared with three resource strings. A missing aging count defaults to 1,
        // and for the Shop_txt_18 unit, Shop_txt_20 is inserted between count and unit. Example:
        // aging "3" with unit equal to Shop_txt_18 gives "3" + Shop_txt_20 + Shop_txt_18, and an
        // empty aging with unit Shop_txt_17 gives "1" + Shop_txt_17.
        String time = "";
        String t = mHorse.aging;
        String unit = mHorse.aging_unit;

        String t1 = getResources().getString(R.string.Shop_txt_17);
        String t2 = getResources().getString(R.string.Shop_txt_18);
        String t3 = getResources().getString(R.string.Shop_txt_19);
        String t4 = getResources().getString(R.string.Shop_txt_20);

        if (unit.equals(t1)) {
            time = TextUtils.isEmpty(t) ? "1" + t1 : t + unit;
        } else if (unit.equals(t2)) {
            time = TextUtils.isEmpty(t) ? "1" + t4 + t2 : t + t4 + unit;
        } else if (unit.equals(t3)) {
            time = TextUtils.isEmpty(t) ? "1" + t3 : t + unit;
        }
        // A unit that matches none of the three leaves time as "", so tv_time shows nothing.
        tv_time.setText(time);
        tv_price.setText(mHorse.price);
    }

    /**
     * Buys mHorse for whatever number is in the box, which is the own number unless the user
     * changed it.
     */
    private void submit() {
        String usernumber = et_usernumber.getText().toString();
        // An empty box stops here with a toast and sends nothing.
        if (TextUtils.isEmpty(usernumber)) {
            showToastShort(getResources().getString(R.string.Shop_txt_9));
            return;
        }

        HttpClient.ActionParam param = new HttpClient.ActionParam();
        // The recipient number is sent as bb_id, and the item id is the last path segment.
        param.addParam("bb_id", usernumber);
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/horse/buy/" + mHorse.id + "?", param, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Any exception here ends in the parse-error toast, including a null result
                    // from Gson on an empty body or a null api_code.
                    ResponseResult  r=new Gson().fromJson(result, ResponseResult.class);
                    // Only api_code "200" counts as bought; a success toast then shows and the
                    // screen closes.
                    if (r.getApi_code().equals("200")) {
                        showToastShort(getResources().getString(R.string.Shop_tip_2));
                        finish();
                    } else {
                        // Any other code shows the text getApi_msg returns when called with
                        // Shop_tip_1, and the screen stays open.
                        showToastShort(r.getApi_msg(getResources().getString(R.string . Shop_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }
        });

    }

    /**
     * Looks up the nickname for the typed number. Every path through both callbacks sets mUserName
     * and posts userInfoData, so tv_nick is always refreshed, to "" after a failure.
     */
    private void queryUserInfo() {
        String usernumber = et_usernumber.getText().toString();

        HttpClient.ActionParam param = new HttpClient.ActionParam();
        // type=roomnumber is sent as a parameter, and the number itself goes in the path.
        param.addParam("type", "roomnumber");
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/users/detail/" + usernumber + "?", param, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    User  r=new Gson().fromJson( result,User.class);
                    // A 200 answer with an empty nickname is treated like a failed lookup:
                    // mUserName becomes "" and a toast shows.
                    if (r.getApi_code().equals("200")) {
                        mUserName = r.nickname;
                        if(TextUtils.isEmpty(mUserName)){
                            mUserName = "";
                            showToastShort(r.getApi_msg(getResources().getString(R.string.Shop_tip_3)));;
                        }
                    }else {
                        mUserName = "";
                        showToastShort(r.getApi_msg(getResources().getString(R.string.Shop_tip_3)));
                    }

                } catch (Exception e) {
                    mUserName = "";
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
                // Posted outside the try, so success, server errors and parse errors all reach
                // onUserInfoChange.
                EventBus.getDefault().post(userInfoData);
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                mUserName = "";
                EventBus.getDefault().post(userInfoData);
            }
        });
    }


    /**
     * ThreadMode.MAIN makes EventBus deliver this on the main thread whatever thread posted. Every
     * registered instance of this activity receives the post, and each copies its own mUserName.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChange(UserInfoData info) {
        tv_nick.setText(mUserName);
    }


}
