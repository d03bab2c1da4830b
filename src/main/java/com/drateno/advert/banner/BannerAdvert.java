package com.drateno.advert.banner;

import android.app.Activity;

import com.drateno.advert.BaseAdvert;

/** A network's banner adapter. */
public abstract class BannerAdvert extends BaseAdvert {
    /** True once the network can show a banner. */
    public abstract boolean hasLoadBanner();

    public abstract void showBanner(Activity activity, BannerListener listener);

    public abstract void hideBanner(Activity activity);

    public abstract void removeBanner(Activity activity);

    /** @param align Gravity flags for the banner's place in the activity */
    public abstract void setBannerAlign(Activity activity, int align);
}
