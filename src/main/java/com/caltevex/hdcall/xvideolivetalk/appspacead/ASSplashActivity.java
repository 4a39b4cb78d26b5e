/*
 * Runs a splash screen whose as_init_ad drives app start: it checks connectivity, may start
 * loading an app-open ad, records the current day, posts to an ad-config endpoint, and then
 * reports the outcome through the ASADCallbackListner it was given. A Handler loop that runs once
 * a second keeps a non-cancelable retry dialog in step with connectivity while the "need_internet"
 * preference is set. The config response, the ad load and the ad display can finish in any order,
 * and the fields is_splash_ad_loaded, on_sucess and manager decide which callback moves on.
 * as_init_ad must run before onDestroy, because onDestroy uses the handler that as_init_ad
 * creates.
 */
package com.caltevex.hdcall.xvideolivetalk.appspacead;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.caltevex.hdcall.xvideolivetalk.AppSpace.constant.Glob;
import com.caltevex.hdcall.xvideolivetalk.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class ASSplashActivity extends AppCompatActivity {

    SharedPreferences mysharedpreferences;
    String bytemode = "";
    /**
     * Endpoint is the fixed path with Glob.appID appended, built once when the activity is
     * constructed.
     */
    String AS_WEB_URL = "https://ads-admin.example/appadmin/service/get_admob/" + Glob.appID;
    private AppOpenManager manager;
    boolean is_splash_ad_loaded = false;
    private Handler refreshHandler;
    private Runnable runnable;
    /**
     * True when the last connectivity check found a network; it decides whether the retry button
     * retries or opens system Settings.
     */
    boolean is_retry;
    /**
     * Static, reloaded from "ad_pref" on each as_init_ad call; when false, request failures
     * continue through onsuccess instead of holding the user on the dialog.
     */
    public static boolean need_internet;
    /**
     * Set once the loaded ad has been handed to showAdIfAvailable, so the config callback and the
     * load callback don't both show it.
     */
    boolean on_sucess = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_as_splash);
    }

    /**
     * Starts the ad load and the config request side by side, sets up the retry dialog and its
     * one-second monitor, and leaves continuation to whichever callback finishes the flow;
     * cversion is passed through to getResponseFromPref.
     */
    public void as_init_ad(final Activity activity, final int cversion, final ASADCallbackListner myCallback) {
    final Dialog dialog = new Dialog(activity);
        dialog.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.retry_layout, null);
        dialog.setContentView(view);
        final TextView retry_buttton = view.findViewById(R.id.retry_buttton);
        final SharedPreferences sharedPreferences = activity.getSharedPreferences("ad_pref",Context.MODE_PRIVATE);
        sharedPreferences.edit();
        // The current static value is the default, so a missing key keeps whatever need_internet
        // already held.
        need_internet = sharedPreferences.getBoolean("need_internet",need_internet);
        if (!isNetworkAvailable()&& need_internet) {
            is_retry = false;
            dialog.show();
        }
        mysharedpreferences = activity.getSharedPreferences(activity.getPackageName(),
                Context.MODE_PRIVATE);

        // A status of 2 disables the app-open ad; an absent key reads as 0, which allows it.
        int admob_AdStatus = mysharedpreferences.getInt("admob_AdStatus",0);
        String app_open_id = mysharedpreferences.getString("AppOpenID","");
        // Starting the ad load here, before the config request, lets both run at once; manager
        // stays null when this is skipped.
        if(!app_open_id.isEmpty() && isNetworkAvailable()){
            if(admob_AdStatus != 2) {
                loadAppOpenAd(activity, myCallback);
            }
        }
        dialog.dismiss();
        refreshHandler = new Handler();
        // Re-posts itself every 1000 ms onto the handler in the field; onDestroy clears that handler.
        runnable = new Runnable() {
            @Override
            public void run() {
            if(isNetworkAvailable()){
                is_retry = true;
                retry_buttton.setText(activity.getString(R.string.as_try_again));
            }else if(need_internet){
                dialog.show();
                is_retry = false;
                retry_buttton.setText(activity.getString(R.string.as_connect_internet));
            }
                ASSplashActivity.this.refreshHandler.postDelayed(this, 1000L);
            }
        };
        refreshHandler.postDelayed(runnable, 1000L);
        // Online: need_internet restarts the host through reloadActivity, otherwise the flow
        // simply continues. Offline: opens system Settings so the user can connect.
        retry_buttton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(is_retry){
                    if(need_internet) {
                        myCallback.reloadActivity();
                    }else{
                        myCallback.onsuccess();
                    }
                }else{
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                }
            }
        });


        // The Calendar only supplies the zone for the formatter, so date is the current day in
        // that zone, written as two-digit day, English month abbreviation and four-digit year,
        // joined by hyphens.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));


        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        dateFormat.setTimeZone(calendar.getTimeZone());
        String date = dateFormat.format(calendar.getTime());

        // Stored as the strings "true"/"false"; when absent it reads as "true", so the first run
        // takes the first branch.
        String first_time = mysharedpreferences.getString("firsttime", "true");
        SharedPreferences.Editor editor_new = mysharedpreferences.edit();
        // Both branches leave "date" holding today: the first run also writes the flag, later runs
        // rewrite the date only when the day has changed.
        if (first_time.equals("true")) {

            editor_new.putString("date", date).apply();
            editor_new.putString("firsttime", "false").apply();

        } else {

            String store_date = mysharedpreferences.getString("date","");

            if(!date.equals(store_date)){
                //new day logic
                editor_new.putString("date", date).apply();
            }




        }




        // A new queue per call, stopped by either listener after its one result.
        final RequestQueue queue = Volley.newRequestQueue(activity);


        Log.e("Admob", AS_WEB_URL);

        // POST with no body; the reply must be a JSON object or the error listener runs.
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, AS_WEB_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        queue.stop();
                        Log.e("Response", response.toString());
                        try {
                            // The value is discarded: getInt throws when "status" is missing or
                            // not an integer, which skips storing the response and takes the catch
                            // path.
                            response.getInt("status");
                            SharedPreferences.Editor editor = mysharedpreferences.edit();
                            editor.putString("response", response.toString());
                            editor.apply();
                        } catch (Exception e) {
                            Log.e("API Expection", e.getMessage());
                            if (need_internet) {
                                dialog.dismiss();
                                // The pending runnable is removed before the handler is replaced,
                                // so the old loop stops; otherwise two loops would keep showing
                                // the dialog.
                                refreshHandler.removeCallbacks(runnable);
                                refreshHandler = new Handler();
                                runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isNetworkAvailable()) {
                                            is_retry = true;
                                            retry_buttton.setText(activity.getString(R.string.as_try_again));
                                        } else {
                                            dialog.show();
                                            is_retry = false;
                                            retry_buttton.setText(activity.getString(R.string.as_connect_internet));
                                        }
                                        ASSplashActivity.this.refreshHandler.postDelayed(this, 1000L);
                                    }
                                };
                                refreshHandler.postDelayed(runnable, 1000L);
                            } else {
                                myCallback.onsuccess();
                            }

                        }

                        // Runs after both a stored and a rejected response; its onsuccess is the
                        // config-side point where the flow may continue.
                        ASAppManage.getInstance(activity).getResponseFromPref(new ASADCallbackListner() {
                            @Override
                            public void onsuccess() {


                                // the first check uses the id read before the request was sent
                                if (app_open_id.isEmpty() || !isNetworkAvailable()) {
                                    // Re-reads AppOpenID from preferences instead of using the
                                    // value captured at start; it loads the ad when the id is
                                    // non-empty and the network is up, and otherwise continues at
                                    // once.
                                    String old_id = mysharedpreferences.getString("AppOpenID", "");
                                    if (!old_id.isEmpty() && isNetworkAvailable()) {
                                        loadAppOpenAd(activity, myCallback);
                                    } else {
                                        myCallback.onsuccess();
                                    }


                                } else if (is_splash_ad_loaded && !on_sucess) {
                                    manager.showAdIfAvailable(new AppOpenManager.splshADlistner() {
                                        @Override
                                        public void onsuccess() {

                                            myCallback.onsuccess();
                                        }

                                        @Override
                                        public void onError(String error) {
                                            myCallback.onsuccess();

                                        }
                                    });


                                } else if (manager == null) {
                                    // No ad load was started (status 2, or offline at start), so no ad callback moves on.
                                    myCallback.onsuccess();
                                }
                            }

                            @Override
                            public void onUpdate(String version_code) {

                                myCallback.onUpdate(version_code);

                            }

                            @Override
                            public void onRedirect(String url) {
                                myCallback.onRedirect(url);
                            }

                            // Extra data and reload requests from the config step are ignored
                            // here.
                            @Override
                            public void ongetExtradata(JSONObject responseBody) {

                            }

                            @Override
                            public void reloadActivity() {

                            }
                        }, cversion);




                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        if (need_internet) {
                            dialog.dismiss();
                            refreshHandler.removeCallbacks(runnable);
                            refreshHandler = new Handler();
                            // Unlike the other loops, this one shows the dialog when online too,
                            // offering the retry that reloads the activity.
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (isNetworkAvailable()) {
                                        dialog.show();
                                        is_retry = true;
                                        retry_buttton.setText(activity.getString(R.string.as_try_again));
                                    } else {
                                        dialog.show();
                                        is_retry = false;
                                        retry_buttton.setText(activity.getString(R.string.as_connect_internet));
                                    }
                                    ASSplashActivity.this.refreshHandler.postDelayed(this, 1000L);
                                }
                            };
                            refreshHandler.postDelayed(runnable, 1000L);
                        } else {
                            myCallback.onsuccess();
                        }
                    }
                }
        );

        // Caching is off, so every start fetches the config again.
        postRequest.setShouldCache(false);
        queue.add(postRequest);

    }

    /**
     * Replaces manager with a new AppOpenManager and fetches an ad; a successful load is shown at
     * most once, guarded by on_sucess, and every path ends in myCallback.onsuccess.
     */
    private void loadAppOpenAd(final Activity activity, final ASADCallbackListner myCallback) {

        Log.e("Log Request", "loadAppOpenAd");
        manager = new AppOpenManager(activity);
        manager.fetchAd(new AppOpenManager.splshADlistner() {
            @Override
            public void onsuccess() {
                Log.e("onsuccess", on_sucess + "");
                is_splash_ad_loaded = true;

                // The status is read again when the load finishes rather than taken from the start
                // of as_init_ad; with 2 the loaded ad is not shown and the flow continues.
                if(mysharedpreferences.getInt("admob_AdStatus",0) == 2){
                    myCallback.onsuccess();
                }else {
                    if(!on_sucess){
                        on_sucess = true;
                        manager.showAdIfAvailable(new AppOpenManager.splshADlistner() {
                            @Override
                            public void onsuccess() {
                                myCallback.onsuccess();

                            }

                            @Override
                            public void onError(String error) {
                                myCallback.onsuccess();

                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String error) {
                // Marked loaded and handed on even on failure: showAdIfAvailable's error path
                // continues, so the config callback doesn't continue again.
                is_splash_ad_loaded = true;
                on_sucess = true;
                manager.showAdIfAvailable(new AppOpenManager.splshADlistner() {
                    @Override
                    public void onsuccess() {
                        myCallback.onsuccess();
                    }

                    @Override
                    public void onError(String error) {
                        myCallback.onsuccess();
                    }
                });
            }
        });
    }


    /**
     * True only when an active network exists and reports connected; the check uses this
     * activity's own system service.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable and message, which stops the one-second
        // loop.
        refreshHandler.removeCallbacksAndMessages(null);
    }

}
