package com.drateno.advert.video;

import android.app.Activity;

import com.drateno.advert.BaseAdvert;

/** A network's rewarded video adapter. */
public abstract class VideoAdvert extends BaseAdvert {
    public abstract boolean videoAdvertIsLoaded(Activity activity);

    public abstract void reloadVideoAdvert(Activity activity, VideoReloadListener listener);

    public abstract void showVideoAdvert(Activity activity, VideoListener listener);
}
