/*
 * Callbacks the splash flow fires: move on, update, redirect, extra data, or reload the activity.
 */
package com.caltevex.hdcall.xvideolivetalk.appspacead;

import org.json.JSONObject;

/**
 * What the splash flow reports to the app.
 */
public interface ASADCallbackListner {
    void onsuccess();

    void onUpdate(String version_code);

    void onRedirect(String url);

    void ongetExtradata(JSONObject responseBody);

    void reloadActivity();
}
