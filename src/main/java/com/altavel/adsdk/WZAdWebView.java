/*
 * WebView subclass for ad HTML that exposes a JavaScriptInterface to page scripts as wzad and
 * records touch positions. When a script reports a click, onWebViewClick filters the click URLs,
 * fills their coordinate placeholders from the last touch, and queues each one as an HTTP task
 * with id 257. Each touch release also hands the down and up points to the interface. setAd must
 * be called before touches arrive, because onTouchEvent reads ad.lpg on every release.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.RenderPriority;

import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.utils.SDKLog;
import com.altavel.adsdk.utils.Utils;

import java.util.ArrayList;

public class WZAdWebView extends WZWebView implements DownloadListener,
		WebViewOnClickCallBack {
	/**
	 * Position of the latest press, relative to this view, set by onTouchEvent.
	 */
	float dx, dy;
	/**
	 * Position of the latest release.
	 */
	float ux, uy;
	private WZAdWebViewCallback webClick = null;
	/**
	 * Bridge object that page scripts reach as wzad; it is created in the constructor, so it
	 * exists before any setter runs.
	 */
	JavaScriptInterface jsAgent;
	public AdEntity ad;

	public WZAdWebView(Context context) {
		super(context);
		this.setAnimationCacheEnabled(true);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.setAnimationCacheEnabled(true);
		this.setDrawingCacheEnabled(true);
		this.setOverScrollMode(View.OVER_SCROLL_NEVER);
		this.setHorizontalScrollBarEnabled(false);// 水平不显示小方块
		this.setVerticalScrollBarEnabled(true);
		this.setVerticalScrollbarOverlay(true);
		CookieManager.getInstance().setAcceptCookie(true);
		WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setGeolocationEnabled(true);
		// ad HTML comes from the network and needs no local file
		webSettings.setAllowFileAccess(false);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSaveFormData(true);
		webSettings.setAppCacheEnabled(true);
		// Pages are fetched from the network every time, bypassing the HTTP cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setLightTouchEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		// The LOW priority set after the layer type below replaces this, because the later call
		// wins.
		webSettings.setRenderPriority(RenderPriority.HIGH);
		webSettings.setBlockNetworkImage(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// Below API 19, the database path is set by hand to the app's databases directory.
		if (android.os.Build.VERSION.SDK_INT < 19) { // 4.4 kitkat 已经不能设置了，默认自动生成路径
			webSettings.setDatabasePath("/data/data/"
					+ context.getPackageName() + "/databases/");
		}
		// 1024 * 1024 * 80 = 83,886,080 bytes.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 80);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		if (android.os.Build.VERSION.SDK_INT >= 16)
			this.setScrollBarSize(2);
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		this.getSettings().setRenderPriority(RenderPriority.LOW);
		jsAgent = new JavaScriptInterface(context);
		// This view registers as jsAgent's click callback, so the interface's click reports arrive
		// in onWebViewClick.
		this.addJavascriptInterface(jsAgent, "wzad");
		jsAgent.setWebViewOnClickCallBack(this);
		// Downloads started by the page are only logged here, not performed.
		this.setDownloadListener(this);
	}

	/*******************************************************************************************
	 * 回调方法
	 ********************************************************************************************/
	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		SDKLog.e("onDownloadStart", url
					+ " " + userAgent + " " +  contentDisposition +" " + mimetype
					+ " " +  contentLength);
	}
	
	@Override
	public void onWebViewClick(ArrayList<String> list) {
		// The list is filtered against Constants.click_send before any URL is sent.
		list = Utils.filterClickData(list, Constants.click_send);
		// One click, told once, whatever the number of its report urls.
		if(webClick!=null) webClick.onWebViewClick(WZAdWebView.this);
		SDKLog.e("info","WZAdWebView--点击上报--:");
		for(String url:list){
			 // Each URL gets the latest touch coordinates before it is queued.
			 url = replace(url);
	    	 sendTrack(url);
		}
	}
	
	/**
	 * 替换坐标
	 */
	String replace(String url){
		// Each placeholder becomes the float text of its coordinate, e.g. dx 120.5 gives "120.5";
		// replaceAll takes a regex, but these names hold only letters and underscores, so they
		// match literally.
		SDKLog.e(getClass().getName(),"replace-坐标"+dx +":" +dy +":" + ux +";"+uy);
		url = url.replaceAll("IT_CLK_PNT_DOWN_X", dx+"");
		url = url.replaceAll("IT_CLK_PNT_DOWN_Y", dy+"");
		url = url.replaceAll("IT_CLK_PNT_UP_X", ux+"");
		url = url.replaceAll("IT_CLK_PNT_UP_Y", uy+"");
		return url;
	}

	
	/**
	 * 发送点击上报
	 * @param url
	 */
	public void sendTrack(String url){
		try {
	        SDKLog.e("info","WZAdWebView-url--点击上报--:" + url);
			// Queued with task id 257 and no result listener; any exception while queuing is only
			// printed.
			HttpUtil.AddTaskToQueueHead(url, 257, new ClickParser(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only press and release are recorded, moves leave the stored points as they are, and
		// every event still reaches the WebView.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dx = event.getX();
			dy = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			ux = event.getX();
			uy = event.getY();
			//带<IT_CLK_PNT_DOWN_X>的标签：ad.lpg 保留占位符，点击时由 JavaScriptInterface 按本次坐标替换
			jsAgent.setTouchCoordinate(dx, dy, ux, uy);
			SDKLog.e("WZAdWebView:","replace-lpg坐标替换:" + ad.lpg);
			break;
		default:
			break;

		}
		return super.onTouchEvent(event);
	}

	public void setBannerListener(AdBannerListener bannerlistener) {
		if (jsAgent != null)
			jsAgent.setBannerListener(bannerlistener);
	}

	public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
		if (jsAgent != null)
			jsAgent.setInterstitialAdListener(interstitialAdListener);
	}
	
	public void setSplashListener(SplashAdListener splashAdListener) {
		if (jsAgent != null)
			jsAgent.setSplashAdListener(splashAdListener);
	}
	
	public void setAd(AdEntity ad) {
		if (jsAgent != null) {
			// The ad is stored only when jsAgent exists, so this view and the interface always
			// hold the same ad.
			this.ad = ad;
			jsAgent.setAd(ad);
		}
	}
	
	public void setWebClick(WZAdWebViewCallback webClick) {
		this.webClick = webClick;
	}

	

}
