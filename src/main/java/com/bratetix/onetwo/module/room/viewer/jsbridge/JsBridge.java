/*
 * Exposes native room actions to page script: each @JavascriptInterface method forwards to the
 * BaseJsActivity given at construction and does nothing if that activity is null.
 */
package com.bratetix.onetwo.module.room.viewer.jsbridge;

import android.webkit.JavascriptInterface;

import com.bratetix.onetwo.application.base.BaseJsActivity;

public class JsBridge {

    private BaseJsActivity activity;

    public JsBridge(BaseJsActivity activity) {
        this.activity = activity;
    }


    /**
     * Android calls these on the WebView's script thread, not the main thread.
     */
    @JavascriptInterface
    public void jsCallNativePlayBtn() {
        if (activity != null) {
            activity.playBtn();
        }
    }

    @JavascriptInterface
    public void jsCallNativePlayVideoAdv(String url) {
        if (activity != null) {
            activity.showVideoAdv(url);
        }
    }

    /**
     * Only channelType "push" starts pushing; any other value, null included, starts pulling with
     * the same url, streamId and secret.
     */
    @JavascriptInterface
    public void jsCallNativeVideo(String url, String channelType, String streamId, String secret) {
        if (activity != null) {
            if ("push".equals(channelType)) {
                activity.zww_start_push(url, streamId, secret);
            } else {
                activity.zww_start_pull(url, streamId, secret);
            }
        }
    }

    @JavascriptInterface
    public void jsCallNativeVideoEnd() {
        if (activity != null) {
            activity.zww_push_end();
        }
    }


    @JavascriptInterface
    public void jsCallNativePkShare(String data) {
        if (activity != null) {
            activity.zww_hq_pk_share(data);
        }
    }

}
