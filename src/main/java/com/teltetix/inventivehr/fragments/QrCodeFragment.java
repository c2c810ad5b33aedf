/*
 * Shows the signed-in employee's profile photo and QR code image. onCreateView loads both images
 * with Glide, using URLs from the user session returned by UserDao, and shows placeholder
 * drawables until each load finishes. The back arrow hands control to the host's back handling.
 * The host's action bar is hidden while this fragment is resumed and shown again when it stops.
 */
package com.teltetix.inventivehr.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.model.UserSession;
import com.mikhaellopez.circularimageview.CircularImageView;

public class QrCodeFragment extends Fragment {

    private FragmentActivity activity;
    /**
     * Stays null when UserDao returns no user. The image loads are then skipped, and both image
     * views keep what the layout gives them.
     */
    private UserSession employee = null;

    private LinearLayout backArrow;
    private CircularImageView profileImage;
    private ImageView qrImage;
    private TextView headerText, instructionText;
    private Typeface mediumTypeface, boldTypeface;

    public QrCodeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        // Hides the host's support action bar while this screen is in front; the host must be an
        // AppCompatActivity with one.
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
        // The host is the Glide context, the asset source for fonts and the target of back
        // presses, so it must be a FragmentActivity.
        activity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr, container, false);

        backArrow = view.findViewById(R.id.backArrow);
        profileImage = view.findViewById(R.id.imageProfile);
        qrImage = view.findViewById(R.id.imgQR);
        headerText = view.findViewById(R.id.txtHeader);
        instructionText = view.findViewById(R.id.txtInstruction);

        mediumTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/os_medium.ttf");
        boldTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/os_bold.ttf");

        headerText.setTypeface(boldTypeface);
        instructionText.setTypeface(mediumTypeface);

        employee = UserDao.getInstance().getUser(activity);
        if (employee != null) {
            try {
                RequestBuilder<Drawable> glideProfileRequest = Glide.with(activity).load(employee.getPhotoUrl());
                // The placeholder set through apply shows in the view while the photo URL loads;
                // into starts the request.
                glideProfileRequest.apply(new RequestOptions()
                        .placeholder(R.drawable.ic_consumer));
                glideProfileRequest.into(profileImage);

                RequestBuilder<Drawable> glideQrRequest = Glide.with(activity).load(employee.getQrUrl());
                glideQrRequest.apply(new RequestOptions()
                        .placeholder(R.drawable.ic_qr));
                glideQrRequest.into(qrImage);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation is left entirely to the host's back handling.
                activity.onBackPressed();
            }
        });

        return view;
    }

}
