/*
 * Loads an interstitial ad from the ad server and shows it full screen in its own activity.
 * loadInterstitialAd runs a chain of guards, then queues a JSON request as task 259, and onResult
 * turns the reply into a WZAdWebView that loads the ad HTML. When the page finishes loading,
 * AdViewCallback marks the ad ready, and showInterstitialAd(Activity) launches
 * InterstitialAdActivity with a content wrapper, reports impressions and clears the ready flag.
 * adViewState and isLoaded gate the calls, so the order must be load, then wait for ready, then
 * show. Failures raise a counter kept in preferences, and a valid ad resets it.
 */
package com.altavel.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.altavel.adsdk.api.ErrorCode;
import com.altavel.adsdk.api.AltavelAdAPI;
import com.altavel.adsdk.basic.RuleManage;
import com.altavel.adsdk.interf.ChangeHtml;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.utils.NetworkUtil;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.SDKLog;
import com.altavel.adsdk.utils.ScreenUtil;
import com.altavel.adsdk.utils.Utils;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Acts as its own ChangeHtml placeholder replacer and as the result listener for every task it
 * queues; only task 259, the ad fetch, is handled in the callbacks.
 */
public class InterstitialAd implements ChangeHtml,TaskEntity.OnResultListener {

	/**
	 * -1 means unset; the constructors replace it with AdSize.getFixInterstitial(), and the result
	 * drives both the requested adw/adh and the layout scaling.
	 */
	private int adSize = -1;
	private Context context;
	private InterstitialAdListener interstitialAdListener;
	private AdWebClient adWebClient;
	/**
	 * True only between a finished page load and the next show; a new request or a show clears it.
	 */
	private boolean isLoaded;
	private String altavelAppid;
	/**
	 * Slot id sent with each request, also used as the key for config lookups, rule checks and
	 * per-slot preference values.
	 */
	private String altavelSlotid = "interst";
	private AdEntity adEntity;
	/**
	 * Request_State while a fetch is outstanding. It returns to Default_State on page load finish,
	 * failure, rule rejection or a thrown request error.
	 */
	protected int adViewState;
	private PreferencesHelper ph;
	private String adLogo;
	protected WZAdWebView frontWebView;
	/**
	 * Static, so once true it makes isInterstitialAdReady report ready for every instance,
	 * whatever that instance's isLoaded is.
	 */
	private static boolean isMiAdLoaded;
	private AdActivityContentWrapper wrapper;
	/**
	 * Drawable resource id for the corner logo; 0 means none, and otherwise the drawable is passed
	 * to the activity as bytes.
	 */
	int drawable_vide_topleft_logo = 0;
	public InterstitialAd() {
		super();
	}

	static final int Default_State = 0;
	static final int Request_State = 1;

	/**
	 * -1 means not set; changeCloseTiem only substitutes values above zero.
	 */
	private int closeTiem=-1;

	/**
	 * 构造函数
	 *
	 * @param context
	 *            上下文
	 * @param interstitialAdListener
	 *            插屏广告监听者
	 */
	public InterstitialAd(Context context,
			InterstitialAdListener interstitialAdListener) {
		super();
		this.context = context;
		this.interstitialAdListener = interstitialAdListener;
		this.context = context;
		// The app id is the one the caller's AdManager.initAdManager saved, made as init makes it.
		ph = PreferencesHelper.getInstance(context);
		// Spaces are stripped and the id is lowercased, the same as in init, so both constructors
		// send the id in one form.
		this.altavelAppid = ph.getAppid().replace(" ", "").toLowerCase();
		if (adSize==-1)
		{
			adSize = AdSize.getFixInterstitial();
		}
		boolean isConnected = NetworkUtil.getInstance(context).isConnected();
		// Returning here leaves adWebClient null; onResult creates one when it is missing.
		if (!isConnected) {
			if (interstitialAdListener != null) {
				interstitialAdListener
						.onInterstitialAdFailed("Network Error");
			}
			return;
		}
		adWebClient = new AdWebClient(context);
		adWebClient.callback = new AdViewCallback();
	}
	
