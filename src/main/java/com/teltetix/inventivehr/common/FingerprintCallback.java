/*
 * Runs a fingerprint authentication and turns its callbacks into UI feedback. Failures, lockout
 * and help messages become snackbars on the given view. On success the app moves to HomeActivity
 * if UserDao holds a stored user. Nothing starts until startAuthentication is called, and that
 * method returns without authenticating when USE_FINGERPRINT is not granted. On success the
 * context is cast to AppCompatActivity, so it must be an activity.
 */
package com.teltetix.inventivehr.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activities.HomeActivity;
import com.teltetix.inventivehr.database.UserDao;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintCallback extends FingerprintManager.AuthenticationCallback {

    private Context context;
    private CancellationSignal cancellationSignal;
    private View view;

    public FingerprintCallback(Context context, View view){
        this.context = context;
        this.view = view;
    }

    public void startAuthentication(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject){
        // A fresh signal is made for every attempt, before the permission check.
        cancellationSignal = new CancellationSignal();
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED)
            return;
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {

        // Only lockout gets a message; every other error code is ignored.
        if(errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT){
            AppUtils.showSnackbar(view, "You've lose 5 fingerprint attempts. Please enter PIN", 3000, context.getColor(R.color.warning));
        }
    }

    @Override
    public void onAuthenticationFailed() {

        AppUtils.showSnackbar(view, "Fingerprint doesn't match", 1000, context.getColor(R.color.warning));
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help code 1023 is skipped silently; every other help string is shown as given.
        if(helpMsgId != 1023){
            AppUtils.showSnackbar(view, "" + helpString, 1000, context.getColor(R.color.warning));
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // A stored user must exist. The current activity is finished after HomeActivity starts, so
        // Back does not return to it.
        if(UserDao.getInstance().getUser(context) != null){
            context.startActivity(new Intent(context, HomeActivity.class));
            ((AppCompatActivity)context).finish();

        }else{
            Toast.makeText(context, "Login failed, please login again", Toast.LENGTH_LONG).show();
        }
    }
}
