/*
 * Shows the user's live point balance and two values derived from it, and sends a point withdrawal
 * for an amount worked out in advance. When the fragment is first visible, it calls
 * getSelfUserInfo and fetches w11/withdraw-time. The parsed WithDrawInfoResponse comes back over
 * the default EventBus into onWidthDrawChanged, which stores JF_TIXIAN, XNB_TI_MIN and XNB_TI_MAX.
 * showPoint runs on that event and on every UserInfo event, reading the point string from App's
 * user info and computing the shown values and the withdraw field. withdraw posts that stored
 * amount, and a success starts both loads again.
 */
package com.bratetix.onetwo.module.personal.shouyi.live;

import android.annotation.SuppressLint;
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
import com.bratetix.onetwo.module.personal.record.BalanceRecord1Activity;
import com.bratetix.onetwo.module.personal.shouyi.BitmapData;
import com.bratetix.onetwo.module.personal.shouyi.TipData;
import com.bratetix.onetwo.module.setting.bindmobile.BindMobileActivity;
import com.bratetix.onetwo.module.setting.bindwx.BindWxActivity;
import com.bratetix.onetwo.pojo.shouyi.WithDrawInfoResponse;
import com.bratetix.onetwo.pojo.shouyi.WithDrawResponse;
import com.bratetix.onetwo.widget.dialog.TipDialog;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.util.NumberUtil;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ValidFragment")
public class LivePoint1Fragment extends BaseFragment {
    private ImageView iv_bg;
    private LinearLayout parentLL;
    private ImageView iv_pointrecord;

    private TextView tv_point;
    private TextView tv_hb;

    private TextView tv_rmb;

    private TextView tv_lqhb;

    private TextView tv_kdhhb;

    /**
     * Points per unit shown in tv_rmb, taken from withdraw-time. It stays 0 until that reply
     * arrives, and any showPoint division by it throws until then.
     */
    private int JF_TIXIAN;
    private float JF_XNB;//一个聚力点等于多少红币
    /**
     * Bounds from withdraw-time that decide the withdraw amount. Both are compared against the raw
     * point count.
     */
    private int XNB_TI_MIN;
    private int XNB_TI_MAX;
    /**
     * The amount withdraw() sends. Only showPoint assigns it, so a click before showPoint has
     * completed sends 0 or the last computed value.
     */
    private long withdraw = 0;

    private TipData tipData = new TipData();

    private TextView tv_pointname;

    private BitmapData mBitmapData;

    public LivePoint1Fragment() {
    }

    public LivePoint1Fragment(BitmapData mBitmapData) {
        this.mBitmapData = mBitmapData;
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_livepoint1);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

        // Height is 90% of (screen width minus dip2px(45)), and width is 0.658 of that height,
        // truncated to int.
        parentLL.getLayoutParams().height = (int) ((DisplayUtil.getScreenWidth(getActivity()) - DisplayUtil.dpToPx(45, getActivity())) * 0.9f);
        parentLL.getLayoutParams().width = (int) (parentLL.getLayoutParams().height * 0.658f);

        iv_bg.getLayoutParams().height = parentLL.getLayoutParams().height;
        iv_bg.getLayoutParams().width = parentLL.getLayoutParams().width;

