package com.drateno.advert.list;

import android.text.TextUtils;

import com.drateno.common.util.Logger;
import com.drateno.onlineconfig.OnlineConfigManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the play lists from the online config: the parameter named after the list type holds a
 * JSON array of {"code", "percentage", "maxPlayCount"}.
 */
public class AdvertListUtil {

    public enum AdvertListType {
        Platform_InterstitialAd, Platform_VideoAd, Platform_BannerAd
    }

    public static List<AdvertItem> getAdvertItems(AdvertListType type) {
        List<AdvertItem> items = new ArrayList<AdvertItem>();
        String list = OnlineConfigManager.getInstance().getConfigParam(type.name(), "");
        if (TextUtils.isEmpty(list)) {
            return items;
        }
        try {
            JSONArray array = new JSONArray(list);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                String code = o.optString("code");
                if (!TextUtils.isEmpty(code)) {
                    items.add(new AdvertItem(code, o.optString("percentage", "-1"), o.optString("maxPlayCount", "-1")));
                }
            }
        } catch (JSONException e) {
            Logger.warn("Yodo1Advert " + type + " play list unreadable: " + e.getMessage());
        }
        return items;
    }
}
