/*
 * Shows a points card for the "xingtan_tixian" balance, with buttons that exchange it, withdraw it
 * or open its record list. After the first visible moment, refreshInfo loads the balance and posts
 * the parsed response on the default EventBus, and showPoint then writes it to the screen on the
 * main thread. Both money actions POST that key and call refreshInfo after a "200" reply, so the
 * balance refreshes through the same event. A withdraw failure with an unrecognised code becomes a
 * TipData post, which onShowTip shows in one lazily built dialog. The background bitmap comes from
 * the constructor argument or from later BitmapData events.
 */
package com.bratetix.onetwo.module.personal.shouyi.xingtan;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.module.identity.IdentityActivity;
import com.bratetix.onetwo.module.login.LoginActivity;
import com.bratetix.onetwo.module.personal.shouyi.BitmapData;
import com.bratetix.onetwo.module.personal.shouyi.TipData;
import com.bratetix.onetwo.module.personal.shouyi.record.xingtan.XingTanShouyiRecordActivity;
import com.bratetix.onetwo.module.setting.bindmobile.BindMobileActivity;
import com.bratetix.onetwo.module.setting.bindwx.BindWxActivity;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.shouyi.PointDetailResponse;
import com.bratetix.onetwo.pojo.shouyi.WithDrawResponse;
import com.bratetix.onetwo.widget.dialog.TipDialog;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Android recreates fragments through the no-argument constructor, so after recreation mBitmapData
 * is null and the background depends on a posted BitmapData.
 */
@SuppressLint("ValidFragment")
public class XingTanPointFragment extends BaseFragment {
    private LinearLayout parentLL;
    private ImageView iv_bg, iv_pointrecord;
    private TextView tv_point, tv_rmb;
    private TextView tv_dhhb, tv_lqhb;
    /**
     * Stays null until showTip first runs, then is kept and only its message changes.
     */
    private TipDialog mTipDialog;
    /**
     * One shared object: every unhandled withdraw error rewrites tip and posts this same instance.
     */
    private TipData tipData = new TipData();
    private BitmapData mBitmapData;
    /**
     * Filled by refreshInfo even for non-"200" replies; showPoint uses this field, not the posted
     * object.
     */
    private PointDetailResponse gamePointDetail;

    public XingTanPointFragment() {
    }

