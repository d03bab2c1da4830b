package com.altavel.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.Utils;

import java.util.ArrayList;

/**
 * An ad's landing page (extra "url"); an app it offers (an .apk link or a download) goes to the
 * DownloadService with the ad's reports (extras "downsucc ", "installsucc", "appactive").
 */
public class AdActivity extends Activity implements DownloadListener {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (Utils.isAPK(url)) {
                    download(url);
                    return true;
                }
                return false;
            }
        });
        webView.setDownloadListener(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        download(url);
    }

    private void download(String url) {
        Record record = new Record();
        record.setUrl(url);
        record.setDownsucc(list("downsucc "));
        record.setInstallsucc(list("installsucc"));
        record.setAppactive(list("appactive"));
        Intent service = new Intent(getApplicationContext(), DownloadService.class);
        service.putExtra("action", "b");
        service.putExtra("id", DatabaseUtils.insertRecord(this, record));
        service.putExtra("dtimes", getIntent().getIntExtra("dtimes", 0));
        startService(service);
        Utils.showToast(this, Constants.MSG_DOWNLOADING);
    }

    private String list(String extra) {
        ArrayList<String> list = getIntent().getStringArrayListExtra(extra);
        return Utils.list2String(list == null ? new ArrayList<String>() : list);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
