package com.altavel.adsdk;

/** The ad sizes (dp) an AdView or interstitial asks for, by size id. */
public class AdSize {
    public static final int BANNER_320X50 = 0, BANNER_468X60 = 1, BANNER_728X90 = 2, BANNER_640X100 = 3,
            INTERSTITIAL_300X250 = 4, INTERSTITIAL_600X500 = 5, INTERSTITIAL_320X480 = 6,
            RICH_300X250 = 7, RICH_320X50 = 8, RICH_600X500 = 9, RICH_640X100 = 10;
    private static final int[][] SIZES = {{320, 50}, {468, 60}, {728, 90}, {640, 100}, {300, 250}, {600, 500},
            {320, 480}, {300, 250}, {320, 50}, {600, 500}, {640, 100}};

    public static int getAdWidth(int adSize) {
        return SIZES[valid(adSize)][0];
    }

    public static int getAdHeight(int adSize) {
        return SIZES[valid(adSize)][1];
    }

    /** The banner size a screen of this width fits best. */
    public static int getFixAdBanner() {
        return DeviceInfo.screenWidth >= 1080 ? BANNER_640X100 : BANNER_320X50;
    }

    public static int getFixInterstitial() {
        return INTERSTITIAL_600X500;
    }

    private static int valid(int adSize) {
        return adSize >= 0 && adSize < SIZES.length ? adSize : BANNER_320X50;
    }
}
