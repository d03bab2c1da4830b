package com.bratetix.onetwo.application.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.entity.WXOAuth;
import com.bratetix.onetwo.pojo.login.Oauths;
import com.bratetix.onetwo.pojo.login.User;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import lib.okhttp.simple.HttpCallback;

/**
 * Base of the app's screens. onCreate runs the hooks in order: onGetIntent, onSetContentView,
 * onFindView, onInitViews, onSetListener, afterOnCreate. Toasts and the progress dialog may be
 * called from any thread; they run on the main thread.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    private ProgressDialog progressDialog;
    private int progressCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onGetIntent(getIntent());
        onSetContentView(savedInstanceState);
        onFindView(savedInstanceState);
        onInitViews(savedInstanceState);
        onSetListener(savedInstanceState);
        afterOnCreate(savedInstanceState);
    }

    protected void onGetIntent(Intent intent) {
    }

    protected abstract void onSetContentView(Bundle savedInstanceState);

    protected abstract void onFindView(Bundle savedInstanceState);

    protected void onInitViews(Bundle savedInstanceState) {
    }

    protected void onSetListener(Bundle savedInstanceState) {
    }

    protected abstract void afterOnCreate(Bundle savedInstanceState);

    @Override
    public void onClick(View v) {
    }

    public void showToastShort(final String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public void showToastLong(final String text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    private void showToast(final String text, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, text, duration).show();
            }
        });
    }

    public void showProgress() {
        showProgress(null);
    }

    /**
     * Each call counts once; dismissProgress takes one count back and hides the dialog at zero.
     */
    public void showProgress(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                    progressDialog.setCancelable(false);
                }
                progressDialog.setMessage(text);
                progressCount++;
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    public void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressCount > 0) {
                    progressCount--;
                }
                if (progressCount == 0 && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void dismissProgressAll() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressCount = 0;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    public void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Asks the server for the signed-in user (w11/users), keeps the answer in App and then posts
     * App's UserInfo on EventBus, on failure too, so that waiting screens stop their spinners.
     */
    public void getSelfUserInfo() {
        UserInfo self = App.getApp().getUserInfo();
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("token", self == null ? null : self.token);
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/users?", param, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    User user = new Gson().fromJson(result, User.class);
                    if ("200".equals(user.getApi_code())) {
                        saveUserInfo(user);
                    }
                } catch (Exception e) {
                }
                postUserInfo();
            }

            @Override
            public void onFailure(Throwable t) {
                postUserInfo();
            }
        });
    }

    private static void postUserInfo() {
        UserInfo info = App.getApp().getUserInfo();
        if (info != null) {
            EventBus.getDefault().post(info);
        }
    }

    /**
     * Merges the server's User into the stored UserInfo (the token is kept) and saves it.
     * Returns false when nobody is signed in or the data cannot be stored.
     */
    public boolean saveUserInfo(User user) {
        UserInfo old = App.getApp().getUserInfo();
        if (user == null || old == null) {
            return false;
        }
        try {
            Gson gson = new Gson();
            JsonObject merged = gson.toJsonTree(old).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : gson.toJsonTree(user).getAsJsonObject().entrySet()) {
                merged.add(e.getKey(), e.getValue());
            }
            UserInfo info = gson.fromJson(merged, UserInfo.class);
            info.token = old.token;
            if (user.haoma != null) {
                info.usernumber = user.haoma;
            }
            if (user.switchs != null) {
                info.ispushon = "1".equals(user.switchs.push_on);
            }
            if (user.oauths != null) {
                info.bindmobile = null;
                info.wxOAuth = null;
                for (Oauths o : user.oauths) {
                    // type 1 is the bound mobile, type 4 the bound WeChat account
                    if ("1".equals(o.type)) {
                        info.bindmobile = o.external_name;
                    } else if ("4".equals(o.type)) {
                        info.wxOAuth = new WXOAuth();
                        info.wxOAuth.nick = o.external_name;
                        info.wxOAuth.canChange = !"1".equals(o.force);
                    }
                }
            }
            App.getApp().saveUserInfo(info);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
