/*
 * Hosts the main screen. On creation it opens the home screen, ties the signed-in user id to push
 * and crash reporting, starts the XMPP service, starts network listening, and launches one
 * background task that caches gifts, gift categories, the horse list, web game files and region
 * data. EventBus links it to the rest of the app: it receives MainTag, XmppEvent and BackPressed
 * events and posts NetWorkStatus events when connectivity changes. onDestroy tears down each
 * listener, receiver, service and thread pool that is set up here. The back key leaves the app
 * only on a second press within two seconds.
 */
package com.bratetix.onetwo.module.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.config.StoragePaths;
import com.bratetix.onetwo.db.city.CityAllDao;
import com.bratetix.onetwo.db.city.CityDao;
import com.bratetix.onetwo.db.city.CityAllTable;
import com.bratetix.onetwo.db.city.CityTable;
import com.bratetix.onetwo.db.city.ProvinceDao;
import com.bratetix.onetwo.db.city.ProvinceTable;
import com.bratetix.onetwo.module.home.Home1Activity;
import com.bratetix.onetwo.module.main.view.Main1BottomView;
import com.bratetix.onetwo.module.main.view.MainTag;
import com.bratetix.onetwo.pojo.city.City;
import com.bratetix.onetwo.pojo.city.CityListResponse;
import com.bratetix.onetwo.pojo.shop.Gift;
import com.bratetix.onetwo.pojo.shop.GiftCateItem;
import com.bratetix.onetwo.pojo.shop.GiftCateResponse;
import com.bratetix.onetwo.pojo.shop.GiftListResponse;
import com.bratetix.onetwo.pojo.shop.HorseGroup;
import com.bratetix.onetwo.pojo.shop.HorseListResponse;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.util.FileCopier;
import lib.util.DateUtil;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Main1Activity extends BaseActivity {
	/**
	 * Window for a second back press, in milliseconds (2000).
	 */
	private static final long exitDuration = 2 * 1000;// 2s 退出时间
	private static final String TAG_GETDATA = "tag_getdata";
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always takes the toast branch of exitApp.
	 */
	private long OnBackPressedms = 0;// 点击back的时间
	private Main1BottomView mainbottomview;

	private NetWorkChangeReceiver mNetWorkChangeReceiver;
	private ConnectivityManager connectivityManager;// 大于7.0的网络监听
	private ConnectivityManager.NetworkCallback mNetworkCallback;

	/**
	 * Created lazily in getSomeData and shut down in onDestroy, so background fetches do not
	 * outlive the activity's pool.
	 */
	private ExecutorService mExecutorService;

	/**
	 * With a null intent, a fresh explicit intent is built. Otherwise the caller's intent is
	 * retargeted with setClass, so its extras and flags still reach this activity.
	 */
	public static void startFrom(Context context, Intent intent) {
		if (intent == null) {
			intent = new Intent(context, Main1Activity.class);
		} else {
			intent.setClass(context, Main1Activity.class);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onSetContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main1);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Every new intent delivered to this existing instance opens the home screen again instead
		// of showing this one.
		super.onNewIntent(intent);
		Home1Activity.startFrom(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registration comes before super.onCreate, so events posted during base-class creation
		// can already reach this instance. It is paired with the unregister call in onDestroy.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		// Runs before the push binding and crash-report lines below, which read the user id from
		// App.getApp().getUserInfo().
		getSelfUserInfo();// 首次打开app，获取自己的信息

		Home1Activity.startFrom(this);

		AppSessionManager.init(this);

		// The push account is bound to the current user id. The outcome is only logged, and
		// failure does not stop startup.
		PushServiceFactory.getCloudPushService().bindAccount(App.getApp().getUserInfo().userid, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				Log.d("alipush", "bindAccount cloudchannel success");
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				Log.d("alipush", "bindAccount cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
			}
		});
		CrashReport.setUserId(App.getApp().getUserInfo().userid);

		// The listeners started from here are released in onDestroy. The activity also owns the
		// XMPP service started below and stops it there.
		addNetWorkChangeListener();

		mXmppIntent = new Intent(this, XmppService.class);
		startService(mXmppIntent);
		addXmppEventReceiver();

		// Queues all cache-filling network work on a worker thread, so afterOnCreate returns
		// without waiting for any download.
		getSomeData();
	}

	/**
	 * Kept as a field so onDestroy can stop the same service that afterOnCreate started.
	 */
	private Intent mXmppIntent;
	private XmppReceiver mXmppReceiver;

	private void addXmppEventReceiver() {
		mXmppReceiver = new XmppReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// XmppReceiver receives only broadcasts with this custom action string.
		intentFilter.addAction("com.bratetix.onetwo.XmppReceiver_action");
		registerReceiver(mXmppReceiver, intentFilter);
	}

	@Override
	protected void onFindView(Bundle savedInstanceState) {
		mainbottomview = (Main1BottomView) findViewById(R.id.mainbottomview);
	}

	@Override
	protected void onInitViews(Bundle savedInstanceState) {
		super.onInitViews(savedInstanceState);
		mainbottomview.initView();
	}

	@Override
	protected void onDestroy() {
		// Teardown releases everything set up in afterOnCreate. The null checks matter because
		// only one of the two network listeners is ever created, depending on SDK level.
		AppSessionManager.getInstance().release();
		if (mExecutorService != null) {
			mExecutorService.shutdown();
			mExecutorService.shutdownNow();
		}
		if (mNetWorkChangeReceiver != null) {
			unregisterReceiver(mNetWorkChangeReceiver);
		}
		if (connectivityManager != null) {
			if (mNetworkCallback != null) {
				// Unregistering the callback ends the requestNetwork registration made in
				// addNetWorkChangeListener. The references are then cleared.
				connectivityManager.unregisterNetworkCallback(mNetworkCallback);
				mNetworkCallback = null;
			}
			connectivityManager = null;
		}
		if (mXmppReceiver != null) {
			unregisterReceiver(mXmppReceiver);
		}
		stopService(mXmppIntent);
		EventBus.getDefault().unregister(this);
		mainbottomview.release();
		super.onDestroy();
	}

	private void addNetWorkChangeListener() {
		// On API 24 and later, a ConnectivityManager callback is used. Older versions fall back to
		// a CONNECTIVITY_ACTION broadcast receiver. Both outcomes are recorded in fields that
		// onDestroy checks.
		if (Build.VERSION.SDK_INT >= 24) {// android
			// 7.0版本以上的
			// 监听网络
			connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			// 构造NetworkRequest对象
			NetworkRequest request = new NetworkRequest.Builder().build();
			// 注册网络变化回调
			connectivityManager.requestNetwork(request, mNetworkCallback = new ConnectivityManager.NetworkCallback() {
				@Override
				// 网络可用的回调
				public void onAvailable(Network network) {
					// Each availability change is sent over EventBus as a new NetWorkStatus with
					// its available flag set, so subscribers need no reference to this activity.
					NetWorkStatus netWorkStatus = new NetWorkStatus();
					netWorkStatus.available = true;
					EventBus.getDefault().post(netWorkStatus);
				}

				@Override
				// 网络丢失的回调
				public void onLost(Network network) {
					NetWorkStatus netWorkStatus = new NetWorkStatus();
					netWorkStatus.available = false;
					EventBus.getDefault().post(netWorkStatus);

				}
			});

		} else {

			mNetWorkChangeReceiver = new NetWorkChangeReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mNetWorkChangeReceiver, intentFilter);
		}
	}


	/**
	 * Delivered on the main thread because it updates the bottom tab view.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onChangeTag(MainTag mainTag) {
		mainbottomview.selectTag(mainTag.tag);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGetXmppEvent(XmppEvent mXmppEvent) {

	}

	/**
	 * Replaces the default finishing behaviour. Back presses go through the double-press logic and
	 * never finish this activity directly.
	 */
	@Override
	public void onBackPressed() {
		exitApp();
	}

	/**
	 * Lets other components trigger the same exit logic by posting a BackPressed event.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBackPressed(BackPressed backPressed) {
		exitApp();
	}

	private void exitApp() {
		// Example: with the stored time at 0, a press at t=10000 gives 10000 > 2000, so it stores
		// 10000 and shows the toast. A press at 11500 gives 1500 ≤ 2000 and moves the task to the
		// back. A press at 13000 instead gives 3000 and shows the toast again.
		if (DateUtil.currentTimeMillis() - OnBackPressedms > exitDuration) {
			OnBackPressedms = DateUtil.currentTimeMillis();
			showToastShort(getResources().getString(R.string.Main_txt_1));
		} else {
			// The task is sent to the background rather than finished, so the activity and its
			// service stay alive.
			moveTaskToBack(true);
		}
	}

	private void getSomeData() {
		if (mExecutorService == null) {
			mExecutorService = Executors.newCachedThreadPool();// 创建缓存线程池
		}
		// One task runs the five fetches one after another in this order. Each fetch wraps its
		// JSON handling in its own catch-all block, so a parse failure in one does not skip the
		// rest.
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				getAllGift();
				getAllGiftCate();
				getAllZuoJia();
				getWebStartSrc();

				getAllCity();
			}
		});
	}

	/**
	 * Both parts are fixed when the activity instance is constructed. Each URL in getWebStartSrc
	 * begins with gamePath plus gameVersion.
	 */
	private String gamePath = ApiUrls.mainHostResolved + "game/";
	private String gameVersion = "select_game0915/";

	private void getWebStartSrc() {
		ArrayList<String> files = new ArrayList<>();
		files.add(gamePath + gameVersion + "libs/modules/egret/egret.min.js");
		files.add(gamePath + gameVersion + "libs/modules/egret/egret.web.min.js");
		files.add(gamePath + gameVersion + "libs/modules/game/game.min.js");
		files.add(gamePath + gameVersion + "libs/modules/res/res.min.js");
		files.add(gamePath + gameVersion + "libs/modules/eui/eui.min.js");
		files.add(gamePath + gameVersion + "libs/modules/tween/tween.min.js");
		files.add(gamePath + gameVersion + "libs/modules/socket/socket.min.js");
		files.add(gamePath + gameVersion + "polyfill/promise.min.js");
		files.add(gamePath + gameVersion + "main.min.js?20170914");
		files.add(gamePath + gameVersion + "resource/assets/game/bg.png");
		files.add(gamePath + gameVersion + "resource/default.res.json?20170914");
		files.add(gamePath + gameVersion + "resource/default.thm.json?20170914");
		files.add(gamePath + gameVersion + "resource/assets/egret_icon.png");
		files.add(gamePath + gameVersion + "resource/config/description.json");
		files.add(gamePath + gameVersion + "resource/assets/game/bg.png?20170711");
		files.add(gamePath + gameVersion + "resource/assets/game/btn_close.png");
		files.add(gamePath + gameVersion + "resource/assets/game/btn_gameroom.png");
		files.add(gamePath + gameVersion + "resource/assets/game/btn_liveroom.png");
		files.add(gamePath + gameVersion + "resource/assets/game/m_brlhj.png");
		files.add(gamePath + gameVersion + "resource/assets/game/m_brxb.png");
		files.add(gamePath + gameVersion + "resource/assets/game/m_ddz.png");
		files.add(gamePath + gameVersion + "resource/assets/game/m_dzzb.png");
		files.add(gamePath + gameVersion + "resource/assets/game/m_ebg.png");
		files.add(gamePath + gameVersion + "resource/assets/game/m_sgnn.png");
		files.add(gamePath + gameVersion + "resource/assets/game/title.json");
		files.add(gamePath + gameVersion + "resource/assets/game/title.png?20170704");
		files.add(gamePath + gameVersion + "resource/assets/game/m_hdtb.png");
		files.add(gamePath + gameVersion + "resource/assets/game/open.png");
		files.add(gamePath + gameVersion + "resource/assets/game/close.png");
		files.add(gamePath + gameVersion + "resource/assets/game/m_baozhiwang.png");
		files.add(gamePath + gameVersion + "resource/assets/game/m_zhuawawa.png");
		files.add(gamePath + gameVersion + "resource/assets/game/m_huanlebuyu.png");
		files.add(gamePath + gameVersion + "resource/assets/game/m_huanlesaima.png");
		files.add(gamePath + gameVersion + "resource/assets/game/m_jiya.png");
		files.add(gamePath + gameVersion + "resource/assets/game/dw1.png");

		for (String src : files) {
			// Stripping gamePath leaves the version folder, path and any query string. For
			// example, gamePath + "select_game0915/libs/modules/egret/egret.min.js" becomes
			// "select_game0915/libs/modules/egret/egret.min.js" under webDir.
			String temp = src.replace(gamePath, "");
			File ff = new File(StoragePaths.webDir + temp);
			// Only missing files are fetched. A file already present under webDir is never
			// downloaded again.
			if (!ff.exists()) {
				File tempfile = new File(StoragePaths.tempDir + temp);
				// download into the temp dir first, then copy into place
				if (HttpClient.getInstance().downloadSync(src, tempfile.getAbsolutePath(), null)) {
					// The copy runs only when downloadSync reports success, so a failed download
					// leaves nothing at the webDir path and is retried on the next start.
					FileCopier.copy(tempfile.getAbsolutePath(), ff.getAbsolutePath());
				}
			}
		}
	}

	private void getAllCity() {
		Log.d(TAG_GETDATA, "getAllCity: start");
		CityAllDao cityAllDao = App.getApp().getAppDB().getCityAllDao();
		ArrayList<CityAllTable> cityAllTables = (ArrayList<CityAllTable>) cityAllDao.getAll();
		// The flat city list is fetched only when the CityAllTable has fewer than 341 rows or none
		// at all.
		if (cityAllTables == null || cityAllTables.size() < 341) {
			Response response = HttpClient.getInstance().getSync(ApiUrls.mainHostResolved + "w11/region/cities?", (RequestParam) null, new HttpCallback() {
			});
			if (response != null) {
				String json = null;
				try {
					json = response.body().string();
				} catch (IOException e) {
				}
				if (json != null) {
					try {
						Gson gson = new Gson();

						CityListResponse cityListResponse = gson.fromJson(json, CityListResponse.class);
						// The api code is compared as a string. A reply without it throws a
						// NullPointerException, which the surrounding catch swallows.
						if (cityListResponse.getApi_code().equals("200")) {
							ArrayList<City> list = cityListResponse.data;
							if (list != null && list.size() != 0) {
								long allid = 1;
								for (City temp : list) {
									CityAllTable cityAllTable = new CityAllTable();
									cityAllTable.code = temp.code;
									cityAllTable.name = temp.region_name;
									cityAllTable.pinyin = temp.pinyin;
									cityAllTable.cityid = temp.id;
									// Local ids are numbered from 1 in reply order. The server id
									// is stored separately in cityid.
									cityAllTable.id = allid++;
									cityAllDao.insert(cityAllTable);
								}
								Log.d(TAG_GETDATA, "getAllCity: pinyin success");
							}
						}
					} catch (Exception e) {
					}
				}
			}
		}
		ProvinceDao provinceDao = App.getApp().getAppDB().getProvinceDao();
		CityDao cityDao = App.getApp().getAppDB().getCityDao();
		ArrayList<CityTable> cityTables = (ArrayList<CityTable>) cityDao.getAll();
		// This phase is gated on the CityTable row count only, though it fills the province table
		// as well. It makes one request for the province list and then one request per province.
		if (cityTables == null || cityTables.size() < 362) {
			Response response = HttpClient.getInstance().getSync(ApiUrls.mainHostResolved + "w11/region/province?", (RequestParam) null, new HttpCallback() {
			});
			if (response != null) {
				String json = null;
				try {
					json = response.body().string();
				} catch (IOException e) {
				}
				if (json != null) {
					try {
						Gson gson = new Gson();

						CityListResponse cityListResponse = gson.fromJson(json, CityListResponse.class);
						if (cityListResponse.getApi_code().equals("200")) {
							ArrayList<City> cities = cityListResponse.data;
							if (cities != null && cities.size() != 0) {
								long proid = 1;
								long cityid = 1;
								for (City temp : cities) {
									ProvinceTable provinceTable = new ProvinceTable();
									provinceTable.code = temp.code;
									provinceTable.name = temp.region_name;
									// Provinces get sequential local ids from 1. Each city row
									// links to this local id, not to the server's provinceid.
									provinceTable.id = proid++;
									provinceTable.provinceid = temp.id;
									provinceDao.insert(provinceTable);

									Response responsetemp = HttpClient.getInstance().getSync(ApiUrls.mainHostResolved + "w11/region/city/" + temp.id + "?", (RequestParam) null, new HttpCallback());
									if (responsetemp != null) {
										try {
											String json3 = responsetemp.body().string();
											CityListResponse cityListResponse2 = gson.fromJson(json3, CityListResponse.class);
											if (cityListResponse2.getApi_code().equals("200")) {
												ArrayList<City> list = cityListResponse2.data;
												if (list == null || list.size() == 0) {
													// A province whose city list is empty is skipped.
													// Its row has already been inserted.
													continue;
												}
												for (City city : list) {
													CityTable cityTable = new CityTable();
													cityTable.code = city.code;
													cityTable.name = city.region_name;
													cityTable.province_id = provinceTable.id;
													// The city counter is shared across provinces. If
													// province 1 has 3 cities, they get ids 1 to 3, and
													// province 2's cities start at 4.
													cityTable.id = cityid++;
													cityTable.cityid = city.id;
													cityDao.insert(cityTable);
												}
											}
										} catch (Exception e) {
										}
									}

								}
								Log.d(TAG_GETDATA, "getAllCity: province and city success");
							}
						}
					} catch (Exception e) {
					}
				}
			}
		}
		Log.d(TAG_GETDATA, "getAllCity: done");
	}

	private void getAllGiftCate() {
		Log.d(TAG_GETDATA, "getAllGiftCate: start");
		Response response = HttpClient.getInstance().getSync(ApiUrls.mainHostResolved + "w11/gift/cate?", (RequestParam) null, new HttpCallback() {
		});
		if (response != null) {
			String json = null;
			try {
				json = response.body().string();
			} catch (IOException e) {
			}
			if (json != null) {
				try {
					Gson gson = new Gson();

					GiftCateResponse giftCateResponse = gson.fromJson(json, GiftCateResponse.class);
					if (giftCateResponse.getApi_code().equals("200")) {
						ArrayList<GiftCateItem> list = giftCateResponse.data;
						if (list != null && list.size() != 0) {
							// Categories are saved only for a non-empty list, so an empty reply
							// keeps whatever was stored before.
							App.getApp().saveGiftCateToPreference(list);
							Log.d(TAG_GETDATA, "getAllGiftCate: success");
						}
					}
				} catch (Exception e) {
				}
			}
		}
		Log.d(TAG_GETDATA, "getAllGiftCate: done");
	}

	private void getAllGift() {
		Log.d(TAG_GETDATA, "getAllGift: start");
		HttpClient.ActionParam actionParam = new HttpClient.ActionParam();
		actionParam.addParam("page", "0");
		// A single request for page 0 with up to 1000 items. No further pages are requested.
		actionParam.addParam("num", "1000");

		Response response = HttpClient.getInstance().getSync(ApiUrls.mainHostResolved + "w11/gift/list2?", actionParam, new HttpCallback() {
		});
		if (response != null) {
			String json = null;
			try {
				json = response.body().string();
			} catch (IOException e) {
			}
			if (json != null) {
				try {
					Gson gson = new Gson();

					GiftListResponse giftListResponse = gson.fromJson(json, GiftListResponse.class);
					if (giftListResponse.getApi_code().equals("200")) {
						ArrayList<Gift> list = giftListResponse.data;
						if (list != null && list.size() != 0) {
							// Like the categories, the gift list is saved only when non-empty.
							App.getApp().saveGiftListToPreference(list);
							Log.d(TAG_GETDATA, "getAllGift: success");
						}
					}
				} catch (Exception e) {
				}
			}
		}
		Log.d(TAG_GETDATA, "getAllGift: done");
	}

	private void getAllZuoJia() {
		Log.d(TAG_GETDATA, "getAllZuoJia: start");
		Response response = HttpClient.getInstance().getSync(ApiUrls.mainHostResolved + "w11/horse/list?", (RequestParam) null, new HttpCallback() {
		});
		if (response != null) {
			String json = null;
			try {
				json = response.body().string();
			} catch (IOException e) {
			}
			if (json != null) {
				try {
					Gson gson = new Gson();

					HorseListResponse horseListResponse = gson.fromJson(json, HorseListResponse.class);
					if (horseListResponse.getApi_code().equals("200")) {
						ArrayList<HorseGroup> list = horseListResponse.data;
						// Unlike the gift fetches, there is no null or empty check here. Any list
						// from a 200 reply, even a missing one, is passed to
						// saveHorseListToPreference.
						App.getApp().saveHorseListToPreference(list);
						Log.d(TAG_GETDATA, "getAllZuoJia: success");
					}
				} catch (Exception e) {
				}
			}
		}
		Log.d(TAG_GETDATA, "getAllZuoJia: done");
	}

}
