package com.drateno.advert.callback;

import com.drateno.advert.entity.AdErrorCode;

/** What happens to a rewarded video that was asked for. */
public interface VideoCallback {
    /** @param finished true when the video was watched to the end */
    void onVideoClosed(boolean finished);

    void onVideoClicked();

    void onVideoShow();

    void onVideoShowFailed(AdErrorCode errorCode);
}
