/*
 * Sets up process-wide state at start. It keeps a weak reference to the Application so static code
 * can reach it through getContext, installs an empty StrictMode VM policy, and registers a
 * notification channel on Android 8.0 and later.
 */
package com.teltetix.inventivehr;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.StrictMode;

import java.lang.ref.WeakReference;

public class MyApplication extends Application {

    /**
     * Weak, so this static field does not itself keep the Application reachable. getContext works
     * only after onCreate has assigned it.
     */
    private static WeakReference<Context> contextRef;

    @Override
    public void onCreate() {
        MyApplication.contextRef = new WeakReference<>(this);
        super.onCreate();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        createNotificationChannel();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){

        }
        else{


        }
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notifications must name the channel ID "Service code Running" to be posted here.
            // Creating a channel whose ID already exists does not duplicate it.
            NotificationChannel notificationChannel = new NotificationChannel("Service code Running", "My Service", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public static Context getContext(){
        return contextRef.get();
    }
}
