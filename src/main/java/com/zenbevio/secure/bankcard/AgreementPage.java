/*
 * Shows a service agreement in a full-screen WebView inside the host activity. onCreate builds the
 * web layout, enables JavaScript and picks the page to load. A non-empty "server_api_url" intent
 * extra is loaded as given; otherwise the order's payProduct chooses one of three agreement pages,
 * which pass through PayConfig.webUrl. The other lifecycle hooks are empty, and onKeyDown returns
 * false so key handling is left to the caller.
 */
package com.zenbevio.secure.bankcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.zenbevio.secure.model.OrderInfo;
import com.zenbevio.secure.model.PayConfig;

public class AgreementPage
    extends BasePage
{

    @Override
    public void onActivityResult(int i, int j, Intent intent)
    {
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        setContent(new com.zenbevio.secure.layout.WebPageLayout(activity));
        setNavMode(0);
        setTitle(com.zenbevio.secure.layout.res.Strings.agreementTitle);
        webView = (WebView)findView(com.zenbevio.secure.layout.res.ResIds.webViewId);
        webView.getSettings().setJavaScriptEnabled(true);
        serverApiUrl = activity.getIntent().getStringExtra("server_api_url");
        if (serverApiUrl == null || serverApiUrl.length() == 0)
        {
            // Only reached when the extra is absent or empty; the registry must hold a session
            // with order info for activity.callingPid, since neither result is null-checked.
            merchant = com.zenbevio.secure.images.PaySessionRegistry.get(activity.callingPid).getOrderInfo();
            // payProduct "1" and "2" each map to their own page; any other value, including empty,
            // gets the default agreement page.
            if (merchant.payProduct.equals("1"))
                webView.loadUrl(PayConfig.webUrl(activity, "http://m.securepay.example/agreement_vp.html"));
            else
            if (merchant.payProduct.equals("2"))
                webView.loadUrl(PayConfig.webUrl(activity, "http://www.walletpay.example/ysqxy.html"));
            else
                webView.loadUrl(PayConfig.webUrl(activity, "http://m.securepay.example/agreement.html"));
        } else
        {
            // The extra's URL is loaded directly, without going through PayConfig.webUrl.
            webView.loadUrl(serverApiUrl);
        }
        webView.setWebViewClient(new SslPageClient(this));
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent)
    {
        return false;
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onRestore(Bundle bundle)
    {
    }

    @Override
    public void onResume()
    {
    }

    @Override
    public void onDestroy()
    {
    }

    public AgreementPage()
    {
    }

    private String serverApiUrl;
    private WebView webView;
    private OrderInfo merchant;
}
