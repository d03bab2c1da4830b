package com.bratetix.onetwo.widget.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;

import lib.util.IntentUtil;

/**
 * The in-app web page. Extras: "url", "title", and "sharepic" with "shareurl" to offer sharing.
 * Alipay and WeChat links go to their apps; coming back from such a payment closes the page.
 */
public class WebActivity extends BaseActivity {

    private View iv_back;
    private View iv_share;
    private TextView tv_title;
    private WebView webView;

    private String url;
    private String title;
    private String sharepic;
    private String shareurl;
    private boolean isH5Pay = false;

    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, WebActivity.class);
        } else {
            intent.setClass(context, WebActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        sharepic = intent.getStringExtra("sharepic");
        shareurl = intent.getStringExtra("shareurl");
        if (TextUtils.isEmpty(url)) {
            url = ApiUrls.mainHostResolved;
        }
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = findViewById(R.id.iv_back);
        iv_share = findViewById(R.id.iv_share);
        tv_title = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        tv_title.setText(title);
        iv_share.setVisibility(!TextUtils.isEmpty(sharepic) && !TextUtils.isEmpty(shareurl) ? View.VISIBLE : View.INVISIBLE);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("alipays://") || url.startsWith("weixin://")) {
                    try {
                        startActivity(IntentUtil.getOpenUrlIntent(url));
                        isH5Pay = true;
                    } catch (Exception e) {
                        showToastShort("未安装相应的支付应用");
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.iv_share) {
            Intent intent = new Intent();
            intent.putExtra("mode", 1);
            intent.putExtra("sharetitle", title);
            intent.putExtra("sharedes", title);
            intent.putExtra("sharepic", sharepic);
            intent.putExtra("shareurl", shareurl);
            ShareActivity.startFrom(this, intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isH5Pay) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
