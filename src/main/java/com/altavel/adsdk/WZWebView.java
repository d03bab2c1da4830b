package com.altavel.adsdk;

import android.content.Context;
import android.webkit.WebView;

/** Base of the SDK's ad web views. */
public class WZWebView extends WebView {

    public WZWebView(Context context) {
        super(context);
    }
}
