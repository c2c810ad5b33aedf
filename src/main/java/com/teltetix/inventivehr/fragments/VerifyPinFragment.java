/*
 * Unlocks the app with a PIN and, where available, a fingerprint. The expected PIN arrives in the
 * arguments from newInstance; the OTP view stores the typed PIN on completion and submits it
 * through onClick, which opens HomeActivity on a match. The forgot-PIN snackbar starts
 * ForgotPinTask, which posts a reset request in the background, saves the returned PIN through
 * UserDao and shows LoginFragment. On Android M and later, onCreateView generates an AES key in
 * the Android Keystore with createKey; initCipher then opens a cipher with that key, which goes to
 * FingerprintCallback. createKey must run first because initCipher uses the keyStore it loads.
 */
package com.teltetix.inventivehr.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activities.HomeActivity;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.common.FingerprintCallback;
import com.teltetix.inventivehr.common.FontUtils;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.model.UserSession;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.mukesh.OtpView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class VerifyPinFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = VerifyPinFragment.class.getSimpleName();


    private FragmentActivity hostActivity;
    private Typeface tfMedium;

    /**
     * Filled from the "userPin" argument in onCreateView, or "" if that key is missing; also sent
     * as the current PIN in the forgot-PIN request.
     */
    private String expectedPin;
    /**
     * Only the OTP completion listener sets this, so a tap on submit before the OTP view is
     * complete finds it null and asks for the PIN.
     */
    private String enteredPin;

    Button submitButton;
    private FrameLayout rootLayout;
    private CircularImageView profileImage;
    private TextView headerText, nameText, forgetPinText;
    private OtpView otpView;
    private ImageView fingerprintIcon;

    /**
     * keyStore and keyGenerator are set by createKey, cipher by initCipher, and cryptoObject wraps
     * that cipher for the fingerprint scan.
     */
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private Cipher cipher;
    private FingerprintManager.CryptoObject cryptoObject;
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;

    /**
     * Generates an AES key under the alias "yourKey" for CBC with PKCS7 padding, usable only after
     * user authentication; initCipher reads the same alias. Any keystore or provider failure is
     * printed and rethrown as PinSetupException.
     */
    private void createKey() throws PinSetupException {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            // The Android Keystore must be loaded, here with null parameters, before it can be
            // used.
            keyStore.load(null);
            keyGenerator.init(new
                    KeyGenParameterSpec.Builder("yourKey", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
            keyGenerator.generateKey();
        } catch (KeyStoreException
                | NoSuchAlgorithmException
                | NoSuchProviderException
                | InvalidAlgorithmParameterException
                | CertificateException
                | IOException exc) {
            exc.printStackTrace();
            throw new PinSetupException(exc);
        }
    }

    /**
     * Read from UserDao in onCreateView; its user id goes into the forgot-PIN request, and its
     * name and image fill the header.
     */
    private UserSession userData = null;

    public VerifyPinFragment() {
    }

    /**
     * Passing the PIN through the arguments bundle keeps it across fragment re-creation; with the
     * bare constructor there are no arguments, and expectedPin stays null.
     */
    public static VerifyPinFragment newInstance(String pin) {
        VerifyPinFragment fragment = new VerifyPinFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userPin", pin);
        fragment.setArguments(bundle);
        return fragment;
    }


    @SuppressLint("SetTextI18n")
    private Snackbar showForgotPinDialog(Context context, FrameLayout rootLayout) {
        // The indefinite length keeps the snackbar on screen until Reset or Cancel dismisses it.
        Snackbar snackbar = AppUtils.createCustomSnackbar(context, rootLayout, BaseTransientBottomBar.LENGTH_INDEFINITE, 580.0f);

        View view = snackbar.getView();
        TextView txtTitle = view.findViewById(R.id.txtTitle);
        TextView txtContent = view.findViewById(R.id.txtContent);
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        Button btnCancel = view.findViewById(R.id.btnCancel);

        txtTitle.setText("Forgot PIN ?");
        txtContent.setText("If you've forgotten PIN, Kindly click Reset button to Re-generate PIN.");

        FontUtils.setTextViewTypeface(FontUtils.FontAsset.TW_BOLD, txtTitle);
        FontUtils.setTextViewTypeface(FontUtils.FontAsset.TW_MEDIUM, txtContent);
        FontUtils.setButtonTypeface(FontUtils.FontAsset.TW_MEDIUM, btnSubmit);
        FontUtils.setButtonTypeface(FontUtils.FontAsset.TW_MEDIUM, btnCancel);

        snackbar.show();

        btnSubmit.setText("Reset");

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without network no request is made and a short warning is shown instead; in both
                // cases the snackbar is dismissed afterwards.
                if (AppUtils.isNetworkAvailable(hostActivity)) {
                    new ForgotPinTask(hostActivity).execute(userData.getUserId(), expectedPin);
                } else {
                    AppUtils.showSnackbar(VerifyPinFragment.this.rootLayout,
                            getActivity().getResources().getString(R.string.no_internet),
                            1000,
                            getActivity().getResources().getColor(R.color.warning));

                }
                if (snackbar != null)
                    snackbar.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snackbar != null)
                    snackbar.dismiss();
            }
        });

        return snackbar;
    }

    /**
     * Takes the user id and the current PIN, in that order, and returns the raw response body, or
     * null on any failure.
     */
    @SuppressLint("StaticFieldLeak")
    private class ForgotPinTask extends AsyncTask<String, String, String> {

        Context context;
        Dialog progressDialog;

        public ForgotPinTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // The values are joined into a form-style body in the order Flag, UserID, UserPin,
                // UserToken.
                String urlParameters = "Flag=FORGOT_PIN"
                        + "&UserID=" + params[0]
                        + "&UserPin=" + params[1]
                        + "&UserToken=NULL";

                // The PIN is left out of the log
                Log.e(TAG, "#### urlParameters : Flag=FORGOT_PIN&UserID=" + params[0]);

                result = AppUtils.postBytes("https://hrportal.example/hrapi/api/UpdateUserPin",
                        urlParameters.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Any exception leaves result null, which onPostExecute reports as the server not
                // responding.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(context);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The dialog is dismissed before the isAdded check so it does not stay on screen after
            // the fragment is removed; a detached fragment then skips all UI work.
            AppUtils.dismissSafely(progressDialog);
            if (!isAdded()) {
                return;
            }

            try {
                // A null or empty response shows "Server Not Responding"; a body that is not a
                // JSON object throws JSONException, which only prints a trace and shows the user
                // nothing.
                if (response != null && !response.isEmpty()) {
                    JSONObject jsonObject = new JSONObject(response);

                    // "Status" must be present and boolean, otherwise getBoolean throws and only a
                    // stack trace is printed. On success the new PIN from "UserPinCode" is stored
                    // in User_Table, and the login screen is shown in the PIN layout.
                    if (jsonObject.getBoolean("Status")) {
                        UserSession pinUser = UserDao.getInstance().getUser(hostActivity);
                        pinUser.setUserPin(jsonObject.getString("UserPinCode"));
                        UserDao.getInstance().updatePin(pinUser, hostActivity);
                        AppUtils.addFragmentOnce(new LoginFragment(), getParentFragmentManager(), R.id.layout_pin);
                    } else {
                        AppUtils.showSnackbar(VerifyPinFragment.this.rootLayout, "Authentication Failed", 1000, getActivity().getResources().getColor(R.color.warning));
                    }
                } else {
                    AppUtils.showSnackbar(VerifyPinFragment.this.rootLayout, "Server Not Responding", 1000, getActivity().getResources().getColor(R.color.warning));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true once an AES/CBC/PKCS7 cipher is initialised for encryption with the "yourKey"
     * key. Returns false when that key has been permanently invalidated, and then no fingerprint
     * scan starts. Other failures become RuntimeExceptions that propagate out of onCreateView. The
     * keyStore loaded by createKey is required.
     */
    public boolean initCipher() {
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(
                    "yourKey", null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException
                | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for intents, dialogs, the keyboard and service lookups; the cast requires a
        // FragmentActivity host.
        this.hostActivity = (FragmentActivity) context;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_submit:
                if (enteredPin == null || enteredPin.isEmpty()) {
                    AppUtils.showSnackbar(rootLayout, "Please Enter Pin", 1000, getActivity().getResources().getColor(R.color.warning));
                } else if (!(enteredPin.length() < 5) || (enteredPin == null)) {
                    if (expectedPin.equals(enteredPin)) {
                        Intent intent = new Intent(hostActivity, HomeActivity.class);
                        // NEW_TASK with CLEAR_TOP, followed by finish, keeps the PIN screen from
                        // staying behind HomeActivity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        hostActivity.finish();
                    } else {
                        AppUtils.showSnackbar(rootLayout, "You have entered wrong Pin", 1000, getActivity().getResources().getColor(R.color.warning));
                        // Clears the OTP view after a mismatch; enteredPin keeps the last value
                        // until the next completion.
                        otpView.setText("");
                    }

                } else {
                    AppUtils.showSnackbar(rootLayout, "You have entered wrong Pin", 1000, getActivity().getResources().getColor(R.color.warning));
                    AppUtils.hideKeyboard(hostActivity);
                }

                break;


            case R.id.txt_forgetpin:
                showForgotPinDialog(hostActivity, rootLayout);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a clone themed AppTheme3, so the layout uses that theme whatever the
        // activity's theme is.
        LayoutInflater localInflater = inflater.cloneInContext(new androidx.appcompat.view.ContextThemeWrapper(getActivity(), R.style.AppTheme3));
        View rootView = localInflater.inflate(R.layout.fragment_verify_pin, container, false);


        // Keeps the soft keyboard hidden when the screen opens.
        hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        rootLayout = rootView.findViewById(R.id.rootLayout);
        headerText = rootView.findViewById(R.id.txtHeader);
        nameText = rootView.findViewById(R.id.txtName);
        forgetPinText = rootView.findViewById(R.id.txt_forgetpin);
        profileImage = rootView.findViewById(R.id.imageProfile);
        otpView = rootView.findViewById(R.id.otp_view);
        submitButton = rootView.findViewById(R.id.button_submit);
        fingerprintIcon = rootView.findViewById(R.id.imgFingerPrint);


        submitButton.setOnClickListener(this);
        forgetPinText.setOnClickListener(this);

        // Only the medium font is kept, and it is applied to the header, name and forgot-PIN
        // texts.
        Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_regular.ttf");
        tfMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_medium.ttf");
        Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_bold.ttf");

        headerText.setTypeface(tfMedium);
        nameText.setTypeface(tfMedium);
        forgetPinText.setTypeface(tfMedium);

        userData = UserDao.getInstance().getUser(hostActivity);

        if (getArguments() != null) {
            expectedPin = getArguments().getString("userPin", "");
        }

        // A completed OTP hides the keyboard, records the PIN and submits it at once, so no tap on
        // submit is needed.
        otpView.setOtpCompletionListener(new com.mukesh.OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                AppUtils.hideKeyboard(hostActivity);
                enteredPin = otp;
                onClick(submitButton);
            }
        });

        nameText.setText(userData.getUserName());

        // Glide loads the profile image from the session, showing ic_consumer as a placeholder
        // while it loads.
        com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = com.bumptech.glide.Glide.with(hostActivity)
                .load(userData.getProfileImage());
        requestBuilder.apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_consumer));
        requestBuilder.into(profileImage);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            keyguardManager = (KeyguardManager) hostActivity.getSystemService(Context.KEYGUARD_SERVICE);
            fingerprintManager = (FingerprintManager) hostActivity.getSystemService(Context.FINGERPRINT_SERVICE);

            // The scan is set up only when fingerprint hardware, the USE_FINGERPRINT permission
            // and enrolled fingerprints are all present; otherwise the icon is hidden.
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()
                    && androidx.core.content.ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED
                    && fingerprintManager.hasEnrolledFingerprints()) {
                // Check whether lock screen security is enabled or not
                if (keyguardManager.isKeyguardSecure()) {
                    // Set up the crypto object for later

                    fingerprintIcon.setVisibility(View.VISIBLE);

                    // A failure here is logged and ends the fingerprint setup; the PIN still works.
                    try {
                        createKey();
                    } catch (PinSetupException e) {
                        e.printStackTrace();
                        return rootView;
                    }
                    // When initCipher returns false the icon stays visible, but no authentication
                    // is started.
                    if (initCipher()) {
                        cryptoObject =
                                new FingerprintManager.CryptoObject(cipher);

                        // FingerprintCallback gets the root layout and handles the scan result;
                        // authentication starts as soon as the view is built.
                        FingerprintCallback fingerprintCallback = new FingerprintCallback(hostActivity, rootLayout);
                        fingerprintCallback.startAuthentication(fingerprintManager, cryptoObject);


                    }
                }
            } else {
                fingerprintIcon.setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    /**
     * Wraps the checked keystore exceptions from createKey so that onCreateView handles them all
     * in one catch.
     */
    private class PinSetupException extends Exception {

        public PinSetupException(Exception exc) {
            super(exc);
        }
    }
}
