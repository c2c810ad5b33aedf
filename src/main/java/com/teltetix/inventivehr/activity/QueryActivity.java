/*
 * Inflates activity_query and shows QueryListFragment in R.id.layout_fragment on a first start.
 */
package com.teltetix.inventivehr.activity;

import android.os.Bundle;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activities.MasterActivity;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.fragments.QueryListFragment;

/**
 * Hosts the query screens in R.id.layout_fragment, starting with the query list. Its theme gives it the action bar the fragments hide and show.
 */
public class QueryActivity extends MasterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query);
        // Runs only with no saved state, because the fragment manager restores whatever screen was
        // showing and replacing it would discard that screen.
        if (savedInstanceState == null) {
            AppUtils.replaceFragment(new QueryListFragment(), getSupportFragmentManager(), R.id.layout_fragment);
        }
    }
}
