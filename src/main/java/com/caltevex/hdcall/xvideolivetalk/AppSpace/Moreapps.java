/*
 * A full-screen activity that shows the same three-column grid of other apps as the bottom sheet,
 * built from a JSON list cached in preferences. onCreate sets up the grid and calls setAppInList.
 * That method shows the cache while it is under six hours old or when offline, and otherwise
 * fetches a new list. A successful fetch stores the response and its time, then calls setAppInList
 * again so the new list is shown.
 */
package com.caltevex.hdcall.xvideolivetalk.AppSpace;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltevex.hdcall.xvideolivetalk.AppSpace.constant.Glob;
import com.caltevex.hdcall.xvideolivetalk.AppSpace.constant.PreferencesUtils;
import com.caltevex.hdcall.xvideolivetalk.AppSpace.webservice.CallAPI;
import com.caltevex.hdcall.xvideolivetalk.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Moreapps extends AppCompatActivity {

    private TextView btn_no, btn_yes;
    private PreferencesUtils pref;

    /**
     * Set after a successful fetch. It keeps an empty data array from starting another fetch on
     * every display pass.
     */
    private boolean isAlreadyCall = false;
    private ArrayList<SplashModel> exitList1;
    private LinearLayout adViewLayout;
    FrameAdapter adapterApp;
    private int totalHours;
    RecyclerView app_list;
    int scrollCount = 0;
    LinearLayout nativeAdContainer;
    /**
     * setAppInList uses this check to decide whether a stale cache is worth fetching again; a
     * network that is still connecting counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.moreapps);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        pref = PreferencesUtils.getInstance(this);

        exitList1 = new ArrayList<>();
        app_list = findViewById(R.id.grid_More_Apps);
        app_list.setLayoutManager(new GridLayoutManager(this,3));
        setAppInList();
    }

    private void callApiForApplist() {
        // The success callback may arrive off the main thread, so showMoreApps posts the adapter
        // change with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CallAPI.callGet("","main_exit_21/"+Glob.appID,false,new CallAPI.ResultCallBack() {
                    @Override
                    public void onSuccess(int code, String response) {
                        isAlreadyCall = true;
                        System.out.println("Response-"+response);
                        System.out.println("Code-"+code);

                        // The response is stored before its time, so the following setAppInList
                        // sees an age near zero and normally shows the list instead of fetching
                        // again.
                        pref.setPrefString("exit_json",response);
                        setTimeForApp();
                        setAppInList();
                    }

                    @Override
                    public void onFailure(int code, String response) {

                    }

                    @Override
                    public void onCancelled() {

                    }
                });
            }
        }).start();
    }
    private void setAppInList(){

        Calendar mDate = Calendar.getInstance();
        // Formatting the current time and parsing it back drops its milliseconds, so both times
        // compare at second precision.
        SimpleDateFormat mTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        final String strDate = mTime.format(mDate.getTime());

        String getTimeOfApp = pref.getPrefString("time_of_get_app_EXIT");

            try {
                Date currentTime = mTime.parse(strDate);
                Date lastTime = mTime.parse(getTimeOfApp);
                long responseTotalHours = currentTime.getTime() - lastTime.getTime();
                // A fetch 5 h 59 min ago gives 21,540,000 / 3,600,000 = 5 hours after truncation,
                // so the cache is still used. An unparseable stored time counts as 0.
                totalHours = (int) (responseTotalHours / (60 * 60 * 1000));
            } catch (Exception e) {
                e.printStackTrace();
                totalHours = 0;
            }

            // Use the cached list for up to 6 hours before fetching it again
            if(totalHours>=0 && totalHours<6){
                showMoreApps();
            }else {
                // A negative age, from a clock set back an hour or more, also refetches when
                // online. When offline, the stale list is shown anyway.
                if(isOnline()){
                    callApiForApplist();
                }else {
                    showMoreApps();
                }
            }
    }

    private void showMoreApps() {

        String exitJson = pref.getPrefString("exit_json");

        if (!TextUtils.isEmpty(exitJson)) {
            try {

                JSONObject jsonObject = new JSONObject(exitJson);
                JSONArray jArrayapp = jsonObject.getJSONArray("data");
                // An empty array leaves the current grid and fetches at most once after a success.
                if (jArrayapp.length() > 0){
                    // The adapter shares this list, so clearing it prevents duplicates on a
                    // repeated pass.
                    exitList1.clear();
                    for (int i = 0; i < jArrayapp.length(); i++) {

                        JSONObject jsonObjectData = jArrayapp.getJSONObject(i);
                        String appName = jsonObjectData.getString("application_name");
                        String appLink = jsonObjectData.getString("application_link");
                        String imageUrl = jsonObjectData.getString("icon");

                        exitList1.add(new SplashModel("http://images-host.example/appadmin/images/"+imageUrl,appName,appLink));

                    }
                    adapterApp = new FrameAdapter(this,exitList1,getApplicationContext());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            app_list.setAdapter(adapterApp);
                        }
                    });
                }else {
                    if(!isAlreadyCall)
                        callApiForApplist();
                }

            } catch (JSONException e) {
                // A malformed response or missing key stops parsing, and no adapter is set in this
                // pass.
                e.printStackTrace();
            }
        }else {
            // With no cache at all, the fetch starts without checking isAlreadyCall.
            callApiForApplist();
        }

        app_list.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), app_list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The position indexes the same list the adapter shows.
                Uri gmmIntentUri = Uri.parse(exitList1.get(position).getAppLink());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                try {
                    startActivity(mapIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(Moreapps.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

    }
    /**
     * Saves the fetch time in the pattern setAppInList parses.
     */
    void setTimeForApp() {
        Calendar mDate = Calendar.getInstance();
        SimpleDateFormat mTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        final String strDate = mTime.format(mDate.getTime());

        pref.setPrefString("time_of_get_app_EXIT",strDate);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
