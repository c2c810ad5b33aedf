/*
 * Fetches one user's dashboard data from the server in the background, with a shimmer placeholder
 * standing in for the content. onPreExecute hides the content and starts the shimmer, and
 * doInBackground posts the user id. onPostExecute restores the content and passes the raw reply,
 * which may be null, to the callback.
 */
package com.teltetix.inventivehr.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.callback.ResultCallback2;

import java.nio.charset.StandardCharsets;

public class DashboardTask extends AsyncTask<String,String,String> {

    private ResultCallback2 callback;
    private ShimmerFrameLayout shimmerLayout;
    private FrameLayout contentLayout;

    public DashboardTask(Context context, ShimmerFrameLayout shimmerLayout,FrameLayout contentLayout, ResultCallback2 callback){
        this.shimmerLayout = shimmerLayout;
        this.contentLayout = contentLayout;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        contentLayout.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
    }

    @Override
    protected String doInBackground(String... strings) {
        String result = null;
        try{
            // strings[0] is the user id, sent as a key=value body such as UserId=42 in UTF-8
            // bytes. A missing argument throws inside the try and the task ends with null.
            String postData = "UserId=" + strings[0];
            result = AppUtils.postBytes("https://hr-portal.example/hrapi/api/DashboardInfo",postData.getBytes(StandardCharsets.UTF_8));
            Log.e("Constraints","Result : " + result);
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // The shimmer stops and the content shows on every outcome, including a null reply, before
        // the callback runs.
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(View.GONE);

        contentLayout.setVisibility(View.VISIBLE);


        try{
            if(this.callback != null){
                // Unlike the list tasks, this one also passes null to the callback, so the
                // callback must handle a failed request. Any exception it throws is caught and
                // logged.
                this.callback.onResult(s);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
