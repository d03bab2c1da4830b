/*
 * Opens the web feedback page in WebActivity and closes itself from afterOnCreate. A native form
 * path also exists. It takes the typed text, sends it as an asynchronous GET to ajax/feedback.php,
 * and uses the reply's code to decide whether the screen closes. Every outcome of that request is
 * reported with a toast: network failure, an unparseable reply, or the server's own info message.
 */
package com.bratetix.onetwo.module.setting.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.widget.activity.WebActivity;

import lib.okhttp.simple.HttpCallback;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_submit;
    private EditText et_what;

    public static void startFrom(Context context) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        Intent intent = new Intent();
        // The query carries testwx=1, from=android and the current user's token from
        // App.getApp().getUserInfo(). finish() then removes this screen, so going back skips it.
        intent.putExtra("url", ApiUrls.mainHostResolved + "zww/feedback.php?testwx=1&from=android&token=" + App.getApp().getUserInfo().token);
        WebActivity.startFrom(this, intent);
        finish();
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
                finish();
                break;
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    private void submit() {
        // The keyboard is hidden before validation, so it closes even when the text is rejected.
        hideSoftInput(et_what);
        String text = et_what.getText().toString();
        // Empty text shows the Help_txt_4 toast and sends nothing.
        if (TextUtils.isEmpty(text)) {
            showToastShort(getResources().getString(R.string.Help_txt_4));
            return;
        }
        // The request parameters are action save, the typed text under textarea, and returntype
        // json.
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.setAction("save");
        param.addParam("textarea", text);
        param.addParam("returntype", "json");
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "ajax/feedback.php?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject object = new JSONObject(t);
                    String code = object.optString("code");
                    String info = object.optString("info");
                    // Only the string code "200" closes the screen. Any other code keeps the
                    // screen open and shows the server's info, as does a missing code, which
                    // optString turns into an empty string.
                    if ("200".equals(code)) {
                        showToastShort(info);
                        finish();
                    } else {
                        showToastShort(info);
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }

            }
        });
    }
}
