/*
 * Reads a JSONObject field with a fallback instead of an exception. A missing key or a value of
 * the wrong type yields false, -1, a caller-given default or an empty string. The class is
 * abstract and generic over the parsed type, leaving the parsing itself to subclasses.
 */
package com.altavel.adsdk;

import com.altavel.adsdk.net.ParseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParser<T> implements ParseInfo {

	public static final String TAG = "JsonParser";

	public static boolean getBooleanValue(JSONObject object, String name) {
		boolean v = false;
		try {
			if (object.has(name)) {
				v = object.getBoolean(name);
			}
		} catch (JSONException e) {
		}

		return v;
	}

	public static int getIntegerValue(JSONObject object, String name) {
		int v = -1;
		try {
			if (object.has(name)) {
				v = object.getInt(name);
			}
		} catch (JSONException e) {
		}

		return v;
	}

	public static int getIntegerValue(JSONObject object, String name,
			int defValue) {
		int v = defValue;
		try {
			if (object.has(name)) {
				v = object.getInt(name);
			}
		} catch (JSONException e) {
		}

		return v;
	}

	public static long getLongValue(JSONObject object, String name) {
		long v = -1;
		try {
			if (object.has(name)) {
				v = object.getLong(name);
			}
		} catch (JSONException e) {
		}

		return v;
	}

	public static String getStringValue(JSONObject object, String name) {
		String v = "";
		try {
			if (object.has(name)) {
				// Values are trimmed, so a string of only spaces comes back empty.
				v = object.getString(name).trim();
			}
		} catch (JSONException e) {
		}

		return v;
	}
}
