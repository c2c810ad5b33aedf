/*
 * Shows a confirmation screen after a request has been submitted, with an animated check image and
 * a header and body chosen by the "KEY" string in the fragment's arguments. The action bar is
 * hidden while the fragment is resumed and shown again when it stops. The Done button starts
 * HomeActivity and finishes the host activity.
 */
package com.teltetix.inventivehr.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activities.HomeActivity;

public class ActionDoneFragment extends Fragment implements View.OnClickListener {

    private TextView headerText, contentText;
    private FragmentActivity activity;
    private Typeface regularFont, boldFont;
    private Bundle bundle = null;
    private String title, message;
    private Button doneButton;
    private ImageView checkImage;

    /**
     * The cast requires the host to be an AppCompatActivity; onStop shows the bar again.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    /**
     * Kept for onClick, which needs an activity to start HomeActivity from and then finish.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (FragmentActivity) context;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnDone) {
            // Finishing the host after starting HomeActivity means Back from home does not return
            // to this confirmation.
            startActivity(new Intent(activity, HomeActivity.class));
            activity.finish();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_action_done, container, false);
        headerText = view.findViewById(R.id.txtHeader);
        contentText = view.findViewById(R.id.txtContent);
        LinearLayout chkLayout = view.findViewById(R.id.layoutChk);
        checkImage = view.findViewById(R.id.img_check);
        doneButton = view.findViewById(R.id.btnDone);

        regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_regular.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_bold.ttf");

        headerText.setTypeface(boldFont);
        contentText.setTypeface(regularFont);

        doneButton.setOnClickListener(this);

        ((Animatable) checkImage.getDrawable()).start();

        // Without arguments, the texts stay as the layout defines them.
        bundle = getArguments();

        if (bundle != null) {
            title = bundle.getString("KEY");
            message = bundle.getString("message");

            // Each KEY value is tested in turn, and only a matching block sets the texts, so an
            // unknown KEY leaves the layout texts in place. For Leave, the message must hold at
            // least one period, and the ID is the text after the first one. For example "Request
            // saved.L42" splits into ["Request saved", "L42"], so the header reads "Leave ID:L42
            // Applied Successfully".
            if (bundle.getString("KEY").equals("Leave")) {
                String[] tokens = message.split("[.]");
                String leaveID = tokens[1];
                headerText.setText(title + " ID:" + leaveID + " Applied Successfully");
                contentText.setText("Your leave request " + leaveID + " has been raised successfully kindly wait for approval.");
            }
            if (bundle.getString("KEY").equals("Expense")) {
                headerText.setText(title + " Claimed Successfully");
                contentText.setText("Your Claim request has been raised successfully kindly wait for approval.");
            }
            if (bundle.getString("KEY").equals("Travel")) {
                headerText.setText(title + " Raised Successfully");
                contentText.setText("Your travel request has been raised successfully kindly wait for approval.");
            }
            if (bundle.getString("KEY").equals("Query")) {
                headerText.setText(title + " Raised Successfully");
                contentText.setText("Your Query has been raised successfully kindly wait for response.");
            }

            // TERF puts the passed message itself into the body rather than fixed text.
            if (bundle.getString("KEY").equals("TERF")) {
                headerText.setText(title + " Raised Successfully");
                contentText.setText(message + " kindly wait for approval.");
            }
            // TAEntry and Coin ignore the title and use fixed headers.
            if (bundle.getString("KEY").equals("TAEntry")) {
                headerText.setText("Submitted Successfully");
                contentText.setText("Team TA Entry has been submitted successfully kindly wait for response.");
            }
            if (bundle.getString("KEY").equals("Coin")) {
                headerText.setText("Request Raised");
                contentText.setText("Awesome, you've successfully placed a request for rupees disbursement.");
            }
        }
        return view;
    }
}
