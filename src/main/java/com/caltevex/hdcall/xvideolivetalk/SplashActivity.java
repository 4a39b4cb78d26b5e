/*
 * Launcher activity that hands the installed version code to as_init_ad from its base class and
 * reacts to what the flow reports. Success opens the home screen and finishes. An update opens the
 * app's store page, a redirect opens the given address, and a reload request recreates the
 * activity. Extra data is ignored.
 */
package com.caltevex.hdcall.xvideolivetalk;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.caltevex.hdcall.xvideolivetalk.appspacead.ASADCallbackListner;
import com.caltevex.hdcall.xvideolivetalk.appspacead.ASSplashActivity;

import org.json.JSONObject;

/**
 * The launcher: runs the ad-settings flow, then opens the home screen.
 */
public class SplashActivity extends ASSplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays 0 if the package lookup fails, so any positive version_code in the config then
        // counts as newer.
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        as_init_ad(this, versionCode, new ASADCallbackListner() {
            @Override
            public void onsuccess() {
                // Reached by both the ad path and the config path; only the first moves on.
                if (!isFinishing()) {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            }

            @Override
            public void onUpdate(String version_code) {
                // The splash stays open behind the store page; only onsuccess finishes it.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }

            @Override
            public void onRedirect(String url) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }

            @Override
            public void ongetExtradata(JSONObject responseBody) {
            }

            @Override
            public void reloadActivity() {
                // recreate builds a fresh instance, which runs onCreate and the whole flow again.
                recreate();
            }
        });
    }
}
