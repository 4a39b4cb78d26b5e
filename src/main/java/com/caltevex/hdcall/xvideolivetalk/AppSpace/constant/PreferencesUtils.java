/*
 * Wraps the private "app_pref" preferences file with string get and set helpers used for the
 * cached list and its fetch time.
 */
package com.caltevex.hdcall.xvideolivetalk.AppSpace.constant;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file for the more-apps cache, shared by the screen and the bottom sheet.
 */
public class PreferencesUtils {
    private final SharedPreferences preferences;

    private PreferencesUtils(Context context) {
        preferences = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
    }

    // Android keeps one SharedPreferences object per file, so each instance shares its data.
    public static PreferencesUtils getInstance(Context context) {
        return new PreferencesUtils(context);
    }

    public String getPrefString(String key) {
        // A missing key reads as an empty string, never null.
        return preferences.getString(key, "");
    }

    public void setPrefString(String key, String value) {
        // apply writes to disk in the background, but the in-memory value is visible to reads at
        // once.
        preferences.edit().putString(key, value).apply();
    }
}
