package com.bratetix.onetwo.application.base;

/**
 * Base of activities whose web page calls native code through JsBridge. JsBridge calls these on
 * the WebView's script thread, not the main thread. The stream calls are for an activity that
 * plays the room video natively; a page that draws the video itself keeps them as they are.
 */
public abstract class BaseJsActivity extends BaseActivity {

    /** Plays the button sound. */
    public abstract void playBtn();

    /** Shows a rewarded video; secret comes back to the page when it was watched. */
    public abstract void showVideoAdv(String secret);

    public void zww_start_push(String url, String streamId, String secret) {
    }

    public void zww_start_pull(String url, String streamId, String secret) {
    }

    public void zww_push_end() {
    }

    public void zww_hq_pk_share(String data) {
    }
}
