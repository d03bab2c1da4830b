package com.drateno.onlineconfig;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.drateno.network.config.request.ActivityTracker;
import com.drateno.network.config.request.RequestResult;
import com.drateno.network.config.request.ResponseListener;
import com.drateno.network.config.request.ResultCallback;
import com.drateno.network.config.request.ServerUrls;
import com.drateno.http.HttpMethod;
import com.drateno.http.HttpRequests;
import com.drateno.http.rest.HttpRequest;
import com.drateno.http.rest.HttpResponse;
import com.drateno.utils.common.AppInfo;
import com.drateno.utils.common.AppSettings;
import com.drateno.utils.common.LocalStorage;
import com.drateno.common.util.Logger;
import com.drateno.utils.common.Md5Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineConfigManager {

    private static OnlineConfigManager instance;

    private static long lastFetchTime = 0;
    public static String channelCode = "";
    public JSONObject configJson = null;
    private Location location;
    private LocationManager locationManager;
    private String configData = "";
    private String appKey = "";
    private boolean testMode = false;
    private static LocalStorage storage;
    private Context appContext;
    private String locationLng = "";
    private String locationLat = "";

    private OnlineConfigManager() {

    }

    public static OnlineConfigManager getInstance() {
        if (instance == null) {
            instance = new OnlineConfigManager();
        }
        return instance;
    }

    private void requestOnlineConfig(final Context context, final String appKey, final ResultCallback callback) {

        if (storage == null)
            storage = LocalStorage.getInstance(context);

        String isLiveModeUrl = testMode ? "http://203.0.113.1:8083/config/getData" : ServerUrls.getInstance().getOnlineConfigUrl();
        String versionName = AppSettings.getString(context, "appVersion");
        if (TextUtils.isEmpty(versionName)) {
            versionName = "" + AppInfo.getVersionName(context);
        }
        if (TextUtils.isEmpty(versionName)) {
            Logger.warn("VersionName未获取到，采用默认值");
            versionName = "";
        }

        String identifier = "";
        if (!TextUtils.isEmpty(storage.get("data_identifer"))) {
            identifier = String.valueOf(storage.get("data_identifer"));
        }

        String ts = System.currentTimeMillis() + "";

        String sign = Md5Utils.md5(appKey + versionName + channelCode + ts + "");
        identifier = TextUtils.isEmpty(identifier) ? "" : identifier;
        identifier = !TextUtils.isEmpty(identifier) && identifier.equals("null") ? "" : identifier;

        String locIdentifier = storage.get("location_identifer");
        String location_identifer_ttl = storage.get("location_identifer_ttl");
        String timestamp_getdata = storage.get("timestamp_getdata");

        if (!TextUtils.isEmpty(locIdentifier)) {
            try {
                Logger.debug("location_identifer_ttl : " + location_identifer_ttl);
                Logger.debug("timestamp_getdata : " + timestamp_getdata);
                long identifierTTL = Long.valueOf(location_identifer_ttl);
                long tsData = Long.valueOf(timestamp_getdata);
                // the TTL is given in hours
                if (System.currentTimeMillis() - tsData > identifierTTL * 60 * 60 * 1000) {
                    locIdentifier = "";
                    storage.put("location_identifer", "");
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                locIdentifier = "";
            }
        } else {
            locIdentifier = "";
        }

        JSONObject jos = new JSONObject();
        try {
            jos.put("game_appkey", appKey);
            jos.put("version", versionName);
            jos.put("channel", channelCode);
            jos.put("data_identifer", identifier);
            jos.put("location_identifer", locIdentifier);
            jos.put("location_lng", locationLng);
            jos.put("location_lat", locationLat);
            jos.put("timestamp", ts);
            jos.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String inputStr = jos.toString();
        Logger.debug("请求在线参数 : " + inputStr);

        HttpRequest request = HttpRequests.createStringRequest(isLiveModeUrl, HttpMethod.POST);
        request.setBody(inputStr, "text/plain;charset=UTF-8");

        ActivityTracker.getInstance().request(0, request, new ResponseListener<String>() {

            @Override
            public void onSucceed(int i, HttpResponse<String> response) {
                Logger.debug("getOnlineconfig===" + response.get());
                RequestResult result = ActivityTracker.getInstance().parseResponse(1, response);
                callback.onResult(result);
            }

            @Override
            public void onFailed(int i, HttpResponse<String> response) {
                RequestResult result = ActivityTracker.getInstance().parseResponse(1, response);
                callback.onResult(result);
            }

        }, false);
    }

    private void requestCdnConfig(final ResultCallback callback) {

        String onlineConfigUrl = "";
        if (testMode) {
            onlineConfigUrl = "http://203.0.113.1:8000/" + appKey;
        } else {
            String cdnUrl = ServerUrls.getInstance().getCdnUrl();
            String md5AppKey = Md5Utils.md5(appKey);
            onlineConfigUrl = cdnUrl + md5AppKey;
        }

        onlineConfigUrl += ".json";
        HttpRequest request = HttpRequests.createStringRequest(onlineConfigUrl);

        ActivityTracker.getInstance().request(0, request, new ResponseListener<String>() {

            @Override
            public void onSucceed(int i, HttpResponse<String> response) {
                Logger.debug("getCDNOnlineConfig===" + response.get());
                RequestResult result = ActivityTracker.getInstance().parseResponse(0, response);
                callback.onResult(result);
            }

            @Override
            public void onFailed(int i, HttpResponse<String> response) {
                RequestResult result = ActivityTracker.getInstance().parseResponse(0, response);
                callback.onResult(result);
            }

        }, false);
    }

    private void updateLocation(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (location != null) {

                Logger.debug("当前GPS定位经纬度为 ： getLatitude ： " + location.getLatitude() + "  getLongitude："
                        + location.getLongitude());
                locationLng = String.valueOf(location.getLongitude());
                locationLat = String.valueOf(location.getLatitude());

            } else {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {

                    Logger.debug("当前网络定位经纬度为 ： getLatitude ： " + location.getLatitude() + "  getLongitude："
                            + location.getLongitude());
                    locationLng = String.valueOf(location.getLongitude());
                    locationLat = String.valueOf(location.getLatitude());
                } else {
                    return;
                }

            }
        } catch (SecurityException e) {
            Logger.debug("当前定位异常");
        }

    }

    private void loadCdnConfig() {
        requestCdnConfig(new ResultCallback() {

            @Override
            public void onResult(RequestResult response) {

                String result = response.getContent();
                Logger.debug("获取CDN在线参数 " + result);
                try {
                    if (result != null) {
                        JSONObject callbackConfigJSON = new JSONObject(result.replace(" ", ""));
                        String identifier = callbackConfigJSON.optString("data_identifer");

                        String saveData = storage.get("data_identifer");
                        saveData = TextUtils.isEmpty(saveData) ? "0" : saveData;
                        if (Long.valueOf(identifier) > Long.valueOf(saveData)) {

                            configData = callbackConfigJSON.optString("data");
                            configJson = null;
                            // 存储服务端返回json串中data字段内容（在线参数）
                            storage.put("data_identifer", identifier);
                            storage.put("OnlineConfigParams", configData);
                        } else {
                            configData = storage.get("OnlineConfigParams");
                        }
                        notifyConfigReady();
                    } else {
                        lastFetchTime = 0;
                    }
                } catch (JSONException | NumberFormatException e) {
                    Logger.debug("" + e.getMessage() + "   " + e.getCause());
                    lastFetchTime = 0;
                }
            }
        });
    }

    private void notifyConfigReady() {
        Logger.debug("Yodo1OnlineConfig  拿到在线参数，发送广播");

        Intent configurationChangedFilter = new Intent("cn.drateno.broadcastreceiverregister.OnlineConfig");
        appContext.sendBroadcast(configurationChangedFilter);
    }

    public String getConfigParam(String key, String defaultValue) {
        String result = defaultValue;

        try {
            JSONObject jo = getConfigObject();
            if (jo != null && !TextUtils.isEmpty(jo.optString(key))) {
                result = jo.optString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.debug("getConfigParam key = " + key);
        Logger.debug("getConfigParam result = " + result);
        return result;
    }

    /**
     * 获取在线参数，并缓存本地，app开始时调用，需要在init后调用
     */
    public void fetchOnlineConfig(final Context context) {
        if (TextUtils.isEmpty(appKey)) {
            Logger.error("getOnlineConfig appKey为空");
            return;
        }

        long intervalTime = System.currentTimeMillis() - lastFetchTime;
        if (intervalTime < 20 * 60 * 1000) {
            return;
        }
        lastFetchTime = System.currentTimeMillis();
        requestOnlineConfig(context, appKey,
                new ResultCallback() {
                    @Override
                    public void onResult(RequestResult response) {
                        String result = response.getContent();
                        try {
                            if (result != null) {
                                JSONObject callbackConfigJSON = new JSONObject(result.replace(" ", ""));

                                int errorCode = callbackConfigJSON.optInt("error_code");
                                if (errorCode == 0) {
                                    String identifier = callbackConfigJSON.optString("data_identifer");
                                    configData = callbackConfigJSON.optString("data");
                                    configJson = null;

                                    String location_identifer = callbackConfigJSON.optString("location_identifer");
                                    String location_identifer_ttl = callbackConfigJSON.optString("location_identifer_ttl");
                                    // 存储服务端返回json串中data字段内容（在线参数）
                                    storage.put("data_identifer", identifier);
                                    storage.put("OnlineConfigParams", configData);
                                    if (TextUtils.isEmpty(storage.get("location_identifer"))) {
                                        storage.put("location_identifer", location_identifer);
                                    }
                                    storage.put("location_identifer_ttl", location_identifer_ttl);
                                    storage.put("timestamp_getdata", System.currentTimeMillis() + "");
                                    Logger.debug("获取在线参数 " + result);
                                    notifyConfigReady();
                                } else if (errorCode == 10) {
                                    Logger.debug("本地参数已是最新，无需更新");
                                    notifyConfigReady();
                                } else {
                                    Logger.debug("" + errorCode + "    Error : " + callbackConfigJSON.optString("error"));
                                    loadCdnConfig();

                                }
                            } else {
                                lastFetchTime = 0;
                                loadCdnConfig();
                            }
                        } catch (JSONException e) {
                            Logger.debug("" + e.getMessage() + "   " + e.getCause());
                            lastFetchTime = 0;
                            loadCdnConfig();
                        }
                    }
                });
    }


    public void init(Context context, String gameKey) {
        appKey = gameKey;
        appContext = context;
        storage = LocalStorage.getInstance(context);

        updateLocation(context);

        try {
            channelCode = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("Yodo1ChannelCode");
            if (TextUtils.isEmpty(channelCode)) {
                channelCode = "";
            }
        } catch (Exception e) {
            Logger.debug("Drateno ChannelCode未获取到，采用默认值");
            channelCode = "";
        }

        Logger.debug("Yodo1Advert 当前渠道为：  " + channelCode);

        if (TextUtils.isEmpty(configData)) {
            configData = storage.get("OnlineConfigParams");
        }

        if (!TextUtils.isEmpty(gameKey)) {
            fetchOnlineConfig(context);
        }
    }

    public JSONObject getConfigObject() throws JSONException {
        if (configJson != null) {
            return configJson;
        }
        if (!TextUtils.isEmpty(configData)) {
            configJson = new JSONObject(configData);
        }
        return configJson;
    }

    public boolean hasConfigData() {
        return !TextUtils.isEmpty(configData);
    }

}
