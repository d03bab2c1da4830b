package com.altavel.adsdk.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.altavel.adsdk.AdSize;
import com.altavel.adsdk.Constants;

/** How one banner gives way to the next: a fade, or a slide sideways or upwards by the ad's size. */
public class SwitchAnime {
    public static final int FADE = 1, SLIDE_LEFT = 2, SLIDE_UP = 3;
    private final int type;

    SwitchAnime(int type) {
        this.type = type;
    }

    public Animation getSwichInAnime(int adSize) {
        return make(adSize, true);
    }

    public Animation getSwitchOutAnime(int adSize) {
        return make(adSize, false);
    }

    private Animation make(int adSize, boolean in) {
        Animation animation;
        int w = AdSize.getAdWidth(adSize), h = AdSize.getAdHeight(adSize);
        if (type == SLIDE_LEFT) {
            animation = in ? new TranslateAnimation(w, 0, 0, 0) : new TranslateAnimation(0, -w, 0, 0);
        } else if (type == SLIDE_UP) {
            animation = in ? new TranslateAnimation(0, 0, h, 0) : new TranslateAnimation(0, 0, 0, -h);
        } else {
            animation = in ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        }
        animation.setDuration(Constants.Anime_Duration);
        return animation;
    }
}
