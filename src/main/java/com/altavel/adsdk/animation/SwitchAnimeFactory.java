package com.altavel.adsdk.animation;

import java.util.Random;

public class SwitchAnimeFactory {
    private static final Random random = new Random();

    public static int randomAnimeType() {
        return 1 + random.nextInt(SwitchAnime.SLIDE_UP);
    }

    public static SwitchAnime getSwitchAnimation(int type) {
        return new SwitchAnime(type);
    }
}