    public XingTanPointFragment(BitmapData bitmapData) {
        this.mBitmapData = bitmapData;
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_xingtanpoint);
    }

    /**
     * Runs on parentLL and iv_bg, so onFindView must have set them already.
     */
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        //按屏幕高度计算卡片尺寸，宽高比固定
        parentLL.getLayoutParams().height = (int) (0.9f * (DisplayUtil.getScreenHeight(getActivity()) - DisplayUtil.dpToPx(45.0F, getActivity())));
        // Width is derived from height to keep the ratio at 0.658. For a 1920 px screen and a
        // dpToPx result of 135, height = (int)(0.9 × 1785) = 1606 and width = (int)(0.658 × 1606)
        // = 1056, both truncated by the casts.
        parentLL.getLayoutParams().width = (int) (0.658f * parentLL.getLayoutParams().height);
        // The background view is sized to match the card exactly.
        iv_bg.getLayoutParams().height = parentLL.getLayoutParams().height;
        iv_bg.getLayoutParams().width = parentLL.getLayoutParams().width;
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        // This spinner is cleared by dismissProgress in refreshInfo's failure and success
        // callbacks.
        showProgress();
        refreshInfo();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        parentLL = (LinearLayout) findViewById(R.id.parentLL);
        iv_pointrecord = (ImageView) findViewById(R.id.iv_pointrecord);
        tv_point = (TextView) findViewById(R.id.tv_point);
        tv_rmb = (TextView) findViewById(R.id.tv_rmb);
        tv_dhhb = (TextView) findViewById(R.id.tv_dhhb);
        tv_lqhb = (TextView) findViewById(R.id.tv_lqhb);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        // The label is a string resource plus balance_name from the app config.
        tv_dhhb.setText(getResources().getString(R.string.ShouYi_txt_2) + App.getApp().getAppConfig().balance_name);
        // Shows the constructor's bitmap without waiting for an event. A null value, from the
        // no-argument constructor, passes harmlessly through the checks.
        onBitmapData(mBitmapData);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        // The fragment itself listens for all three clicks and routes them by id in onClick.
        tv_lqhb.setOnClickListener(this);
        tv_dhhb.setOnClickListener(this);
        iv_pointrecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_pointrecord:
                // Opens this balance's record screen with a null argument.
                XingTanShouyiRecordActivity.startFrom(getActivity(), null);
                break;
            case R.id.tv_dhhb:
                exchange();
                break;
            case R.id.tv_lqhb:
                withdraw();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy. Posts to the bus reach the @Subscribe methods
        // only while this fragment is registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBitmapData(BitmapData data) {
        // Also the main-thread BitmapData handler. It needs non-null data and a bitmap2 that is
        // present and not recycled, because drawing a recycled bitmap fails.
        if (data != null) {
            if (data.bitmap2 != null && !data.bitmap2.isRecycled()) {
                iv_bg.setImageBitmap(data.bitmap2);
            }
        }
    }

    private void refreshInfo() {
        // A GET with null parameters; only the path selects the data.
        String url = ApiUrls.mainHostResolved + "w11/game/shouyi?";
        HttpClient.getInstance().getAsync(url, (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                super.onFailure(exception);
                dismissProgress();
                // The toast is guarded because getResources fails on a detached fragment. The
                // spinner is dismissed first, whatever the attach state.
                if (XingTanPointFragment.this.isAdded()) {
                    showToastShort(getResources().getString(R.string.Tip_Net_E));
                }
            }

            @Override
            public void onSuccess(String value) {
                try {
                    Gson gson = new Gson();
                    // Gson errors and a null api_code on the next line both jump to the catch.
                    gamePointDetail = gson.fromJson(value, PointDetailResponse.class);
                    if (gamePointDetail.getApi_code().equals("200")) {
                        // Delivery goes through the bus, so every registered PointDetailResponse
                        // subscriber, including onWidthDrawChanged, runs on the main thread.
                        EventBus.getDefault().post(gamePointDetail);
                    } else {
                        showToastShort(gamePointDetail.getApi_msg(getResources().getString(R.string.ShouYi_tip_1)));
                    }
                } catch (Exception e) {
                    // The attach check keeps getResources from failing when the reply arrives
                    // after the fragment has left.
                    if (isAdded()) showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
                // Runs after every path of this callback.
                dismissProgress();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWidthDrawChanged(PointDetailResponse mPointDetailResponse) {
        // Ignores its argument; the redraw reads gamePointDetail as refreshInfo left it.
        showPoint();
    }

    private void showPoint() {
        try {
            // A null gamePointDetail throws here and the empty catch leaves the views as they
            // were.
            String point = gamePointDetail.xingtan_tixian;
            if (TextUtils.isEmpty(point)) {
                // Null or empty turns into "0", so the card never shows a blank balance.
                point = "0";
            }
            tv_point.setText(point);
            // The same string goes into both views unchanged.
            tv_rmb.setText(point);
        } catch (Exception e) {

        }
    }

    private void exchange() {
        String url = ApiUrls.mainHostResolved + "w11/exchange?";
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        // Tells the server which balance to exchange; withdraw sends the same key.
        param.addParam("moneyfrom", "xingtan_tixian");
        HttpClient.getInstance().postAsync(url, param, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                // This failure path does not call dismissProgress, since no spinner was shown for
                // this request.
                if (XingTanPointFragment.this.isAdded()) {
                    showToastShort(getResources().getString(R.string.Tip_Net_E));
                }
            }

            @Override
            public void onSuccess(String value) {
                try {
                    Gson gson = new Gson();
                    ResponseResult result = gson.fromJson(value, ResponseResult.class);
                    if (result.getApi_code().equals("200")) {
                        showToastShort(result.getApi_msg(getResources().getString(R.string.ShouYi_tip_2)));
                        // Reloads the balance after a successful exchange; that reload shows no
                        // spinner of its own.
                        refreshInfo();
                    } else {
                        showToastShort(result.getApi_msg(getResources().getString(R.string.ShouYi_tip_1)));
                    }
                } catch (Exception e) {
                    // Guarded like refreshInfo's catch so a late reply does not touch resources
                    // after detach.
                    if (isAdded()) showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    private void withdraw() {
        String url = ApiUrls.mainHostResolved + "w11/withdraw?";
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        // The source key is followed by a fixed withdrawal type of "2".
        param.addParam("moneyfrom", "xingtan_tixian");
        //提现方式
        param.addParam("tixian_type", "2");
        HttpClient.getInstance().postAsync(url, param, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                if (XingTanPointFragment.this.isAdded()) {
                    showToastShort(getResources().getString(R.string.Tip_Net_E));
                }
            }

            @Override
            public void onSuccess(String value) {
                try {
                    Gson gson = new Gson();
                    WithDrawResponse res = gson.fromJson(value, WithDrawResponse.class);
                    if (res.getApi_code().equals("200")) {
                        // Success passes an empty string to getApi_msg, then reloads the balance.
                        showToastShort(res.getApi_msg(""));
                        refreshInfo();
                    } else {
                        // "598", "103", "104" and "105" each show a toast and open a screen. Other
                        // codes fall to default and show a dialog.
                        switch (res.getApi_code()) {
                            case "598"://要重新登陆
                                showToastShort(res.getApi_msg(getResources().getString(R.string.Common_tip_1)));
                                // The account is cleared and the app exited before the login
                                // screen opens from this fragment's activity.
                                App.getApp().cancelAccount();
                                App.getApp().exitApplication();
                                LoginActivity.startFrom(getActivity(), null);
                                break;
                            case "103"://身份未认证
                                //首先判断实名认证状态，如果是待审核，弹框提示你的实名认证正在审核
                                if (App.getApp().getUserInfo().isVerifing()) {
                                    showToastShort(res.getApi_msg(getResources().getString(R.string.Common_tip_2)));
                                } else {
                                    //如果是其它状态或没实名认证，弹框提示
                                    showToastShort(res.getApi_msg(getResources().getString(R.string.Common_tip_3)));
                                    // Only reached when isVerifing is false, so a user with
                                    // pending verification is not sent back to the identity
                                    // screen.
                                    IdentityActivity.startFrom(getActivity(), null);
                                }
                                break;
                            case "104": //微信绑定
                                showToastShort(res.getApi_msg(getResources().getString(R.string.Common_tip_4)));
                                BindWxActivity.startFrom(getActivity());
                                break;
                            case "105": //手机绑定
                                showToastShort(res.getApi_msg(getResources().getString(R.string.Common_tip_5)));
                                // Codes "104" and "105" differ only in message and destination.
                                BindMobileActivity.startFrom(getActivity());
                                break;
                            default:
                                tipData.tip = res.getApi_msg(getResources().getString(R.string.ShouYi_tip_1));
                                // The post goes through the bus, so onShowTip shows the dialog on
                                // the main thread; any other registered TipData subscriber also
                                // receives it.
                                EventBus.getDefault().post(tipData);
                                break;
                        }
                    }
                } catch (Exception e) {
                    if (isAdded()) showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowTip(TipData mTipData) {
        // Accepts TipData from withdraw's default branch or from any other poster.
        showTip(mTipData.tip);
    }

    private void showTip(String s) {
        if (mTipDialog == null) {
            // Built with the activity current at first use; later calls reuse it.
            mTipDialog = new TipDialog(getActivity());
            mTipDialog.setTitle(getResources().getString(R.string.Common_txt_1));
            mTipDialog.setButtonText(getResources().getString(R.string.Common_txt_2));
        }
        // Each call only updates the message before showing.
        mTipDialog.setMessage(s);
        mTipDialog.show();
    }

}
