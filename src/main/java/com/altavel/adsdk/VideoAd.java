/*
 * Singleton that asks the server for one video ad, caches its video file on a background thread,
 * and later opens the player activity or an HTML interstitial for it. loadVideoAd posts an HTTP
 * task with id 259, and the reply comes back through onResult or onError. A video reply starts the
 * download runnable, which reports through mHandler, while an HTML-only reply is ready at once.
 * adViewState blocks new loads and plays while a request or download is pending, and isVideoReady
 * marks a playable result. init must run before loadVideoAd, because it sets the context, app id,
 * thread pool and preferences.
 */
package com.altavel.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.altavel.adsdk.api.ErrorCode;
import com.altavel.adsdk.api.AltavelAdAPI;
import com.altavel.adsdk.basic.RuleManage;
import com.altavel.adsdk.imp.OnVideoLPGListener;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.utils.DownLoadUtil;
import com.altavel.adsdk.utils.MD5;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.SDKLog;
import com.altavel.adsdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class VideoAd implements TaskEntity.OnResultListener,InterstitialAdListener{
	/**
	 * Created lazily by getInstance; volatile so the double-checked locking publishes a fully
	 * built object.
	 */
	private static volatile VideoAd instance = null;
	private Context context;
	private VideoAdListener videoAdListener;
	private OnVideoLPGListener onVideoLPGListener; //视频落地页监听
	
	 /** Adview 状态 */
	static final int Default_State = 0;
	static final int Request_State = 1;
	/**
	 * Holds Request_State from sending a request until the reply, or the video download, finishes;
	 * loadVideoAd and playVideoAd both return at once while it does.
	 */
	protected int adViewState = Default_State;	
	private String altavelAppid;
	/**
	 * Fixed slot id sent with every request and used as the key for the frequency rule and the
	 * no-ad settings.
	 */
	private String altavelSlotid = "video";
	private PreferencesHelper ph;
	private String adLogo;
	/**
	 * Drawable resource id of a corner logo; 0 means none, and playVideoAd adds the logo extra
	 * only when it is nonzero.
	 */
	private int video_topleft_logo = 0;
	private int closeTiem = -1;
	

	private VideoAd() {}

	/**
	 * The first call also builds mHandler, which binds to that thread's Looper, so it must come
	 * from a thread that has one.
	 */
	public static synchronized VideoAd getInstance(){
		if (instance == null) {
			synchronized (VideoAd.class) {
				if (instance == null) {
					instance = new VideoAd();
				}
			}
		}
		return instance;
	}

	private VideoAd init(Context context,String appId) {
		this.context = context;
		 // Spaces are removed and letters lowercased for requests, e.g. "Ab 12" becomes "ab12";
		 // AdManager below gets appId as passed, and a null appId throws here.
		 this.altavelAppid = appId.replace(" ", "").toLowerCase();
		Utils.DeleteDownLoadContentFileByTimeInterval(this.context);
		AdManager.getInstance().initAdManager(this.context, appId);
		//签到
		AltavelAdAPI.getInstance().signIn(context,appId,altavelSlotid);
		// Created only once, so repeated init calls reuse the same single worker, and at most one
		// download runs at a time.
		if(mThreadPool == null){
			mThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
		}
		this.ph =  PreferencesHelper.getInstance(context);
		return this;
	}

	private static volatile boolean isVideoReady=false; //视频缓存成功
	private ThreadPoolExecutor mThreadPool;
	/**
	 * Bound to the Looper of the thread that created the singleton, so the listener hears the
	 * download result there and not on the pool thread; both cases free adViewState for the next
	 * load.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case Constants.MSG_LOAD_FINISH:  //表示缓存成回调
					adViewState = Default_State;
					SDKLog.e(getClass().getName(),"loadVideo:"+isVideoReady);
					if(videoAdListener != null)
						videoAdListener.onVideoAdReady();
					break;
				case  Constants.MSG_LOAD_ERROR:  //缓存失败
					adViewState = Default_State;
					if(videoAdListener != null)
						videoAdListener.onVideoAdFailed("缓存失败");
				break;
			}
		}
	};
	
	/**
	 * 开始加载视频素材
	 */
	private Runnable loadVideo = new Runnable() {
		@Override
		public void run() {
			// Reads the ad field when it runs, so it downloads whichever ad is current then; the
			// file is named by the MD5 of the video URL, so one URL always maps to one name.
			try {
				String fn = MD5.getMD5(ad.vurl);
				isVideoReady = DownLoadUtil.downloadAd(fn,ad.vmd5,ad.vurl);
				if(isVideoReady){
					mHandler.sendEmptyMessage(Constants.MSG_LOAD_FINISH);
				}else{
					mHandler.sendEmptyMessage(Constants.MSG_LOAD_ERROR);
				}
			}catch (Exception e) {
				// Any exception, such as a null ad, counts as a failed cache and still reaches the
				// listener through the handler.
				mHandler.sendEmptyMessage(Constants.MSG_LOAD_ERROR);
			}
		}
	};
	
	//video info 
	private AdEntity ad;
	
	
	/**
	 * Public entry point; returns the singleton so calls can be chained.
	 */
	public VideoAd init(Context context,String appId,VideoAdListener listener){
		init(context, appId);
		setVideoAdListener(listener);
		return instance;
	}
	
	private void loadVideo(){
		// Only waiting tasks sit in the queue, so this skips a duplicate that has not started; a
		// run already in progress is not in the queue, and a second one can be queued behind it.
		if(!mThreadPool.getQueue().contains(loadVideo))
			mThreadPool.execute(loadVideo);
	}
	
	/**
	 * 设置VideoAdListener广播接收器
	 * @param listener
	 */
	public void setVideoAdListener(VideoAdListener listener){
		this.videoAdListener = listener;

	}
	/**
	 * 设置Video LPG过程监听
	 * @param listener
	 */
	public VideoAd setOnLPGClickListener(OnVideoLPGListener listener){
		this.onVideoLPGListener = listener;
		return this;
	}
	
	public OnVideoLPGListener getOnVideoLPGListener() {
		return onVideoLPGListener;
	}

	public VideoAdListener getVideoAdListener() {
		return videoAdListener;
	}

	/**
	 * 视频是否缓存成功
	 * @return
	 */
	public boolean isVideoReady() {
		return isVideoReady;
	}


	/**
	 * 加载视频广告
	 */
	public void loadVideoAd() {
		// A pending request or download means a result is still coming, so a second request is
		// dropped with no callback.
		if(adViewState == Request_State){
			return;
		}
		// A refusal from RuleManage is reported without changing adViewState.
		boolean reqVideo = RuleManage.getInstance().isSend(context,altavelSlotid);  //视频频次限制
		if(!reqVideo){
			if (videoAdListener != null) {
				videoAdListener.onVideoAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
			}
			SDKLog.e(getClass().getName(),"----7isSend:");
			return;
		}

		try {
			// Set before the request is built, so the catch below can reset it if anything throws.
			adViewState = Request_State;
			SDKLog.e("mHandler","请求广告");
			JSONObject json = new JSONObject();
			json.put("appid", altavelAppid);
			json.put("slotid", altavelSlotid);
			json.put("vsdk", 50704);
			json.put("adt", 3);
			json.put("adw", 0);
			json.put("adh", 0);
			json.put("chn", ConfigureModule.getConfigureData("","c").toString());
			Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
			// dso is 1 in landscape and 2 for every other orientation value, including undefined.
			int ori = mConfiguration.orientation; //获取屏幕方向
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				json.put("dso", 1);
		    } else {
		    	json.put("dso", 2);
		    }
	
			json.put("device", DeviceInfo.device);
			json.put("app", AppInfo.app);
			json.put("geo", GeoInfo.loc);
			SDKLog.e("Request", json.toString());
			// Task id 259 is how onResult and onError recognise this reply.
			HttpUtil.AddTaskToQueueHead("http://api.adsdk.example/phone/video.php", new StringEntity(json.toString(), "utf-8"),259, new AdParser(), this);
			AdManager.trackRequestAd();
		} catch (Exception e) {
			if(videoAdListener != null)
				videoAdListener.onVideoAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
			e.printStackTrace();
			adViewState = Default_State;
		}
	}

	@Override
	public void onError(Object obj) {
		try {
			TaskEntity task = (TaskEntity) obj;
			// Only the video request is handled; each failure raises the counter, e.g. 2 becomes
			// 3, and stores the time, while a success resets the counter to 0.
			if(task.taskId == 259){
				if (videoAdListener != null) {
					videoAdListener.onVideoAdFailed(task.errorMsg.errorMessage);
				}
				adViewState = Default_State;
				if(ph != null){
					ph.saveVcont(ph.getVcont()+1);
					ph.saveVtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放视频广告
	 */
	public void playVideoAd() {
		try {
			// While a request or download is pending, nothing is played and isVideoReady keeps its
			// value.
			if(adViewState == Request_State) return;

				if(isVideoReady){
					// With no context or no ad, nothing is shown and no callback fires, but
					// isVideoReady is still cleared below.
					if(context == null||ad==null){
					}else{
						if(!TextUtils.isEmpty(ad.vurl)){
							Intent intent = new Intent(context,InterstitialAdActivity.class);
							intent.putExtra("vhtml", ad.vhtml);
							intent.putExtra("vurl", ad.vurl);
							intent.putExtra("lurl", ad.lurl);
							intent.putExtra("lpg", ad.lpg);
							intent.putExtra("lpgclose", ad.lpgclose);
							// Merges click into lpgclick and drops repeats through a HashSet,
							// which does not keep order; e.g. [a,b] plus [b,c] gives 4 entries,
							// then 3.
							if((ad.lpgclick != null&&ad.click != null)){
								ad.lpgclick.addAll(ad.click);
								SDKLog.e("info","click去重前长度" + ad.lpgclick.size());
								ArrayList<String> listWithoutDuplicates = new ArrayList< String>(new HashSet< String>(ad.lpgclick));
								ad.lpgclick = listWithoutDuplicates;
								SDKLog.e("info","click去重后长度" + ad.lpgclick.size());
							}
							intent.putExtra("lpgclick", ad.lpgclick);
							//视频
							intent.putExtra("vs", ad.vs);
							intent.putExtra("vc", ad.vc);
							intent.putExtra("vi", ad.vi);
							intent.putExtra("keep", ad.keep);
							intent.putExtra("imp", ad.imp);
							//视频下载检查包名 md5检查 安装追踪
							intent.putExtra("pkg", ad.pkg);
							intent.putExtra("cname", ad.cname);
							intent.putExtra("downsucc ", ad.downsucc);
							intent.putExtra("installsucc", ad.installsucc);
							intent.putExtra("appactive", ad.appactive);
							intent.putExtra("md5", ad.md5);
							intent.putExtra("sin", ad.sin);
							intent.putExtra("rpt", ad.rpt);
							intent.putExtra("appname", ad.appname);
							intent.putExtra("appicon", ad.appicon);
							intent.putExtra(ParserTags.clktype, ad.clktype);
							if(!ad.pt.isEmpty()){
								intent.putExtra("pt", ad.pt);
							}
							intent.putExtra("lpic", ad.lpic);
							intent.putExtra("hidelogo", ad.hidelogo);
							intent.putExtra("istouch", ad.istouch);
							// Needed because the context may be an application context rather than
							// an Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							if(video_topleft_logo!=0){
								Bitmap bitmap=PicUtils.drawableToBitamp(context.getResources().getDrawable(video_topleft_logo));
								byte[] bytes =PicUtils.bitmap2Bytes(bitmap);
								intent.putExtra("video_topleft_logo",bytes);
							}
							intent.putExtra("adLogo", adLogo);
							intent.putExtra("closeTiem", closeTiem);
							intent.putExtra("playgame", ad.isplaygame);
							intent.putExtra(ParserTags.words, ad.words); //语句
							intent.putExtra(ParserTags.ad_deeplink, ad.dplink);//deeplink地址
							intent.putExtra(ParserTags.issuona, ad.issuona);
							intent.putExtra(ParserTags.ismute, ad.ismute);
							intent.putExtra("isbtn", ad.isbtn);
							intent.putExtra("btnid", ad.btnid);
							intent.putExtra("logoid", ad.logoid);
							intent.putExtra("btnsz", ad.btnsz);
							intent.putExtra("dtimes", ad.dtimes);
							intent.putExtra("hidedtip", ad.hidedtip);
							intent.putExtra("noxy", ad.noxy);
							context.startActivity(intent);
							// Cleared after launch, so another play needs a new loadVideoAd.
							ad = null;
						}else{
								if(!TextUtils.isEmpty(ad.html)){
									if(ad.waitsec ==0){
										ad.waitsec = 15;
									}
								    InterstitialAd iad= new InterstitialAd(context,this);
				                    // Casts context to Activity, so this path needs an Activity
				                    // context; with any other context the exception is caught
				                    // below and reported as a parameter error.
				                    iad.showInterstitialAd((Activity) context,ad);
				                    ad = null;
								}else{
									if(videoAdListener != null){
										 videoAdListener.onVideoAdFailed("暂无相关素材");
									}
								}
						}

					}

				}else{
					if(videoAdListener != null){
						videoAdListener.onVideoAdFailed("请重新拉取素材.");
					}
				}
			// Cleared after every attempt, whether it succeeded or not.
			isVideoReady = false;  //清空缓存

		} catch (Exception e) {
			if(videoAdListener != null)
				videoAdListener.onVideoAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
			//清空缓存
			isVideoReady = false;
		}
	}

	@Override
	public void onResult(Object obj) {
		TaskEntity task = (TaskEntity) obj;
		if (task.taskId == 259) {
			AdEntity outObj = (AdEntity) task.outObject;
			// res 0 marks a served ad; any other value goes to the failure branch at the end.
			if(outObj.res==0){ //服务器响应成功
				// Package rules from the reply decide whether this ad may be shown here; a
				// rejected ad counts as a failure.
				boolean dt = RuleManage.getInstance().isValid(context,outObj.denypkg,outObj.havepkg,outObj.ruleurl); //无效直接不显示 返回
				if(!dt){
					if(videoAdListener != null){
						videoAdListener.onVideoAdFailed(ErrorCode.PKG_RULE_LIMIT.getCode());
					}
					adViewState = Default_State;
					if(ph == null) return;
					ph.saveVcont(ph.getVcont() + 1);
					ph.saveVtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
					return;
				}
				ad = outObj;
				if (TextUtils.isEmpty(ad.vurl)) {
					// An HTML-only ad with empty html, or arriving when no listener is set, is
					// counted as a failure.
					if(TextUtils.isEmpty(ad.html) || videoAdListener == null){
						if(videoAdListener != null)
							videoAdListener.onVideoAdFailed(outObj.msg);
						if(ph != null){
							ph.saveVcont(ph.getVcont()+1);
							ph.saveVtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
						}
					}else{
						isVideoReady = true;
						if(videoAdListener != null)
							videoAdListener.onVideoAdReady();
						if(ph != null){
							ph.saveVcont(0);
							ph.saveVtime("");
							ph.savaNoadnum(altavelSlotid,outObj.noadnum);
							ph.savaNoadwait(altavelSlotid,outObj.noadwait);
						}
					}
					// The HTML branch ends here, so the state is freed at once instead of by the
					// handler.
					adViewState = Default_State;
					return;
				}
				// A video reply counts as a success before its download; adViewState stays
				// Request_State until mHandler gets the download result.
				if(ph != null){
					ph.saveVcont(0);
					ph.saveVtime("");
					ph.savaNoadnum(altavelSlotid,outObj.noadnum);
					ph.savaNoadwait(altavelSlotid,outObj.noadwait);
				}
				//开始缓存视频素材
				loadVideo();
				AdManager.trackFetchedAd();
			}else{
				if(videoAdListener != null)
					videoAdListener.onVideoAdFailed(outObj.msg != null&&!outObj.msg.isEmpty()? ErrorCode.AD_NOT_FOUND.getCode():ErrorCode.FOUND_AD_ERR.getCode());
				adViewState = Default_State;
				if(ph == null) return;
				ph.saveVcont(ph.getVcont()+1);
				ph.saveVtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
			}
		}
	}

	public void setAdLogo(String adLogo) {
		this.adLogo = adLogo;
	}

    public void  setTopLeftLogo(int id){
		video_topleft_logo = id;
	}

	public void setCloseTiem(int closeTiem) {
		this.closeTiem = closeTiem;
	}

	public void setCLoseBtnBig(){
		// Writes a static in Constants, so the value is shared by the whole process and not kept
		// on this instance.
		Constants.CLOSE_BUTTON = 38;
	}

	/**
	 * These forwards from the HTML interstitial use no null check on videoAdListener; a shown
	 * interstitial is reported as onVideoAdComplete, and clicks are not forwarded.
	 */
	@Override
	public void onInterstitialAdReady() {
		videoAdListener.onVideoAdReady();
	}

	@Override
	public void onInterstitialAdFailed(String errorCode) {
		videoAdListener.onVideoAdFailed(errorCode);
	}

	@Override
	public void onInterstitialAdShow() {
		videoAdListener.onVideoAdComplete();
	}

	@Override
	public void onInterstitialAdClose() {
		videoAdListener.onVideoAdClose();
	}

	@Override
	public void onInterstitialAdClick() {

	}
}
