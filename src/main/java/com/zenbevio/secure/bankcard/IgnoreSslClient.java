/*
 * WebView client for BankListWebPage that cancels any page load hitting an SSL certificate error,
 * so such pages are not shown. Other events keep the default WebViewClient handling.
 */
package com.zenbevio.secure.bankcard;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class IgnoreSslClient extends WebViewClient
{

    @Override
    public void onReceivedSslError(WebView webview, SslErrorHandler sslerrorhandler, SslError sslerror)
    {
        sslerrorhandler.cancel();
    }

    IgnoreSslClient(BankListWebPage banklistwebpage)
    {
        super();
        page = banklistwebpage;
    }

    final BankListWebPage page;
}
