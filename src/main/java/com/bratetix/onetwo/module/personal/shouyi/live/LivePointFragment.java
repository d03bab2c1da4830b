/*
 * Shows the user's live points, what they convert to in the balance currency, and a withdrawal
 * button, over a background bitmap supplied at construction. Data reaches the views through
 * EventBus: refreshInfo posts the withdraw-time response, onWidthDrawChanged stores the conversion
 * rate and limits, and showPoint recomputes the displayed values and the withdrawable amount.
 * UserInfo events also trigger showPoint. The withdraw button sends that precomputed amount, and
 * non-200 codes either route the user to a setup screen or post a TipData that onShowTip shows in
 * a dialog. The fragment is registered on EventBus from onCreate to onDestroy.
 */
package com.bratetix.onetwo.module.personal.shouyi.live;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.NumberFormatter;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.module.identity.IdentityActivity;
import com.bratetix.onetwo.module.login.LoginActivity;
import com.bratetix.onetwo.module.personal.record.BalanceRecordActivity;
import com.bratetix.onetwo.module.personal.shouyi.BitmapData;
import com.bratetix.onetwo.module.personal.shouyi.ExchangeActivity;
import com.bratetix.onetwo.module.personal.shouyi.TipData;
import com.bratetix.onetwo.module.setting.bindmobile.BindMobileActivity;
import com.bratetix.onetwo.module.setting.bindwx.BindWxActivity;
import com.bratetix.onetwo.pojo.shouyi.WithDrawInfoResponse;
import com.bratetix.onetwo.pojo.shouyi.WithDrawResponse;
import com.bratetix.onetwo.widget.dialog.TipDialog;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.util.DisplayUtil;
import lib.util.NumberUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The lint suppression is needed because the fragment also has a constructor that takes an
 * argument besides its no-arg constructor.
 */
@SuppressLint("ValidFragment")
public class LivePointFragment extends BaseFragment {
    private ImageView iv_bg;
    private LinearLayout parentLL;
    private ImageView iv_pointrecord;
    private TextView tv_point;
    private TextView tv_hb;
    private TextView tv_rmb;
    private TextView tv_kdhhb;
    private TextView tv_dhhb;
    private TextView tv_lqhb;
    private TextView tv_pointname;
    /**
     * Holds the background image source, used once from onInitViews and replaced by any later
     * BitmapData event.
     */
    private BitmapData mBitmapData;
    /**
     * XNB_TI_MIN and XNB_TI_MAX stay 0 until onWidthDrawChanged copies them from the server
     * response, and showPoint compares the raw point count against them.
     */
    private int XNB_TI_MIN;
    private int XNB_TI_MAX;
    private int JF_TIXIAN; // 多少积分可以换1元
    /**
     * Read from app config in afterOnCreate, not from the server, so only JF_TIXIAN and the limits
     * depend on refreshInfo.
     */
    private float JF_XNB; // 1个积分可以换多少友币
    /**
     * Computed by showPoint and sent unchanged as the amount by withdraw(), so it stays 0 until
     * point data and limits have both been processed.
     */
    private long withdraw = 0;

    private TipDialog mTipDialog;
    /**
     * A single instance is reused for every error tip, so each post overwrites the text of the
     * previous one.
     */
    private TipData tipData = new TipData();

    public LivePointFragment() {
    }

    public LivePointFragment(BitmapData mBitmapData) {
        this.mBitmapData = mBitmapData;
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_livepoint);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The card height is 90% of the screen height minus 45dp, and the width follows at 0.658
        // of that height. For example, a 1920px screen at density 3 gives (1920 - 135) * 0.9 =
        // 1606px high and 1056px wide.
        parentLL.getLayoutParams().height = (int) ((DisplayUtil.getScreenHeight(getActivity()) - DisplayUtil.dpToPx(45f,getActivity())) * 0.9f);
        parentLL.getLayoutParams().width = (int)(parentLL.getLayoutParams().height*0.658f);

        // The background image is given exactly the card's size so it covers the whole card.
        iv_bg.getLayoutParams().height = parentLL.getLayoutParams().height;
        iv_bg.getLayoutParams().width = parentLL.getLayoutParams().width;

