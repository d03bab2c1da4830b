package com.zenbevio.secure.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Where the plug-in's pay server is: the setting com.zenbevio.secure.PAY_SERVER in the host
 * app's manifest (meta-data), else the plug-in's own host.
 */
public class PayConfig {
    private static final String SETTING = "com.zenbevio.secure.PAY_SERVER";
    public final String server;

    private PayConfig(String server) {
        this.server = server.endsWith("/") ? server : server + "/";
    }

    public static PayConfig load(Context context) {
        String server = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            server = info.metaData == null ? null : info.metaData.getString(SETTING);
        } catch (PackageManager.NameNotFoundException e) {
            // no setting
        }
        return new PayConfig(server == null ? "https://securepay.example/" : server);
    }

    public String url(String path) {
        return server + path;
    }

    /** A page of the plug-in's web hosts, on the server of the setting (same path and query). */
    public static String webUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        return load(context).url(url.substring(url.indexOf(uri.getEncodedPath()) + 1));
    }
}
