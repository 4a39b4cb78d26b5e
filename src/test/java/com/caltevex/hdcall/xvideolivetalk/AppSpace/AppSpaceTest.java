/*
 * Robolectric tests of the more-apps screen, the exit bottom sheet and the thank-you screen. Each
 * test points CallAPI.BASE_URL at the test server, which answers the exit-list path with two apps.
 * The tests read or seed the same preferences the screens use: the list JSON under "exit_json" and
 * its fetch time under "time_of_get_app_EXIT". Network work runs on real threads while the main
 * looper stays paused, so the tests idle the looper in a loop until the expected state appears.
 */
package com.caltevex.hdcall.xvideolivetalk.AppSpace;

import static com.caltevex.hdcall.xvideolivetalk.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltevex.hdcall.xvideolivetalk.MainActivity;
import com.caltevex.hdcall.xvideolivetalk.R;
import com.caltevex.hdcall.xvideolivetalk.AppSpace.constant.Glob;
import com.caltevex.hdcall.xvideolivetalk.AppSpace.constant.PreferencesUtils;
import com.caltevex.hdcall.xvideolivetalk.AppSpace.webservice.CallAPI;

import adadmin.AdAdminServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppSpaceTest {
    /**
     * Two entries: an https link that resolves to a view intent, and a market link that the first
     * test makes unresolvable.
     */
    private static final String APPS = "{\"data\":[{\"application_name\":\"Alpha\",\"application_link\":\"https://example.org/alpha\",\"icon\":\"a.png\"},"
            + "{\"application_name\":\"Beta\",\"application_link\":\"market://details?id=beta\",\"icon\":\"b.png\"}]}";
    /**
     * A one-entry list whose first name differs from the fetched one, so the shown grid tells the
     * cache from the network.
     */
    private static final String OLD_APPS = "{\"data\":[{\"application_name\":\"Old\",\"application_link\":\"https://example.org/old\",\"icon\":\"o.png\"}]}";
    private Application app;
    private PreferencesUtils pref;
    private AdAdminServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        pref = PreferencesUtils.getInstance(app);
        server = new AdAdminServer();
        server.answer("GET", "/main_exit_21/" + Glob.appID, APPS);
        // Must be set before any screen starts fetching, since CallAPI joins paths to this static
        // field.
        CallAPI.BASE_URL = server.url("/");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void cache(String json, int hoursAgo) {
        pref.setPrefString("exit_json", json);
        // Written in dd-MM-yyyy HH:mm:ss form in local time; for example, hoursAgo 7 moves the
        // clock back 25,200,000 ms.
        pref.setPrefString("time_of_get_app_EXIT", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - hoursAgo * 3600_000L)));
    }

    private Intent clickAndGetStarted(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The first app name that the grid shows, once it has an adapter. */
    private static String shownFirst(RecyclerView grid) throws InterruptedException {
        idleUntil(() -> grid.getAdapter() != null);
        Thread.sleep(200); // a fetch that should not happen would land by then
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the adapter's first entry, so the assertion tells the cached list from the fetched
        // one.
        return ((FrameAdapter) grid.getAdapter()).exitList.get(0).getAppName();
    }

    private static void tap(RecyclerView grid, int position) {
        // Measuring and laying out at 900 by 1200 gives the items positions; without layout,
        // findViewByPosition has nothing to return.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 900, 1200);
        View item = grid.getLayoutManager().findViewByPosition(position);
        // Touching 10 px inside the item's top-left corner keeps the touch on that item whatever
        // its size.
        float x = item.getLeft() + 10, y = item.getTop() + 10;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // An up event 50 ms after the down is a tap, far short of a long press. The detector's
        // long-press message sits on the paused main looper and does not run here.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void moreAppsFetchesIntoThreeColumnsAndTapOpensLink() throws Exception {
        List<Throwable> workerCrashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on worker threads do not fail a test by themselves, so they are collected here
        // and asserted empty at the end.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> workerCrashes.add(e));
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starts the screen from the intent the home button actually sent, which checks that
        // button too.
        Activity moreApps = Robolectric.buildActivity(Moreapps.class, clickAndGetStarted(home, R.id.btn_more_apps)).setup().get();
        RecyclerView grid = moreApps.findViewById(R.id.grid_More_Apps);

        // Waits for the fetch on the worker thread to deliver the list to the main thread.
        idleUntil(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The raw response is cached exactly as received, together with a fetch time.
        assertEquals(APPS, pref.getPrefString("exit_json"));
        assertFalse(pref.getPrefString("time_of_get_app_EXIT").isEmpty());

        tap(grid, 0);
        assertEquals("https://example.org/alpha", shadowOf(app).getNextStartedActivity().getDataString());
        // From here on, starting an intent that nothing resolves fails, as it would on a device
        // without a store app; the market link then leads to the toast asserted below.
        shadowOf(app).checkActivities(true);
        tap(grid, 1);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        // Restored before the crash assertion, so that assertion's failure cannot leave the
        // handler installed.
        Thread.setDefaultUncaughtExceptionHandler(previous);
        assertEquals(new ArrayList<Throwable>(), workerCrashes);
    }

    @Test
    public void cacheIsUsedUnderSixHoursRefetchedAfterUnlessOffline() throws Exception {
        // One hour old is inside the window the test name gives, so the screen should show the
        // cache without fetching.
        cache(OLD_APPS, 1);
        assertEquals("Old", shownFirst(Robolectric.buildActivity(Moreapps.class).setup().get().findViewById(R.id.grid_More_Apps)));

        // Seven hours old is past that window, so a fetch replaces Old with the two fetched apps.
        cache(OLD_APPS, 7);
        RecyclerView refetched = Robolectric.buildActivity(Moreapps.class).setup().get().findViewById(R.id.grid_More_Apps);
        // Waits for the two-entry list specifically, not just any adapter.
        idleUntil(() -> refetched.getAdapter() != null && refetched.getAdapter().getItemCount() == 2);
        assertEquals("Alpha", shownFirst(refetched));

        cache(OLD_APPS, 7);
        // A null active network reads as offline, so the stale cache is kept instead of fetched.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("Old", shownFirst(Robolectric.buildActivity(Moreapps.class).setup().get().findViewById(R.id.grid_More_Apps)));
    }

    @Test
    public void homeBackPressShowsExitSheetWithCachedGrid() throws Exception {
        // A zero-hour-old cache lets the sheet fill its grid without a fetch.
        cache(APPS, 0);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onBackPressed();
        // Showing a DialogFragment commits asynchronously, so the looper must run before the tag
        // can be found.
        idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("exit") != null);

        BottomSheetFragment sheet = (BottomSheetFragment) home.getSupportFragmentManager().findFragmentByTag("exit");
        assertTrue(sheet.getDialog().isShowing());
        RecyclerView grid = sheet.getView().findViewById(R.id.grid_More_Apps);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        // a sheet closed before its fetch answers still caches the answer, and the fetch doesn't crash
        List<Throwable> workerCrashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> workerCrashes.add(e));
        sheet.dismiss();
        // Clearing the cache forces the second sheet to fetch.
        pref.setPrefString("exit_json", "");
        home.onBackPressed();
        // Runs the pending commit so the new sheet exists and can be dismissed while its fetch is
        // still out.
        shadowOf(Looper.getMainLooper()).idle();
        ((BottomSheetFragment) home.getSupportFragmentManager().findFragmentByTag("exit")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for the late answer to reach the preferences even though its sheet is gone.
        idleUntil(() -> !pref.getPrefString("exit_json").isEmpty());
        // Gives a crash from the finishing worker time to reach the collecting handler before it
        // is restored.
        Thread.sleep(200);
        Thread.setDefaultUncaughtExceptionHandler(previous);
        assertEquals(APPS, pref.getPrefString("exit_json"));
        assertEquals(new ArrayList<Throwable>(), workerCrashes);
    }

    @Test
    public void exitOpensThankYouWhereBackStaysAndOkClosesTheTask() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ThankyouActivity thanks = Robolectric.buildActivity(ThankyouActivity.class, clickAndGetStarted(home, R.id.btn_exit)).setup().get();

        // Back is swallowed on this screen; only the OK button finishes it.
        thanks.onBackPressed();
        assertFalse(thanks.isFinishing());
        thanks.findViewById(R.id.ok_btn).performClick();
        assertTrue(thanks.isFinishing());
        // 0 equals Activity.RESULT_CANCELED.
        assertEquals(0, shadowOf(thanks).getResultCode());
    }
}
