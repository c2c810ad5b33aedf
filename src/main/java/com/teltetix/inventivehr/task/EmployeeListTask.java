/*
 * Requests the employee list for one flag value off the UI thread and hands the raw reply text to
 * an EmployeeListCallback. When no reply comes back, the callback is skipped and a dialog reports
 * that the server is not responding.
 */
package com.teltetix.inventivehr.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.callback.EmployeeListCallback;

import java.nio.charset.StandardCharsets;

public class EmployeeListTask extends AsyncTask<String,String,String> {

    private EmployeeListCallback callback;
    private Context context;

    public EmployeeListTask(Context context, EmployeeListCallback callback){
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        String result = null;
        try{
            // strings[0] is the flag, sent as the body Flag=<value> in UTF-8.
            String postKey = "Flag=" + strings[0];
            result = AppUtils.postBytes("https://hr-portal.example/hrapi/api/GetEmployeeList",postKey.getBytes(StandardCharsets.UTF_8));
            Log.e("Constraints","Result : " + result);
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // s is null both when the request fails and when doInBackground throws, since the
        // exception is caught and result stays null.
        if (null != s) {
            try{
                if(this.callback != null){
                    this.callback.onResult(s);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }else {
            // The stored context must still be able to show a dialog when the task finishes.
            AppUtils.showSimpleDialog(context,"Travel Status","Server Not Responding");
        }
    }
}