	/**
	 * 构造函数
	 *
	 * @param context
	 *            上下文
	 * @param appid
	 *            应用id
	 */
	public InterstitialAd(Context context,String appid){
		// Unlike the listener constructor, this one also registers the app id with AdManager,
		// cleans downloaded files and signs in through init.
		init(context,appid);
	}

	/**
	 * 设置插屏按钮大小
	 */
	public void setCLoseBtnBig() {
		// Writes a static in Constants, so the setting reaches every interstitial, not just this
		// instance.
		Constants.CLOSE_BUTTON = 38;
	}

	/**
	 * 设置左上角的LOGO标志
	 */
	public void setTopLeftLogo(int incnID){
		drawable_vide_topleft_logo= incnID;
	}

	/**
	 * The network check comes before the app id is stored, so when offline altavelAppid stays null
	 * and AdManager setup and sign-in are skipped.
	 */
	private void init(Context context,String appid) {
		SDKLog.e(this.getClass().getName(), "-init-");
		this.context = context;
		ph = PreferencesHelper.getInstance(context);
		if (adSize==-1)
		{
			adSize = AdSize.getFixInterstitial();
		}
		boolean isConnected = NetworkUtil.getInstance(context).isConnected();
		if (!isConnected) {
			if (interstitialAdListener != null) {
				interstitialAdListener
						.onInterstitialAdFailed("Network Error");
			}

			return;
		}
		this.altavelAppid = appid.replace(" ", "").toLowerCase();
		AdManager.getInstance().initAdManager(context, appid);
		adWebClient = new AdWebClient(context);
		adWebClient.callback = new AdViewCallback();
		Utils.DeleteDownLoadContentFileByTimeInterval(context);
		AltavelAdAPI.getInstance().signIn(context, appid, altavelSlotid);
	}

	/**
	 * Installed as adWebClient.callback and as the web view's click handler. A finished page marks
	 * the ad ready, and a click broadcasts the action string for any receiver registered for it.
	 */
	private class AdViewCallback implements WZAdWebViewCallback
	{

		@Override
		public void onWebViewLoadFinish(WebView webView) {
			// Setting both flags here is what lets showInterstitialAd pass its guard and lets a
			// later load pass the request-state check.
			isLoaded = true;
			adViewState = Default_State;
			if (interstitialAdListener != null) {
				interstitialAdListener.onInterstitialAdReady();
			}
		}

