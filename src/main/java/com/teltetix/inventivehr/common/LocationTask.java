/*
 * Turns a Location into an address string on a background thread through
 * AppUtils.getAddressFromLocation. The result is handed to the ResultCallback on the main thread.
 * The context is held weakly, so the running task does not keep it alive. The strings passed to
 * execute are ignored.
 */
package com.teltetix.inventivehr.common;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.teltetix.inventivehr.listeners.ResultCallback;

import java.lang.ref.WeakReference;

public class LocationTask extends AsyncTask<String, Void, String> {

    private android.location.Location location;

    private ResultCallback callback;

    /* Context reference to avoid leak */
    private WeakReference<Context> contextRef;

    public LocationTask(Context context, Location location, ResultCallback callback)
    {
        contextRef = new WeakReference<Context>(context);
        this.location = location;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // contextRef.get() returns null if the context has been collected, and that null is passed
        // on unchanged.
        String address = AppUtils.getAddressFromLocation(contextRef.get(), location.getLatitude(), location.getLongitude());
        return address;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // With a null callback the result is dropped.
        if(callback != null){
            callback.onResult(result);
        }
    }
}
