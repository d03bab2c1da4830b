// Stand-in for Tencent X5 (TBS) com.tencent.smtt.sdk.WebChromeClient; WebView calls it from the
// framework's android.webkit.WebChromeClient. The defaults are the framework's.
package com.tencent.smtt.sdk;

import android.net.Uri;

public class WebChromeClient {
    public void onReceivedTitle(WebView view, String title) {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return false;
    }

    /** Called by old X5 kernels only; the framework asks through onShowFileChooser. */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String captureType) {
    }

    public static class FileChooserParams {
    }
}
