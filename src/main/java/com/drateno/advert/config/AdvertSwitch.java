package com.drateno.advert.config;

import com.drateno.onlineconfig.OnlineConfigManager;

/** The online config's switches and timings of the ad types (times in the config are seconds). */
public class AdvertSwitch {

    public static boolean isInterstitialEnabled() {
        return isOn("InterstitialAdSwitch");
    }

    public static boolean isVideoEnabled() {
        return isOn("VideoAdSwitch");
    }

    public static boolean isBannerEnabled() {
        return isOn("BannerAdSwitch");
    }

    /** How long a banner stays before the next one, in milliseconds. */
    public static long getBannerSwitchTime() {
        return seconds("BannerSwitchTime", 30) * 1000L;
    }

    /** The least time between two interstitials, in milliseconds. */
    public static long getInterstitialInterval() {
        return seconds("InterstitialInterval", 0) * 1000L;
    }

    private static boolean isOn(String key) {
        return !"off".equalsIgnoreCase(OnlineConfigManager.getInstance().getConfigParam(key, "on"));
    }

    private static long seconds(String key, long defaultValue) {
        try {
            return Long.parseLong(OnlineConfigManager.getInstance().getConfigParam(key, "" + defaultValue).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
