package com.bratetix.onetwo.module.personal.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.module.personal.balance.MyBalance2Activity;
import com.bratetix.onetwo.module.personal.sign.MySignActivity;
import com.bratetix.onetwo.module.task.tuiguang.MyTuiGuangActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * My tasks: sign in daily, watch a live show, top up, invite friends; each row opens the screen
 * that does it ("watch" asks the personal screens to go to the live home with TaskToLiveEvent 0).
 */
public class MyTaskActivity extends BaseActivity {

    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, MyTaskActivity.class);
        } else {
            intent.setClass(context, MyTaskActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mytask);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        int[] ids = {R.id.iv_back, R.id.signLL, R.id.liveLL, R.id.chargeLL, R.id.shareLL};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.signLL:
                MySignActivity.startFrom(this, null);
                break;
            case R.id.liveLL:
                TaskToLiveEvent event = new TaskToLiveEvent();
                event.tag = 0;
                EventBus.getDefault().post(event);
                finish();
                break;
            case R.id.chargeLL:
                MyBalance2Activity.startFrom(this, null);
                break;
            case R.id.shareLL:
                MyTuiGuangActivity.startFrom(this, null);
                break;
        }
    }
}
