package com.zenbevio.secure.layout;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zenbevio.secure.layout.res.ResIds;

/**
 * Page with the title bar and a web view (webViewId).
 */
public class WebPageLayout extends FrameLayout {
    public WebPageLayout(Context context) {
        super(context);
        WebView web = new WebView(context);
        web.setId(ResIds.webViewId);
        addView(Views.page(context, web));
    }
}
