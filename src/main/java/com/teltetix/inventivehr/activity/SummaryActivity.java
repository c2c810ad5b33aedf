package com.teltetix.inventivehr.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.teltetix.inventivehr.fragments.SummaryFragment;

/**
 * Host of the attendance summary, opened from the dashboard tile.
 */
public class SummaryActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SummaryFragment()).commit();
        }
    }
}
