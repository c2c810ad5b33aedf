/*
 * Inflates activity_expense and, only when nothing was saved, puts ExpenseListFragment into
 * R.id.layout_fragment as the first screen.
 */
package com.teltetix.inventivehr.activity;

import android.os.Bundle;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activities.MasterActivity;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.fragments.ExpenseListFragment;

/**
 * Hosts the expense screens in R.id.layout_fragment, starting with the expense list. Its theme gives it
 * the action bar the fragments hide and show.
 */
public class ExpenseActivity extends MasterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense);
        // Null state means a first launch; on recreation the fragment manager brings back the
        // screen that was showing, which may be deeper than the list.
        if (savedInstanceState == null) {
            AppUtils.replaceFragment(new ExpenseListFragment(), getSupportFragmentManager(), R.id.layout_fragment);
        }
    }
}
