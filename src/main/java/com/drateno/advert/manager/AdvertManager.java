package com.drateno.advert.manager;

import android.content.Context;

import com.drateno.advert.BaseAdvert;
import com.drateno.advert.adapter.AltavelBannerAdvert;
import com.drateno.advert.adapter.AltavelInterstitialAdvert;
import com.drateno.advert.adapter.AltavelVideoAdvert;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The adapters of the ad networks the app carries, by ad type and advert code. */
public class AdvertManager {

    public enum AdvertType {
        Interstitial, Video, Banner
    }

    private static AdvertManager instance;
    private final Map<AdvertType, Map<String, BaseAdvert>> adverts = new EnumMap<AdvertType, Map<String, BaseAdvert>>(AdvertType.class);

    private AdvertManager() {
        for (AdvertType type : AdvertType.values()) {
            adverts.put(type, new LinkedHashMap<String, BaseAdvert>());
        }
    }

    public static synchronized AdvertManager getInstance() {
        if (instance == null) {
            instance = new AdvertManager();
        }
        return instance;
    }

    /** Creates the adapters once. */
    public synchronized void init(Context context) {
        if (!adverts.get(AdvertType.Video).isEmpty()) {
            return;
        }
        add(AdvertType.Interstitial, new AltavelInterstitialAdvert());
        add(AdvertType.Video, new AltavelVideoAdvert());
        add(AdvertType.Banner, new AltavelBannerAdvert());
    }

    private void add(AdvertType type, BaseAdvert advert) {
        adverts.get(type).put(advert.getAdvertCode(), advert);
    }

    public Map<String, BaseAdvert> getAdverts(AdvertType type) {
        return adverts.get(type);
    }
}
