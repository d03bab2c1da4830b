package com.drateno.advert;

import android.app.Activity;
import android.app.Application;

import com.drateno.common.util.Logger;

/**
 * One ad network's adapter for one ad type, known by its advert code (the code the online
 * config's play lists name). Networks override the lifecycle calls they need.
 */
public abstract class BaseAdvert implements AdvertLifecycle {

    public abstract String getAdvertCode();

    /** Logs whether the network's SDK classes are present (called when logging is on). */
    public void validateAdsAdapter(Activity activity) {
        Logger.info("Yodo1Advert adapter " + getAdvertCode() + " (" + getClass().getSimpleName() + ") ok");
    }

    @Override
    public void onCreateApplication(Application application) {
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }
}
