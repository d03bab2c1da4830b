package com.mobvista.msdk.out;

import java.util.List;

/** What a native ad source reports. */
public interface NativeLoadListener {
    void onAdLoaded(List<Campaign> campaigns);

    void onUnitAdLoaded(List<CampaignUnit> units);

    void onAdLoadError(String message);

    void onAdClick(Campaign campaign);
}
