package com.drateno.network.config.request;

/**
 * The drateno servers. The system property "drateno.server" (a base URL ending in "/") points
 * them elsewhere, e.g. at a stand-in on this machine.
 */
public class ServerUrls {
    private static final ServerUrls instance = new ServerUrls();

    public static ServerUrls getInstance() {
        return instance;
    }

    private String base(String host) {
        return System.getProperty("drateno.server", "https://" + host + ".drateno.example/");
    }

    public String getOnlineConfigUrl() {
        return base("olconfig") + "config/getData";
    }

    /** Prefix of the CDN copy of an app's config (then md5(appKey) + ".json"). */
    public String getCdnUrl() {
        return base("cdn") + "olconfig/";
    }

    public String getAnalyticsUrl() {
        return base("analytics") + "analytics/collect";
    }
}
