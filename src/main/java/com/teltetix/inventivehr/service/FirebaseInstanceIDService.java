package com.teltetix.inventivehr.service;

import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;

public class FirebaseInstanceIDService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String s) {
        // Ignores the passed string and reads the token again through FirebaseInstanceId.
        String refreshedToken = ((InstanceIdResult)FirebaseInstanceId.getInstance().getInstanceId().getResult()).getToken();

        Log.d("Constraints", "Refreshed token: " + refreshedToken);

        // Readers must use the exact key "firebase token". Each call replaces the stored value,
        // and apply() writes it asynchronously.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("firebase token", refreshedToken).apply();
    }
}
