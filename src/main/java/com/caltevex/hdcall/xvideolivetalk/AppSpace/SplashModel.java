/*
 * Immutable holder for one more-apps entry: an address, a name and a link, set once in the
 * constructor and only read afterwards.
 */
package com.caltevex.hdcall.xvideolivetalk.AppSpace;

/**
 * One app of the more-apps grid.
 */
public class SplashModel {
    private final String appUrl;
    private final String appName;
    private final String appLink;

    public SplashModel(String appUrl, String appName, String appLink) {
        this.appUrl = appUrl;
        this.appName = appName;
        this.appLink = appLink;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppLink() {
        return appLink;
    }
}
