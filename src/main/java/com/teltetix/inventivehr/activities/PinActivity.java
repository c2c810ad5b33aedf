/*
 * Picks the PIN screen from the stored session and places it in layout_pin. A user with a
 * non-empty saved PIN gets VerifyPinFragment built with that PIN, and one with an empty PIN gets
 * PinFragment to set one. Without a session no fragment is added.
 */
package com.teltetix.inventivehr.activities;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.fragments.PinFragment;
import com.teltetix.inventivehr.fragments.VerifyPinFragment;
import com.teltetix.inventivehr.model.UserSession;

public class PinActivity extends MasterActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        getSupportActionBar();
        Resources resources = getResources();
        Drawable myDrawable = resources.getDrawable(R.color.transparent);
        UserSession userSession = UserDao.getInstance().getUser(PinActivity.this);
        if(userSession!=null){
            String pin = userSession.getPin();
            if (!pin.isEmpty())
                AppUtils.replaceFragment(VerifyPinFragment.newInstance(pin), getSupportFragmentManager(), R.id.layout_pin);
            else
                AppUtils.replaceFragment(PinFragment.newInstance(), getSupportFragmentManager(), R.id.layout_pin);
        }
    }

    /**
     * The activity finishes whenever it pauses, for example when the user switches apps. Returning
     * never resumes a partly entered PIN; the screen starts again from onCreate.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
