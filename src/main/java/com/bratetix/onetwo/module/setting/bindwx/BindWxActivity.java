/*
 * Links the signed-in account to a WEIXIN login. As soon as the screen is created it asks
 * UMShareAPI for the WEIXIN platform info, and when authorization completes it posts the openid,
 * nickname, token and unionid to the bind endpoint. Every outcome is written into the one shared
 * wxResultData and posted on EventBus: an SDK error, a cancel, a server message or a parse
 * failure. EventBus hands it back to this activity on the main thread, and it appears in tv_tip.
 * The activity registers with EventBus on create, and on destroy it unregisters and drops the
 * WEIXIN authorization.
 */
package com.bratetix.onetwo.module.setting.bindwx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.login.Oauths;
import com.bratetix.onetwo.pojo.setting.BindResponse;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Map;

import lib.okhttp.simple.HttpCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BindWxActivity extends BaseActivity implements UMAuthListener {
    private UMShareAPI mUMShareAPI;
    /**
     * Created once in the constructor and reused for every result, so each outcome overwrites info
     * and the same object is posted each time.
     */
    private WxResultData wxResultData;
    /**
     * Nickname from the SDK, kept so the success callback can fill in a blank external_name on the
     * returned type 4 oauth entry.
     */
    private String wxNick;
    private TextView tv_tip;
    private ImageView iv_back;

    public static void startFrom(Context context) {
        Intent intent = new Intent(context, BindWxActivity.class);
        context.startActivity(intent);
    }

    public BindWxActivity() {
        wxResultData = new WxResultData();
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bindwx);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before the base onCreate runs, so the subscriber is in place before any
        // result can be posted.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        login(SHARE_MEDIA.WEIXIN);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Drops the WEIXIN authorization held by the SDK and then releases the SDK, both before
        // super.onDestroy.
        UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, null);
        UMShareAPI.get(this).release();
        super.onDestroy();
    }

    private void login(SHARE_MEDIA media) {
        // The SDK handle is fetched on first use and kept. This activity is both the caller and
        // the listener that receives onStart, onError, onComplete and onCancel.
        if (mUMShareAPI == null) {
            mUMShareAPI = UMShareAPI.get(this);
        }
        mUMShareAPI.getPlatformInfo(this, media, this);
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
        showProgress();
    }

    @Override
    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        dismissProgress();
        // Error and cancel show the same failure text, which reaches tv_tip through onWxResult.
        wxResultData.info = getResources().getString(R.string.Login_Oauth_failure);
        EventBus.getDefault().post(wxResultData);
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        dismissProgress();
        // Only WEIXIN is requested, so other platforms are ignored. The four map values become the
        // bind parameters, and a missing key yields null.
        switch (platform) {
            case WEIXIN:
                String openid = data.get("openid");
                String screen_name = data.get("screen_name");
                String token = data.get("access_token");
                String other = data.get("unionid");
                bindWX(openid, screen_name, token, other);
                break;
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA platform, int action) {
        dismissProgress();
        wxResultData.info = getResources().getString(R.string.Login_Oauth_failure);
        EventBus.getDefault().post(wxResultData);
    }

    private void bindWX(String openid, String screen_name, String token, String other) {
        this.wxNick = screen_name;
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        // Type "4" is the same code the success handler looks for in the returned oauth list.
        param.addParam("type", "4");
        param.addParam("external_uid", openid);
        param.addParam("external_name", screen_name);
        param.addParam("token", token);
        param.addParam("other", other);
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved+"w11/users/bind?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String bodyString) {
                try {
                    Gson gson = new Gson();
                    BindResponse bindResponse = gson.fromJson(bodyString, BindResponse.class);
                    // Only api_code "200" counts as success. Any other code shows the server's
                    // message, with Bind_txt_3 given to getApi_msg as the fallback.
                    if (bindResponse.getApi_code().equals("200")) {
                        ArrayList<Oauths> oauths = bindResponse.data.oauths;
                        if (oauths != null && oauths.size() != 0) {
                            for (Oauths item : oauths) {
                                // A type 4 entry returned without external_name is filled with the
                                // SDK nickname before the data is saved, so the saved user carries
                                // a name.
                                if ("4".equals(item.type) && TextUtils.isEmpty(item.external_name)) {
                                    item.external_name = wxNick;
                                }
                            }
                        }
                        // The refreshed App user info is broadcast only when saving succeeds, so
                        // other subscribers can update.
                        if (saveUserInfo(bindResponse.data)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                        wxResultData.info=getResources().getString(R.string.Bind_txt_2);
                    } else {
                        wxResultData.info = bindResponse.getApi_msg(getResources().getString(R.string.Bind_txt_3));
                    }

                } catch (Exception e) {
                    // Any exception while parsing or reading the response ends here, including a
                    // null data field, and reports a parse error.
                    wxResultData.info = getResources().getString(R.string.Tip_JSON_PARSE_E);
                }
                // Posted after every branch, so the tip is always updated once the server answers.
                EventBus.getDefault().post(wxResultData);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxResult(WxResultData resultData) {
        // Reads the shared field, the same object that was posted. An empty info leaves the
        // current tip unchanged.
        if (!TextUtils.isEmpty(wxResultData.info)) {
            tv_tip.setText(wxResultData.info);
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the activity result to the SDK, which it needs to finish authorization and call
        // back this listener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
