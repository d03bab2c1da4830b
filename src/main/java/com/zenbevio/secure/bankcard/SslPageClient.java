/*
 * WebViewClient for AgreementPage; cancel() aborts the request, so a page with a certificate error
 * shows no content instead of loading.
 */
package com.zenbevio.secure.bankcard;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 *	证书校验失败时取消加载
 */
class SslPageClient extends WebViewClient
{
    SslPageClient(final AgreementPage page)
    {
        super();
        this.page = page;
    }

    @Override
    public void onReceivedSslError(WebView webview, SslErrorHandler sslerrorhandler, SslError sslerror)
    {
        sslerrorhandler.cancel();
    }

    final private AgreementPage page;
}
