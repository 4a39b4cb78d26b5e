/*
 * Binds a list of app entries to grid cells. Each cell shows the app name and an icon that Glide
 * loads from its URL, with a local placeholder until the image arrives.
 */
package com.caltevex.hdcall.xvideolivetalk.AppSpace;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltevex.hdcall.xvideolivetalk.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.ProductViewHolder> {

    ArrayList<SplashModel> exitList=new ArrayList<>();
    ArrayList<Integer> productList;
    private Context mCtx;
    private Activity activity;

    SparseBooleanArray mSparseBooleanArray;
    public FrameAdapter(Activity activity, ArrayList<SplashModel> exitlist1, Context applicationContext) {
        //getting the context and product list with constructor
        this.activity = activity;
        // Keeps the caller's list itself rather than a copy. When the caller clears and refills
        // it, that changes what getItemCount reports and what each position binds to.
        this.exitList = exitlist1;
        this.mSparseBooleanArray = new SparseBooleanArray(exitlist1.size());
        this.mCtx = applicationContext;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflating and returning our view holder
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        View view = inflater.inflate(R.layout.list_appstore_back, null);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, final int position) {

        holder.txtname.setText(exitList.get(position).getAppName());
        // Selecting the name lets a marquee-ellipsized TextView scroll a long name; the layout
        // decides whether it does.
        holder.txtname.setSelected(true);

        // Glide is tied to the activity's lifecycle, so pending loads stop when that activity is
        // destroyed.
        Glide.with(activity)
                .load(exitList.get(position).getAppUrl()).placeholder(R.drawable.app_icon)
                .into(holder.imgIcon);

        Log.e("hello1",exitList.toString());
    }


    @Override
    public int getItemCount() {
        return exitList.size();
    }


    /**
     * Holds the icon and name views, looked up once per inflated cell, so binding never searches
     * the layout again.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {

        TextView tv_install;
        TextView txtname;
        ImageView imgIcon;

        public ProductViewHolder(View itemView) {
            super(itemView);

            imgIcon= itemView.findViewById(R.id.imglogo);
            txtname= itemView.findViewById(R.id.txtname);
        }
    }
}
