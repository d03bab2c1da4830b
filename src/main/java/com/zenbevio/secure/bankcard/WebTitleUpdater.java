/*
 * Runnable that copies the web view's current title to the page of the given PageClient. A null or
 * empty title is skipped, so the existing title stays.
 */
package com.zenbevio.secure.bankcard;

import android.text.TextUtils;
import android.webkit.WebView;

class WebTitleUpdater implements Runnable {

	final WebPage.PageClient callback;
	final WebView webView;

	WebTitleUpdater(WebPage.PageClient pageClient, WebView paramWebView) {
		callback = pageClient;
		webView = paramWebView;
	}

	@Override
	public void run() {
		String str = this.webView.getTitle();
		if (!TextUtils.isEmpty(str))
			this.callback.page.setTitle(str);
	}

}
