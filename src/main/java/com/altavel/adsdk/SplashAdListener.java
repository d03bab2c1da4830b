/*
 * Callback contract for a splash ad's show, dismiss, click and failure events.
 */
package com.altavel.adsdk;

/**
 * 闪屏广告监听接口
 */
public interface SplashAdListener {

	void onSplashAdShow();

	void onSplashAdDismiss();

	void onSplashAdClick();

	public void onSplashAdFailed(String error);
}
