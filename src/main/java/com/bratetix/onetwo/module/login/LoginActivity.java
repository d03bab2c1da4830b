/*
 * Lets the user sign in with a mobile number and password, or through QQ, WeChat or Sina
 * authorization from the UMeng social SDK, then stores the returned token and user id in App and
 * closes. Both paths go through saveLoginInfo and then checkUser, which posts a LoginSuccessData
 * event on EventBus and finishes once App holds user info. onResume runs the same check, so the
 * screen closes at once if a user is already stored. App's login type ("", "2", "3" or "4") is set
 * before each request and read in onDestroy to revoke the matching platform grant.
 */
package com.bratetix.onetwo.module.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.pojo.login.LoginResponse;
import com.bratetix.onetwo.widget.activity.WebActivity;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import lib.okhttp.simple.HttpCallback;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity implements UMAuthListener {

    private TextView tv_login;
    private TextView tv_regist;
    private TextView tv_forget;
    private EditText et_mobile;
    private EditText et_pwd;
    private TextView login_tv_clause;
    private ImageView login_iv_weichat;
    private ImageView login_iv_qq;
    private ImageView login_iv_weibo;
    private ImageView iv_back;

    /**
     * Starts this activity, reusing the caller's intent and its extras when one is given, or
     * building a fresh one otherwise.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, LoginActivity.class);
        } else {
            intent.setClass(context, LoginActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        checkUser();
    }

    @Override
    protected void onDestroy() {

        try {
            if ("3".equals(App.getApp().getLoginType())) {
                UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.QQ, null);
            } else if ("4".equals(App.getApp().getLoginType())) {
                UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, null);
            } else if ("2".equals(App.getApp().getLoginType())) {
                UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.SINA, null);
            }
        } catch (Exception e) {

        }
        // Releases the SDK instance tied to this activity after any revocation above has been
        // requested.
        UMShareAPI.get(this).release();
        super.onDestroy();
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        // login_tv_clause must already be assigned by onFindView. setFlags replaces all existing
        // paint flags with only the underline flag on the terms text.
        login_tv_clause.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_regist = (TextView) findViewById(R.id.tv_regist);
        tv_forget = (TextView) findViewById(R.id.tv_forget);

        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_pwd = (EditText) findViewById(R.id.et_pwd);

        login_tv_clause = (TextView) findViewById(R.id.login_tv_clause);
        login_iv_weichat = (ImageView) findViewById(R.id.login_iv_weichat);
        login_iv_qq = (ImageView) findViewById(R.id.login_iv_qq);
        login_iv_weibo = (ImageView) findViewById(R.id.login_iv_weibo);
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        tv_regist.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
        login_iv_weichat.setOnClickListener(this);
        login_iv_qq.setOnClickListener(this);
        login_iv_weibo.setOnClickListener(this);
        login_tv_clause.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Routes each tap by view id. Password login goes through checkLogin, and each social icon
        // goes through login with its platform.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_regist:
                toRegistActivity();
                break;
            case R.id.tv_forget:
                toPwdActivity();
                break;
            case R.id.tv_login:
                checkLogin();
                break;
            case R.id.login_iv_weichat:
                login(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.login_iv_qq:
                login(SHARE_MEDIA.QQ);
                break;
            case R.id.login_iv_weibo:
                login(SHARE_MEDIA.SINA);
                break;
            case R.id.login_tv_clause:
                // Opens the terms page in WebActivity, passing a "url" built on mainHostResolved
                // and a localized "title" extra.
                Intent intent = new Intent();
                intent.putExtra("url", ApiUrls.mainHostResolved + "iumobile_beibei/apis/help_page.php?userid=4&type=new");
                intent.putExtra("title", getResources().getString(R.string.Login_txt_11));
                WebActivity.startFrom(this, intent);
                break;
        }
    }

    private void toRegistActivity() {
        RegistActivity.startFrom(this, null);
    }

    private void toPwdActivity() {
        PwdActivity.startFrom(this, null);
    }


    /**
     * Treats any non-null UserInfo in App as logged in. This is the single exit point for both
     * successful login paths and for onResume.
     */
    private void checkUser() {
        if (App.getApp().getUserInfo() != null) {
            nextActivity();
        }
    }

    /**
     * Stops at the first empty field and shows a field-specific toast. Values are not trimmed, so
     * a field holding only spaces passes the check.
     */
    private void checkLogin() {
        String mobile = et_mobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToastShort(getResources().getString(R.string.Login_txt_2));
            return;
        }

        String pwd = et_pwd.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            showToastShort(getResources().getString(R.string.Login_txt_3));
            return;
        }
        showProgress();
        HttpClient.ActionParam params = new HttpClient.ActionParam();
        params.addParam("username", mobile);
        params.addParam("password", pwd);
        // Clearing the login type here means a later onDestroy will not revoke a grant left over
        // from an earlier social login attempt.
        App.getApp().setLoginType("");
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/users_login?", params, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                dismissProgress();
            }

            @Override
            public void onSuccess(String json) {
                // A null or malformed body makes parsing or getApi_code throw, which lands in the
                // catch and shows the parse-error toast. dismissProgress after the try runs on
                // every branch of the success callback.
                try {
                    LoginResponse response = new Gson().fromJson(json, LoginResponse.class);
                    // Any code other than "200" shows getApi_msg, called with Login_tip_1 as its
                    // argument. A failed save also shows Login_tip_1.
                    if (response.getApi_code().equals("200")) {
                        if (saveLoginInfo(response)) {
                            checkUser();
                        } else {
                            showToastShort(getResources().getString(R.string.Login_tip_1));
                        }
                    } else {
                        showToastShort(response.getApi_msg(getResources().getString(R.string.Login_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
                dismissProgress();
            }
        });
    }


    /**
     * Fetched on the first social login tap and reused for later taps.
     */
    private UMShareAPI mUMShareAPI;

    private void login(SHARE_MEDIA share_media) {
        if (mUMShareAPI == null) {
            mUMShareAPI = UMShareAPI.get(this);
        }
        // Starts authorization and profile fetch for the chosen platform with this activity as
        // listener. The SDK then calls onStart, followed by one of onComplete, onError or
        // onCancel.
        mUMShareAPI.getPlatformInfo(this, share_media, this);
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        showProgress();
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        dismissProgress();
        showToastShort(getResources().getString(R.string.Login_Oauth_failure));
    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        dismissProgress();
        switch (share_media) {
            case QQ:
                loginQQ(map.get("openid"), map.get("access_token"), map.get("screen_name"), map.get("profile_image_url"), "女".equals(map.get("gender")) ? "0" : "1");
                break;
            case WEIXIN:
                loginWX(map.get("unionid"), map.get("openid"), map.get("screen_name"), map.get("profile_image_url"), "0".equals(map.get("gender")) ? "0" : "1");
                break;
            case SINA:
                loginSina(map.get("uid"), map.get("screen_name"), map.get("profile_image_url"), "f".equals(map.get("gender")) ? "0" : "1");
                break;
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
        dismissProgress();
        showToastShort(getResources().getString(R.string.Login_Oauth_failure));
    }

    /**
     * Sends type "3" with the QQ openid as external_uid plus the access token. The login type is
     * recorded in App before the request so that onDestroy knows which grant to revoke.
     */
    private void loginQQ(String openid, String accessToken, String external_name, String avatar, String gender) {
        HttpClient.ActionParam params = new HttpClient.ActionParam();
        params.addParam("type", "3");
        params.addParam("external_uid", openid);
        params.addParam("access_token", accessToken);
        params.addParam("external_name", external_name);
        params.addParam("avatar", avatar);
        params.addParam("gender", gender);
        App.getApp().setLoginType("3");
        loginPlatform(params);
    }

    /**
     * Sends type "4" and uses unionid for both external_uid and other, adding openid as its own
     * parameter.
     */
    private void loginWX(String unionid, String openid, String external_name, String avatar, String gender) {
        HttpClient.ActionParam params = new HttpClient.ActionParam();
        params.addParam("type", "4");
        params.addParam("external_uid", unionid);
        params.addParam("other", unionid);
        params.addParam("openid", openid);
        params.addParam("external_name", external_name);
        params.addParam("avatar", avatar);
        params.addParam("gender", gender);
        App.getApp().setLoginType("4");
        loginPlatform(params);
    }

    /**
     * Sends type "2" with the Sina uid as external_uid and no access token.
     */
    private void loginSina(String uid, String external_name, String avatar, String gender) {
        HttpClient.ActionParam params = new HttpClient.ActionParam();
        params.addParam("type", "2");
        params.addParam("external_uid", uid);
        params.addParam("external_name", external_name);
        params.addParam("avatar", avatar);
        params.addParam("gender", gender);
        App.getApp().setLoginType("2");
        loginPlatform(params);
    }

    /**
     * Sends the oauth parameters as a GET request, unlike the POST used by password login. On code
     * "200" it saves the session. When is_reg is the string "true", it also stores the
     * registration tag in App before checkUser closes the screen.
     */
    private void loginPlatform(HttpClient.ActionParam params) {
        showProgress();
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/users_oauth?", params, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                dismissProgress();
            }

            @Override
            public void onSuccess(String json) {
                try {
                    LoginResponse response = new Gson().fromJson(json, LoginResponse.class);
                    if (response.getApi_code().equals("200")) {
                        if (saveLoginInfo(response)) {
                            if ("true".equals(response.is_reg)) {
                                App.getApp().saveRegistTag(true);
                            }
                            checkUser();
                        } else {
                            showToastShort(getResources().getString(R.string.Login_tip_1));
                        }
                    } else {
                        showToastShort(response.getApi_msg(getResources().getString(R.string.Login_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
                dismissProgress();
            }
        });
    }

    /**
     * Copies only token and userid into a new UserInfo and saves it in App; null values are copied
     * as they are. Returns false when saving throws, so callers show Login_tip_1 instead of
     * closing.
     */
    private boolean saveLoginInfo(LoginResponse response) {
        UserInfo userInfo = new UserInfo();
        try {
            userInfo.token = response.token;
            userInfo.userid = response.userid;
            App.getApp().saveUserInfo(userInfo);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Posts an empty LoginSuccessData for EventBus subscribers and then closes this screen.
     */
    private void nextActivity(){
        EventBus.getDefault().post(new LoginSuccessData());
        finish();
    }

}
