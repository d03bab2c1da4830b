package com.mobvista.msdk.out;

import android.view.View;

import java.util.List;

/** A network that serves native ads into the SDK's campaigns. */
public interface NativeAdSource {
    boolean init(Object... objects);

    boolean loadAd(NativeLoadListener listener);

    void registerView(Campaign campaign, View view);

    void registerView(Campaign campaign, View view, List<View> views);

    void unregisterView(Campaign campaign, View view);

    void unregisterView(Campaign campaign, View view, List<View> views);
}
