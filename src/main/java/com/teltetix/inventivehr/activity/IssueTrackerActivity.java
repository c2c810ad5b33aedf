/*
 * Inflates activity_issue_tracker and loads IssueListFragment into R.id.layout_fragment on a first
 * launch.
 */
package com.teltetix.inventivehr.activity;

import android.os.Bundle;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activities.MasterActivity;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.fragments.IssueListFragment;

/**
 * Hosts the issue tracker screens in R.id.layout_fragment, starting with the issue list. Its theme gives it the action bar the fragments hide and show.
 */
public class IssueTrackerActivity extends MasterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_tracker);
        // Skipped after recreation, so the restored back stack and fragment state survive instead
        // of being replaced by a new list.
        if (savedInstanceState == null) {
            AppUtils.replaceFragment(new IssueListFragment(), getSupportFragmentManager(), R.id.layout_fragment);
        }
    }
}
