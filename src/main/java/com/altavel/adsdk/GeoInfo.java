package com.altavel.adsdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONException;
import org.json.JSONObject;

/** The device's last known place, sent with ad requests when the config allows ("enablelbs"). */
public class GeoInfo {
    public static JSONObject loc;

    static void init(Context context) {
        if (!Boolean.TRUE.equals(ConfigureModule.getConfigureData("", "enablelbs"))
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location == null) {
            return;
        }
        try {
            JSONObject o = new JSONObject();
            o.put("lat", location.getLatitude());
            o.put("lng", location.getLongitude());
            o.put("acc", location.getAccuracy());
            loc = o;
        } catch (JSONException e) {
            loc = null;
        }
    }
}
