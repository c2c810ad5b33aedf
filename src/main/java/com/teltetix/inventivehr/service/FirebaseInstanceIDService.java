/*
 * Keeps the latest messaging token: each time Firebase issues a new one, it is logged and saved.
 */
package com.teltetix.inventivehr.service;

import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FirebaseInstanceIDService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String refreshedToken) {
        Log.d("Constraints", "Refreshed token: " + refreshedToken);

        // Stored in default shared preferences under "firebase token"; apply writes it
        // asynchronously.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("firebase token", refreshedToken).apply();
    }
}
