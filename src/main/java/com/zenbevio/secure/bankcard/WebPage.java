/*
 * Hosts a JavaScript-enabled WebView whose start URL is assembled from the caller's
 * PaymentSession. The bank config token, the order's partner id and pay product, and a timestamp
 * go into the query. The base address depends on whether a bank item was passed in, the order's
 * pay product and its test mode. PageClient keeps navigation inside the view, hands tel: links to
 * the dialer and refreshes the title after each load, while ChromeClient echoes alerts as toasts.
 * Back keys walk the web history before the page closes.
 */
package com.zenbevio.secure.bankcard;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.images.PaySessionRegistry;
import com.zenbevio.secure.model.BankConfig;
import com.zenbevio.secure.model.BankItem;
import com.zenbevio.secure.model.OrderInfo;
import com.zenbevio.secure.model.PayConfig;
import com.zenbevio.secure.model.PaymentSession;
import com.zenbevio.secure.layout.res.ResIds;
import com.zenbevio.secure.layout.WebPageLayout;

public class WebPage extends BasePage {
	
	class PageClient extends WebViewClient
	{
		final WebPage page = WebPage.this;
	
		@Override
		public void onPageFinished(WebView webview, String url)
		{
			super.onPageFinished(webview, url);
			// Posted to the view's queue so the title update runs after this callback returns.
			webview.post(new WebTitleUpdater(this, webview));
		}
	
		@Override
		public void onReceivedSslError(WebView webview, SslErrorHandler sslerrorhandler, SslError sslerror)
		{
			sslerrorhandler.cancel();
		}
	
		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url)
		{
			// tel: links go to the dialer through an ACTION_DIAL intent; any other URL is loaded
			// in this same WebView, and returning true stops the default handling.
			if(url.startsWith("tel:"))
			{
				Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
				startPage(intent);
				return true;
			}
			webView.loadUrl(url);
			return true;
		}
	}

	class ChromeClient extends WebChromeClient
	{

		@Override
		public boolean onJsAlert(WebView webview, String url, String message, JsResult jsresult)
		{
			// Non-empty alert text is also shown as a toast; super still runs the default alert
			// handling.
			if(!TextUtils.isEmpty(message))
				ImageLoader.showToast(activity, message, 0);
			return super.onJsAlert(webview, url, message, jsresult);
		}
	}
	
	/**
	 * Exposed to page scripts as "mobileclient"; only the "cardmanager" command does anything,
	 * opening the BankCardManager page in a new BaseActivity.
	 */
	class JsBridge
	{
		
		public void handleCommand(String command)
		{
			if(command.equals("cardmanager"))
			{
				Intent intent = new Intent(activity, com.zenbevio.secure.activity.BaseActivity.class);
				intent.putExtra("activity_proxy", "BankCardManager");
				startPage(intent);
			}
		}
	}

	/**
	 * Read from the EXTRA_SUPPORT_BANKITEM extra and null unless the launcher passed one; when
	 * set, buildUrl switches to the bank-list page.
	 */
	private BankItem bankItem = null;
	
	private WebView webView;
	
	/**
	 * Example: with a bank item, testMode false, token T, partner P, pay product "0" and time t,
	 * the result is the live bank-list page plus
	 * ?token=T&pro_id=10&oid_partener=P&flag_pay_product=0&t=t&hashcode= followed by bankCode and
	 * cardType joined together. The session for callingPid must exist.
	 */
	private String buildUrl() {
		String webId = "";
		String productId = "";
		// Test mode is used when the session has no order info.
		boolean testMode = true;
		
	    PaymentSession session = PaySessionRegistry.get(activity.callingPid);
	    
	    BankConfig config = session.getBankSupport();
	    OrderInfo info = session.getOrderInfo();
	    
	    if (config != null) {
	    	webId = config.token;
	    }
	    if (info != null){
	    	productId = info.partnerId;
	    	testMode = info.testMode;
	    }
		
		String t = System.currentTimeMillis() + "";
		
		String bankSuffix = "";
		StringBuilder urlStringBuilder = new StringBuilder();
		
		urlStringBuilder.append("?token=");
		urlStringBuilder.append(webId);
		
		urlStringBuilder.append("&pro_id=10");
		
		urlStringBuilder.append("&oid_partener=");
		urlStringBuilder.append(productId);
		
		urlStringBuilder.append("&flag_pay_product=");
		urlStringBuilder.append(info != null ? info.payProduct : "");
		
		urlStringBuilder.append("&t=");
		urlStringBuilder.append(t);
		String query = urlStringBuilder.toString();

		String url = "";
		
		// A bank item takes precedence over pay product "1"; only this branch fills in the
		// hashcode suffix.
		if (bankItem != null) {
			bankSuffix = "&hashcode=" + bankItem.bankCode + bankItem.cardType;
			
			urlStringBuilder = new StringBuilder();
			urlStringBuilder.append(testMode ? "https://test.payhost.example" : "https://payhost.example");
			urlStringBuilder.append("/llpayh5/bank_list_notitle.html");
			url = urlStringBuilder.toString();
		}
		else if (info != null && info.payProduct.equals("1")) {
			// This branch uses one fixed address whatever testMode is.
			url = "http://m.payhost.example/about.html";
		}
		else{
			urlStringBuilder = new StringBuilder();
			urlStringBuilder.append(testMode ? "https://test.payhost.example" : "https://payhost.example");
			urlStringBuilder.append("/llpayh5/more.html");
			url = urlStringBuilder.toString();
		}
		
		// The query, which starts with "?", is appended in every branch; bankSuffix stays empty
		// unless a bank item was given.
		url += query + bankSuffix;

		return url;
	}
	
	@Override
	public void goBack() {
		// Closes the page when there is no view or no history, or when the current URL contains
		// "more.html", so that page exits instead of stepping back.
		if (webView == null || !webView.canGoBack() || webView.getUrl().contains("more.html")) {
			finishPage();
		}
		else {
			webView.goBack();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContent(new WebPageLayout(activity));
		
		bankItem = (BankItem)activity.getIntent().getParcelableExtra("EXTRA_SUPPORT_BANKITEM");
		
		webView = (WebView)findView(ResIds.webViewId);		
		// JavaScript must be on for page scripts to reach the mobileclient bridge added below.
		webView.getSettings().setJavaScriptEnabled(true);
		setNavMode(0);
		setTitle("");
		setProgressVisible(false);
		webView.setWebViewClient(new PageClient());
		webView.setWebChromeClient(new ChromeClient());
		webView.addJavascriptInterface(new JsBridge(), "mobileclient");
		String url = buildUrl();
		webView.loadUrl(PayConfig.webUrl(activity, url));
	}
	
	@Override
	public void onDestroy() {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK is consumed only while there is web history; returning false lets BaseActivity show
		// its exit dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}
	
	@Override
	public void onResume()
	{
	}
	
	@Override
	public void onRestore(Bundle bundle)
	{
	}

	@Override
	public void onPause() {
    }

}
