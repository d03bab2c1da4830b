/*
 * Root screen that, once created, opens HomeActivity, links the logged-in user to the push and
 * crash services, starts XmppService, watches network changes and preloads reference data on a
 * background thread. Signals from other screens arrive as EventBus events on the main thread:
 * login success, tab changes for the bottom bar, and back presses. Network availability is posted
 * as NetWorkStatus, either from a NetworkCallback or from a broadcast receiver depending on API
 * level. The listeners, receivers, service and executor set up during creation are torn down in
 * onDestroy.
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
import com.bratetix.onetwo.db.city.CityAllDao;
import com.bratetix.onetwo.db.city.CityAllTable;
import com.bratetix.onetwo.db.city.CityDao;
import com.bratetix.onetwo.db.city.CityTable;
import com.bratetix.onetwo.db.city.ProvinceDao;
import com.bratetix.onetwo.db.city.ProvinceTable;
import com.bratetix.onetwo.module.home.HomeActivity;
import com.bratetix.onetwo.module.login.LoginSuccessData;
import com.bratetix.onetwo.module.main.view.MainBottomView;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.okhttp.simple.HttpCallback;
import lib.util.DateUtil;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {


    private MainBottomView mainbottomview;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * falls into the toast branch.
     */
    private long OnBackPressedms = 0;
    /**
     * Window in milliseconds within which a second back press sends the task to the background.
     */
    private static final long exitDuration = 2000;
    private NetWorkChangeReceiver mNetWorkChangeReceiver;
    private ConnectivityManager connectivityManager;
    /**
     * Set only on API 24 and above, and kept so that onDestroy can unregister this same callback.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    /**
     * A caller's intent is reused and retargeted at this class, so its extras and flags are kept.
     * Without one, a bare intent is created.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, MainActivity.class);
        } else {
            intent.setClass(context, MainActivity.class);
        }
        context.startActivity(intent);

    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Session setup is run again when an existing instance receives a new intent.
        AppSessionManager.init(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration comes before super.onCreate, so this activity is already subscribed to
        // anything posted during the base class's creation steps.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

        if (App.getApp().getUserInfo() != null) {
            getSelfUserInfo();//获取用户信息
        }
        // HomeActivity is opened on top straight away. This activity is not finished, so it stays
        // in the back stack holding the services and listeners.
        HomeActivity.startFrom(this);
        AppSessionManager.init(this);
        // Called directly with null, since the argument is never read. An already logged-in user
        // is bound to push, crash reports and XmppService without waiting for a LoginSuccessData
        // event.
        onLoginSuccess(null);
        addNetWorkChangeListener();
        addXmppEventReceiver();
        getSomeData();
    }

    /**
     * Runs at startup and again on every LoginSuccessData post, and does nothing when there is no
     * user info. Each run calls startService with a fresh intent, which is kept in mXmppIntent so
     * onDestroy can stop the service.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginSuccessData loginSuccess) {
        if (App.getApp().getUserInfo() != null) {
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
            mXmppIntent = new Intent(this, XmppService.class);
            startService(mXmppIntent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetXmppEvent(XmppEvent event) {
    }

    private XmppReceiver mXmppReceiver;

    /**
     * XmppReceiver broadcasts are turned into XmppEvent posts only while this receiver is
     * registered, which lasts until onDestroy.
     */
    private void addXmppEventReceiver() {
        mXmppReceiver = new XmppReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(XmppReceiver.XMPP_ACTION);
        registerReceiver(mXmppReceiver, intentFilter);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        mainbottomview = (MainBottomView) findViewById(R.id.mainbottomview);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);

        // Relies on onFindView having already bound mainbottomview.
        mainbottomview.initView();
    }

    /**
     * Created lazily by getSomeData and shut down in onDestroy, which stops the preload work if it
     * is still running.
     */
    private ExecutorService mExecutorService;
    private Intent mXmppIntent;

    @Override
    protected void onDestroy() {
        AppSessionManager.getInstance().release();
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }

        // Only one of the receiver or the callback exists, depending on which API branch
        // addNetWorkChangeListener took, hence the separate null checks.
        if (mNetWorkChangeReceiver != null) {
            unregisterReceiver(mNetWorkChangeReceiver);
        }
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
        // The bottom view is released before super.onDestroy, after every event source that could
        // call selectTag has been unregistered.
        mainbottomview.release();
        super.onDestroy();
    }

    private void addNetWorkChangeListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 版本 7.0开始的 可以注册多个网络接口回调的 方式
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            // An empty builder gives a request with default capabilities, so the callback follows
            // whichever network the system matches to it.
            NetworkRequest request = builder.build();

            // These callbacks do not run on the main thread. Subscribers receive NetWorkStatus
            // according to their own thread mode.
            connectivityManager.requestNetwork(request, mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    NetWorkStatus status = new NetWorkStatus();
                    status.available = true;
                    EventBus.getDefault().post(status);
                }

                @Override
                public void onLost(Network network) {
                    NetWorkStatus status = new NetWorkStatus();
                    status.available = false;
                    EventBus.getDefault().post(status);
                }

            });
        } else {
            // Below API 24, the CONNECTIVITY_ACTION broadcast is used instead of a callback.
            mNetWorkChangeReceiver = new NetWorkChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mNetWorkChangeReceiver, filter);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeTag(MainTag tag) {
        mainbottomview.selectTag(tag.tag);
    }

    @Override
    public void onBackPressed() {
        exitApp();
    }

    /**
     * Receives the BackPressed events that MainBaseActivity posts from its onBackPressed, so those
     * screens share this activity's exit timer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackPressed(BackPressed pressed) {
        exitApp();
    }

    /**
     * Example: with OnBackPressedms at 0 and a press at 10000 ms, differ is 10000, which is above
     * 2000, so the time is stored and the toast shown. A press at 11500 ms gives a differ of 1500,
     * which moves the task back.
     */
    private void exitApp() {
        long differ = DateUtil.currentTimeMillis() - OnBackPressedms;
        if (differ > exitDuration) {
            OnBackPressedms = DateUtil.currentTimeMillis();
            showToastShort(getResources().getString(R.string.Main_txt_1));
        } else {
            // Moves the whole task to the background instead of finishing. The activities and the
            // XMPP service therefore stay alive.
            moveTaskToBack(true);
        }
    }

    private static final String TAG_GETDATA = "tag_getdata";

    /**
     * The four fetches use the blocking getSync, so they run one after another in a single task
     * off the main thread.
     */
    private void getSomeData() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }

        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                getAllGift();
                getAllGiftCate();
                getAllZuoJia();
                getAllCity();
            }
        });
    }

    /**
     * Runs in two independent stages. First the flat city table, then provinces together with
     * their cities. Each stage is skipped when its table is already large enough.
     */
    private void getAllCity() {
        Log.d(TAG_GETDATA, "getAllCity: start");
        CityAllDao allCityDao = App.getApp().getAppDB().getCityAllDao();
        ArrayList<CityAllTable> alllist = (ArrayList<CityAllTable>) allCityDao.getAll();
        // The flat table is fetched again only when it has fewer than 341 rows. A null result from
        // getAll also triggers the fetch.
        if (alllist == null || alllist.size() < 341) {
            Response allCityResponse = HttpClient.getInstance().getSync(ApiUrls.mainHostResolved + "w11/region/cities?", null, new HttpCallback() {
            });
            if (allCityResponse != null) {
                String jsonstr = null;
                try {
                    jsonstr = allCityResponse.body().string();
                } catch (IOException e) {
                }
                if (jsonstr != null) {
                    try {
                        Gson gson = new Gson();
                        CityListResponse listRes = gson.fromJson(jsonstr, CityListResponse.class);
                        // A null api code or malformed JSON throws inside this try and is
                        // swallowed. The table is then left as it was.
                        if (listRes.getApi_code().equals("200")) {
                            ArrayList<City> citylist = listRes.data;
                            if (citylist == null || citylist.size() == 0) {

                            } else {
                                // Local ids are assigned 1, 2, 3 and so on in response order,
                                // while cityid keeps the server's id.
                                long i = 1;
                                Iterator it = citylist.iterator();
                                while (it.hasNext()) {
                                    City next = (City) it.next();
                                    CityAllTable ci = new CityAllTable();
                                    ci.code = next.code;
                                    ci.name = next.region_name;
                                    ci.pinyin = next.pinyin;
                                    ci.cityid = next.id;
                                    ci.id = i;
                                    allCityDao.insert(ci);
                                    i++;
                                }
                                Log.d(TAG_GETDATA, "getAllCity: pinyin success");
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }

        ProvinceDao provincedao = App.getApp().getAppDB().getProvinceDao();
        CityDao citydao = App.getApp().getAppDB().getCityDao();
        ArrayList<CityTable> list = (ArrayList<CityTable>) citydao.getAll();
        // Provinces and cities are fetched again only when the city table has fewer than 362 rows.
        if (list == null || list.size() < 362) {
            Response response = HttpClient.getInstance().getSync(ApiUrls.mainHostResolved + "w11/region/province?", null, new HttpCallback() {
            });
            if (response != null) {
                String jsonstr = null;
                try {
                    jsonstr = response.body().string();
                } catch (IOException e) {
                }
                if (jsonstr != null) {
                    try {
                        Gson gson = new Gson();
                        CityListResponse listRes = gson.fromJson(jsonstr, CityListResponse.class);
                        if (listRes.getApi_code().equals("200")) {
                            ArrayList<City> provincelist = listRes.data;
                            if (provincelist == null || provincelist.size() == 0) {

                            } else {
                                // i numbers provinces and j numbers cities across all provinces.
                                // For example, if province 1 has three cities they get ids 1 to 3,
                                // and province 2's first city gets id 4.
                                long i = 1;
                                long j = 1;
                                Iterator it = provincelist.iterator();
                                while (it.hasNext()) {
                                    City next = (City) it.next();
                                    ProvinceTable pt = new ProvinceTable();
                                    pt.code = next.code;
                                    pt.name = next.region_name;
                                    pt.id = i;
                                    pt.provinceid = next.id;
                                    provincedao.insert(pt);
                                    i++;
                                    // One extra request is made per province, so N provinces cost
                                    // N+1 requests. A failure here is caught inside the loop, and
                                    // the remaining provinces still load.
                                    Response response1 = HttpClient.getInstance().getSync(ApiUrls.mainHostResolved + "w11/region/city/" + next.id + "?", null, new HttpCallback());
                                    if (response1 != null) {
                                        try {
                                            jsonstr = response1.body().string();
                                            listRes = gson.fromJson(jsonstr, CityListResponse.class);
                                            if (listRes.getApi_code().equals("200")) {
                                                ArrayList<City> citylist1 = listRes.data;
                                                if (citylist1 == null || citylist1.size() == 0) {

                                                } else {
                                                    for (City ct1 : citylist1) {
                                                        CityTable ct = new CityTable();
                                                        ct.code = ct1.code;
                                                        ct.name = ct1.region_name;
                                                        // Cities point to the province's local id, pt.id,
                                                        // not to the server's province id.
                                                        ct.province_id = pt.id;
                                                        ct.id = j;
                                                        ct.cityid = ct1.id;
                                                        citydao.insert(ct);
                                                        j++;
                                                    }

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
        // The categories are stored through App preferences, not the database. They are saved only
        // when the response has code 200 and a non-empty list.
        Response response = HttpClient.getInstance().getSync(ApiUrls.mainHostResolved + "w11/gift/cate?", null, new HttpCallback() {
        });
        if (response != null) {
            String jsonstr = null;
            try {
                jsonstr = response.body().string();
            } catch (IOException e) {
            }
            if (jsonstr != null) {
                try {
                    Gson gson = new Gson();
                    GiftCateResponse listRes = gson.fromJson(jsonstr, GiftCateResponse.class);
                    if (listRes.getApi_code().equals("200")) {
                        ArrayList<GiftCateItem> catelist = listRes.data;
                        if (catelist == null || catelist.size() == 0) {

                        } else {
                            App.getApp().saveGiftCateToPreference(catelist);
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
        HttpClient.ActionParam par = new HttpClient.ActionParam();
        // A single request for page 0 with up to 1000 items. Nothing beyond what that one page
        // returns is loaded.
        par.addParam("page", "0");
        par.addParam("num", "1000");
        Response response = HttpClient.getInstance().getSync(ApiUrls.mainHostResolved + "w11/gift/list?", par, new HttpCallback() {
        });
        if (response != null) {
            String jsonstr = null;
            try {
                jsonstr = response.body().string();
            } catch (IOException e) {
            }
            if (jsonstr != null) {
                try {
                    Gson gson = new Gson();
                    GiftListResponse listRes = gson.fromJson(jsonstr, GiftListResponse.class);
                    if (listRes.getApi_code().equals("200")) {
                        ArrayList<Gift> giftlist = listRes.data;
                        if (giftlist == null || giftlist.size() == 0) {

                        } else {

                            App.getApp().saveGiftListToPreference(giftlist);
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
        Response response = HttpClient.getInstance().getSync(ApiUrls.mainHostResolved + "w11/horse/list?", null, new HttpCallback() {
        });
        if (response != null) {
            String jsonstr = null;
            try {
                jsonstr = response.body().string();
            } catch (IOException e) {
            }
            if (jsonstr != null) {
                try {
                    Gson gson = new Gson();
                    HorseListResponse listRes = gson.fromJson(jsonstr, HorseListResponse.class);
                    if (listRes.getApi_code().equals("200")) {
                        ArrayList<HorseGroup> list = listRes.data;
                        // Unlike the gift fetches, there is no empty check here. A null or empty
                        // data list is passed to saveHorseListToPreference as it is.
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
