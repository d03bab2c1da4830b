package com.bratetix.onetwo.config;

import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.entity.AppConfig;

/**
 * The servers the app talks to. mainHostResolved is the API server (with a trailing slash), set by
 * LauncherActivity from the HOST setting; initHosts takes the other hosts from the stored config.
 */
public class ApiUrls {
    public static String mainHostResolved = "";
    public static String imHostResolved = "";

    public static void initHosts() {
        AppConfig config = App.getApp().getAppConfig();
        if (config != null && config.im_host != null) {
            imHostResolved = config.im_host;
        }
    }
}
