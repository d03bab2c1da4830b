/*
 * Lets the user enter a tuijianren value and save it to the server with a POST to w11/users/save.
 * The base class runs the hooks that set the layout, bind the views and attach listeners, and
 * afterOnCreate then pre-fills the field from the current user info. Submitting sends the text. A
 * parsed User with code 200 goes to saveUserInfo, and only if that returns true is the user info
 * handed to EventBus and the screen closed. Leaving, by the back key or iv_back, is gated by the
 * user info's canExitFromRecommentPage check.
 */
package com.bratetix.onetwo.module.task.tuiguang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.login.User;

import lib.okhttp.simple.HttpCallback;

import org.greenrobot.eventbus.EventBus;

public class EditRecommendActivity extends BaseActivity {

    private ImageView iv_back;
    private ImageView iv_submit;
    private EditText et_what;

    /**
     * A caller's Intent is reused so its extras are kept, and only its target class is changed; a
     * null Intent gets a fresh one.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, EditRecommendActivity.class);
        } else {
            intent.setClass(context, EditRecommendActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wawa_recommend);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Relies on et_what having been bound by onFindView before this hook runs.
        et_what.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Only a non-empty stored value is pre-filled; otherwise the field keeps whatever the
        // layout gives it.
        if (!TextUtils.isEmpty(App.getApp().getUserInfo().tuijianren)) {
            et_what.setText(App.getApp().getUserInfo().tuijianren);
        }
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_submit = (ImageView) findViewById(R.id.iv_submit);
        et_what = (EditText) findViewById(R.id.et_what);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        iv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                exit();
                break;
            case R.id.iv_submit:
                submit();
                break;
        }
    }

    private void submit() {
        // The keyboard is hidden first so it does not cover the toast or the closing screen.
        hideSoftInput(et_what);
        String txt = et_what.getText().toString();
        // Empty input is rejected locally and no request is sent; this uses the same Edit_tip_4
        // text as the exit guard.
        if (TextUtils.isEmpty(txt)) {
            showToastShort(getResources().getString(R.string.Edit_tip_4));
            return;
        }
        HttpClient.ActionParam ap = new HttpClient.ActionParam();
        ap.addParam("tuijianren", txt);
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/users/save?", ap, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String responseInfo) {
                try {
                    User u = new Gson().fromJson(responseInfo, User.class);
                    // A null body or a missing api_code throws inside the try, so it ends in the
                    // JSON-parse toast rather than a crash.
                    if (u.getApi_code().equals("200")) {
                        // If saveUserInfo returns false, the screen stays open and no toast is
                        // shown here.
                        if (saveUserInfo(u)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                            finish();
                        }
                    } else {
                        // Shows the text returned by getApi_msg, with Edit_tip_3 passed in as its
                        // argument.
                        showToastShort(u.getApi_msg(getResources().getString(R.string.Edit_tip_3)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });

    }

    /**
     * The hardware back key goes through exit so it cannot skip the canExitFromRecommentPage
     * check.
     */
    @Override
    public void onBackPressed() {
        exit();
    }

    private void exit() {
        // Until the check passes, both back paths only show a long toast and the activity stays.
        if (App.getApp().getUserInfo().canExitFromRecommentPage()) {
            finish();
        } else {
            showToastLong(getResources().getString(R.string.Edit_tip_4));
        }
    }

}
