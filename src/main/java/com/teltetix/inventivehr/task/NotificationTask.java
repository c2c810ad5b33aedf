/*
 * Posts a JSON request for dashboard notifications in the background and passes the raw reply to a
 * ResultCallback2. A null reply shows a short toast instead of calling the callback.
 */
package com.teltetix.inventivehr.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.callback.ResultCallback2;

import org.json.JSONObject;

public class NotificationTask extends AsyncTask<String,String,String> {

    private ResultCallback2 callback;
    private Context context;

    public NotificationTask(Context context, ResultCallback2 callback){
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

            // Takes three arguments in order: user id, flag and id. Each is stored as a string
            // field, for example UserID "7", Flag "1", ID "0". Fewer than three throw an index
            // error, which is caught and leaves result null.
            JSONObject obj  = new JSONObject();
            obj.put("UserID",strings[0]);
            obj.put("Flag",strings[1]);
            obj.put("ID",strings[2]);
            Log.e("Constraints","obj : " + obj);
            result = AppUtils.postJson("https://hr-portal.example/hrapi/api/NotificationDashboard",obj.toString());
            Log.e("Constraints","Result notification: " + result);
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if (null != s) {
            try{
                if(this.callback != null){
                    this.callback.onResult(s);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }else {
            // The stored context must still be able to show a toast here; the callback is not
            // called.
            Toast.makeText(context,"Server Not Responding",Toast.LENGTH_SHORT).show();
        }
    }
}
