/*
 * Runs a repeating Runnable on the Handler created with the service. onStartCommand enters the
 * foreground, reads the employee id and the interval from the intent, and posts takePosition.
 * takePosition asks the fused provider for its last known position and reposts itself after
 * intervalMillis. The position arrives later in the completion listener, where it is kept in
 * lastLocation and logged. onDestroy removes the pending Runnable, which ends the loop.
 */
package com.teltetix.inventivehr.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.common.AppUtils;

/**
 * Tracking for employees whose tracking flag is on: started at check-in with the EmpId and the
 * TrackingFrequency (minutes), stopped at check-out. While it runs it takes the position every
 * TrackingFrequency minutes, under a foreground notification on the "Service code Running" channel.
 */
public class LocationUpdaterService extends Service {
    private static final String TAG = LocationUpdaterService.class.getSimpleName();
    private final Handler handler = new Handler();
    private FusedLocationProviderClient fusedLocationClient;
    private Location lastLocation;
    private String empId;
    private long intervalMillis;

    /**
     * Each run reposts itself whether or not the lookup succeeded, so a single post keeps the loop
     * going until removeCallbacks.
     */
    private final Runnable takePosition = new Runnable() {
        @Override
        public void run() {
            try {
                fusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        // A failed task, or a null result when no position is known yet, leaves
                        // lastLocation as it was.
                        if (task.isSuccessful() && task.getResult() != null) {
                            lastLocation = task.getResult();
                            Log.d(TAG, "EmpId " + empId + ": " + lastLocation.getLatitude() + "," + lastLocation.getLongitude());
                        }
                    }
                });
            } catch (SecurityException e) {
                // Without the location permission the call throws SecurityException; the trace is
                // printed and the loop still reschedules below.
                e.printStackTrace();
            }
            handler.postDelayed(this, intervalMillis);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = new NotificationCompat.Builder(this, "Service code Running")
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Location tracking is on")
                .setSmallIcon(R.drawable.ic_dot_online)
                .build();
        startForeground(1, notification);
        // A null intent, as on a sticky restart, keeps empId and intervalMillis from the previous
        // start.
        if (intent != null) {
            empId = intent.getStringExtra("EmpId");
            // For example, TrackingFrequency "15" gives 15 × 60 × 1000 = 900000 ms. Any value
            // below 1 is raised to 1, so the period is at least 60000 ms.
            intervalMillis = Math.max(1, AppUtils.toInt(intent.getStringExtra("TrackingFrequency"))) * 60 * 1000L;
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Removing before posting means a repeated start command restarts the cycle at once
        // instead of running two interleaved loops.
        handler.removeCallbacks(takePosition);
        handler.post(takePosition);
        // START_STICKY asks the system to recreate the service after it is killed, and then it
        // calls onStartCommand with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(takePosition);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
