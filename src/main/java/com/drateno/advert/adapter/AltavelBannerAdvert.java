package com.drateno.advert.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.altavel.adsdk.AdBannerListener;
import com.altavel.adsdk.AdView;
import com.drateno.advert.banner.BannerAdvert;
import com.drateno.advert.banner.BannerListener;
import com.drateno.onlineconfig.OnlineConfigManager;

/** Banner of the Altavel ad SDK the app carries, laid over the activity's content. */
public class AltavelBannerAdvert extends BannerAdvert implements AdBannerListener {
    private AdView adView;
    private BannerListener listener;
    private int align = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private boolean hasAd;
    private boolean reported;

    @Override
    public String getAdvertCode() {
        return AltavelVideoAdvert.CODE;
    }

    @Override
    public void onCreate(Activity activity) {
        adView = new AdView(activity, OnlineConfigManager.getInstance().getConfigParam("Altavel_AppId", ""));
        adView.setAdListener(this);
    }

    @Override
    public boolean hasLoadBanner() {
        return adView != null;
    }

    @Override
    public void showBanner(Activity activity, BannerListener listener) {
        this.listener = listener;
        reported = false;
        adView.setVisibility(View.VISIBLE);
        if (adView.getParent() == null) {
            activity.addContentView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, align));
        } else if (hasAd) {
            onAdShow(adView);
        }
    }

    @Override
    public void hideBanner(Activity activity) {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void removeBanner(Activity activity) {
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
            hasAd = false;
        }
    }

    @Override
    public void setBannerAlign(Activity activity, int align) {
        this.align = align;
        if (adView != null && adView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) adView.getLayoutParams()).gravity = align;
            adView.requestLayout();
        }
    }

    @Override
    public void onAdShow(Object obj) {
        hasAd = true;
        if (listener != null && !reported) {
            reported = true;
            listener.onEvent(4, AltavelVideoAdvert.CODE);
        }
    }

    @Override
    public void onAdError(String error) {
        if (listener != null) {
            listener.onFailed(0, error, AltavelVideoAdvert.CODE);
        }
    }

    @Override
    public void onAdClick() {
        if (listener != null) {
            listener.onEvent(2, AltavelVideoAdvert.CODE);
        }
    }
}
