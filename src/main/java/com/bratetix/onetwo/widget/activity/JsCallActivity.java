/*
 * Handles a launch through a URI scheme. onGetIntent reads the scheme, and when the intent carries
 * data it also reads the host, the full data string and the type and roomnumber query parameters
 * into locals. The view and creation hooks do nothing.
 */
package com.bratetix.onetwo.widget.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bratetix.onetwo.application.base.BaseActivity;

/**
 * 读取通过 scheme 唤起时传入的参数
 */
public class JsCallActivity extends BaseActivity {
    @Override
    protected void onSetContentView(Bundle savedInstanceState) {

    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        String sheme = intent.getScheme();
        Uri uri = intent.getData();
        if (uri != null) {
            String host = uri.getHost();
            String dataString = intent.getDataString();

            // A query parameter missing from the URI gives null.
            String type = uri.getQueryParameter("type");
            String roomnumber = uri.getQueryParameter("roomnumber");
        }

    }
}
