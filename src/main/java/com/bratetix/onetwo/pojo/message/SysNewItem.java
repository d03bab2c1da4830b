package com.bratetix.onetwo.pojo.message;

import android.text.TextUtils;

import java.io.Serializable;

import lib.util.DateUtil;

public class SysNewItem implements Serializable {
    public String id;
    public String title;
    public String date;
    public String strdate;
    public String num;
    public String pic;
    public String http_address;

    /**
     * A null or empty strdate falls back to the current time in this pattern. Unlike AppUpdate.getWebUrl, the
     * field is left unchanged, so each call recomputes.
     */
    public String getStrdate() {
        if (TextUtils.isEmpty(strdate)) {
            return DateUtil.formatNow("yyyy-MM-dd HH:mm:ss");
        }
        return strdate;
    }
}
