/*
 * Receives the click report URLs gathered by a WebView's script bridge.
 */
package com.altavel.adsdk;

import java.util.ArrayList;

public interface WebViewOnClickCallBack {
	/**
	 * 其余部分界面的"点击"发生时调用此方法
	 * @param list:SDK下返回的点击,sdk需要上报的"点击"
	 */
	public void onWebViewClick(ArrayList<String> list);
}
