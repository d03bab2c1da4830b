/*
 * Shows the current user's userid in tv_code and offers a share action. The base class hooks bind
 * the views and listeners, and afterOnCreate fills the code from App user info. Tapping iv_share
 * builds an Intent carrying mode 4, the nickname and an image URL made from the avatar field, then
 * opens ShareActivity with it. iv_back only finishes.
 */
package com.bratetix.onetwo.module.task.tuiguang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.widget.activity.ShareActivity;

public class MyTuiGuangActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_code;
    private ImageView iv_share;

    /**
     * A given Intent keeps its extras and is only retargeted; null creates a new one.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, MyTuiGuangActivity.class);
        } else {
            intent.setClass(context, MyTuiGuangActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wawatuiguang);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The userid string is shown as the code exactly as stored in user info, with no
        // formatting.
        tv_code.setText(App.getApp().getUserInfo().userid);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_code = (TextView) findViewById(R.id.tv_code);
        iv_share = (ImageView) findViewById(R.id.iv_share);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, and then the local switch runs for the two known
        // ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                showShareDialog();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * The Intent is built fresh each time, so the nickname and avatar reflect user info at the
     * moment of tapping. ApiUrls.getImageUrl turns the stored avatar field into the sharepic
     * value.
     */
    private void showShareDialog() {
        Intent intent = new Intent();
        intent.putExtra("mode", ShareActivity.MODE_WAWA_SHARE);
        intent.putExtra("nickname", App.getApp().getUserInfo().nickname);
        intent.putExtra("sharepic", ApiUrls.getImageUrl(App.getApp().getUserInfo().avatar));
        ShareActivity.startFrom(MyTuiGuangActivity.this, intent);
    }


}
