package com.drateno.advert;

import android.app.Activity;
import android.app.Application;

/** The host's lifecycle calls that the ad mediation and its networks follow. */
public interface AdvertLifecycle {
    void onCreateApplication(Application application);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
