package com.bratetix.onetwo.application.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.entity.AppConfig;
import com.bratetix.onetwo.entity.UserInfo;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The Application: holds the app config and the signed-in user (kept as JSON in preferences) and
 * the list of open activities, so that the app can be closed as a whole.
 */
public class App extends Application implements Application.ActivityLifecycleCallbacks {
    private static App app;
    private final ArrayList<Activity> activities = new ArrayList<>();
    private final Gson gson = new Gson();
    private AppConfig appConfig;
    private UserInfo userInfo;

    public static App getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        registerActivityLifecycleCallbacks(this);
        HttpClient.getInstance().init(this);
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
