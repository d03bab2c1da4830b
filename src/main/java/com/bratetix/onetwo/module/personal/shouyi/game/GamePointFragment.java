/*
 * Shows the game point summary on a card-sized panel and lets the user send exchange and withdraw
 * requests for it. When the fragment is first visible, refreshInfo fetches w11/game/shouyi and
 * stores the parsed PointDetailResponse in gamePointDetail. It then posts that object on the
 * default EventBus, and onWidthDrawChanged receives it on the main thread and has showPoint copy
 * the stored fields into the text views. Exchange and withdraw both POST with moneyfrom=game and
 * call refreshInfo again on success. Withdraw failures either toast and open a follow-up screen,
 * or post a TipData that onShowTip shows in a reused TipDialog.
 */
package com.bratetix.onetwo.module.personal.shouyi.game;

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
import com.bratetix.onetwo.module.personal.shouyi.record.game.GameShouyiRecordActivity;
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
 * Lint's ValidFragment check is suppressed because the fragment also has a constructor that
 * takes a BitmapData argument besides its no-arg constructor.
 */
@SuppressLint("ValidFragment")
public class GamePointFragment extends BaseFragment {
    private ImageView iv_bg;
    private LinearLayout parentLL;
    private ImageView iv_pointrecord;

    private TextView tv_point;
    private TextView tv_lqhb;
    private TextView tv_taifei;
    private TextView tv_choushui;
    private TextView tv_gailv;

    private TextView tv_dhhb;

    /**
     * Holds the last parsed game/shouyi response. showPoint reads this field, not the event
     * object, so it must be assigned before the event is posted.
     */
    private PointDetailResponse gamePointDetail;

    /**
     * A single TipData is reused for every withdraw failure, and each failure overwrites its tip
     * before posting it.
     */
    private TipData tipData = new TipData();

    /**
     * Background bitmap holder passed in at construction and applied once in onInitViews.
     */
    private BitmapData mBitmapData;

    public GamePointFragment() {
    }

    public GamePointFragment(BitmapData mBitmapData) {
        this.mBitmapData = mBitmapData;
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_gamepoint);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

        // Height is 90% of the screen width minus dip2px(45), and width keeps a 0.658 ratio to
        // that height. For example, a 1080 px screen where dip2px(45) returns 135 gives a height
        // of (1080-135)*0.9 = 850 and a width of 850*0.658 = 559 after truncation.
        parentLL.getLayoutParams().height = (int) ((DisplayUtil.getScreenWidth(getActivity())- DisplayUtil.dpToPx(45,getActivity()))*0.9f);
        parentLL.getLayoutParams().width = (int) (parentLL.getLayoutParams().height*0.658f);

        // The background image is sized to cover the panel exactly.
        iv_bg.getLayoutParams().height=parentLL.getLayoutParams().height;
        iv_bg.getLayoutParams().width=parentLL.getLayoutParams().width;
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        // refreshInfo's callback clears this indicator on network failure and after every parse
        // attempt.
        showProgress();
        refreshInfo();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        parentLL = (LinearLayout) findViewById(R.id.parentLL);
        iv_pointrecord = (ImageView) findViewById(R.id.iv_pointrecord);
        tv_point = (TextView) findViewById(R.id.tv_point);

        tv_taifei = (TextView) findViewById(R.id.tv_taifei);
        tv_choushui = (TextView) findViewById(R.id.tv_choushui);
        tv_gailv = (TextView) findViewById(R.id.tv_gailv);

        tv_dhhb = (TextView) findViewById(R.id.tv_dhhb);
        tv_lqhb = (TextView) findViewById(R.id.tv_lqhb);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        // The exchange button label is the string resource followed by the configured
        // balance_name.
        tv_dhhb.setText(getResources().getString(R.string.ShouYi_txt_2) + App.getApp().getAppConfig().balance_name);

