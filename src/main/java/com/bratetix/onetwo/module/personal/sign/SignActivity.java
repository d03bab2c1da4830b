package com.bratetix.onetwo.module.personal.sign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.sign.SignResponse;
import com.google.gson.Gson;

import lib.okhttp.simple.HttpCallback;

/**
 * The daily sign-in card: the reward of each day of the week (give_money), the days signed in a
 * row (leiji), and a button that signs today in (w11/sign?type=sign) and refreshes the balance.
 */
public class SignActivity extends BaseActivity {
    private ImageView iv_close;
    private TextView tv_count;
    private TextView tv_submit;
    private LinearLayout daysLL;
    private SignResponse mSign;

    public static void startFrom(Context context, SignResponse sign) {
        Intent intent = new Intent(context, SignActivity.class);
        intent.putExtra("sign", sign);
        context.startActivity(intent);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        mSign = (SignResponse) intent.getSerializableExtra("sign");
        if (mSign == null) {
            mSign = new SignResponse();
        }
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sign);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_close = (ImageView) findViewById(R.id.iv_close);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        daysLL = (LinearLayout) findViewById(R.id.daysLL);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_close.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        tv_count.setText(getResources().getString(R.string.Sign_txt_days, mSign.leiji));
        if (mSign.give_money != null) {
            for (int i = 0; i < mSign.give_money.size(); i++) {
                TextView day = new TextView(this);
                day.setGravity(Gravity.CENTER);
                day.setText(getResources().getString(R.string.Sign_txt_day, i + 1, mSign.give_money.get(i)));
                // days already signed in this run are dimmed
                day.setAlpha(i < mSign.leiji ? 0.4f : 1f);
                daysLL.addView(day, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        tv_submit.setEnabled(!mSign.isSignToday());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_submit:
                sign();
                break;
        }
    }

    private void sign() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("type", "sign");
        showProgress();
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/sign?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                dismissProgress();
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String result) {
                dismissProgress();
                try {
                    SignResponse r = new Gson().fromJson(result, SignResponse.class);
                    if (r.getApi_code().equals("200")) {
                        showToastShort(r.getApi_msg(getResources().getString(R.string.Sign_tip_ok)));
                        getSelfUserInfo();
                        finish();
                    } else {
                        showToastShort(r.getApi_msg(getResources().getString(R.string.Sign_tip_fail)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }
}