		@Override
		public void onPageStarted() {

		}
		@Override
		public void onWebViewClick(WebView webView) {
			try {
				SDKLog.e("onWebViewClick","111onWebViewClick");
				Intent intent = new Intent();
				intent.setAction("com.altavel.adsdk.clocseInterstitialAdActivity");
				context.sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Queues each impression URL at the head of the HTTP queue as task 257, which onResult and
	 * onError ignore. Any exception, such as a null adEntity, is only printed.
	 */
	private void showTrack()
	{
		try {

			SDKLog.e("info","--imp上报--");
			for (String url : adEntity.imp) {
				SDKLog.e("info","--imp_url--"+url);
				HttpUtil.AddTaskToQueueHead(url, 257,new ClickParser(),this);
			}
			// Keeps the sent list in a static shared by all instances.
			Constants.imp_send = adEntity.imp;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否广告准备好了
	 *
	 *
	 */
	public boolean isInterstitialAdReady() {
		if (isMiAdLoaded) {
			return isMiAdLoaded;
		}
		return isLoaded;
	}

	/**
	 * 加载插屏广告
	 */
	public void loadInterstitialAd() {
		try{
			boolean isConnected = NetworkUtil.getInstance(context)
					.isConnected();
			if (!isConnected) {
				if (interstitialAdListener != null) {
					interstitialAdListener
							.onInterstitialAdFailed("Network Error");
				}
				SDKLog.e(this.getClass().getName(), "isConnected:");
				return;
			}
			// If the config value is null, unboxing throws, and the catch at the end reports
			// PARAMETER_ERR_LIMIT.
			boolean adSwitch = (Boolean) ConfigureModule.getConfigureData(
					altavelSlotid, "adswitch");
			if (!adSwitch) {
				if (interstitialAdListener != null) {
					interstitialAdListener
							.onInterstitialAdFailed("Adswitch Disable");
				}
				SDKLog.e(this.getClass().getName(),
						"getConfigureData:");
				return;
			}
			long nowTime = System.currentTimeMillis();
			// The timestamp lives on AdManager, so the 6000 ms window is shared by all instances,
			// and abs also blocks when the clock has gone backwards. Example: last request at
			// 10000 and now at 14000 gives 4000, which is rejected; now at 16500 gives 6500, which
			// is allowed.
			if (Math.abs(AdManager.interstLastUpdate - nowTime) < 6000) {
				if (interstitialAdListener != null) {
					interstitialAdListener
							.onInterstitialAdFailed(ErrorCode.APP_FREQUENCY_LIMIT.getCode());
				}
				SDKLog.e(this.getClass().getName(), "请求太频繁:");
				return;
			}
			// Stops overlapping requests; the flag stays set from here until the page loads or the
			// fetch fails.
			if (adViewState == Request_State) {
				if (interstitialAdListener != null) {
					interstitialAdListener
							.onInterstitialAdFailed(ErrorCode.REQUEST_STATE_LIMIT.getCode());
				}
				SDKLog.e(this.getClass().getName(), "adViewState:"
						+ adViewState);
				return;
			}
			boolean isSend = RuleManage.getInstance().isSend(context,
					altavelSlotid);
			if (!isSend) {
				if (interstitialAdListener != null) {
					interstitialAdListener
							.onInterstitialAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
				}
				return;
			}
			// The timestamp and state are set only after every guard passes, so a rejected call
			// neither starts the throttle window nor blocks later loads.
			AdManager.interstLastUpdate = System.currentTimeMillis();
			isLoaded = false;
			adViewState = Request_State;
			JSONObject paras = new JSONObject();
			paras.put("appid", altavelAppid);
			paras.put("slotid", altavelSlotid);
			paras.put("vsdk", 50704);
			paras.put("adt", 1);
			paras.put("adw", AdSize.getAdWidth(adSize));
			paras.put("adh", AdSize.getAdHeight(adSize));
			Object c = ConfigureModule.getConfigureData("", "c");
			paras.put("chn", c.toString());
			Configuration mConfiguration = context.getResources()
					.getConfiguration();
			int ori = mConfiguration.orientation;
			// Any orientation that is not landscape, including undefined, is sent as 2.
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				paras.put("dso", 1);
			} else {
				paras.put("dso", 2);
			}

			paras.put("device", DeviceInfo.device);
			paras.put("app", AppInfo.app);
			paras.put("geo", GeoInfo.loc);
			SDKLog.e("InterstitialAd","loadInterstitialAd "+paras.toString());
			StringEntity s = new StringEntity(paras.toString(), "utf-8");
			// Task id 259 is the one onResult and onError match to recognise this fetch's reply.
			HttpUtil.AddTaskToQueueHead("https://api.adsdk.example/phone/get.php", s,
					259, new AdParser(),this);
			AdManager.trackRequestAd();
		}catch (Throwable e){
			e.printStackTrace();
			// Resetting the state keeps a thrown error from blocking every later load with
			// REQUEST_STATE_LIMIT.
			adViewState = Default_State;
			if (interstitialAdListener != null) {
				interstitialAdListener
						.onInterstitialAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
			}
		}
	}

	/**
	 * 广告显示
	 */
	public void showInterstitialAd(Activity activity)
	{

		// Showing is refused silently while a request is outstanding or no loaded ad is waiting.
		// No failure callback is sent.
		if (adViewState == Request_State || !isLoaded)
		{
			return;
		}
		// The wrapper supplies the activity's content view, the loaded frontWebView, and its size;
		// stopContent forwards the close to the listener.
		wrapper = new AdActivityContentWrapper() {
			@Override
			public void done() {

			}

			@Override
			public void stopContent() {

				super.stopContent();
				if (interstitialAdListener != null) {
					interstitialAdListener.onInterstitialAdClose();
				}
			}

			@Override
			public ViewGroup.LayoutParams getContentLayoutParams() {
				try {
					Configuration mConfiguration = context.getResources()
							.getConfiguration();
					int orientation = mConfiguration.orientation;
					if (orientation == mConfiguration.ORIENTATION_LANDSCAPE) {
						DisplayMetrics dm = context.getResources()
								.getDisplayMetrics();
						float density = context.getResources()
								.getDisplayMetrics().density;
						int width = dm.widthPixels;
						int height = dm.heightPixels;
						int screenWidth = dm.widthPixels;
						int screenHeight = dm.heightPixels;
						float ad_bi = 1;
						// Landscape: the ad width becomes the shorter screen side minus 55 and the
						// height keeps the ad's aspect. Example with a 1920x1080 screen and an ad
						// size of 300x250: width 1025, ratio 3.4167, height 854.
						if (width >= height) {
							width = height - 55;
							ad_bi = Float.valueOf(width)
									/ Float.valueOf(AdSize.getAdWidth(adSize));
							height = (int) (ad_bi * AdSize.getAdHeight(adSize));
						} else {
							width = width - 55;
							ad_bi = Float.valueOf(width)
									/ Float.valueOf(AdSize.getAdWidth(adSize));
							height = (int) (ad_bi * AdSize.getAdHeight(adSize));
						}
						SDKLog.e(AdActivityContentWrapper.class.getSimpleName()," "+width+" "+height+" width "+dm.widthPixels+" "+dm.heightPixels+" ");
						FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
								width, height, Gravity.CENTER);

						return p;

					} else if (orientation == mConfiguration.ORIENTATION_PORTRAIT) {
						DisplayMetrics dm = context.getResources()
								.getDisplayMetrics();
						float density = context.getResources()
								.getDisplayMetrics().density;
						// Portrait: the ad's size times density, shrunk to screen width minus 10
						// when wider. Example: density 3 and a 400-unit width gives 1200, which
						// exceeds 1080, so the width becomes 1070 and the height is 2.675 times
						// the ad height.
						int scalePixes = (int) (AdSize.getAdWidth(adSize) * density);
						int scalePixes_height = (int) (AdSize
								.getAdHeight(adSize) * density);
						float ad_bi = 1;
						if (scalePixes > dm.widthPixels) {
							ad_bi = Float.valueOf(dm.widthPixels - 10)
									/ Float.valueOf(AdSize.getAdWidth(adSize));
							scalePixes = dm.widthPixels - 10;
							scalePixes_height = (int) (ad_bi * AdSize
									.getAdHeight(adSize));
						}
						SDKLog.e(AdActivityContentWrapper.class.getSimpleName()," "+scalePixes+" "+scalePixes_height);
						FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
								scalePixes, scalePixes_height, Gravity.CENTER);
						return p;
					}
				} catch (Exception e) {
					e.printStackTrace();
					SDKLog.e(AdActivityContentWrapper.class.getSimpleName(), e.getMessage());
				}
				// Orientations other than landscape and portrait, or any exception, fall back to
				// the wrapper's default layout params.
				return super.getContentLayoutParams();
			}

			@Override
			public View getContentView(Activity activity) {
				return frontWebView;

			}
		};
		Bundle bundle = new Bundle();
		// The logo is passed as bytes so the activity can rebuild it without the resource id.
		if (drawable_vide_topleft_logo!=0)
		{
			byte[] Bytes = PicUtils.bitmap2Bytes(
					PicUtils.drawableToBitamp(context.getResources().getDrawable(drawable_vide_topleft_logo)));

			bundle.putByteArray("video_topleft_logo", Bytes);
		}
		InterstitialAdActivity.startActivity(activity,
				wrapper,bundle);
		// Impressions are reported after the activity is started. Clearing isLoaded means a second
		// show needs a fresh load and page finish.
		showTrack();
		AdManager.trackShowAd();
		isLoaded = false;
		if (interstitialAdListener != null) {
			interstitialAdListener.onInterstitialAdShow();
		}
	}



	/**
	 * 显示插屏广告
	 */
	protected void showInterstitialAd(final Activity activity,final AdEntity adEntity)
	{

		// Unlike the public show, this builds the web view and launches the activity at once,
		// without waiting for the page to finish or checking isLoaded.
		String html = adEntity.html;
		frontWebView = new WZAdWebView(context);
		frontWebView.setAd(adEntity);
		frontWebView.getSettings().setSupportZoom(false);
		frontWebView.setBackgroundColor(0);
		frontWebView.setWebViewClient(adWebClient);
		frontWebView.setInterstitialAdListener(interstitialAdListener);
		frontWebView.setWebClick(adWebClient.callback);
		adWebClient.setAdEntity(adEntity);
		html = changeCloseTiem(closeTiem,html);
		html = changeAdLogo(adLogo,html);
		frontWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
		// Assigned before showTrack runs below, so impressions are reported from this entity.
		InterstitialAd.this.adEntity = adEntity;
		AdManager.trackFetchedAd();

		wrapper = new AdActivityContentWrapper() {
			@Override
			public void done() {

			}

			@Override
			public void stopContent() {

				super.stopContent();
				if (interstitialAdListener != null) {
					interstitialAdListener.onInterstitialAdClose();
				}
			}

			@Override
			public ViewGroup.LayoutParams getContentLayoutParams() {
				try {
					Configuration mConfiguration = context.getResources()
							.getConfiguration();
					int orientation = mConfiguration.orientation;
					if (orientation == mConfiguration.ORIENTATION_LANDSCAPE) {
						DisplayMetrics dm = context.getResources()
								.getDisplayMetrics();
						float density = context.getResources()
								.getDisplayMetrics().density;
						int width = dm.widthPixels;
						int height = dm.heightPixels;
						int screenWidth = dm.widthPixels;
						int screenHeight = dm.heightPixels;
						float ad_bi = 1;
						if (width >= height) {
							width = height - 55;
							ad_bi = Float.valueOf(width)
									/ Float.valueOf(AdSize.getAdWidth(adSize));
							height = (int) (ad_bi * AdSize.getAdHeight(adSize));
						} else {
							width = width - 55;
							ad_bi = Float.valueOf(width)
									/ Float.valueOf(AdSize.getAdWidth(adSize));
							height = (int) (ad_bi * AdSize.getAdHeight(adSize));
						}

						// A server-given size wins over the computed one only when both values are
						// positive. Then, when Constants.video_interstitia_full is 0, the full
						// screen size overrides both, so the order of these two steps decides the
						// result.
						if (adEntity.adw>0 && adEntity.adh>0)
						{
							width = adEntity.adw;
							height= adEntity.adh;
						}
						if(Constants.video_interstitia_full ==0)
						{   						width = ScreenUtil.getScreenWidth(context);
							height= ScreenUtil.getScreenHeight(context);
						}

						SDKLog.e(AdActivityContentWrapper.class.getSimpleName()," "+width+" "+height+" width "+dm.widthPixels+" "+dm.heightPixels+" ");
						FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
								width, height, Gravity.CENTER);

						return p;

					} else if (orientation == mConfiguration.ORIENTATION_PORTRAIT) {
						DisplayMetrics dm = context.getResources()
								.getDisplayMetrics();
						float density = context.getResources()
								.getDisplayMetrics().density;
						int scalePixes = (int) (AdSize.getAdWidth(adSize) * density);
						int scalePixes_height = (int) (AdSize
								.getAdHeight(adSize) * density);
						float ad_bi = 1;
						if (scalePixes > dm.widthPixels) {
							ad_bi = Float.valueOf(dm.widthPixels - 10)
									/ Float.valueOf(AdSize.getAdWidth(adSize));
							scalePixes = dm.widthPixels - 10;
							scalePixes_height = (int) (ad_bi * AdSize
									.getAdHeight(adSize));
						}
						// In portrait only the server size can override; the full-screen flag is
						// not applied here.
						if (adEntity.adw>0 && adEntity.adh>0)
						{
							scalePixes = adEntity.adw;
							scalePixes_height= adEntity.adh;
						}
						SDKLog.e(AdActivityContentWrapper.class.getSimpleName()," "+scalePixes+" "+scalePixes_height);
						FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
								scalePixes, scalePixes_height, Gravity.CENTER);
						return p;
					}
				} catch (Exception e) {
					e.printStackTrace();
					SDKLog.e(AdActivityContentWrapper.class.getSimpleName(), e.getMessage());
				}
				return super.getContentLayoutParams();
			}

			@Override
			public View getContentView(Activity activity) {
				return frontWebView;

			}
		};
		Bundle bundle = new Bundle();
		if (drawable_vide_topleft_logo!=0)
		{
			byte[] Bytes = PicUtils.bitmap2Bytes(
					PicUtils.drawableToBitamp(context.getResources().getDrawable(drawable_vide_topleft_logo)));

			bundle.putByteArray("video_topleft_logo", Bytes);
		}