        // Applies the constructor's bitmap directly, so the background shows without waiting for a
        // BitmapData event; a null holder is ignored.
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
               GameShouyiRecordActivity.startFrom(getActivity(),null);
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
        // Registration lasts from onCreate to onDestroy, so every subscriber method here receives
        // posts for the whole fragment lifetime. The matching unregister stops the default bus
        // from keeping a reference to this fragment.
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
            // A null or recycled bitmap is skipped and the current background stays, because
            // drawing a recycled bitmap throws.
            if (data.bitmap1 != null && !data.bitmap1.isRecycled()) {
                iv_bg.setImageBitmap(data.bitmap1);
            }
        }
    }

    private void refreshInfo() {
        RequestParam rq = null;
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/game/shouyi?", rq, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                dismissProgress();
                if (GamePointFragment.this.isAdded()) {
                    showToastShort(getResources().getString(R.string.Tip_Net_E));
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();

                    // The field is replaced before the code check, so a non-200 reply also
                    // overwrites the previous detail. An empty body makes Gson return null, and
                    // the next call then throws into the parse-error toast.
                    gamePointDetail = gson.fromJson(result, PointDetailResponse.class);
                    if (gamePointDetail.getApi_code().equals("200")) {

                        // The post reaches onWidthDrawChanged on the main thread, and also any
                        // other registered PointDetailResponse subscriber.
                        EventBus.getDefault().post(gamePointDetail);
                    } else {
                        showToastShort(gamePointDetail.getApi_msg(getResources().getString(R.string.ShouYi_tip_1)));

                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
                // This runs after both the success path and the caught exception, so the progress
                // shown on first visibility is always cleared once a reply arrives.
                dismissProgress();
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWidthDrawChanged(PointDetailResponse info) {
        // The posted object is ignored; the display comes from gamePointDetail.
        showPoint();
    }

    /**
     * Any exception, such as gamePointDetail still being null, is swallowed and leaves the views
     * as they were.
     */
    private void showPoint() {
        try {
            String point = gamePointDetail.total;
            // A null or empty total is shown as 0. choushui, gailv and taifei are set exactly as
            // received.
            if (TextUtils.isEmpty(point)) {
                point = "0";
            }

            tv_point.setText(point);
            tv_choushui.setText(gamePointDetail.choushui);
            tv_gailv.setText(gamePointDetail.gailv);
            tv_taifei.setText(gamePointDetail.taifei);
        } catch (Exception e) {
        }
    }

    private void exchange() {
        // Exchange sends only moneyfrom=game and shows no progress indicator. On a 200 reply it
        // toasts the server message and reloads the totals.
        HttpClient.ActionParam params = new HttpClient.ActionParam();
        params.addParam("moneyfrom", "game");
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/exchange?", params, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                if (GamePointFragment.this.isAdded()) {
                    showToastShort(getResources().getString(R.string.Tip_Net_E));
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    ResponseResult responseResult = gson.fromJson(result, ResponseResult.class);
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort(responseResult.getApi_msg(getResources().getString(R.string.ShouYi_tip_2)));
                        refreshInfo();
                    } else {
                        showToastShort(responseResult.getApi_msg(getResources().getString(R.string.ShouYi_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }

            }

        });
    }

    /**
     * No amount is posted, only moneyfrom and tixian_type. A 200 reply toasts the server message
     * with an empty fallback and reloads the totals through refreshInfo.
     */
    private void withdraw() {
        //moneyfrom=字符串 ,点数界面固定为game
        HttpClient.ActionParam params = new HttpClient.ActionParam();
        params.addParam("moneyfrom", "game");
        params.addParam("tixian_type", "2");
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/withdraw?", params, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                if (GamePointFragment.this.isAdded()) {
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
                        //提现成功
                        refreshInfo();
                    } else {
                        // Each known code toasts a message and then opens the screen that resolves
                        // it: 103 opens IdentityActivity, 104 opens BindWxActivity and 105 opens
                        // BindMobileActivity. For 103, no screen opens while isVerifing is true.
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
                                // For 598, the account is cancelled and the application exited
                                // before LoginActivity is started, in that order.
                                App.getApp().cancelAccount();
                                App.getApp().exitApplication();
                                LoginActivity.startFrom(getActivity(), null);
                                break;
                            default:
                                // Other codes are shown in a dialog through the bus rather than as
                                // a toast. Every registered TipData subscriber receives the post,
                                // not only this fragment.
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
     * Created on the first tip and reused after that; later tips only replace the message.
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
