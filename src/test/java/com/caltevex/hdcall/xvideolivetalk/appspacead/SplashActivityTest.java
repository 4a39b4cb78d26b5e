/*
 * Robolectric tests of the launch flow. The manifest's launcher activity posts to a config path on
 * the test server, caches and applies the answer, and moves on to the home screen, the store page
 * or a redirect. Other tests drive the offline dialog and its connectivity pollers by switching
 * the shadow connectivity manager's active network. Some check how a cached app-open unit id adds
 * an ad before home opens. State shared with the code under test lives in the package-named
 * preferences, the "ad_pref" file and the static need_internet flag.
 */
package com.caltevex.hdcall.xvideolivetalk.appspacead;

import static com.caltevex.hdcall.xvideolivetalk.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.caltevex.hdcall.xvideolivetalk.MainActivity;
import com.caltevex.hdcall.xvideolivetalk.R;
import com.caltevex.hdcall.xvideolivetalk.SplashActivity;
import com.caltevex.hdcall.xvideolivetalk.AppSpace.constant.Glob;

import adadmin.AdAdminServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Config requests go by POST to this path, which ends with the app id.
     */
    private static final String CONFIG_PATH = "/get_admob/" + Glob.appID;
    private Application app;
    private SharedPreferences prefs;
    private AdAdminServer server;
    /**
     * Captured at construction so tearDown can restore the zone that each test changes.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The same package-named file that ASAppManage and AppOpenManager use.
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        server = new AdAdminServer();
        ASSplashActivity.need_internet = false; // a static: it outlives each test's app
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12")); // far from the app's zone
    }

    @After
    public void tearDown() {
        server.stop();
        TimeZone.setDefault(deviceZone);
    }

    /** Starts the launcher activity against the stand-in, which answers config (or 404 when null). */
    private ActivityController<SplashActivity> launch(String config) {
        // Leaving the path unanswered is how the tests reach the failure path.
        if (config != null) {
            server.answer("POST", CONFIG_PATH, config);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the manifest's launcher really is SplashActivity before driving it.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        // Built but not yet set up, so AS_WEB_URL can be changed before setup runs onCreate and
        // starts the request.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher);
        ((ASSplashActivity) controller.get()).AS_WEB_URL = server.url(CONFIG_PATH);
        return controller.setup();
    }

    private Intent nextStarted() throws InterruptedException {
        // Peeks first so waiting does not consume the intent; get then removes it, so the next
        // call waits for a later one.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private void setOnline(boolean online, NetworkInfo network) {
        // A null active network reads as offline; the saved NetworkInfo brings the original
        // connection back.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(online ? network : null);
    }

    @Test
    public void launchStoresDateCachesAndAppliesConfigThenOpensHome() throws Exception {
        // status 1 is what lets the response be cached, as the next test shows by leaving it out.
        String config = "{\"status\":1,\"AppOpenID\":\"unit-1\",\"admob_AdStatus\":2,\"need_internet\":true}";
        ActivityController<SplashActivity> splash = launch(config);

        // Home opens through onsuccess, which also finishes the splash.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // The stored date is expected in the Asia/Calcutta zone with US month names. Dates there
        // and in the UTC-12 device zone differ for most of each day, so the check catches a date
        // taken in the device zone.
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        assertEquals(format.format(new Date()), prefs.getString("date", ""));
        assertEquals("false", prefs.getString("firsttime", ""));
        assertEquals(config, prefs.getString("response", ""));
        assertEquals("unit-1", prefs.getString("AppOpenID", ""));
        assertEquals(2, prefs.getInt("admob_AdStatus", 0));
        // need_internet lands in the separate "ad_pref" file, not the package-named one.
        assertTrue(app.getSharedPreferences("ad_pref", 0).getBoolean("need_internet", false));
    }

    @Test
    public void configWithoutStatusIsNotCachedAndTheAppMovesOn() throws Exception {
        // Without "status" the answer is neither cached nor applied, yet the flow still opens
        // home.
        launch("{\"AppOpenID\":\"unit-1\"}");

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(prefs.contains("response"));
        assertFalse(prefs.contains("AppOpenID"));
    }

    @Test
    public void newerVersionOpensStorePageAndRedirectOpensItsUrl() throws Exception {
        // version_code 5 has to exceed the version code SplashActivity reads for onUpdate to be
        // chosen; the store-page intent carries the package name.
        launch("{\"status\":1,\"version_code\":5}");
        Intent update = nextStarted();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertTrue(update.getDataString().endsWith("id=" + app.getPackageName()));

        // A second launch with both fields redirects, since ASAppManage checks redirect_url before
        // version_code.
        launch("{\"status\":1,\"version_code\":5,\"redirect_url\":\"https://example.org/new-app\"}");
        assertEquals("https://example.org/new-app", nextStarted().getDataString());
    }

    @Test
    public void offlineDialogOpensSettingsThenRetriesOnceOnline() throws Exception {
        // need_internet true makes a failed request wait for a connection instead of moving on.
        app.getSharedPreferences("ad_pref", 0).edit().putBoolean("need_internet", true).apply();
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setOnline(false, network);
        ActivityController<SplashActivity> splash = launch(null);
        SplashActivity first = splash.get();
        Thread.sleep(300); // the request's 404 arrives and starts the error path's poller
        // A second of looper time lets the poller run and show the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView button = dialog.findViewById(R.id.retry_buttton);
        assertTrue(dialog.isShowing());
        // While offline, the button offers to connect and opens system settings for a result.
        assertEquals(app.getString(R.string.as_connect_internet), button.getText().toString());
        button.performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(first).getNextStartedActivityForResult().intent.getAction());

        setOnline(true, network);
        // Back online, the poller relabels the button to try again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.as_try_again), button.getText().toString());
        // Try again asks for a reload, so the controller now holds a new activity instance.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, splash.get());

        // the reloaded splash's old poller has stopped
        setOnline(false, network);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.as_try_again), button.getText().toString());
    }

    @Test
    public void failedRequestWithNeedInternetOnlineOffersRetryAndDestroyStopsItsPollers() throws Exception {
        app.getSharedPreferences("ad_pref", 0).edit().putBoolean("need_internet", true).apply();
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Launched online with need_internet set; the failure path starts pollers that destroy
        // must stop.
        ActivityController<SplashActivity> closed = launch(null);
        Thread.sleep(300); // the 404 arrives before the start's poller first runs
        shadowOf(Looper.getMainLooper()).idle();
        // Destroying before going offline means any surviving poller would show a dialog within
        // the two seconds below.
        closed.pause().stop().destroy();
        setOnline(false, network);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowDialog.getLatestDialog()); // no poller is left to show the closed splash's dialog

        setOnline(true, network);
        // Online with need_internet set, the failure path still shows the dialog, labelled try
        // again from the start.
        ActivityController<SplashActivity> splash = launch(null);
        SplashActivity first = splash.get();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView button = dialog.findViewById(R.id.retry_buttton);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.as_try_again), button.getText().toString());
        // The click recreates the splash, as in the offline test.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, splash.get());
    }

    @Test
    public void failedRequestWithoutNeedInternetMovesOn() throws Exception {
        // need_internet was reset to false in setUp, so the failed request sends the flow straight
        // to home.
        launch(null);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void cachedAppOpenIdShowsAnAdBeforeHomeOpensOnce() throws Exception {
        // Seeds what an earlier run would have cached, so an app-open ad can be fetched on this
        // launch.
        prefs.edit().putString("AppOpenID", "unit-1").putInt("admob_AdStatus", 1).apply();
        launch("{\"status\":1,\"AppOpenID\":\"unit-1\",\"admob_AdStatus\":1}");

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // One AppOpenManager log entry means the ad was shown once before home opened.
        assertEquals(1, ShadowLog.getLogsForTag("AppOpenManager").size());
        // After the config lands, ASAppManage calls onsuccess again; the isFinishing check in
        // SplashActivity keeps it from opening a second home screen.
        idleUntil(() -> prefs.contains("response"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void adLoadedBeforeConfigArrivesMovesOnOnce() throws Exception {
        prefs.edit().putString("AppOpenID", "unit-1").putInt("admob_AdStatus", 1).apply();
        server.answer("POST", CONFIG_PATH, "{\"status\":1,\"AppOpenID\":\"unit-1\",\"admob_AdStatus\":1}");
        // Drives the base activity directly with a counting listener, so the count shows how many
        // outcomes reach the app.
        ASSplashActivity splash = Robolectric.buildActivity(ASSplashActivity.class).setup().get();
        splash.AS_WEB_URL = server.url(CONFIG_PATH);
        // An array lets the anonymous listener increment the count.
        int[] movedOn = {0};
        // Version 1 is passed as the installed version code.
        splash.as_init_ad(splash, 1, new ASADCallbackListner() {
            @Override
            public void onsuccess() {
                movedOn[0]++;
            }

            @Override
            public void onUpdate(String version_code) {
            }

            @Override
            public void onRedirect(String url) {
            }

            @Override
            public void ongetExtradata(JSONObject responseBody) {
            }

            @Override
            public void reloadActivity() {
            }
        });

        idleUntil(() -> prefs.contains("response"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("AppOpenManager").size());
        // The ad was shown and the config applied, yet the listener heard onsuccess only once.
        assertEquals(1, movedOn[0]);
    }

    @Test
    public void adStatusTwoLoadsNoAdAndStillMovesOn() throws Exception {
        // Ad status 2 is expected to skip the ad request, which the empty "Log Request" log checks
        // while home still opens.
        prefs.edit().putString("AppOpenID", "unit-1").putInt("admob_AdStatus", 2).apply();
        launch("{\"status\":1,\"AppOpenID\":\"unit-1\",\"admob_AdStatus\":2}");

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(ShadowLog.getLogsForTag("Log Request").isEmpty());
    }
}
