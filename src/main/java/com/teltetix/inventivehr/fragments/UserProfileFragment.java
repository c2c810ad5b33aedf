/*
 * Shows the signed-in employee's profile: job details, personal and contact data, education,
 * previous employment and photo. onCreateView binds the views, applies fonts and reads the stored
 * UserSession. When online, ProfileLoadTask posts the employee ID, fills the views from the reply,
 * and keeps the reply's QR code and photo URL in fields. When offline, after a 3000 ms shimmer,
 * only the stored name, employee number and photo are shown. The update button copies the kept QR
 * code and photo URL into the stored session, so it does something only after a load has reached
 * the photo field.
 */
package com.teltetix.inventivehr.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.common.FontUtils;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.model.UserSession;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileFragment extends Fragment implements View.OnClickListener {
    private LinearLayout backArrow, rootLayout, imageLayout, jobLayout;
    private TextView headerText, employeeIdText, emailText, designationText, departmentText, subDepartmentText, joiningDateText;
    private TextView nameText, designationLabel, departmentLabel, subDepartmentLabel, joiningDateLabel;
    private TextView personalInfoLabel, fatherNameLabel, fatherName, dobLabel, dob, mobileLabel, mobileNo, emergencyContactLabel, emergencyContact;
    private TextView currentAddressLabel, currentAddress, educationInfoLabel, education, university;
    private TextView prevEmploymentLabel, totalExperienceLabel, totalExperience, employerNameLabel, employerName, prevDesignationLabel, prevDesignation;
    private CircularImageView profileImage;
    private FragmentActivity activity;
    /**
     * Read once in onCreateView; the photo dialog and the offline fallback both use it, while the
     * online path shows server data instead.
     */
    private UserSession employee;
    private ScrollView contentLayout;
    private ShimmerFrameLayout shimmerView;
    /**
     * Both are set only by ProfileLoadTask, with qrCode set first, and are read only by the update
     * button.
     */
    private String qrCode, photoUrl;
    private ImageButton updateImageButton;

    @Override
    public void onPause() {
        shimmerView.stopShimmer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar stays hidden while this screen is resumed; onStop shows it again, and
        // both need an AppCompatActivity host.
        shimmerView.startShimmer();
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
        // A host that is not a FragmentActivity throws ClassCastException here; the stored
        // reference is used for Glide, assets and the session store.
        activity = (FragmentActivity) context;

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.backArrow:
                // Gives back navigation to the host instead of starting a new activity.
                activity.onBackPressed();
                break;
            case R.id.imageProfile:
                // The dialog shows the photo URL from the stored session, not the one from the
                // latest server reply, until the update button has saved the new one.
                AppUtils.showImageDialog(activity, employee.getPhotoUrl());
                break;

            case R.id.imgUpdate:
                // Writes the QR code and photo URL from the last profile load into the stored
                // session. Before any load has filled them, both fields are still null and nothing
                // is written.
                if (photoUrl == null) {
                    break;
                }
                // Reads the current session, overwrites only its QR code and photo URL, and saves
                // it through updatePhotoAndQr; all other session fields are left as they were.
                UserSession session = UserDao.getInstance().getUser(activity);
                session.setQrCode(qrCode);
                session.setPhotoUrl(photoUrl);
                UserDao.getInstance().updatePhotoAndQr(session, activity);


                // The confirmation is shown on every tap that passes the null check, whether or
                // not the values differ from those already stored.
                Toast toast = Toast.makeText(activity, "  Photo and QR code are updated... \n  click only when change made...  ", Toast.LENGTH_LONG);

                View view = toast.getView();

                // From Android 11 (target 30+) a text toast has no view to restyle.
                if (view != null) {
                //Gives the Toast a custom background
                view.setBackgroundResource(R.drawable.cell_shape5);

                //Gets the TextView from the Toast so it can be edited
                TextView text = view.findViewById(android.R.id.message);
                // Forces white text so the message can be read on the custom background.
                text.setTextColor(Color.parseColor("#ffffff"));
                FontUtils.setTextViewTypeface(FontUtils.FontAsset.TW_REGULAR, text);
                }

                // Shown whether or not the restyling above could be applied.
                toast.show();

                break;
        }

    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_user_profile, container, false);
        shimmerView = v.findViewById(R.id.shimmer_view);
        contentLayout = v.findViewById(R.id.contentLayout);
        rootLayout = v.findViewById(R.id.rootLayout);
        backArrow = v.findViewById(R.id.backArrow);
        LinearLayout designationLayout = v.findViewById(R.id.layoutDesignation);
        LinearLayout layoutDept = v.findViewById(R.id.layoutDept);
        LinearLayout layoutContainer = v.findViewById(R.id.layoutContainer);
        jobLayout = v.findViewById(R.id.layoutJob);
        LinearLayout layoutDoj = v.findViewById(R.id.layoutDoj);
        imageLayout = v.findViewById(R.id.imgLayout);
        headerText = v.findViewById(R.id.txtHeader);
        profileImage = v.findViewById(R.id.imageProfile);
        updateImageButton = v.findViewById(R.id.imgUpdate);
        employeeIdText = v.findViewById(R.id.txtEmpId);
        nameText = v.findViewById(R.id.txtName);
        emailText = v.findViewById(R.id.txtMailId);
        designationLabel = v.findViewById(R.id.lblDesignation);
        designationText = v.findViewById(R.id.txtDesignation);
        departmentLabel = v.findViewById(R.id.lblDept);
        departmentText = v.findViewById(R.id.txtDept);
        subDepartmentLabel = v.findViewById(R.id.lblSubDept);
        subDepartmentText = v.findViewById(R.id.txtSubDept);
        joiningDateLabel = v.findViewById(R.id.lblDOJ);
        joiningDateText = v.findViewById(R.id.txtDOJ);
        personalInfoLabel = v.findViewById(R.id.lblPersonalInfo);
        fatherNameLabel = v.findViewById(R.id.lblFatherName);
        fatherName = v.findViewById(R.id.txtFatherName);
        dobLabel = v.findViewById(R.id.lblDOB);
        dob = v.findViewById(R.id.txtDOB);
        mobileLabel = v.findViewById(R.id.lblMobileNo);
        mobileNo = v.findViewById(R.id.txtMobileNo);
        emergencyContactLabel = v.findViewById(R.id.lblEmgContact);
        emergencyContact = v.findViewById(R.id.txtEmgContact);
        currentAddressLabel = v.findViewById(R.id.lblCurrAddress);
        currentAddress = v.findViewById(R.id.txtCurrAddress);
        educationInfoLabel = v.findViewById(R.id.lblEducationalInfo);
        education = v.findViewById(R.id.txtEducation);
        university = v.findViewById(R.id.lblUniversity);
        prevEmploymentLabel = v.findViewById(R.id.lblPrevEmpInfo);
        totalExperienceLabel = v.findViewById(R.id.lblTotalExperience);
        totalExperience = v.findViewById(R.id.txtTotalExperience);
        employerNameLabel = v.findViewById(R.id.lblEmployerName);
        employerName = v.findViewById(R.id.txtEmployerName);
        prevDesignationLabel = v.findViewById(R.id.lblPrevDesignation);
        prevDesignation = v.findViewById(R.id.txtPrevDesignation);

        // Fonts are loaded from the host's assets. Labels use the regular face, values the medium
        // face, and the header the bold face.
        Typeface regularFont = Typeface.createFromAsset(activity.getAssets(), "fonts/os_regular.ttf");
        Typeface mediumFont = Typeface.createFromAsset(activity.getAssets(), "fonts/os_medium.ttf");
        Typeface boldFont = Typeface.createFromAsset(activity.getAssets(), "fonts/os_bold.ttf");
        headerText.setTypeface(boldFont);
        employeeIdText.setTypeface(mediumFont);
        nameText.setTypeface(mediumFont);
        emailText.setTypeface(mediumFont);
        designationLabel.setTypeface(regularFont);
        designationText.setTypeface(mediumFont);
        departmentLabel.setTypeface(regularFont);
        departmentText.setTypeface(mediumFont);
        subDepartmentLabel.setTypeface(regularFont);
        subDepartmentText.setTypeface(mediumFont);
        joiningDateLabel.setTypeface(regularFont);
        joiningDateText.setTypeface(mediumFont);
        personalInfoLabel.setTypeface(regularFont);
        fatherNameLabel.setTypeface(regularFont);
        fatherName.setTypeface(mediumFont);
        dobLabel.setTypeface(regularFont);
        dob.setTypeface(mediumFont);
        mobileLabel.setTypeface(regularFont);
        mobileNo.setTypeface(mediumFont);
        emergencyContactLabel.setTypeface(regularFont);
        emergencyContact.setTypeface(mediumFont);
        currentAddressLabel.setTypeface(regularFont);
        currentAddress.setTypeface(mediumFont);
        educationInfoLabel.setTypeface(regularFont);
        education.setTypeface(mediumFont);
        university.setTypeface(regularFont);
        prevEmploymentLabel.setTypeface(regularFont);
        totalExperienceLabel.setTypeface(regularFont);
        totalExperience.setTypeface(mediumFont);
        employerNameLabel.setTypeface(regularFont);
        employerName.setTypeface(mediumFont);
        prevDesignationLabel.setTypeface(regularFont);
        prevDesignation.setTypeface(mediumFont);
        backArrow.setOnClickListener(this);
        updateImageButton.setOnClickListener(this);

        profileImage = v.findViewById(R.id.imageProfile);
        // Get the stored user data
        employee = UserDao.getInstance().getUser(activity);

        if (AppUtils.isNetworkAvailable(activity)) {
            // The request carries only the employee ID from the stored session.
            new ProfileLoadTask(activity).execute(employee.getEmployeeId());
        } else {
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The callback runs 3000 ms later, when the fragment may already be detached.
                    // Returning early keeps getActivity and Glide from being used without a host.
                    if (!isAdded()) {
                        return;
                    }
                    shimmerView.stopShimmer();
                    shimmerView.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    nameText.setText(employee.getEmployeeName());
                    // Shows the employee number, which is a separate field from the employee ID
                    // used for the request.
                    employeeIdText.setText("Employee ID: " + employee.getEmployeeNo());

                    // Loads the stored photo into the circular view, with ic_consumer as the
                    // placeholder while it loads.
                    RequestBuilder<Drawable> drawableTypeRequest = Glide.with(activity).load(employee.getPhotoUrl());
                    drawableTypeRequest.apply(new RequestOptions().placeholder(R.drawable.ic_consumer));
                    drawableTypeRequest.into(profileImage);
                    AppUtils.showSnackbar(rootLayout, getActivity().getResources().getString(R.string.no_internet), 1000, getActivity().getResources().getColor(R.color.warning));
                }
            }, 3000);
        }
        profileImage.setOnClickListener(this);
        return v;
    }

    private class ProfileLoadTask extends AsyncTask<String, String, String> {

        public ProfileLoadTask(Context context) {
            WeakReference<Context> contextWeakReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // The body is a single form field, e.g. E12 gives EmpId=E12, sent as UTF-8 bytes.
                String postContent = "EmpId=" + params[0];
                result = AppUtils.postBytes("https://hr.example/hrapi/api/EmpData", postContent.getBytes(StandardCharsets.UTF_8));
            } catch (Exception ex) {
                ex.printStackTrace();

            }
            return result;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);


            if (data != null) {
                try {
                    // The content is made visible before parsing, so a JSONException part way
                    // through leaves the views already filled showing next to the ones left
                    // untouched.
                    contentLayout.setVisibility(View.VISIBLE);
                    imageLayout.setVisibility(View.VISIBLE);
                    JSONObject root = new JSONObject(data);
                    JSONArray jsonArray = root.getJSONArray("EmpDataList");
                    // Every entry writes into the same views, so if the array holds several
                    // entries the last one wins. An empty array leaves the views untouched.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject userObject = jsonArray.getJSONObject(i);
                        nameText.setText(userObject.getString("EmpName"));
                        employeeIdText.setText("Employee ID: " + userObject.getString("EmpNo"));
                        emailText.setText("Email ID: " + userObject.getString("OfficiaEmailId"));
                        designationText.setText(userObject.getString("DesignName"));
                        departmentText.setText(userObject.getString("DeptName"));
                        // An empty sub-department clears the text and does not keep an old value.
                        if (userObject.getString("SubDepartmentName") != null && !userObject.getString("SubDepartmentName").isEmpty()) {
                            subDepartmentText.setText(userObject.getString("SubDepartmentName"));
                        } else {
                            subDepartmentText.setText("");
                        }

                        joiningDateText.setText(userObject.getString("DateOfJoining"));

                        fatherName.setText(userObject.getString("FatherName"));
                        dob.setText(userObject.getString("DateOfBirth"));
                        mobileNo.setText(userObject.getString("Mobile"));
                        String alternateNo = userObject.getString("AlternateNo");
                        emergencyContact.setText(alternateNo);
                        currentAddress.setText(userObject.getString("CurrentAdd1"));
                        // Joins the qualification and its year, e.g. B.Sc and 2015 become B.Sc -
                        // 2015.
                        education.setText(userObject.getString("QualificationDesc") + " - " + userObject.getString("QualificationYear"));
                        university.setText(userObject.getString("QualificationUniversity"));

                        // With no previous company the whole previous-job section is hidden.
                        // Nothing here makes it visible again.
                        if (userObject.getString("PreCompanyName") != null && !userObject.getString("PreCompanyName").isEmpty()) {
                            employerName.setText(userObject.getString("PreCompanyName"));
                            totalExperience.setText(userObject.getString("TotalExperience"));
                            prevDesignation.setText(userObject.getString("PreCompanyDesignation"));
                        } else {
                            jobLayout.setVisibility(View.GONE);
                        }

                        // Kept for the update button
                        qrCode = userObject.getString("QR");
                        // Set after qrCode, so if the QR key is missing the exception is thrown
                        // first, photoUrl stays null, and the update button keeps doing nothing.
                        photoUrl = userObject.getString("Photo");
                        // Loading Profile Image...
                        if (!AppUtils.isBlank(photoUrl)) {
                            RequestBuilder<Drawable> drawableTypeRequest = Glide.with(activity).load(photoUrl);
                            drawableTypeRequest.apply(new RequestOptions().placeholder(R.drawable.ic_consumer));
                            drawableTypeRequest.into(profileImage);
                        }


                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                // Reached after success or a parse error, so the placeholder is removed once any
                // reply arrives.
                shimmerView.stopShimmer();
                shimmerView.setVisibility(View.GONE);
            } else {
                // On failure the shimmer keeps running for another 3000 ms and then hides. This
                // branch does not make the content visible or show an error.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shimmerView.stopShimmer();
                        shimmerView.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Starts the placeholder on the main thread before doInBackground runs, so it covers
            // the whole request.
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
        }
    }
}
