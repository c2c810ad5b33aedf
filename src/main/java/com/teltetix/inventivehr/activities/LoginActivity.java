/*
 * Shows the login layout and puts LoginFragment into R.id.layout_login when the activity starts
 * fresh.
 */
package com.teltetix.inventivehr.activities;

import android.os.Bundle;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.fragments.LoginFragment;

/**
 * The launcher: shows the login form.
 */
public class LoginActivity extends MasterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Skipped on recreation, when the restored LoginFragment is already in place.
        if (savedInstanceState == null) {
            AppUtils.replaceFragment(LoginFragment.newInstance(), getSupportFragmentManager(), R.id.layout_login);
        }
    }
}
