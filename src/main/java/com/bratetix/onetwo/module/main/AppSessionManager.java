package com.bratetix.onetwo.module.main;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.bratetix.onetwo.application.base.App;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's AMap location session: one client for the whole app. Screens start it when they
 * need a fix and stop it when the fix arrives; each fix is posted on EventBus as the AMapLocation.
 */
public class AppSessionManager implements AMapLocationListener {
    private static AppSessionManager sInstance;
    private AMapLocationClient mLocationClient;

    private AppSessionManager(Context context) {
        mLocationClient = new AMapLocationClient(context);
        mLocationClient.setLocationListener(this);
    }

    /** Creates the session once; later calls keep the existing one. */
    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new AppSessionManager(context.getApplicationContext());
        }
    }

    public static synchronized AppSessionManager getInstance() {
        if (sInstance == null) {
            init(App.getApp());
        }
        return sInstance;
    }

    public void startLocation() {
        mLocationClient.startLocation();
    }

    public void stopLocation() {
        mLocationClient.stopLocation();
    }

    /** Ends the session; the next getInstance() opens a new one. */
    public void release() {
        synchronized (AppSessionManager.class) {
            mLocationClient.onDestroy();
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null) {
            EventBus.getDefault().post(location);
        }
    }
}
