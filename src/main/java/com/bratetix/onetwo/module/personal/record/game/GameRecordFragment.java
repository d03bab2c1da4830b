/*
 * Shows the signed-in user's game betting record as a web page inside a WebView. onFindView binds
 * the view, and afterOnCreate configures it and loads the page with the user's token as a query
 * parameter. onDestroy then releases the view.
 */
package com.bratetix.onetwo.module.personal.record.game;

import android.os.Bundle;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.config.ApiUrls;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class GameRecordFragment extends BaseFragment {

    private WebView webView;

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_gamerecord);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The settings and client must be in place before loadUrl runs, and webView must already
        // have been assigned by onFindView, or this call throws.
        initWebview();

        webView.loadUrl(ApiUrls.mainHostResolved + "iumobile/h5/game_bet.php?token=" + App.getApp().getUserInfo().token);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    public void onDestroy() {
        // Destroying the WebView before super.onDestroy releases its resources while the fragment
        // still holds the reference.
        webView.destroy();
        super.onDestroy();
    }

    private void initWebview() {
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // This replaces the whole user-agent string with the literal instead of appending to the
        // default one.
        settings.setUserAgentString("User-Agent:Android");//设置用户代理
        settings.setAllowFileAccess(true);// 设置可以访问文件
        settings.setSupportZoom(true);//设置能否支持缩放
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);//设置DOM存储 有些js离线存储必须开启dom存储
        // Fixing text zoom at 100 stops page text from following the system font scale.
        settings.setTextZoom(100);

        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps every navigation inside this
                // WebView instead of handing it to another browser.
                view.loadUrl(url);
                return true;
            }
        });
    }

}
