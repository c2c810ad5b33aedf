package com.teltetix.inventivehr.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's activities (HomeActivity, PinActivity, AttendanceActivity).
 */
public class MasterActivity extends AppCompatActivity {
}
