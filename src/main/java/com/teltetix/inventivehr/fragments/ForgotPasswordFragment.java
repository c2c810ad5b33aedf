/*
 * Walks a user through a three-step password reset on one screen: request an OTP for an employee
 * id, verify the OTP, then set a new password. A single submit button drives the flow, and its
 * label records the current step. Each step starts an AsyncTask that posts a form body through
 * AppUtils.postBytes and, on a success Status in the JSON reply, relabels the button and swaps
 * which input layouts are visible. The login id returned by the first step is kept in a field and
 * sent with the two later requests; a successful reset opens LoginActivity and finishes the host.
 */
package com.teltetix.inventivehr.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activities.LoginActivity;
import com.teltetix.inventivehr.common.AppUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment implements View.OnClickListener {

    //region private Fields

    private static final String TAG = ForgotPasswordFragment.class.getSimpleName();
    private Typeface mediumTypeface, boldTypeface;
    /**
     * Set once in onAttach and used as the Context for network checks, task progress dialogs and
     * the final LoginActivity launch.
     */
    private FragmentActivity hostActivity;
    private RelativeLayout rootLayout;
    private TextView generateText;
    private LinearLayout changePasswordLayout;
    private TextInputEditText empIdInput, otpInput, newPasswordInput, confirmPasswordInput;
    private Button submitButton;
    private TextInputLayout otpInputLayout, empIdInputLayout;
    /**
     * Stays null until the Send OTP reply succeeds and supplies it, so the verify and reset steps
     * use the id the server echoed back rather than the raw employee id text.
     */
    private String loginId = null;
    //endregion

    //region Public Methods

    public static ForgotPasswordFragment newInstance() {
        return new ForgotPasswordFragment();
    }

    //endregion

    //region Overrides and Override Implemented Methods

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast requires the fragment to be attached to a FragmentActivity, or it throws
        // ClassCastException; the null check keeps the first host if onAttach runs again.
        if (hostActivity == null) {
            this.hostActivity = (FragmentActivity) context;
        }
    }

    // The submit button label tracks the current step: Send OTP -> Verify OTP -> Change Password
    @Override
    public void onClick(final View v) {

        // The three step checks are separate ifs rather than else-ifs, but the label only changes
        // in a task's onPostExecute, which runs after this click has returned, so one click runs
        // at most one step.
        if (submitButton.getText().toString().equalsIgnoreCase("Send OTP")) {
            if (empIdInput.getText().toString().trim().isEmpty()) {
                AppUtils.showSnackbar(rootLayout, "Input Field Blank !!", 1000, getActivity().getResources().getColor(R.color.warning));
            } else if (AppUtils.isNetworkAvailable(hostActivity)) {
                // Arguments are positional and shared by all three tasks: flag, login id, OTP, new
                // password, confirm password. Unused slots are passed as empty strings so every
                // body carries all five keys.
                new ForgotPasswordTask(hostActivity).execute("I", empIdInput.getEditableText().toString(), "", "", "");
            } else {
                AppUtils.showSnackbar(rootLayout, getActivity().getResources().getString(R.string.no_internet), 1000, getActivity().getResources().getColor(R.color.warning));
            }
        }


        if (submitButton.getText().toString().equalsIgnoreCase("Verify OTP")) {
            if (otpInput.getText().toString().trim().isEmpty()) {
                AppUtils.showSnackbar(rootLayout, "Input Field Blank !!", 1000, getActivity().getResources().getColor(R.color.warning));
            } else if (AppUtils.isNetworkAvailable(hostActivity)) {
                // Sends the trimmed OTP with the login id stored by the previous step.
                new VerifyOtpTask(hostActivity).execute("F", loginId, otpInput.getText().toString().trim(), "", "");
            } else {
                AppUtils.showSnackbar(rootLayout, getActivity().getResources().getString(R.string.no_internet), 1000, getActivity().getResources().getColor(R.color.warning));
            }
        }

        // Both password fields must be non-empty and must match before the reset request is sent;
        // each failure shows a warning snackbar instead.
        if (submitButton.getText().toString().equalsIgnoreCase("Change Password")) {
            if (newPasswordInput.getText().toString().isEmpty() || confirmPasswordInput.getText().toString().isEmpty()) {
                AppUtils.showSnackbar(rootLayout, "Input Field Blank !!", 1000, getActivity().getResources().getColor(R.color.warning));
            } else if (!newPasswordInput.getText().toString().equalsIgnoreCase(confirmPasswordInput.getText().toString())) {
                AppUtils.showSnackbar(rootLayout, "Password and new password mismatch", 1000, getActivity().getResources().getColor(R.color.warning));
            } else if (AppUtils.isNetworkAvailable(hostActivity)) {
                // The new password is sent untrimmed while the confirmation is trimmed, so
                // trailing spaces on the first field still reach the server.
                new ResetPasswordTask(hostActivity).execute("P", loginId, "", newPasswordInput.getText().toString(), confirmPasswordInput.getText().toString().trim());
            } else {
                AppUtils.showSnackbar(rootLayout, getActivity().getResources().getString(R.string.no_internet), 1000, getActivity().getResources().getColor(R.color.warning));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View inflatedView = inflater.inflate(R.layout.fragment_forgetpassword, container, false);

        //region View initialization

        rootLayout = inflatedView.findViewById(R.id.rootLayout);
        generateText = inflatedView.findViewById(R.id.txtGenerate);
        empIdInput = inflatedView.findViewById(R.id.edt_empid);
        otpInput = inflatedView.findViewById(R.id.edt_otp);
        newPasswordInput = inflatedView.findViewById(R.id.edt_newpasssword);
        confirmPasswordInput = inflatedView.findViewById(R.id.edt_confirmnewpassword);
        otpInputLayout = inflatedView.findViewById(R.id.txtinput_otp);
        empIdInputLayout = inflatedView.findViewById(R.id.txtinput_empid);
        changePasswordLayout = inflatedView.findViewById(R.id.lout_changepassword);
        submitButton = inflatedView.findViewById(R.id.button_submit);
        //endregion

        mediumTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_medium.ttf");
        // Typefaces are reloaded from assets on every view creation; only the heading, employee id
        // field and button get them here.
        boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_bold.ttf");
        generateText.setTypeface(boldTypeface);
        empIdInput.setTypeface(mediumTypeface);
        submitButton.setTypeface(mediumTypeface);
        // The fragment itself is the click listener, so onClick sees only this button's clicks.
        submitButton.setOnClickListener(this);

        return inflatedView;
    }

    //endregion

    //region Private Web Service Tasks


    private class ForgotPasswordTask extends AsyncTask<String, String, String> {

        /**
         * Created in onPreExecute and dismissed first thing in onPostExecute, so the dialog spans
         * exactly the lifetime of the request.
         */
        Dialog progressDialog;

        Context context;

        public ForgotPasswordTask(Context ctx) {
            this.context = ctx;
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null when building or posting the body throws, which onPostExecute reports as
            // Server Not Responding.
            String result = null;
            try {
                // Values are concatenated without URL encoding in this task, so the employee id is
                // sent exactly as typed; for example, id 1042 gives
                // Flag=I&LoginId=1042&OTP=&NewPassword=&ConfirmPassword=.
                final String urlParameters =
                        "Flag=" + params[0] +
                                "&LoginId=" + params[1]
                                + "&OTP=" + params[2]
                                + "&NewPassword=" + params[3]
                                + "&ConfirmPassword=" + params[4];
                Log.e(TAG, "#### urlParameters : " + urlParameters);
                final byte[] postData = urlParameters.getBytes(StandardCharsets.UTF_8);
                result = AppUtils.postBytes("https://hr.portal.example/pms/api/Auth/ForgotPassword", postData);
                Log.e(TAG, "Result : " + result);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissal comes before the isAdded check so the dialog still closes when the
            // fragment was detached during the request.
            AppUtils.dismissSafely(progressDialog);
            // Returning early avoids touching views and getActivity() after detachment, where
            // getActivity() would be null.
            if (!isAdded()) {
                return;
            }

            try {
                // A null or empty reply means the request failed or returned nothing; a non-empty
                // reply that is not valid JSON or lacks Status throws JSONException and is only
                // logged, so the user sees no message.
                if (s != null && !s.isEmpty()) {
                    final JSONObject object = new JSONObject(s);

                    if (object.getBoolean("Status")) {
                        submitButton.setText("Verify OTP");
                        // Hides the employee id layout and shows the OTP layout, so the next click
                        // reads otpInput under the Verify OTP label.
                        empIdInputLayout.setVisibility(View.GONE);
                        otpInputLayout.setVisibility(View.VISIBLE);
                        // Later steps depend on this value; if the reply has Status true but no
                        // LoginId, getString throws, the label has already changed, and loginId
                        // stays null.
                        loginId = object.getString("LoginId");
                    } else {
                        AppUtils.showSnackbar(rootLayout, object.getString("Message"), 1000, getActivity().getResources().getColor(R.color.warning));
                    }
                } else {
                    AppUtils.showSnackbar(rootLayout, "Server Not Responding", 1000, getActivity().getResources().getColor(R.color.warning));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before doInBackground, using the Context passed to the
            // constructor.
            progressDialog = AppUtils.showProgressDialog(context);
        }
    }

    private class VerifyOtpTask extends AsyncTask<String, String, String> {

        Dialog progressDialog;

        Context context;

        public VerifyOtpTask(Context ctx) {
            this.context = ctx;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // Builds the same five-key body as the first step; with flag F only the login id
                // and OTP are filled.
                final String urlParameters =
                        "Flag=" + params[0] +
                                "&LoginId=" + params[1]
                                + "&OTP=" + params[2]
                                + "&NewPassword=" + params[3]
                                + "&ConfirmPassword=" + params[4];

                // Only the flag and login id are logged here, leaving the OTP out of the log line.
                Log.e(TAG, "#### urlParameters : Flag=" + params[0] + "&LoginId=" + params[1]);
                final byte[] postData = urlParameters.getBytes(StandardCharsets.UTF_8);
                result = AppUtils.postBytes("https://hr.portal.example/pms/api/Auth/VerifyOtp", postData);
                Log.e(TAG, "Result : " + result);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            AppUtils.dismissSafely(progressDialog);
            if (!isAdded()) {
                return;
            }

            try {
                if (s != null && !s.isEmpty()) {
                    final JSONObject object = new JSONObject(s);

                    // On success every earlier input is hidden and the password section is shown,
                    // which makes Change Password the only reachable step.
                    if (object.getBoolean("Status")) {

                        submitButton.setText("Change Password");
                        otpInputLayout.setVisibility(View.GONE);
                        empIdInputLayout.setVisibility(View.GONE);
                        changePasswordLayout.setVisibility(View.VISIBLE);
                    } else {
                        // The server's Message text is shown as is; a reply with Status false and
                        // no Message throws JSONException and shows nothing.
                        AppUtils.showSnackbar(rootLayout, object.getString("Message"), 1000, getActivity().getResources().getColor(R.color.warning));
                    }
                } else {
                    AppUtils.showSnackbar(rootLayout, "Server Not Responding", 1000, getActivity().getResources().getColor(R.color.warning));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = AppUtils.showProgressDialog(context);
        }
    }


    private class ResetPasswordTask extends AsyncTask<String, String, String> {

        Dialog progressDialog;

        Context context;

        public ResetPasswordTask(Context ctx) {
            this.context = ctx;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // Both passwords are URL-encoded as UTF-8 so characters such as & or = cannot
                // split the form body; flag, login id and the empty OTP are sent unencoded.
                final String urlParameters =
                        "Flag=" + params[0] +
                                "&LoginId=" + params[1]
                                + "&OTP=" + params[2]
                                + "&NewPassword=" + URLEncoder.encode(params[3], "UTF-8")
                                + "&ConfirmPassword=" + URLEncoder.encode(params[4], "UTF-8");
                // Only the flag and login id are logged, keeping both passwords out of the log
                // line.
                Log.e(TAG, "#### urlParameters : Flag=" + params[0] + "&LoginId=" + params[1]);
                final byte[] postData = urlParameters.getBytes(StandardCharsets.UTF_8);
                result = AppUtils.postBytes("https://hr.portal.example/pms/api/Auth/ResetPassword", postData);
                Log.e(TAG, "Result : " + result);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            AppUtils.dismissSafely(progressDialog);
            if (!isAdded()) {
                return;
            }

            try {
                if (s != null && !s.isEmpty()) {
                    final JSONObject object = new JSONObject(s);

                    // A successful reset replaces the whole screen: LoginActivity is started and
                    // the host finishes, so there is no further step and no label change.
                    if (object.getBoolean("Status")) {
                        hostActivity.startActivity(new Intent(hostActivity, LoginActivity.class));
                        hostActivity.finish();
                    } else {
                        // On failure the password section stays visible and the label stays Change
                        // Password, so the user can edit the fields and submit again.
                        AppUtils.showSnackbar(rootLayout, object.getString("Message"), 1000, getActivity().getResources().getColor(R.color.warning));
                    }
                } else {
                    AppUtils.showSnackbar(rootLayout, "Server Not Responding", 1000, getActivity().getResources().getColor(R.color.warning));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = AppUtils.showProgressDialog(context);
        }
    }


    //endregion
}
