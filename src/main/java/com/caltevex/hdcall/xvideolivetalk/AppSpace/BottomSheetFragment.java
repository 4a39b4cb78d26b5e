/*
 * Shows a bottom sheet with a three-column grid of other apps. The grid is built from a JSON list
 * cached in preferences, and the list is fetched from the server again when the cache is six hours
 * old or more and the device is online. onCreateView sets up the grid and calls setAppInList,
 * which either shows the cache (showMoreApps) or fetches a new list (callApiForApplist). A
 * successful fetch stores the response and its time, then reruns setAppInList, which now finds a
 * fresh cache and shows it. Tapping a cell opens that entry's link with an ACTION_VIEW intent.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltevex.hdcall.xvideolivetalk.AppSpace.constant.Glob;
import com.caltevex.hdcall.xvideolivetalk.AppSpace.constant.PreferencesUtils;
import com.caltevex.hdcall.xvideolivetalk.AppSpace.webservice.CallAPI;
import com.caltevex.hdcall.xvideolivetalk.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BottomSheetFragment extends BottomSheetDialogFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private TextView btn_no, btn_yes;
    private View view;
    private PreferencesUtils pref;

    /**
     * Set after a successful fetch. It stops showMoreApps from fetching again when the server
     * answered with an empty data array; without it, each fetch would lead straight to another
     * one.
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
     * A network counts as usable when it is connected or still connecting. setAppInList uses this
     * to decide whether a stale cache is worth fetching again.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    public BottomSheetFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.moreapps, container, false);
        pref = PreferencesUtils.getInstance(getContext());

        exitList1 = new ArrayList<>();
        app_list = view.findViewById(R.id.grid_More_Apps);
        app_list.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(),3));
        setAppInList();

        return view;
    }
    private void setAppInList(){

        // The current time and the stored time go through the same second-precision pattern, so
        // they subtract cleanly. Formatting the current time and parsing it back drops its
        // milliseconds.
        Calendar mDate = Calendar.getInstance();
        SimpleDateFormat mTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        final String strDate = mTime.format(mDate.getTime());

        String getTimeOfApp = pref.getPrefString("time_of_get_app_EXIT");

            try {
                Date currentTime = mTime.parse(strDate);
                Date lastTime = mTime.parse(getTimeOfApp);
                long responseTotalHours = currentTime.getTime() - lastTime.getTime();
                // Integer division truncates: a fetch 7 h 40 min ago gives 27,600,000 / 3,600,000
                // = 7 hours. A missing or unreadable stored time lands in the catch and counts as
                // 0, so the first run goes to showMoreApps, where an empty cache starts the fetch.
                totalHours = (int) (responseTotalHours / (60 * 60 * 1000));
            } catch (Exception e) {
                e.printStackTrace();
                totalHours = 0;
            }

            // Use the cached list for up to 6 hours before fetching it again
            if(totalHours>=0 && totalHours<6){
                showMoreApps();
            }else {
                // A negative count, from a device clock set back by an hour or more, also lands
                // here. When offline, a stale cache is still shown rather than an empty grid.
                if(isOnline()){
                    callApiForApplist();
                }else {
                    showMoreApps();
                }
            }
    }
    private void callApiForApplist() {
        // The request runs on a new thread, so the success callback and the setAppInList it
        // triggers may not be on the main thread. That is why showMoreApps posts the adapter
        // change to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CallAPI.callGet("","main_exit_21/"+Glob.appID,false,new CallAPI.ResultCallBack() {
                    @Override
                    public void onSuccess(int code, String response) {
                        isAlreadyCall = true;
                        System.out.println("Response-"+response);
                        System.out.println("Code-"+code);

                        // The response is cached before its timestamp is saved. The rerun of
                        // setAppInList then sees an age of 0 hours and displays the new list
                        // instead of fetching again.
                        pref.setPrefString("exit_json",response);
                        setTimeForApp();
                        // A sheet dismissed before the answer came has no activity to show it in.
                        if (isAdded())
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

    private void showMoreApps() {

        String exitJson = pref.getPrefString("exit_json");

        if (!TextUtils.isEmpty(exitJson)) {
            try {

                JSONObject jsonObject = new JSONObject(exitJson);
                JSONArray jArrayapp = jsonObject.getJSONArray("data");
                // An empty data array leaves the current grid alone. It starts one fetch only if
                // no fetch has succeeded yet.
                if (jArrayapp.length() > 0){
                    // Clearing first keeps a repeated pass from appending duplicates. The adapter
                    // holds this same list object, so the clear also changes what it shows.
                    exitList1.clear();
                    for (int i = 0; i < jArrayapp.length(); i++) {

                        JSONObject jsonObjectData = jArrayapp.getJSONObject(i);
                        String appName = jsonObjectData.getString("application_name");
                        String appLink = jsonObjectData.getString("application_link");
                        String imageUrl = jsonObjectData.getString("icon");

                        // Each icon value is a file name appended to a fixed image host path.
                        exitList1.add(new SplashModel("http://images-host.example/appadmin/images/"+imageUrl,appName,appLink));

                    }
                    adapterApp = new FrameAdapter(getActivity(),exitList1,getActivity().getApplicationContext());

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("hello",""+exitList1.size());
                            app_list.setAdapter(adapterApp);
                        }
                    });
                }else {
                    if(!isAlreadyCall)
                        callApiForApplist();
                }

            } catch (JSONException e) {
                // A missing key or a malformed response stops parsing here, and no adapter is set
                // in this pass.
                e.printStackTrace();
            }
        }else {
            // With no cached response at all, as on the first run, the fetch starts without
            // checking isAlreadyCall.
            callApiForApplist();
        }

        app_list.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), app_list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The tapped position indexes exitList1 directly. That index matches the grid
                // because the adapter shares this same list.
                Uri gmmIntentUri = Uri.parse(exitList1.get(position).getAppLink());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                try {
                    startActivity(mapIntent);
                } catch (ActivityNotFoundException e) {
                    // If no app can open the link, a toast is shown instead of letting the
                    // exception end the fragment.
                    Toast.makeText(getContext(), "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

    }
    /**
     * Saves the current time in the pattern setAppInList parses. It is called only after a
     * successful fetch.
     */
    void setTimeForApp() {
        Calendar mDate = Calendar.getInstance();
        SimpleDateFormat mTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        final String strDate = mTime.format(mDate.getTime());

        pref.setPrefString("time_of_get_app_EXIT",strDate);
    }

}
