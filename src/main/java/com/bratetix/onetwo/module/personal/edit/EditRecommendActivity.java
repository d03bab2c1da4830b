/*
 * Lets the user enter a recommender value and saves it straight to the server, unlike the nickname
 * and summary editors, which only return their text. A "200" reply is parsed as a User, stored
 * through saveUserInfo, and the updated cached user is handed to EventBus before the screen
 * closes. Both the back icon and the system back key go through exit(), which may refuse to close
 * the screen depending on the cached user info.
 */
package com.bratetix.onetwo.module.personal.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
    private TextView tv_submit;

    private EditText et_what;

    public static void startFrom(final Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, EditRecommendActivity.class);
        } else {
            intent.setClass(context, EditRecommendActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_editrecommend);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Prefills only when a value already exists, leaving the field empty otherwise.
        if (!TextUtils.isEmpty(App.getApp().getUserInfo().tuijianren)) {
            et_what.setText(App.getApp().getUserInfo().tuijianren);
        }
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        et_what = (EditText) findViewById(R.id.et_what);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                exit();
                break;
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    private void submit() {
        hideSoftInput(et_what);

        String tuijian = et_what.getText().toString();
        // An empty value is refused with the same Edit_tip_4 message that exit() shows.
        if (TextUtils.isEmpty(tuijian)) {
            showToastShort(getResources().getString(R.string.Edit_tip_4));
            return;
        }

        // Only the "tuijianren" field is added here; no progress dialog is shown while the request
        // runs.
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("tuijianren", tuijian);
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/users/save?", param, new HttpCallback() {

            @Override
            public void onFailure(Throwable t) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    // The whole reply is parsed as a User so it can be stored as the new cached
                    // user info.
                    User r = gson.fromJson(result, User.class);
                    if (r.getApi_code().equals("200")) {
                        // The screen closes only when saveUserInfo returns true; otherwise it
                        // stays open with no toast.
                        boolean ok = saveUserInfo(r);
                        if (ok) {
                            // Passes the cached user info from App, which saveUserInfo has just
                            // updated, rather than the parsed reply.
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                            finish();
                        }
                    } else {
                        showToastShort(r.getApi_msg(getResources().getString(R.string.Edit_tip_3)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    /**
     * Routes the system back key through the same check as the back icon.
     */
    @Override
    public void onBackPressed() {
        exit();
    }

    private void exit() {
        // Leaving is blocked with a long toast while canExitFromRecommentPage returns false.
        if (App.getApp().getUserInfo().canExitFromRecommentPage()) {
            finish();
        } else {
            showToastLong(getResources().getString(R.string.Edit_tip_4));
        }
    }
}
