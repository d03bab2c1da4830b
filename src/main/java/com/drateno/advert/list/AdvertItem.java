package com.drateno.advert.list;

/** One entry of a play list: the network's code, its share of plays and its play cap ("-1": none). */
public class AdvertItem {
    private final String code;
    private final String percentage;
    private final String maxPlayCount;

    public AdvertItem(String code, String percentage, String maxPlayCount) {
        this.code = code;
        this.percentage = percentage;
        this.maxPlayCount = maxPlayCount;
    }

    public String getCode() {
        return code;
    }

    public String getPercentage() {
        return percentage;
    }

    public String getMaxPlayCount() {
        return maxPlayCount;
    }
}
