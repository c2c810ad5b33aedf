/*
 * Inflates activity_daily_report and, on a fresh start only, replaces the content of
 * R.id.layout_fragment with DailyReportFragment2.
 */
package com.teltetix.inventivehr.activity;

import android.os.Bundle;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activities.MasterActivity;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.fragments.DailyReportFragment2;

/**
 * Hosts the daily report screens in R.id.layout_fragment, starting with the report list. Its theme gives it the action bar the fragments hide and show.
 */
public class DailyReportActivity extends MasterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_report);
        // A restored activity already holds its earlier fragment, so replacing it again here would
        // throw away that fragment and its state.
        if (savedInstanceState == null) {
            AppUtils.replaceFragment(new DailyReportFragment2(), getSupportFragmentManager(), R.id.layout_fragment);
        }
    }
}
