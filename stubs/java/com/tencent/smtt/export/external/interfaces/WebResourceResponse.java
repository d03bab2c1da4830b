// Stand-in for Tencent X5 (TBS) com.tencent.smtt.export.external.interfaces.WebResourceResponse:
// the framework's response, so WebView hands it on unchanged.
package com.tencent.smtt.export.external.interfaces;

import java.io.InputStream;

public class WebResourceResponse extends android.webkit.WebResourceResponse {
    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        super(mimeType, encoding, data);
    }
}
