/*
 * Inflates activity_travel, the layout TravelActivity also uses, and loads TravelAllowanceFragment
 * into its R.id.layout_fragment container on a first start.
 */
package com.teltetix.inventivehr.activity;

import android.os.Bundle;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activities.MasterActivity;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.fragments.TravelAllowanceFragment;

/**
 * The drawer's and dashboard's "Team TA Entry": hosts TravelAllowanceFragment in
 * R.id.layout_fragment, with the action bar the fragment hides and shows.
 */
public class MyCoinActivity extends MasterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel);
        // The shared layout must keep R.id.layout_fragment for this call to work; on recreation
        // the restored fragment is kept instead.
        if (savedInstanceState == null) {
            AppUtils.replaceFragment(new TravelAllowanceFragment(), getSupportFragmentManager(), R.id.layout_fragment);
        }
    }
}
