/*
 * Callbacks for an ad WebView's page start, page load finish, and each click.
 */
package com.altavel.adsdk;

import android.webkit.WebView;

/**
 * WebView上点击回调
 * */
public interface WZAdWebViewCallback {
	/**
	 * 插页页面的Html加载完成回调
	 */
	public void onWebViewLoadFinish(WebView view);
	
	/**
	 * 有一次"点击"发生时调用此方法
	 */
	public void onWebViewClick(WebView view);

	public void onPageStarted();
}
