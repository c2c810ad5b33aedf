/*
 * Shows a help screen with a back arrow and a button that places a phone call to a fixed number.
 * The host's action bar is hidden from onResume and shown again on stop, so the host must be an
 * AppCompatActivity that has an action bar. The back arrow clears the whole back stack and then
 * adds the dashboard into R.id.layout_fragment. The button asks for the CALL_PHONE permission
 * through Dexter and starts the call only once that permission is granted.
 */
package com.teltetix.inventivehr.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.common.AppUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

public class HelpFragment extends Fragment implements View.OnClickListener {


    /**
     * Set in onAttach and used as the Context for the permission request and for starting the
     * call.
     */
    private FragmentActivity activity;
    private TextView headerText, helpText, contentText, numberText;
    private LinearLayout backArrow;
    private Typeface mediumFont, boldFont;
    private Button doneButton;

    public HelpFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_help, container, false);

        helpText = v.findViewById(R.id.txtHelp);
        contentText = v.findViewById(R.id.txtContent);
        numberText = v.findViewById(R.id.txtNumber);
        doneButton = v.findViewById(R.id.btnDone);

        // Fonts are loaded from assets every time the view is created, and a missing asset file
        // makes createFromAsset throw.
        mediumFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_medium.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_bold.ttf");
        backArrow = v.findViewById(R.id.backArrow);
        headerText = v.findViewById(R.id.txtHeader);

        headerText.setTypeface(boldFont);
        helpText.setTypeface(mediumFont);
        contentText.setTypeface(boldFont);
        numberText.setTypeface(boldFont);


        backArrow.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.backArrow:

                // Pops come from the activity's FragmentManager, while the dashboard below is
                // added through getParentFragmentManager.
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                // The count is read once before the loop, so popBackStack runs a fixed number of times even
                // if the back stack changes meanwhile.
                int backStackEntryCount = fragmentManager.getBackStackEntryCount();

                for (int i = 0; i < backStackEntryCount; i++) {
                    // popBackStack only queues each pop, and the queued pops run later on the main
                    // thread rather than during this loop.
                    fragmentManager.popBackStack();
                }

                AppUtils.addFragmentOnce(DashboardFragment.newInstance(), getParentFragmentManager(), R.id.layout_fragment);


                break;

            case R.id.btnDone:

                requestCallPermission();
                break;
        }

    }


    private void requestCallPermission() {
        try {
            // Any exception thrown while setting up the permission check is printed, and no call
            // is placed.
            Dexter.withActivity(activity)
                    .withPermission(Manifest.permission.CALL_PHONE)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {

                            // ACTION_CALL dials at once, with no confirmation step in the dialer,
                            // which is why CALL_PHONE has to be granted first.
                            @SuppressLint("MissingPermission") Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + "5550123456"));
                            activity.startActivity(callIntent);


                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            // On denial no call is made and nothing is shown to the user.
                            response.isPermanentlyDenied();
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {

                            // Continues straight to the system prompt without showing an
                            // explanation first.
                            token.continuePermissionRequest();
                        }
                    }).check();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
