/*
 * Shows the forgot-password screen by setting the activity layout and then placing a new
 * ForgotPasswordFragment into its layout_forget container. The layout must be set first so that
 * container exists, and the fragment is replaced on every onCreate.
 */
package com.teltetix.inventivehr.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.fragments.ForgotPasswordFragment;

public class ForgotPasswordActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        AppUtils.replaceFragment(ForgotPasswordFragment.newInstance(), getSupportFragmentManager(), R.id.layout_forget);
    }
}
