/*
 * Inflates activity_summary and, unless the activity is being restored, replaces the content of
 * R.id.layout_fragment with a new SummaryFragment.
 */
package com.teltetix.inventivehr.activity;

import android.os.Bundle;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activities.MasterActivity;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.fragments.SummaryFragment;

/**
 * Host of the attendance summary, opened from the dashboard tile: shows SummaryFragment in
 * R.id.layout_fragment.
 */
public class SummaryActivity extends MasterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);
        // A recreated activity gets its SummaryFragment back from the fragment manager, so no
        // second one is created.
        if (savedInstanceState == null) {
            AppUtils.replaceFragment(new SummaryFragment(), getSupportFragmentManager(), R.id.layout_fragment);
        }
    }
}
