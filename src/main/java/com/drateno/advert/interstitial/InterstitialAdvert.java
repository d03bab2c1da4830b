package com.drateno.advert.interstitial;

import android.app.Activity;

import com.drateno.advert.BaseAdvert;

/** A network's interstitial adapter. */
public abstract class InterstitialAdvert extends BaseAdvert {
    public abstract boolean interstitialAdvertIsLoaded(Activity activity);

    public abstract void reloadInterstitialAdvert(Activity activity, InterstitialReloadListener listener);

    public abstract void showIntersititalAdvert(Activity activity, InterstitialListener listener);
}