		// The server's size, wait seconds and noxy values go to the activity as extras; a value of
		// 0 is still put in.
		bundle.putInt("adw",adEntity.adw);
		bundle.putInt("adh",adEntity.adh);
		bundle.putInt("waitsec",adEntity.waitsec);
		bundle.putInt("noxy",adEntity.noxy);
		Configuration mConfiguration = context.getResources()
				.getConfiguration();
		int orientation = mConfiguration.orientation;
		// This flag is sent only when both conditions hold, the same ones that made
		// getContentLayoutParams use the full screen size.
		if(orientation== Configuration.ORIENTATION_LANDSCAPE&&Constants.video_interstitia_full ==0)
		{
			bundle.putBoolean("video_interstitia_full",true);
		}

		InterstitialAdActivity.startActivity(activity,
				wrapper,bundle);
		showTrack();
		AdManager.trackShowAd();
		isLoaded = false;
		if (interstitialAdListener != null) {
			interstitialAdListener.onInterstitialAdShow();
		}
	}
	
	

	/**
	 * 设置插屏关闭时间
	 *
	 *
	 */
	public void setCloseTiem(int closeTiem){
		this.closeTiem = closeTiem;
	}
	
	/**
	 * 设置logo
	 *
	 *
	 */
	public void setAdLogo(String adLogo){
		this.adLogo = adLogo;
	}