        // Read once here from app config, so a later config change is not picked up.
        JF_XNB = App.getApp().getAppConfig().duihuan_bili;
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        // These two loads finish independently. If showPoint runs before withdraw-time arrives,
        // only tv_point is filled until onWidthDrawChanged runs it again.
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
        tv_pointname = (TextView) findViewById(R.id.tv_pointname);
        tv_lqhb = (TextView) findViewById(R.id.tv_lqhb);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        // Both labels append names from app config to string resources.
        tv_kdhhb.setText(getResources().getString(R.string.ShouYi_txt_3) + App.getApp().getAppConfig().balance_name);
        tv_pointname.setText(getResources().getString(R.string.ShouYi_txt_4) + App.getApp().getAppConfig().point_name);
        onBitmapData(mBitmapData);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        tv_lqhb.setOnClickListener(this);
        iv_pointrecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_pointrecord:
                BalanceRecord1Activity.startFrom(getActivity(), 2);
                break;
            case R.id.tv_lqhb:
                withdraw();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
            if (data.bitmap1 != null && !data.bitmap1.isRecycled()) {
                iv_bg.setImageBitmap(data.bitmap1);
            }
        }
    }

    private void refreshInfo() {
        RequestParam rq = null;
        // This is a GET with no parameters. A 200 reply is not applied here; it is posted on the
        // bus for onWidthDrawChanged.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/withdraw-time?", rq, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                dismissProgress();
                if (LivePoint1Fragment.this.isAdded()) {
                    showToastShort(getResources().getString(R.string.Tip_Net_E));
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    WithDrawInfoResponse withDrawInfo = gson.fromJson(result, WithDrawInfoResponse.class);
                    if (withDrawInfo.getApi_code().equals("200")) {

                        EventBus.getDefault().post(withDrawInfo);
                    } else {
                        showToastShort(withDrawInfo.getApi_msg(getResources().getString(R.string.ShouYi_tip_1)));

                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
                // Runs after success and after a caught parse error, so the progress is cleared
                // whenever a reply arrives.
                dismissProgress();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo info) {
        showPoint();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWidthDrawChanged(WithDrawInfoResponse info) {
        // The limits are stored before showPoint runs, so its divisions use the new values.
        JF_TIXIAN = info.JF_TIXIAN;
        XNB_TI_MAX = info.XNB_TI_MAX;
        XNB_TI_MIN = info.XNB_TI_MIN;
        showPoint();
    }

    /**
     * tv_point is set before parsing, so a non-numeric point still shows as text. In that case, or
     * on division by zero, the exception skips the remaining views and withdraw keeps its previous
     * value.
     */
    private void showPoint() {
        try {
            String point = App.getApp().getUserInfo().point;
            tv_point.setText(point);
            long p = Long.parseLong(point);

            // Long division truncates: 1050 points with JF_TIXIAN 100 shows 10.
            tv_rmb.setText(NumberUtil.format(p / JF_TIXIAN, "0"));

            // p is multiplied by the float JF_XNB before formatting; for example, 1050 points at
            // 0.5 gives 525.
            String value = NumberUtil.format(p * JF_XNB, "0");
            tv_hb.setText(NumberFormatter.formatCount(value));

            // With XNB_TI_MIN 500, XNB_TI_MAX 5000 and JF_TIXIAN 100, 6000 points gives 5000/100 =
            // 50, 300 points gives 0, and 1050 points gives 10. The capped branch divides int by
            // int, so it truncates too.
            if (p > XNB_TI_MAX) {
                withdraw = XNB_TI_MAX / JF_TIXIAN;
            } else if (p < XNB_TI_MIN) {
                withdraw = 0;
            } else {
                withdraw = p / JF_TIXIAN;
            }
        } catch (Exception e) {
        }
    }

    //立即提现
    private void withdraw() {
        HttpClient.ActionParam params = new HttpClient.ActionParam();
        // amount is the precomputed withdraw value, in the same unit as tv_rmb.
        params.addParam("amount", String.valueOf(withdraw));
        params.addParam("type", "point");

        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/withdraw?", params, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                if (LivePoint1Fragment.this.isAdded()) {
                    showToastShort(getResources().getString(R.string.Tip_Net_E));
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    WithDrawResponse responseResult = gson.fromJson(result, WithDrawResponse.class);
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort(responseResult.getApi_msg(""));
                        //提现成功,更新当前聚力点
                        getSelfUserInfo();
                        // This reload shows no progress indicator, yet its callback still calls
                        // dismissProgress.
                        refreshInfo();
                    } else {
                        // Same code handling as the game screen: 103 branches on isVerifing, 104
                        // and 105 open binding screens, and 598 cancels the account, exits and
                        // starts LoginActivity.
                        switch (responseResult.getApi_code()) {
                            case "103":
                                if (App.getApp().getUserInfo().isVerifing()) {
                                    showToastShort(responseResult.getApi_msg(getResources().getString(R.string.Common_tip_2)));
                                } else {
                                    showToastShort(responseResult.getApi_msg(getResources().getString(R.string.Common_tip_3)));
                                    IdentityActivity.startFrom(getActivity(), null);
                                }
                                break;
                            case "104":
                                showToastShort(responseResult.getApi_msg(getResources().getString(R.string.Common_tip_4)));
                                BindWxActivity.startFrom(getActivity());
                                break;
                            case "105":
                                showToastShort(responseResult.getApi_msg(getResources().getString(R.string.Common_tip_5)));
                                BindMobileActivity.startFrom(getActivity());
                                break;
                            case "598":
                                showToastShort(responseResult.getApi_msg(getResources().getString(R.string.Common_tip_1)));
                                App.getApp().cancelAccount();
                                App.getApp().exitApplication();
                                LoginActivity.startFrom(getActivity(), null);
                                break;
                            default:
                                // Unlisted codes go to every registered TipData subscriber through
                                // the bus, and the shared tipData is overwritten on each failure.
                                tipData.tip = responseResult.getApi_msg(getResources().getString(R.string.ShouYi_tip_1));
                                EventBus.getDefault().post(tipData);
                        }
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowTip(TipData data) {
        showTip(data.tip);
    }

    /**
     * Built lazily on the first tip and reused; only the message changes between calls.
     */
    private TipDialog mTipDialog;

    private void showTip(String s) {
        if (mTipDialog == null) {
            mTipDialog = new TipDialog(getActivity());
            mTipDialog.setTitle(getResources().getString(R.string.Common_txt_1));
            mTipDialog.setButtonText(getResources().getString(R.string.Common_txt_2));
        }
        mTipDialog.setMessage(s);
        mTipDialog.show();
    }
}
