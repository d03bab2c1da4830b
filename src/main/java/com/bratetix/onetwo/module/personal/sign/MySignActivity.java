package com.bratetix.onetwo.module.personal.sign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.sign.SignInListResponse;
import com.bratetix.onetwo.pojo.sign.SignResponse;
import com.google.gson.Gson;

import lib.okhttp.simple.HttpCallback;
import lib.util.DateUtil;

/**
 * My sign-ins: the days signed in a row, the server's tip and the dates signed
 * (w11/sign?type=list); the button opens today's sign-in card (w11/sign?type=info).
 */
public class MySignActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_count;
    private TextView tv_tip;
    private TextView tv_content;
    private TextView tv_submit;

    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, MySignActivity.class);
        } else {
            intent.setClass(context, MySignActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mysign);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        query("list");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                query("info");
                break;
        }
    }

    private void query(final String type) {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("type", type);
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/sign?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(type, result);
                    }
                });
            }
        });
    }

    private void show(String type, String result) {
        try {
            if ("list".equals(type)) {
                showList(new Gson().fromJson(result, SignInListResponse.class));
            } else {
                SignResponse r = new Gson().fromJson(result, SignResponse.class);
                if (!r.getApi_code().equals("200")) {
                    showToastShort(r.getApi_msg(getResources().getString(R.string.Sign_tip_fail)));
                } else if (r.isSignToday()) {
                    showToastShort(getResources().getString(R.string.Sign_tip_done));
                } else {
                    SignActivity.startFrom(MySignActivity.this, r);
                }
            }
        } catch (Exception e) {
            showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
        }
    }

    private void showList(SignInListResponse r) {
        if (!r.getApi_code().equals("200")) {
            showToastShort(r.getApi_msg(getResources().getString(R.string.Tip_JSON_PARSE_E)));
            return;
        }
        tv_count.setText(getResources().getString(R.string.Sign_txt_days, r.continue_days));
        tv_tip.setText(r.message);
        StringBuilder days = new StringBuilder();
        if (r.usersign_time != null) {
            // sign times are in seconds
            for (Long t : r.usersign_time) {
                days.append(DateUtil.formatTime(t * 1000, "yyyy-MM-dd")).append('\n');
            }
        }
        tv_content.setText(days.toString().trim());
    }
}
