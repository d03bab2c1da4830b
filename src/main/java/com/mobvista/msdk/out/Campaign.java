package com.mobvista.msdk.out;

import android.graphics.drawable.Drawable;

/** A native ad as apps show it. */
public class Campaign {
    private String appName, appDesc, adCall, iconUrl, imageUrl;
    private Drawable iconDrawable, bigDrawable;
    private double rating;
    private int type;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    public String getAdCall() {
        return adCall;
    }

    public void setAdCall(String adCall) {
        this.adCall = adCall;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    public Drawable getBigDrawable() {
        return bigDrawable;
    }

    public void setBigDrawable(Drawable bigDrawable) {
        this.bigDrawable = bigDrawable;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
