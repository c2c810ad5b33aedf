/*
 * Lets the signed-in user choose a login pin, checks it locally, sends it to the HR server and
 * stores the pin the server returns. onCreateView loads the stored UserSession through UserDao and
 * wires two text watchers that update the label and image while the user types. onClick validates
 * both fields and, when a network is available, starts CreatePinTask with the user id and pin. The
 * task shows a progress dialog, posts the request off the main thread, and on success saves the
 * returned pin with updatePin, opens HomeActivity and finishes this activity.
 */
package com.teltetix.inventivehr.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activities.HomeActivity;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.model.UserSession;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class PinFragment extends Fragment implements View.OnClickListener {

    // TAG
    private static final String TAG = PinFragment.class.getSimpleName();

    //Views
    private RelativeLayout rootLayout;
    private TextView generateLabel, nameText, instructionText;
    private ImageView pinImage;
    private TextInputEditText pinInput, confirmPinInput;
    private Button generateButton;

    //Reference
    private FragmentActivity activity;

    private Typeface mediumFont, boldFont;

    /**
     * Loaded in onCreateView and used by onClick for the user id sent with the pin; it is not
     * reloaded afterwards.
     */
    private UserSession user = null;


    public static PinFragment newInstance() {
        return new PinFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the first attached context is kept, even if the fragment is attached again.
        if (activity == null) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onClick(View v) {

        // The checks run in this order, and the first failure shows one warning snackbar and
        // stops: either field blank after trimming; trimmed values differing, which also clears
        // both fields; either raw value shorter than 5 characters; no network. For example "12345"
        // in both fields passes every check, while "12345" and "12354" clears both fields.
        if (v == generateButton) {
            String message = null;
            RelativeLayout parentLayout = null;
            Integer duration = null;
            int color;

            if (pinInput.getText().toString().trim().isEmpty() || confirmPinInput.getText().toString().trim().isEmpty()) {
                message = "Please enter the pin";
                parentLayout = rootLayout;
                duration = 1000;
                color = getActivity().getResources().getColor(R.color.warning);
                AppUtils.showSnackbar(parentLayout, message, duration, color);
            } else if (!pinInput.getText().toString().trim().equals(confirmPinInput.getText().toString().trim())) {
                pinInput.setText("");
                confirmPinInput.setText("");
                message = "Pin Mismatch";
                parentLayout = rootLayout;
                duration = 1000;
                color = getActivity().getResources().getColor(R.color.warning);
                AppUtils.showSnackbar(parentLayout, message, duration, color);
            } else if (pinInput.getText().toString().length() < 5 || confirmPinInput.getText().toString().length() < 5) {
                message = "Pin length should be 5 digits";
                parentLayout = rootLayout;
                duration = 1000;
                color = getActivity().getResources().getColor(R.color.warning);
                AppUtils.showSnackbar(parentLayout, message, duration, color);
            } else {
                if (AppUtils.isNetworkAvailable(activity)) {
                    // The untrimmed text of the first field is what gets sent as the pin.
                    new CreatePinTask(activity).execute(user.getUserId(), pinInput.getEditableText().toString());
                } else {
                    message = getActivity().getResources().getString(R.string.no_internet);
                    parentLayout = rootLayout;
                    duration = 1000;
                    color = getActivity().getResources().getColor(R.color.warning);
                    AppUtils.showSnackbar(parentLayout, message, duration, color);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin, container, false);

        rootLayout = view.findViewById(R.id.rootLayout);
        pinImage = view.findViewById(R.id.imgPin);
        generateLabel = view.findViewById(R.id.txtGenerate);
        nameText = view.findViewById(R.id.txtName);
        instructionText = view.findViewById(R.id.txtIns);
        pinInput = view.findViewById(R.id.edt_enterpin);
        confirmPinInput = view.findViewById(R.id.edt_re_enterpin);
        generateButton = view.findViewById(R.id.button_pingenerate);

        Typeface regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_regular.ttf");
        mediumFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_medium.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_bold.ttf");

        generateLabel.setTypeface(boldFont);
        instructionText.setTypeface(mediumFont);
        nameText.setTypeface(mediumFont);
        pinInput.setTypeface(mediumFont);
        confirmPinInput.setTypeface(mediumFont);
        generateButton.setTypeface(mediumFont);

        generateButton.setOnClickListener(this);

        // This stored session supplies both the displayed name and the user id sent with the
        // request.
        user = UserDao.getInstance().getUser(activity);

        nameText.setText(user.getUsername());


        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The label switches to the re-entry prompt exactly when the first field holds 5
                // characters; a sixth character switches it back.
                if (pinInput.getText().toString().length() == 5) {
                    generateLabel.setText("Re-enter Pin");
                } else {
                    generateLabel.setText("Generate Login Pin");
                }
            }
        });

        confirmPinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String pinString = pinInput.getText().toString();
                // The image changes only while the first field holds exactly 5 characters. It then
                // shows the confirm image when both fields match character for character,
                // untrimmed.
                if (pinString.length() == 5) {
                    if (!confirmPinInput.getText().toString().equals(pinString)) {
                        pinImage.setImageResource(R.drawable.ic_generate_pin);
                    } else {
                        pinImage.setImageResource(R.mipmap.confirm_pin);
                    }
                }
            }
        });

        return view;
    }

    @SuppressLint("StaticFieldLeak")
    private class CreatePinTask extends AsyncTask<String, String, String> {

        /**
         * The context is needed to create the dialog in onPreExecute; progressDialog carries that
         * dialog over to onPostExecute.
         */
        Context context;
        Dialog progressDialog;

        public CreatePinTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The dialog is dismissed before the isAdded check, so it closes even when the
            // fragment has left its activity. Views and getActivity are touched only while the
            // fragment is still attached.
            AppUtils.dismissSafely(progressDialog);
            if (!isAdded()) {
                return;
            }

            try {
                String message = null;
                RelativeLayout parentLayout = null;
                Integer duration = null;
                int color = 0;

                // Null or empty means doInBackground caught an exception or the server returned
                // nothing.
                if (s == null || s.isEmpty()) {
                    message = "Server Not Responding";
                    parentLayout = rootLayout;
                    duration = 1000;
                    color = getActivity().getResources().getColor(R.color.warning);
                    AppUtils.showSnackbar(parentLayout, message, duration, color);
                } else {
                    JSONObject result = new JSONObject(s);

                    // A response whose "Status" is true must also carry "UserPinCode". A missing
                    // key or malformed JSON throws JSONException, which is only printed, so no
                    // snackbar appears.
                    if (result.getBoolean("Status")) {
                        // The session is read again, and the server's UserPinCode, not the typed
                        // text, is stored; updatePin changes only that column.
                        UserSession newUser = UserDao.getInstance().getUser(activity);
                        newUser.setUserPin(result.getString("UserPinCode"));
                        UserDao.getInstance().updatePin(newUser, activity);

                        Intent i = new Intent(activity, HomeActivity.class);
                        // CLEAR_TOP removes activities above an existing HomeActivity in its task,
                        // and finishing the current activity keeps the pin screen from coming back
                        // on Back.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        activity.finish();
                    } else {
                        message = "Authentication Failed";
                        parentLayout = rootLayout;
                        duration = 1000;
                        color = getActivity().getResources().getColor(R.color.warning);
                        AppUtils.showSnackbar(parentLayout, message, duration, color);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            /*
             * 0 : UserID
             * 1 : UserPin
             * */

            String result = null;
            try {
                // Builds a form-style body that is sent as UTF-8 bytes through AppUtils.postBytes;
                // any exception leaves the result null, which onPostExecute reports as Server Not
                // Responding.
                String urlParam = "Flag=CREATE_PIN&UserID=" + strings[0] + "&UserPin=" + strings[1];

                // The pin is kept out of the log
                Log.e(TAG, "#### " + "urlParameters : Flag=CREATE_PIN&UserID=" + strings[0]);

                result = AppUtils.postBytes("https://hr.example/hrapi/api/UpdateUserPin", urlParam.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the dialog is showing before the
            // request starts.
            progressDialog = AppUtils.showProgressDialog(context);
        }
    }
}
