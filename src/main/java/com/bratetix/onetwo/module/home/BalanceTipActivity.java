package com.bratetix.onetwo.module.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;

/**
 * One-time tip for a newly registered user: shows the new-user reward text from the server config
 * (config.new_user_reward). With no reward configured there is nothing to show and it closes.
 */
public class BalanceTipActivity extends BaseActivity {
    private TextView tv_tip;

    public static void startFrom(Context context) {
        context.startActivity(new Intent(context, BalanceTipActivity.class));
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_balancetip);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        tv_tip = (TextView) findViewById(R.id.tv_tip);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        findViewById(R.id.tv_ok).setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        String reward = App.getApp().getAppConfig().new_user_reward;
        if (TextUtils.isEmpty(reward)) {
            finish();
            return;
        }
        tv_tip.setText(reward);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
