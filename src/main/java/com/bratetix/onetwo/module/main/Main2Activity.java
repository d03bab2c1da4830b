/*
 * Runs the main tabbed screen, kicks off login-dependent services and loads shared catalog data in
 * the background. On creation it opens ZhuaWaWaActivity on top and initialises AppSessionManager.
 * For a logged-in user it binds the push account, tags crash reports and starts XmppService. It
 * also registers the XMPP broadcast receiver, queues one worker task that fills app preferences
 * and the local region tables from the server, and creates the notification channel. EventBus
 * subscribers handle login, tab changes, back presses and XMPP events on the main thread, and
 * onDestroy undoes each registration and stops the worker and service.
 */
package com.bratetix.onetwo.module.main;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.bratetix.onetwo.db.city.CityAllTable;
import com.bratetix.onetwo.db.city.CityDao;
import com.bratetix.onetwo.db.city.CityTable;
import com.bratetix.onetwo.db.city.ProvinceDao;
import com.bratetix.onetwo.db.city.ProvinceTable;
import com.bratetix.onetwo.entity.AppConfig;
import com.bratetix.onetwo.module.home.ZhuaWaWaActivity;
import com.bratetix.onetwo.module.login.LoginSuccessData;
import com.bratetix.onetwo.module.main.view.Main2BottomView;
import com.bratetix.onetwo.module.main.view.MainTag;
import com.bratetix.onetwo.module.message.chat.ChatActivity;
import com.bratetix.onetwo.module.message.notice.NoticeListActivity;
import com.bratetix.onetwo.module.room.WatchLiveActivity;
import com.bratetix.onetwo.widget.activity.WebActivity;
import com.bratetix.onetwo.pojo.city.City;
import com.bratetix.onetwo.pojo.city.CityListResponse;
import com.bratetix.onetwo.pojo.launcher.ShareInfo;
import com.bratetix.onetwo.pojo.launcher.ShareInfoListResponse;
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
import java.util.Iterator;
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

public class Main2Activity extends BaseActivity {

    /**
     * A caller-supplied intent is retargeted rather than replaced, so its extras and flags are
     * kept; a null intent gets a fresh one with no extras.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, Main2Activity.class);
        } else {
            intent.setClass(context, Main2Activity.class);
        }
        context.startActivity(intent);
    }

    private Main2BottomView mainbottomview;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0 and is only updated
     * when the toast is shown, not when the task is moved back.
     */
    private long OnBackPressedms = 0;
    /**
     * Window in milliseconds within which a second back press moves the task to the background
     * instead of showing the toast again.
     */
    private static final long exitDuration = 2 * 1000;

    private ConnectivityManager connectivityManager;
    /**
     * Set only by addNetWorkChangeListener on API 24+; kept so onDestroy can unregister the same
     * callback object.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    private NetWorkChangeReceiver mNetWorkChangeReceiver;
    private XmppReceiver mXmppReceiver;
    /**
     * Non-null only after a logged-in onLoginSuccess has started XmppService; onDestroy uses it to
     * stop that service.
     */
    private Intent mXmppIntent;

