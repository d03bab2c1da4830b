/*
 * Update-check result holding version strings and two links, with a getter that can fill the web
 * link from the plain link.
 */
package com.bratetix.onetwo.pojo.launcher;

import android.text.TextUtils;

import com.bratetix.onetwo.pojo.ResponseResult;

public class AppUpdate extends ResponseResult {
    public String version;
    public String version_must;
    public String url;
    public String weburl;

    /**
     * If weburl is null or empty it is overwritten with url, so the fallback sticks for later
     * reads; for example weburl "" and url "x" leaves weburl "x". If url is also empty, that empty
     * value is returned.
     */
    public String getWebUrl() {
        if (TextUtils.isEmpty(weburl)) {
            weburl = url;
        }
        return weburl;
    }
}