        JF_XNB = App.getApp().getAppConfig().duihuan_bili;
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        // Loading starts only when the fragment first becomes visible, with the progress indicator
        // shown before the request so refreshInfo's callbacks can dismiss it.
        getSelfUserInfo();
        showProgress();
        refreshInfo();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        parentLL = (LinearLayout) findViewById(R.id.parentLL);
        iv_pointrecord = (ImageView) findViewById(R.id.iv_pointrecord);
        tv_point = (TextView) findViewById(R.id.tv_point);

        tv_hb = (TextView) findViewById(R.id.tv_hb);
        tv_rmb = (TextView) findViewById(R.id.tv_rmb);
        tv_kdhhb = (TextView) findViewById(R.id.tv_kdhhb);
        tv_dhhb = (TextView) findViewById(R.id.tv_dhhb);
        tv_pointname = (TextView) findViewById(R.id.tv_pointname);

        tv_lqhb = (TextView) findViewById(R.id.tv_lqhb);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        tv_dhhb.setText(getResources().getString(R.string.ShouYi_txt_2) + App.getApp().getAppConfig().balance_name);
        tv_kdhhb.setText(getResources().getString(R.string.ShouYi_txt_3) + App.getApp().getAppConfig().balance_name);
        tv_pointname.setText(getResources().getString(R.string.ShouYi_txt_4) + App.getApp().getAppConfig().point_name);
        // Applies the constructor's bitmap directly, since that object was not delivered as an
        // event to this subscriber.
        onBitmapData(mBitmapData);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        tv_lqhb.setOnClickListener(this);
        tv_dhhb.setOnClickListener(this);
        iv_pointrecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_pointrecord:
                BalanceRecordActivity.startFrom(getActivity(), 2);
                break;
            case R.id.tv_dhhb:
                ExchangeActivity.startFrom(getActivity(), null);
                break;
            case R.id.tv_lqhb:
                // Sends whatever amount showPoint last computed; if limits have not arrived yet,
                // that is 0.
                withdraw();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration has to happen before refreshInfo runs, because results come back only as
        // posted events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBitmapData(BitmapData data) {
        if (data != null) {
            Bitmap bitmap = data.bitmap1;
            if (bitmap != null && !bitmap.isRecycled()) {
                iv_bg.setImageBitmap(bitmap);
            }
        }
    }

    private void refreshInfo() {
        RequestParam param = null;
        // Fetches conversion rate and withdrawal limits. On success the response is posted on
        // EventBus instead of being applied here, which delivers it to onWidthDrawChanged on the
        // main thread.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/withdraw-time?", param, new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                try {
                    Gson gson = new Gson();
                    WithDrawInfoResponse response = gson.fromJson(t, WithDrawInfoResponse.class);
                    if (response.getApi_code().equals("200")) {
                        EventBus.getDefault().post(response);
                    } else {
                        showToastShort(response.getApi_msg(getResources().getString(R.string.ShouYi_tip_1)));
                    }
                } catch (Exception e) {
                    // Also catches a null or malformed body, because any exception in parsing or
                    // reading the code lands here.
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
                // Runs after both the success and error branches, so the indicator shown before
                // the request is always dismissed.
                dismissProgress();
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                dismissProgress();
                if (LivePointFragment.this.isAdded()) {
                    showToastShort(getResources().getString(R.string.Tip_Net_E));
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo userInfo) {
        showPoint();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWidthDrawChanged(WithDrawInfoResponse response) {
        // Stores the server's rate and limits and then recomputes every derived value, since all
        // of them depend on JF_TIXIAN.
        this.JF_TIXIAN = response.JF_TIXIAN;
        this.XNB_TI_MAX = response.XNB_TI_MAX;
        this.XNB_TI_MIN = response.XNB_TI_MIN;
        showPoint();
    }


    private void showPoint() {
        try {
            // Sets tv_point before any arithmetic. If the point string is not a number, or
            // JF_TIXIAN is still 0, the exception skips the remaining updates and the earlier
            // fields keep their values.
            String pointStr = App.getApp().getUserInfo().point;
            tv_point.setText(pointStr);
            long point = Long.parseLong(pointStr);
            // Integer division truncates; for example, 250 points at 100 per unit show 2.
            tv_rmb.setText(NumberUtil.format(point / JF_TIXIAN, "0") );
            // Uses the float rate, so for example 250 points at 0.5 show 125 after formatting with
            // no decimals.
            tv_hb.setText(NumberFormatter.formatCount(NumberUtil.format( point * JF_XNB, "0")));
            // clamp the withdrawable amount to the server's limits
            if (point > XNB_TI_MAX) {
                // For example, with JF_TIXIAN 100, MIN 1000 and MAX 3000: 5000 points give 30, 500
                // give 0, and 2000 give 20.
                withdraw = XNB_TI_MAX / JF_TIXIAN;
            } else if (point < XNB_TI_MIN) {
                withdraw = 0;
            } else {
                withdraw = point / JF_TIXIAN;
            }
        } catch (Exception e) {

        }
    }

    private void withdraw() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        // The amount is in currency units after dividing by JF_TIXIAN, not in points, and is
        // tagged as a point withdrawal.
        param.addParam("amount",String.valueOf(withdraw));
        param.addParam("type","point");
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/withdraw?", param, new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                try {
                    Gson gson = new Gson();
                    WithDrawResponse response = gson.fromJson(t, WithDrawResponse.class);
                    if (response.getApi_code().equals("200")) {
                        showToastShort(response.getApi_msg(""));
                        // After a successful withdrawal, both the user's balance and the limits
                        // are reloaded so showPoint reflects the new point count.
                        getSelfUserInfo();
                        refreshInfo();

                    } else {
                        // Each known failure code sends the user to the screen that resolves it:
                        // 105 to binding a phone, 104 to binding WeChat, 103 to identity
                        // verification, and 598 to signing out and logging in again.
                        switch (response.getApi_code()) {
                            case "105":
                                showToastShort(response.getApi_msg(getResources().getString(R.string.Common_tip_5)));
                                BindMobileActivity.startFrom(getActivity());
                                break;
                            case "104":
                                showToastShort(response.getApi_msg(getResources().getString(R.string.Common_tip_4)));
                                BindWxActivity.startFrom(getActivity());
                                break;
                            case "103":
                                // A user whose verification is already in progress only gets a
                                // toast, so they are not sent to the identity screen a second
                                // time.
                                if (App.getApp().getUserInfo().isVerifing()) {
                                    showToastShort(response.getApi_msg(getResources().getString(R.string.Common_tip_2)));
                                } else {
                                    showToastShort(response.getApi_msg(getResources().getString(R.string.Common_tip_3)));
                                    IdentityActivity.startFrom(getActivity(), null);
                                }
                                break;
                            case "598":
                                showToastShort(response.getApi_msg(getResources().getString(R.string.Common_tip_1)));
                                // The account is cleared and the app exited before the login
                                // screen is launched.
                                App.getApp().cancelAccount();
                                App.getApp().exitApplication();
                                LoginActivity.startFrom(getActivity(), null);
                                break;
                            default:
                                // Any other code is shown through the shared TipData event, which
                                // opens a dialog instead of a toast.
                                tipData.tip = response.getApi_msg(getResources().getString(R.string.ShouYi_tip_1));
                                EventBus.getDefault().post(tipData);

                        }
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }

            }

            @Override
            public void onFailure(Throwable t) {
                if (LivePointFragment.this.isAdded()) {
                    showToastShort(getResources().getString(R.string.Tip_Net_E));
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowTip(TipData data) {
        // Receives the TipData posted by withdraw on the main thread and shows its text.
        showTip(data.tip);
    }

    private void showTip(String tip) {
        // The dialog is built once with its fixed title and confirm text, and later tips only
        // replace the message text.
        if (mTipDialog == null) {
            mTipDialog = new TipDialog(getActivity());
            mTipDialog.setTitle(getResources().getString(R.string.Common_txt_1));
            mTipDialog.setButtonText(getResources().getString(R.string.Common_txt_2));
        }
        mTipDialog.setMessage(tip);
        mTipDialog.show();
    }
}
