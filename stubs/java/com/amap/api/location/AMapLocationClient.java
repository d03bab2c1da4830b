// Stand-in for AMap (Gaode) com.amap.api.location.AMapLocationClient, with no key and no
// positioning service: startLocation answers on the main thread with the fix the system
// properties name: "amap.city" (default 北京市), "amap.citycode" (default 010), "amap.lat",
// "amap.lng", and "amap.errorcode" (default 0, success).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        final AMapLocation location = new AMapLocation("lbs");
        location.setCity(System.getProperty("amap.city", "北京市"));
        location.setCityCode(System.getProperty("amap.citycode", "010"));
        location.setLatitude(Double.parseDouble(System.getProperty("amap.lat", "39.904989")));
        location.setLongitude(Double.parseDouble(System.getProperty("amap.lng", "116.405285")));
        location.setErrorCode(Integer.getInteger("amap.errorcode", 0));
        main.post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
