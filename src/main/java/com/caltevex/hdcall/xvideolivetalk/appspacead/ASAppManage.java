/*
 * Reads the config JSON cached under "response" in the package-named preferences. It copies the ad
 * unit id and ad status back into that same file and the need_internet flag into "ad_pref". It
 * then chooses one outcome for the listener. A new instance is made per call and holds only the
 * context. AppOpenManager later reads the same "AppOpenID" key.
 */
package com.caltevex.hdcall.xvideolivetalk.appspacead;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies the ad config that ASSplashActivity cached under "response".
 */
public class ASAppManage {
    private final Context context;

    private ASAppManage(Context context) {
        this.context = context;
    }

    public static ASAppManage getInstance(Context context) {
        return new ASAppManage(context);
    }

    /**
     * Stores the ad settings that as_init_ad reads on the next launch, then reports a redirect, an
     * update newer than cversion, or success. Nothing cached, or a config that can't be read,
     * reports success.
     */
    public void getResponseFromPref(ASADCallbackListner listener, int cversion) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        JSONObject response;
        try {
            response = new JSONObject(preferences.getString("response", ""));
        } catch (JSONException e) {
            Log.e("ASAppManage", e.getMessage());
            listener.onsuccess();
            return;
        }
        // optString and optInt store their defaults when a key is missing, replacing any value an
        // earlier config left.
        preferences.edit()
                .putString("AppOpenID", response.optString("AppOpenID"))
                .putInt("admob_AdStatus", response.optInt("admob_AdStatus"))
                .apply();
        context.getSharedPreferences("ad_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("need_internet", response.optBoolean("need_internet"))
                .apply();

        String redirectUrl = response.optString("redirect_url");
        int versionCode = response.optInt("version_code");
        // Redirect is checked first, so a config with both redirect_url and a newer version_code
        // only redirects.
        if (!redirectUrl.isEmpty()) {
            listener.onRedirect(redirectUrl);
        } else if (versionCode > cversion) {
            listener.onUpdate(String.valueOf(versionCode));
        } else {
            listener.onsuccess();
        }
    }
}
