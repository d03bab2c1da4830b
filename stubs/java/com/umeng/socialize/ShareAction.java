// Stand-in for UMeng share/login com.umeng.socialize.ShareAction: share() answers success, as
// the platform does after an ordinary share.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        if (callback != null) {
            UMShareAPI.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart(platform);
                    callback.onResult(platform);
                }
            });
        }
    }
}
