/*
 * Gathers device identifiers and build details, with getDeviceId choosing the first non-empty
 * source among the advertising id, an external-storage file and preferences.
 */
package com.drateno.analytics.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.drateno.common.util.PreferenceUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class DeviceInfo2 {

	/**
	 * Returns an empty string, never null, when the WiFi service, its connection info or the
	 * address is missing.
	 */
	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifi != null) {
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				String macAddress = info.getMacAddress();
				if (TextUtils.isEmpty(macAddress)) {
					macAddress =  "";
				}
				return macAddress;
			}
		}
		return "";
	}

	/**
	 * Order is advertising id, then the .drateno file on external storage, then preferences. A new
	 * random UUID is written to both stores only when all three are empty.
	 */
	public static String getDeviceId(Context context) {
		// A non-empty advertising id is returned as is and nothing is persisted; only the fallback
		// path reads or writes the two stores.
		String deviceId = getAdvertisingId(context);
		if (TextUtils.isEmpty(deviceId)) {
			// readFromSdCard may return null; TextUtils.isEmpty treats null and empty alike.
			deviceId = SdCardStorage.readFromSdCard(".drateno");
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = PreferenceUtils.get(context, "deviceId");
			}

			if (TextUtils.isEmpty(deviceId)) {
				deviceId = UUID.randomUUID().toString();
				PreferenceUtils.put(context, "deviceId", deviceId);
				SdCardStorage.writeToSdCard(deviceId, ".drateno");
			}
		}
		return deviceId;
	}

	public static String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * Any reflection failure, including the advertising library being absent, is swallowed and
	 * gives an empty string.
	 */
	public static String getAdvertisingId(Context context) {
		try {
			String[] adIdInfo = queryAdvertisingIdInfo(context);
			if (adIdInfo.length > 0 && adIdInfo[0] != null) {
				return adIdInfo[0];
			}
		} catch (Exception e) {
			return "";
		}
		return "";
	}

	/**
	 * Calls the advertising client by reflection, so the library is needed only at run time. The
	 * result holds the id, then the limit-ad-tracking flag as "true" or "false".
	 */
	public static String[] queryAdvertisingIdInfo(Context context)
			throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		Class advertisingClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
		Method methodGetAdvertisingInfo = advertisingClass.getMethod("getAdvertisingIdInfo", new Class[]{Context.class});

		// The method is static, so invoke ignores the class object passed as receiver.
		Object adInfoObject = methodGetAdvertisingInfo.invoke(advertisingClass, new Object[]{context});
		Method methodGetId = adInfoObject.getClass().getMethod("getId", new Class[0]);
		Method methodIsLAT = adInfoObject.getClass().getMethod("isLimitAdTrackingEnabled", new Class[0]);

		String id = methodGetId.invoke(adInfoObject, new Object[0]).toString();
		boolean isEnabled = ((Boolean) methodIsLAT.invoke(adInfoObject, new Object[0])).booleanValue();
		return new String[]{id, "" + isEnabled};
	}

	/**
	 * Returns null only if getPackageName throws.
	 */
	public static String getPackageName(Context context) {
		try {
			return context.getPackageName();
		} catch (Exception e) {

		}
		return null;
	}
}
