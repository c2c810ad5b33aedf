/*
 * Inflates activity_leave and places LeaveListFragment in R.id.layout_fragment when the activity
 * is created fresh.
 */
package com.teltetix.inventivehr.activity;

import android.os.Bundle;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activities.MasterActivity;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.fragments.LeaveListFragment;

/**
 * Hosts the leave screens in R.id.layout_fragment, starting with the leave list. Its theme gives it
 * the action bar the fragments hide and show.
 */
public class LeaveActivity extends MasterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave);
        // Recreation brings back the fragments the manager held; replacing them here would send
        // the user back to the list.
        if (savedInstanceState == null) {
            AppUtils.replaceFragment(new LeaveListFragment(), getSupportFragmentManager(), R.id.layout_fragment);
        }
    }
}
