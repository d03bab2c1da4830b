package com.bratetix.onetwo.application.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.entity.AddressConfig;
import com.bratetix.onetwo.entity.AppConfig;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.entity.UserLevel;
import com.bratetix.onetwo.pojo.launcher.ShareInfo;
import com.bratetix.onetwo.pojo.shop.Gift;
import com.bratetix.onetwo.pojo.shop.GiftCateItem;
import com.bratetix.onetwo.pojo.shop.HorseGroup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The Application: holds the app config, the signed-in user and the lists the server hands out
 * once (gifts, vehicles, share texts), kept as JSON in preferences, the last located city, and
 * the list of open activities, so that the app can be closed as a whole.
 */
public class App extends Application implements Application.ActivityLifecycleCallbacks {
    /** When each rewarded-video provider last paid out, in ms; each may pay once every 2 minutes. */
    public static long mLastYoDo1AdvTime;
    public static long mLastUnityAdvTime;
    public static long mLastYouMiAdvTime;
    private static App app;
    private final ArrayList<Activity> activities = new ArrayList<>();
    private final Gson gson = new Gson();
    private AppConfig appConfig;
    private UserInfo userInfo;
    private String location = "";

    public static App getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        com.bratetix.onetwo.config.StoragePaths.init();
        registerActivityLifecycleCallbacks(this);
        HttpClient.getInstance().init(this);
        com.bratetix.onetwo.api.BitmapCache.init(getResources());
        EventBus.getDefault().register(this);
    }

    /**
     * Keeps the city of the last good fix, whoever asked for it.
     */
    @Subscribe
    public void onLocationChanged(AMapLocation location) {
        if (location != null && location.getErrorCode() == 0 && location.getCity() != null) {
            this.location = location.getCity();
        }
    }

    /**
     * The last located city, or "" before any fix.
     */
    public String getLocation() {
        return location;
    }

    private SharedPreferences prefs() {
        return getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public AppConfig getAppConfig() {
        if (appConfig == null) {
            appConfig = gson.fromJson(prefs().getString("appconfig", null), AppConfig.class);
        }
        return appConfig;
    }

    public void saveAppConfig(AppConfig config) {
        appConfig = config;
        prefs().edit().putString("appconfig", gson.toJson(config)).apply();
    }

    public UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = gson.fromJson(prefs().getString("userinfo", null), UserInfo.class);
        }
        return userInfo;
    }

    public void saveUserInfo(UserInfo info) {
        userInfo = info;
        prefs().edit().putString("userinfo", info == null ? null : gson.toJson(info)).apply();
    }

    /**
     * Signs the user out of this device.
     */
    public void cancelAccount() {
        saveUserInfo(null);
    }

    /**
     * How the user last signed in: "" phone, "2" Sina, "3" QQ, "4" WeChat.
     */
    public void setLoginType(String type) {
        prefs().edit().putString("logintype", type).apply();
    }

    public String getLoginType() {
        return prefs().getString("logintype", "");
    }

    /**
     * Set when an account was just registered, until the first home screen has shown its tip.
     */
    public void saveRegistTag(boolean registered) {
        prefs().edit().putBoolean("registtag", registered).apply();
    }

    public boolean getRegistTag() {
        return prefs().getBoolean("registtag", false);
    }

    public void saveGiftCateToPreference(ArrayList<GiftCateItem> list) {
        saveJson("giftcate", list);
    }

    public void saveGiftListToPreference(ArrayList<Gift> list) {
        saveJson("giftlist", list);
    }

    public ArrayList<Gift> getGiftListFromPreference() {
        return readJson("giftlist", new TypeToken<ArrayList<Gift>>() {
        }.getType());
    }

    public void saveHorseListToPreference(ArrayList<HorseGroup> list) {
        saveJson("horselist", list);
    }

    public void saveShareInfoToPreference(ArrayList<ShareInfo> list) {
        saveJson("shareinfo", list);
    }

    public ArrayList<ShareInfo> getShareInfoFromPreference() {
        return readJson("shareinfo", new TypeToken<ArrayList<ShareInfo>>() {
        }.getType());
    }

    /**
     * The last delivery address, offered again on the next order.
     */
    public void saveAddresspConfig(AddressConfig config) {
        saveJson("addressconfig", config);
    }

    /**
     * The level list of the config, read back by getLevel.
     */
    public void saveLevels(ArrayList<com.bratetix.onetwo.pojo.launcher.Level> levels) {
        saveJson("levels", levels);
    }

    /**
     * The level whose id is rank_id, from the level list kept under "levels"; null if unknown.
     */
    public UserLevel getLevel(String rank_id) {
        ArrayList<UserLevel> levels = readJson("levels", new TypeToken<ArrayList<UserLevel>>() {
        }.getType());
        if (levels != null) {
            for (UserLevel level : levels) {
                if (level.id != null && level.id.equals(rank_id)) {
                    return level;
                }
            }
        }
        return null;
    }

    private void saveJson(String key, Object value) {
        prefs().edit().putString(key, gson.toJson(value)).apply();
    }

    private <T> T readJson(String key, Type type) {
        return gson.fromJson(prefs().getString(key, null), type);
    }

    public void exitApplication() {
        exitApplication(true);
    }

    /**
     * Finishes every open activity; killProcess also ends the process.
     */
    public void exitApplication(boolean killProcess) {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        if (killProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    private com.bratetix.onetwo.db.AppDataBase appDB;
    private com.bratetix.onetwo.db.UserDataBase userDB;

    /** The region cache (cities, provinces); callers query it off the main thread. */
    public synchronized com.bratetix.onetwo.db.AppDataBase getAppDB() {
        if (appDB == null) {
            appDB = android.arch.persistence.room.Room.databaseBuilder(this, com.bratetix.onetwo.db.AppDataBase.class, "app.db").build();
        }
        return appDB;
    }

    /** The chat store (conversations, messages); callers query it off the main thread. */
    public synchronized com.bratetix.onetwo.db.UserDataBase getUserDB() {
        if (userDB == null) {
            userDB = android.arch.persistence.room.Room.databaseBuilder(this, com.bratetix.onetwo.db.UserDataBase.class, "user.db").build();
        }
        return userDB;
    }

    private volatile org.jivesoftware.smack.XMPPConnection xmppConnection;

    /** The chat connection kept by XmppService; null while it is not logged in. */
    public org.jivesoftware.smack.XMPPConnection getXmppConnection() {
        return xmppConnection;
    }

    public void setXmppConnection(org.jivesoftware.smack.XMPPConnection connection) {
        xmppConnection = connection;
    }
}
