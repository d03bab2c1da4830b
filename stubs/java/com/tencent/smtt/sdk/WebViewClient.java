// Stand-in for Tencent X5 (TBS) com.tencent.smtt.sdk.WebViewClient; WebView calls it from the
// framework's android.webkit.WebViewClient. The defaults are the framework's.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

public class WebViewClient {
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }
}