    /**
     * Created lazily by getSomeData as a cached pool, and shut down in onDestroy.
     */
    private ExecutorService mExecutorService;

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main2);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Every new intent delivered to this existing instance opens ZhuaWaWaActivity again, the
        // same screen afterOnCreate opens on first creation.
        ZhuaWaWaActivity.startFrom(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering before super.onCreate means the subscribers are already active while the
        // base class runs its creation steps.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        ZhuaWaWaActivity.startFrom(this);

        // The session manager is initialised here and released first in onDestroy. onLoginSuccess
        // is then called with null to run the login work for a user who is already logged in; the
        // argument itself is never read.
        AppSessionManager.init(this);
        onLoginSuccess(null);

        addXmppEventReceiver();


        getSomeData();

        //8.0通知通道
        adapterONotify();
    }

    private void adapterONotify() {
        // Notification channels exist only from Android 8.0 (API 26), so older versions skip this.
        // The channel has id "1", high importance and vibration on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =  (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            String id = "1";
            String name="notification channel";
            String description="notification description";
            int importance = android.app.NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(false);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // In an Android vibration pattern the first value is a delay and the rest alternate
            // between on and off durations in milliseconds.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginSuccessData data) {
        if (App.getApp().getUserInfo() != null) {
            getSelfUserInfo();

            HttpClient.ActionParam actionParam = new HttpClient.ActionParam();
            actionParam.addParam("token", App.getApp().getUserInfo().token);
            actionParam.addParam("userid", App.getApp().getUserInfo().userid);
            actionParam.addParam("appKey", "YOUR_PUSH_APP_KEY");
            // The push binding request sends token and userid with no callback, so its result is
            // ignored.
            HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/user_bind_pushinfo?", actionParam, null);

            // Binds the push service account to the user id; both outcomes are only logged.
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

            // Starting the service again on a later login reuses the same service class. The field
            // keeps the latest intent for stopService in onDestroy.
            mXmppIntent = new Intent(Main2Activity.this, XmppService.class);
            startService(mXmppIntent);
        }

    }


    private void addXmppEventReceiver() {
        mXmppReceiver = new XmppReceiver();
        IntentFilter mIntentFilter = new IntentFilter();
        // Only broadcasts carrying exactly this action string reach XmppReceiver. The receiver is
        // unregistered in onDestroy.
        mIntentFilter.addAction("com.bratetix.onetwo.XmppReceiver_action");
        registerReceiver(mXmppReceiver, mIntentFilter);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        mainbottomview = (Main2BottomView) findViewById(R.id.mainbottomview);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);

        mainbottomview.initView();
    }

    @Override
    protected void onDestroy() {
        // Each teardown step is null-guarded because the matching object is only created on some
        // paths. The network receiver or callback exists only if addNetWorkChangeListener ran, and
        // the XMPP intent only if a user was logged in.
        AppSessionManager.getInstance().release();

        if (mExecutorService != null) {
            // shutdown stops new submissions; shutdownNow then interrupts the running loader task,
            // whose blocking HTTP calls may still be in progress.
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }

        if (mNetWorkChangeReceiver != null) {
            unregisterReceiver(mNetWorkChangeReceiver);
        }

        // The callback is unregistered before both references are cleared, so the system stops
        // calling into this destroyed activity.
        if (connectivityManager != null) {
            if (mNetworkCallback != null) {
                connectivityManager.unregisterNetworkCallback(mNetworkCallback);
                mNetworkCallback = null;
            }
            connectivityManager = null;
        }

        if (mXmppReceiver != null) {
            unregisterReceiver(mXmppReceiver);
        }

        if (mXmppIntent != null) {
            stopService(mXmppIntent);
        }

        EventBus.getDefault().unregister(this);

        mainbottomview.release();

        super.onDestroy();
    }

    private void addNetWorkChangeListener() {
        // On API 24+ connectivity changes arrive through a NetworkCallback; older versions use a
        // CONNECTIVITY_ACTION broadcast receiver instead. Only one of the two is ever set up,
        // which decides what onDestroy has to undo.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            NetworkRequest request = builder.build();
            // An empty NetworkRequest.Builder uses the platform's default capabilities.
            // onAvailable posts a NetWorkStatus with available true, and onLost posts one with
            // false, for any subscriber to react to.
            connectivityManager.requestNetwork(request, mNetworkCallback = new ConnectivityManager.NetworkCallback() {

                @Override
                public void onAvailable(Network network) {
                    //激活状态
                    NetWorkStatus changeTag = new NetWorkStatus();
                    changeTag.available = true;
                    EventBus.getDefault().post(changeTag);
                }

                @Override
                public void onLost(Network network) {
                    //注销状态
                    NetWorkStatus changeTag = new NetWorkStatus();
                    changeTag.available = false;
                    EventBus.getDefault().post(changeTag);
                }
            });
        } else {
            mNetWorkChangeReceiver = new NetWorkChangeReceiver();
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mNetWorkChangeReceiver, mIntentFilter);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeTag(MainTag changeTag) {
        // Lets any component switch the bottom tab by posting a MainTag with the wanted tag.
        mainbottomview.selectTag(changeTag.tag);
    }

    @Override
    public void onBackPressed() {
        exitApp();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackPressed(BackPressed event) {
        exitApp();
    }

    private void exitApp() {
        // Example: if the last toast was at 10000 ms, a press at 13000 gives a gap of 3000 > 2000,
        // so the toast shows again and the time becomes 13000. A press at 14500 gives a gap of
        // 1500, so the task moves back. The comparison is strict, so a gap of exactly 2000 also
        // exits.
        if (DateUtil.currentTimeMillis() - OnBackPressedms > exitDuration) {
            OnBackPressedms = DateUtil.currentTimeMillis();
            showToastShort(getResources().getString(R.string.Main_txt_1));
        } else {
            // The activity is kept and its task is sent to the background rather than finished.
            moveTaskToBack(true);
        }
    }


    private static final String TAG_GETDATA = "tag_getdata";

    private void getSomeData() {

        if (mExecutorService == null) {
            // A second call reuses the same pool instead of creating another one.
            mExecutorService = Executors.newCachedThreadPool();
        }

        // All six tasks make blocking HTTP calls, so they must stay off the main thread. They run one
        // after the other on the same worker, with the music download first and the catalogs last.
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                loadMusic();//先下载音乐文件

                getShareInfo();
                getAllGift();
                getAllGiftCate();
                getAllZuoJia();
                getAllCity();
            }
        });
    }

    private void getShareInfo() {
        Log.d(TAG_GETDATA, "getShareInfo: start");
        RequestParam param = null;
        // A null response means the request produced nothing, and the method only logs "done".
        Response response2 = HttpClient.getInstance().getSync(ApiUrls.mainHostResolved + "w11/share_info?", param, new HttpCallback() {
        });

        if (response2 != null) {
            String http_content = null;
            try {
                // A failed body read leaves http_content null, which skips parsing. Errors here
                // are swallowed, so a failure shows only as a missing "success" log.
                http_content = response2.body().string();
            } catch (IOException e) {

            }

            if (http_content != null) {
                try {
                    Gson gson = new Gson();
                    ShareInfoListResponse response = gson.fromJson(http_content, ShareInfoListResponse.class);
                    // A response missing api_code throws here and lands in the catch below. Only a
                    // non-empty list under code "200" is saved.
                    if (response.getApi_code().equals("200")) {
                        // 成功,保存分享信息
                        ArrayList<ShareInfo> data = response.data;
                        if (data != null && data.size() != 0) {
                            App.getApp().saveShareInfoToPreference(data);
                            Log.d(TAG_GETDATA, "getShareInfo: success");
                        }
                    }

                } catch (Exception e) {
                }

            }
        }
        Log.d(TAG_GETDATA, "getShareInfo: done");
    }


    private void getAllCity() {
        Log.d(TAG_GETDATA, "getAllCity: start");

        CityAllDao cityAllDao = App.getApp().getAppDB().getCityAllDao();
        ArrayList<CityAllTable> cal = (ArrayList<CityAllTable>) cityAllDao.getAll();
        // The pinyin table is refetched only when it is missing or has fewer than 341 rows, so a
        // full table costs no request on later launches.
        if (cal == null || cal.size() < 341) {//拼音表数据少于341才重新获取
            RequestParam param = null;
            Response response = HttpClient.getInstance().getSync(ApiUrls.mainHostResolved + "w11/region/cities?", param, new HttpCallback() {
            });

            if (response != null) {
                String http_content = null;
                try {
                    http_content = response.body().string();
                } catch (IOException e) {

                }

                if (http_content != null) {
                    try {
                        Gson gson = new Gson();
                        CityListResponse roomListResponse = gson.fromJson(http_content, CityListResponse.class);
                        if (roomListResponse.getApi_code().equals("200")) {
                            // 成功,保存城市拼音表
                            ArrayList<City> cityList = roomListResponse.data;

                            if (cityList != null && cityList.size() != 0) {
                                // Local ids run 1, 2, 3… in server order, and the server's region
                                // id is kept separately in cityid.
                                long i = 1;
                                for (City city : cityList) {
                                    CityAllTable cityAllTable = new CityAllTable();
                                    cityAllTable.code = city.code;
                                    cityAllTable.name = city.region_name;
                                    cityAllTable.pinyin = city.pinyin;
                                    cityAllTable.cityid = city.id;
                                    cityAllTable.id = i++;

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
        App.getApp().getAppDB().getDistrictDao();

        ArrayList<CityTable> books = (ArrayList<CityTable>) cityDao.getAll();//城市表数据少于362才重新获取
        // The province and city download runs only when the city table is missing or has fewer
        // than 362 rows. Provinces are inserted in the same pass even though only the city count
        // is checked.
        if (books == null || books.size() < 362) {
            RequestParam param = null;
            Response response = HttpClient.getInstance().getSync(ApiUrls.mainHostResolved + "w11/region/province?", param, new HttpCallback() {
            });

            if (response != null) {
                String http_content = null;
                try {
                    http_content = response.body().string();
                } catch (IOException e) {

                }
                if (http_content != null) {
                    try {
                        Gson gson = new Gson();
                        CityListResponse roomListResponse = gson.fromJson(http_content, CityListResponse.class);
                        if (roomListResponse.getApi_code().equals("200")) {
                            // 成功,保存省份和城市
                            ArrayList<City> cityList = roomListResponse.data;

                            if (cityList != null && cityList.size() != 0) {
                                // Province ids restart at 1 for each run, while city ids in j keep
                                // counting across all provinces. For example, province 1 with two
                                // cities and province 2 with three give cities 1 and 2 with
                                // province_id 1, and cities 3 to 5 with province_id 2.
                                long i = 1;//省份数据从1开始,顺序递增,用来给city做外键关联
                                long j = 1;

                                Iterator it = cityList.iterator();

                                while (it.hasNext()) {//开始遍历省份
                                    City city = (City) it.next();
                                    ProvinceTable provinceTable = new ProvinceTable();
                                    provinceTable.code = city.code;
                                    provinceTable.name = city.region_name;
                                    provinceTable.id = i++;
                                    provinceTable.provinceid = city.id;
                                    provinceDao.insert(provinceTable);

                                    //获取城市
                                    String cityUrl = ApiUrls.mainHostResolved + "w11/region/city/" + city.id + "?";
                                    RequestParam paramCity = null;
                                    // Each province triggers one more blocking request for its
                                    // cities, so a full load makes one request per province plus
                                    // the first. A failure for one province is caught inside the
                                    // loop, so the remaining provinces still load.
                                    Response responseCity = HttpClient.getInstance().getSync(cityUrl, paramCity, new HttpCallback());
                                    if (responseCity != null) {
                                        try {
                                            String http_content_city = responseCity.body().string();
                                            CityListResponse cityListResponse = gson.fromJson(http_content_city, CityListResponse.class);
                                            if (cityListResponse.getApi_code().equals("200")) {


                                                ArrayList<City> cities = cityListResponse.data;
                                                if (cities != null && cities.size() != 0) {

                                                    Iterator cityIt = cities.iterator();
                                                    while (cityIt.hasNext()) {//遍历市
                                                        City cityCity = (City) cityIt.next();
                                                        CityTable cityTable = new CityTable();
                                                        cityTable.code = cityCity.code;
                                                        cityTable.name = cityCity.region_name;
                                                        // province_id points at the local sequential
                                                        // province id, not at the server's province id.
                                                        cityTable.province_id = provinceTable.id;
                                                        cityTable.id = j++;

                                                        cityTable.cityid = cityCity.id;

                                                        cityDao.insert(cityTable);
                                                    }


                                                }
                                            }

                                        } catch (Exception e) {
                                        }
                                    }
                                }//省份遍历结束

                                Log.d(TAG_GETDATA, "getAllCity: province and city success");
                            }
                        }

                    } catch (
                            Exception e)

                    {
                    }

                }

            }
        }
        Log.d(TAG_GETDATA, "getAllCity: done");

    }

    private void getAllGiftCate() {
        Log.d(TAG_GETDATA, "getAllGiftCate: start");
        RequestParam param = null;
        Response response2 = HttpClient.getInstance().getSync(ApiUrls.mainHostResolved + "w11/gift/cate?", param, new HttpCallback() {
        });

        if (response2 != null) {
            String http_content = null;
            try {
                http_content = response2.body().string();
            } catch (IOException e) {

            }

            if (http_content != null) {
                try {
                    Gson gson = new Gson();
                    GiftCateResponse response = gson.fromJson(http_content, GiftCateResponse.class);
                    if (response.getApi_code().equals("200")) {
                        // 成功,保存礼物分类
                        ArrayList<GiftCateItem> data = response.data;
                        if (data != null && data.size() != 0) {
                            App.getApp().saveGiftCateToPreference(data);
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
        // Only page 0 with up to 1000 gifts is requested; no further pages are fetched.
        actionParam.addParam("page", "0");
        actionParam.addParam("num", "1000");
        Response response = HttpClient.getInstance().getSync(ApiUrls.mainHostResolved + "w11/gift/list?", actionParam, new HttpCallback() {
        });
        if (response != null) {
            String http_content = null;
            try {
                http_content = response.body().string();
            } catch (IOException e) {
            }
            if (http_content != null) {
                try {
                    Gson gson = new Gson();
                    GiftListResponse giftListResponse = gson.fromJson(http_content, GiftListResponse.class);

                    if (giftListResponse.getApi_code().equals("200")) {
                        // 成功
                        ArrayList<Gift> data = giftListResponse.data;
                        if (data != null && data.size() != 0) {
                            App.getApp().saveGiftListToPreference(data);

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
        RequestParam params = null;
        Response response2 = HttpClient.getInstance().getSync(ApiUrls.mainHostResolved + "w11/horse/list?", params, new HttpCallback() {
        });
        if (response2 != null) {
            String http_content = null;
            try {
                http_content = response2.body().string();
            } catch (IOException e) {

            }
            if (http_content != null) {
                try {
                    Gson gson = new Gson();
                    HorseListResponse hlResponse = gson.fromJson(http_content, HorseListResponse.class);
                    if (hlResponse.getApi_code().equals("200")) {
                        // 成功,保存座驾列表
                        ArrayList<HorseGroup> horseGroupList = hlResponse.data;
                        // Unlike the other loaders, the horse list is saved under code "200" even
                        // if it is null or empty.
                        App.getApp().saveHorseListToPreference(horseGroupList);
                        Log.d(TAG_GETDATA, "getAllZuoJia: success");
                    }
                } catch (Exception e) {
                }
            }
        }
        Log.d(TAG_GETDATA, "getAllZuoJia: done");

    }

    /**
     * 下载音乐文件
     */
    private void loadMusic() {
        AppConfig appConfig = App.getApp().getAppConfig();
        String music_url = appConfig.music_url;

        if (TextUtils.isEmpty(music_url)) {
            return;
        }

        // The local file name is the last "/" segment of the URL. For example, ".../audio/bg.mp3"
        // is saved as bg.mp3 in the room directory.
        String[] split = appConfig.music_url.split("/");
        String name = split[split.length - 1];
        String downSavePath = StoragePaths.roomDir + name;
        // Any file already at the final path counts as downloaded, so the music is fetched at most
        // once per file name.
        if (new File(downSavePath).exists()) {//已经下载了,直接就不下载了,使用本地音乐
            return;
        }

        String temp_file = StoragePaths.tempDir + name;

        // The download goes to the temp directory first and is copied only after downloadSync
        // reports success, so a failed download leaves nothing at the final path. A failed copy is
        // swallowed, and the next launch downloads again.
        boolean result = HttpClient.getInstance().downloadSync(music_url, temp_file, null);
        if (!result) {
            return;
        }

        try {
            FileCopier.copy(temp_file, downSavePath);
        } catch (Exception e) {

        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetXmppEvent(XmppEvent event) {
        Intent intent = new Intent();
        // Each event type opens one screen. WATCHLIVE passes roomnumber and WEB passes url as
        // extras, while CHAT passes the user id and name directly. Any other type opens nothing.
        switch (event.type) {
            case XmppEvent.WATCHLIVE:
                intent.putExtra("roomnumber", event.roomnumber);
                WatchLiveActivity.startFrom(this, intent);
                break;
            case XmppEvent.NOTICELIST:
                NoticeListActivity.startFrom(this, null);
                break;
            case XmppEvent.CHAT:
                ChatActivity.startFrom(this, event.userid, event.username);
                break;
            case XmppEvent.WEB:
                intent.putExtra("url", event.url);
                WebActivity.startFrom(this, intent);
                break;
        }
    }
}
