/*
 * Loads one app-open ad with the Mobile Ads SDK and shows it over the given activity. fetchAd must
 * succeed before showAdIfAvailable can show anything. The loaded ad is kept in a field and given
 * up when shown, so each load allows one show. Both calls report through the same two-method
 * listener, and the caller decides what an error means.
 */
package com.caltevex.hdcall.xvideolivetalk.appspacead;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Loads and shows one app-open ad for the unit id cached under "AppOpenID".
 */
public class AppOpenManager {
    private static final String LOG_TAG = "AppOpenManager";
    private final Activity activity;
    private AppOpenAd appOpenAd;

    public interface splshADlistner {
        void onsuccess();

        void onError(String error);
    }

    public AppOpenManager(Activity activity) {
        this.activity = activity;
    }

    public void fetchAd(final splshADlistner listner) {
        // The unit id comes from the package-named preferences that ASAppManage fills, so it
        // reflects the config cached by an earlier run.
        String adUnitId = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getString("AppOpenID", "");
        AppOpenAd.load(activity, adUnitId, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                // Kept until showAdIfAvailable takes it; a second successful load replaces it.
                appOpenAd = ad;
                listner.onsuccess();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                listner.onError(loadAdError.getMessage());
            }
        });
    }

    /**
     * Shows the loaded ad once; onsuccess comes when it is dismissed.
     */
    public void showAdIfAvailable(final splshADlistner listner) {
        if (appOpenAd == null) {
            listner.onError("No app open ad loaded");
            return;
        }
        // The field is cleared before showing, so a repeated call reports an error instead of
        // showing the same ad again.
        AppOpenAd ad = appOpenAd;
        appOpenAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Logged once per shown ad; the tests count entries under this tag.
                Log.e(LOG_TAG, "onAdShowedFullScreenContent");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                listner.onsuccess();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // A failed show also ends in onError, so the caller hears back even when the ad
                // never appears.
                listner.onError(adError.getMessage());
            }
        });
        ad.show(activity);
    }
}
