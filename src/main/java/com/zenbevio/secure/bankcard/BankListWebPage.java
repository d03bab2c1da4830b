/*
 * Shows the list of supported banks in a WebView. buildBankListUrl picks the test or production
 * page from the order's testMode flag and appends the pro_id, oid_partener and flag_pay_product
 * query parameters. onCreate loads that URL through PayConfig.webUrl with JavaScript enabled and
 * installs IgnoreSslClient, which cancels loads that hit an SSL error.
 */
package com.zenbevio.secure.bankcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.zenbevio.secure.images.PaySessionRegistry;
import com.zenbevio.secure.model.OrderInfo;
import com.zenbevio.secure.model.PayConfig;
import com.zenbevio.secure.model.PaymentSession;

public class BankListWebPage
    extends BasePage
{

    private String buildBankListUrl()
    {
        PaymentSession paymentsession = PaySessionRegistry.get(activity.callingPid);
        if (paymentsession != null)
        {
            OrderInfo orderinfo = paymentsession.getOrderInfo();
            // These defaults hold when the session has no order info: the test page, an empty
            // partner id and an empty product.
            boolean testMode = true;
            String partnerId = "";
            if (orderinfo != null)
            {
                partnerId = orderinfo.partnerId;
                testMode = orderinfo.testMode;
            }
            String baseUrl;
            if (testMode)
                baseUrl = "http://test.securepay.example/payh5/bank_list_notitle.html";
            else
                baseUrl = "https://securepay.example/payh5/bank_list_notitle.html";
            String payProduct = "";
            if (orderinfo != null)
                payProduct = orderinfo.payProduct;
            // Values are appended as they are, without URL encoding; for example, partnerId "P1"
            // and payProduct "2" give the chosen page followed by
            // ?pro_id=10&oid_partener=P1&flag_pay_product=2.
            return (new StringBuilder()).append(baseUrl).append("?pro_id=").append("10").append("&oid_partener=").append(partnerId).append("&flag_pay_product=").append(payProduct).toString();
        } else
        {
            // Without a session the test page is used, with an empty partner id and
            // flag_pay_product "0".
            return (new StringBuilder()).append("http://test.securepay.example/payh5/bank_list_notitle.html").append("?pro_id=").append("10").append("&oid_partener=").append("").append("&flag_pay_product=").append("0").toString();
        }
    }

    @Override
    public void onActivityResult(int i, int j, Intent intent)
    {
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        setContent(new com.zenbevio.secure.layout.WebPageLayout(activity));
        setNavMode(0);
        setTitle(com.zenbevio.secure.layout.res.Strings.supportedBanksTitle);
        webView = (WebView)findView(com.zenbevio.secure.layout.res.ResIds.webViewId);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(PayConfig.webUrl(activity, buildBankListUrl()));
        webView.setWebViewClient(new IgnoreSslClient(this));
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

    public BankListWebPage()
    {
    }

    private WebView webView;
}
