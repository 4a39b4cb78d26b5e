/*
 * Static settings shared across the app; tests read appID to build request paths.
 */
package com.caltevex.hdcall.xvideolivetalk.AppSpace.constant;

public class Glob {
    // This app's id on the ad-admin service, the last part of its request paths.
    public static String appID = "xvideolivetalk";
}