	@Override
	public void onError(Object outObject) {
		try{
		// A null outObject throws here, and the outer catch only prints it.
		SDKLog.e("InterstitialAd","onError "+outObject.toString());
		TaskEntity tkEntity = (TaskEntity) outObject;
		// Impression failures, task 257, are ignored; only a failed ad fetch reaches the listener
		// and the failure counter.
		if(tkEntity.taskId == 259){
			if (interstitialAdListener != null) {
				interstitialAdListener
						.onInterstitialAdFailed(tkEntity.errorMsg.errorMessage);
			}
			adViewState = Default_State;


			if (ph != null)
			{
				// Each failed fetch adds one to the stored counter and records the time; a valid
				// ad in onResult sets it back to 0 and an empty time.
				ph.saveIcont(ph.getIcont()+1);
				String date = Utils.getDate("yyyy-M-d HH:mm:ss");
				ph.saveItime(date);
			}

		}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onResult(Object outObject) {
		TaskEntity tkEntity = (TaskEntity) outObject;
		if(tkEntity.taskId == 259) {
			AdEntity adEntity = (AdEntity) tkEntity.outObject;
			// A res of 0 means an ad came back; any other value is a server-side failure handled
			// in the else branch.
			if (adEntity.res == 0) {
				// The package rules from the reply (denied packages, required packages, rule URL)
				// must pass before anything is built.
				if (RuleManage.getInstance().isValid(context, adEntity.denypkg,
						adEntity.havepkg, adEntity.ruleurl)) {
					if (ph != null) {
						ph.saveIcont(0);
						ph.saveItime("");
						// The noadnum and noadwait values from the reply are stored per slot under
						// altavelSlotid.
						ph.savaNoadnum(altavelSlotid, adEntity.noadnum);
						ph.savaNoadwait(altavelSlotid, adEntity.noadwait);
					}

					// Created here when the constructor returned early for no network. The
					// callback is always reset, which replaces any callback set by
					// showPushInterstitialAd.
					if (adWebClient == null) {
						adWebClient = new AdWebClient(context);
					}
					adWebClient.callback = new AdViewCallback();
					String html = adEntity.html;
					frontWebView = new WZAdWebView(context);
					frontWebView.setAd(adEntity);
					frontWebView.getSettings().setSupportZoom(false);
					frontWebView.setBackgroundColor(0);
					frontWebView.setWebViewClient(adWebClient);
					frontWebView.setInterstitialAdListener(interstitialAdListener);
					adWebClient.setAdEntity(adEntity);
					frontWebView.setWebClick(adWebClient.callback);
					html = changeCloseTiem(closeTiem, html);
					html = changeAdLogo(adLogo, html);
					// adViewState stays Request_State after this line; only
					// AdViewCallback.onWebViewLoadFinish returns it to default and fires
					// onInterstitialAdReady.
					frontWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
					InterstitialAd.this.adEntity = adEntity;
					AdManager.trackFetchedAd();
				} else {
					adViewState = Default_State;
					if (interstitialAdListener != null) {
						interstitialAdListener
								.onInterstitialAdFailed(ErrorCode.PKG_RULE_LIMIT.getCode());
					}
					if (ph != null)
					{
						ph.saveIcont(ph.getIcont() + 1);
						String date = Utils.getDate("yyyy-M-d HH:mm:ss");
						ph.saveItime(date);
					}
				}
			} else {
				adViewState = Default_State;
				if (interstitialAdListener != null) {
					// A non-empty server message maps to AD_NOT_FOUND, and a null or empty one
					// maps to FOUND_AD_ERR.
					if (adEntity.msg !=null   && !adEntity.msg.isEmpty())
					{
						interstitialAdListener
								.onInterstitialAdFailed(ErrorCode.AD_NOT_FOUND.getCode());
					}else {
						interstitialAdListener
								.onInterstitialAdFailed(ErrorCode.FOUND_AD_ERR.getCode());
					}
				}


				if (ph != null)
				{
					ph.saveIcont(ph.getIcont()+1);
					String date = Utils.getDate("yyyy-M-d HH:mm:ss");
					ph.saveItime(date);
				}
			}
		}
	}


	/**
	 * 添加广告LOGO
	 * @param adLogo
	 * @param html
	 * @return
	 */
	@Override
	public String changeAdLogo(String adLogo, String html)
	{
		// Substitutes only when a logo is set and the placeholder exists; String.replace changes
		// every occurrence.
		if (!TextUtils.isEmpty(adLogo)&&html.contains("{_AD-LOGO_}")) {
			SDKLog.e("info", this.getClass().getName()+ "replaceHtmlTimeAndLogo-AD_LOGO:" + adLogo);
			html = html.replace("{_AD-LOGO_}", adLogo);
		}

		return html;
	}

	/**
	 * 更改广告关闭时间
	 *
	 *
	 */
	@Override
	public String changeCloseTiem(int closeTiem,String html)
	{
		// Only a positive time is written in, as decimal text; for example, 5 turns the
		// placeholder into "5".
		if (closeTiem != -1 && closeTiem > 0&&html.contains("{_CLOSE-TIME_}")) {
			SDKLog.e("info", this.getClass().getName()+ "replaceHtmlTimeAndLogo-setCloseTiem:" + closeTiem);
			html = html.replace("{_CLOSE-TIME_}", closeTiem + "");
		}
		return html;
	}

	/**
	 * Push variant: it takes a plain Context and defers launching until the page has loaded. Any
	 * throw, including a null adWebClient, is reported as PARAMETER_ERR_LIMIT.
	 */
	public void showPushInterstitialAd(final Context context,final AdEntity adEntity) {
		try {
			String html = adEntity.html;
			frontWebView = new WZAdWebView(context);
			frontWebView.setAd(adEntity);
			// This replaces the instance's click and load callback; a later ad result sets the
			// instance's own callback again. Here the activity is launched
			// only after the page has loaded, from the given context rather than an Activity.
			adWebClient.callback = new WZAdWebViewCallback() {
				@Override
				public void onWebViewLoadFinish(WebView webView) {
					AdActivityContentWrapper contentWrapper = new AdActivityContentWrapper() {
						@Override
						public void done() {
						}

						@Override
						public void stopContent() {

							super.stopContent();
							if (interstitialAdListener != null) {
								interstitialAdListener.onInterstitialAdClose();
							}
						}

						@Override
						public ViewGroup.LayoutParams getContentLayoutParams() {
							try {
								// Layout reads the instance's context, while the logo lookup below
								// uses the context passed to this method.
								Configuration mConfiguration = InterstitialAd.this.context.getResources()
										.getConfiguration();
								int orientation = mConfiguration.orientation;
								if (orientation == mConfiguration.ORIENTATION_LANDSCAPE) {
									DisplayMetrics dm = InterstitialAd.this.context.getResources()
											.getDisplayMetrics();
									float density = InterstitialAd.this.context.getResources()
											.getDisplayMetrics().density;
									int width = dm.widthPixels;
									int height = dm.heightPixels;
									int screenWidth = dm.widthPixels;
									int screenHeight = dm.heightPixels;
									float ad_bi = 1;
									if (width >= height) {
										width = height - 55;
										ad_bi = Float.valueOf(width)
												/ Float.valueOf(AdSize.getAdWidth(adSize));
										height = (int) (ad_bi * AdSize.getAdHeight(adSize));
									} else {
										width = width - 55;
										ad_bi = Float.valueOf(width)
												/ Float.valueOf(AdSize.getAdWidth(adSize));
										height = (int) (ad_bi * AdSize.getAdHeight(adSize));
									}
									SDKLog.e(AdActivityContentWrapper.class.getSimpleName()," "+width+" "+height+" width "+dm.widthPixels+" "+dm.heightPixels+" ");
									FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
											width, height, Gravity.CENTER);

									return p;

								} else if (orientation == mConfiguration.ORIENTATION_PORTRAIT) {
									DisplayMetrics dm = InterstitialAd.this.context.getResources()
											.getDisplayMetrics();
									float density = InterstitialAd.this.context.getResources()
											.getDisplayMetrics().density;
									int scalePixes = (int) (AdSize.getAdWidth(adSize) * density);
									int scalePixes_height = (int) (AdSize
											.getAdHeight(adSize) * density);
									float ad_bi = 1;
									if (scalePixes > dm.widthPixels) {
										ad_bi = Float.valueOf(dm.widthPixels - 10)
												/ Float.valueOf(AdSize.getAdWidth(adSize));
										scalePixes = dm.widthPixels - 10;
										scalePixes_height = (int) (ad_bi * AdSize
												.getAdHeight(adSize));
									}
									SDKLog.e(AdActivityContentWrapper.class.getSimpleName()," "+scalePixes+" "+scalePixes_height);
									FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
											scalePixes, scalePixes_height, Gravity.CENTER);
									return p;
								}
							} catch (Exception e) {
								e.printStackTrace();
								SDKLog.e(AdActivityContentWrapper.class.getSimpleName(), e.getMessage());
							}
							return super.getContentLayoutParams();
						}

						@Override
						public View getContentView(Activity activity) {
							return frontWebView;

						}
					};
					Bundle bundle = new Bundle();
					if (drawable_vide_topleft_logo!=0)
					{
						byte[] Bytes = PicUtils.bitmap2Bytes(
								PicUtils.drawableToBitamp(context.getResources().getDrawable(drawable_vide_topleft_logo)));

						bundle.putByteArray("video_topleft_logo", Bytes);
					}
					// Launched through startPushActivity with the given context instead of an
					// Activity.
					InterstitialAdActivity.startPushActivity(context,
							contentWrapper,bundle);
					// showTrack reads this.adEntity, which the method sets after starting the page
					// load and before this callback fires.
					showTrack();
				}

				@Override
				public void onPageStarted() {

				}

				@Override
				public void onWebViewClick(WebView webView) {
					SDKLog.e("onWebViewClick", "222frontWebView-onWebViewClick");
				}
			};
			frontWebView.getSettings().setSupportZoom(false);
			frontWebView.setBackgroundColor(0);
			frontWebView.setWebViewClient(adWebClient);
			adWebClient.setAdEntity(adEntity);
			html = changeCloseTiem(closeTiem, html);
			html = changeAdLogo(adLogo, html);
			frontWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
			// Failures here are reported through onInterstitialAdFailed. Unlike the other show
			// paths, neither trackShowAd nor onInterstitialAdShow runs.
			this.adEntity = adEntity;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			if (interstitialAdListener != null) {
				interstitialAdListener
						.onInterstitialAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
			}
		}
	}
}
