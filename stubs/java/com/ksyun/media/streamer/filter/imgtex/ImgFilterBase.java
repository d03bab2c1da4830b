// Stand-in for the KSY (Kingsoft) streamer com.ksyun.media.streamer.filter.imgtex.ImgFilterBase: a
// beauty filter's grind (smoothing), whiten and ruddy ratios, each 0..1 (no pixels are filtered).
package com.ksyun.media.streamer.filter.imgtex;

public class ImgFilterBase {
    private float grindRatio = 0.3f;
    private float whitenRatio = 0.3f;
    private float ruddyRatio = 0.3f;

    public boolean isGrindRatioSupported() {
        return true;
    }

    public boolean isWhitenRatioSupported() {
        return true;
    }

    public boolean isRuddyRatioSupported() {
        return true;
    }

    public float getGrindRatio() {
        return grindRatio;
    }

    public void setGrindRatio(float ratio) {
        grindRatio = ratio;
    }

    public float getWhitenRatio() {
        return whitenRatio;
    }

    public void setWhitenRatio(float ratio) {
        whitenRatio = ratio;
    }

    public float getRuddyRatio() {
        return ruddyRatio;
    }

    public void setRuddyRatio(float ratio) {
        ruddyRatio = ratio;
    }
}
