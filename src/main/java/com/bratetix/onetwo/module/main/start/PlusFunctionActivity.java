package com.bratetix.onetwo.module.main.start;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.module.dynamic.publish.PublishPicActivity;
import com.bratetix.onetwo.module.dynamic.publish.RecordVideoPreActivity;
import com.bratetix.onetwo.module.login.LoginActivity;
import com.bratetix.onetwo.module.room.StartShowActivity;

/**
 * The "+" of the bottom tab bars: choose to post pictures, post a video or go live. All three
 * need a logged-in user; a guest is sent to login.
 */
public class PlusFunctionActivity extends BaseActivity {

    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, PlusFunctionActivity.class);
        } else {
            intent.setClass(context, PlusFunctionActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_plusfunction);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        findViewById(R.id.tv_pic).setOnClickListener(this);
        findViewById(R.id.tv_video).setOnClickListener(this);
        findViewById(R.id.tv_start).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.iv_close) {
            if (App.getApp().getUserInfo() == null) {
                LoginActivity.startFrom(this, null);
            } else if (v.getId() == R.id.tv_pic) {
                PublishPicActivity.startFrom(this, null);
            } else if (v.getId() == R.id.tv_video) {
                RecordVideoPreActivity.startFrom(this, null);
            } else if (v.getId() == R.id.tv_start) {
                StartShowActivity.startFrom(this, null);
            }
        }
        finish();
    }
}
