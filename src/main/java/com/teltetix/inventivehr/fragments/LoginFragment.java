/*
 * Shows the sign-in screen, posts the login ID, password and push token to a login endpoint on a
 * background task, and on a true Status stores the returned user locally. After storing, a second
 * background task posts device details and the current latitude and longitude to an audit
 * endpoint, and only a true Status from that call opens the PIN screen. Alongside this, the
 * fragment asks for location permissions, builds a fused location request and checks device
 * location settings. The request built while the view is created is registered in onResume and
 * removed in onPause, and each fix refreshes the coordinate strings that the audit sends.
 */
package com.teltetix.inventivehr.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.iid.FirebaseInstanceId;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activities.ForgotPasswordActivity;
import com.teltetix.inventivehr.activities.PinActivity;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.common.LocationTask;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.listeners.ResultCallback;
import com.teltetix.inventivehr.model.UserSession;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment  extends Fragment
        implements View.OnClickListener, LocationListener {
    private static final String TAG = LoginFragment.class.getSimpleName();
    /**
     * Set in onAttach, which runs before onCreateView, so it is non-null in every later callback;
     * permission checks, the settings client and both tasks use it as their context.
     */
    private FragmentActivity activity;


    private TextInputEditText loginIdInput, passwordInput;
    private TextView headerText, needHelpText, forgotPasswordText;
    private RelativeLayout rootLayout;

    /**
     * Filled from the login response; its emptiness picks a branch in LoginTask.onPostExecute, but
     * both branches store the same fields.
     */
    private String userPinCode;
    GoogleMap googleMap;
    /**
     * Passed with the resolution dialog to startResolutionForResult on the hosting activity, so
     * the dialog's result is delivered to the activity, not to this fragment.
     */
    int resolutionRequestCode = 1000;

    /**
     * Built together with locationCallback and fusedLocationClient, either in startLocationUpdates
     * or in onResume; register and remove calls need all three to be set.
     */
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    /**
     * Holds the newest fix from the callback built in startLocationUpdates; in a batch of several
     * locations the last one wins.
     */
    private Location lastLocation;

    /**
     * Non-null means a request and callback have already been built; onResume uses this to choose
     * between building them and registering them.
     */
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Becomes true only in onRequestPermissionsResult, when neither location permission is held
     * after a result, and nothing in this class resets it.
     */
    private boolean locationDenied;

    /**
     * Values sent with the audit call. They start as empty strings, so an audit that runs before
     * any fix sends LATITUDE and LONGITUDE with empty values.
     */
    private String pushToken = "";
    private String latitude = "";
    private String longitude = "";
    private String macAddress = "";
    private String brand = "";
    private String deviceId = "";
    private String deviceName = "";
    private String userId = "";
    private String androidVersion = "";
    private String product = "";
    private String appVersion = "";

    @Override
    public void onLocationChanged(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        rootLayout = rootView.findViewById(R.id.rootLayout);
        loginIdInput = rootView.findViewById(R.id.edtLoginId);
        passwordInput = rootView.findViewById(R.id.edtPassword);
        headerText = rootView.findViewById(R.id.txtHeader);
        needHelpText = rootView.findViewById(R.id.txtNeedHelp);
        forgotPasswordText = rootView.findViewById(R.id.txtForgetpassword);
        Button signInButton = rootView.findViewById(R.id.sign_in_button);
        // The three typefaces are read from the asset files each time the view is created.
        final Typeface regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_regular.ttf");
        final Typeface mediumFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_medium.ttf");
        final Typeface boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/os_bold.ttf");

        // Runs before onResume, so when a location permission is already held, onResume finds
        // fusedLocationClient set and registers the callback built here.
        startLocationUpdates();

        pushToken = FirebaseInstanceId.getInstance().getToken();

        headerText.setTypeface(boldFont);
        signInButton.setTypeface(boldFont);
        loginIdInput.setTypeface(mediumFont);
        passwordInput.setTypeface(mediumFont);
        needHelpText.setTypeface(mediumFont);
        forgotPasswordText.setTypeface(mediumFont);

        // Each device property falls back to the literal text NULL when blank, so these audit
        // fields never go out empty; deviceName instead falls back to a single space.
        if (!AppUtils.isBlank(AppUtils.getWifiMacAddress())) {
            macAddress = "" + AppUtils.getWifiMacAddress();
        } else {
            macAddress = "NULL";
        }

        if (!AppUtils.isBlank(Build.BRAND)) {
            brand = "" + Build.BRAND;
        } else {
            brand = "NULL";
        }

        if (!AppUtils.isBlank(Build.ID)) {
            deviceId = "" + Build.ID;
        } else {
            deviceId = "NULL";
        }

        if (!AppUtils.isBlank(Build.DEVICE)) {
            deviceName = "" + Build.DEVICE;
        } else {
            deviceName = " ";
        }

        AppUtils.isBlank(Build.MODEL);

        if (!AppUtils.isBlank(Build.PRODUCT)) {
            product = "" + Build.PRODUCT;
        } else {
            product = "NULL";
        }

        if (!AppUtils.isBlank(Build.VERSION.RELEASE)) {
            androidVersion = "" + Build.VERSION.RELEASE;
        } else {
            androidVersion = "NULL";
        }

        if (!AppUtils.isBlank("2.0.30")) {
            appVersion = "2.0.30";
        } else {
            appVersion = "NULL";
        }

        // The same fragment handles all three clicks, and onClick tells them apart by view id.
        signInButton.setOnClickListener(this);
        needHelpText.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        activity = (FragmentActivity) c;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                try {
                    // The keyboard is hidden first so that it does not cover the snackbar shown
                    // below it.
                    AppUtils.hideKeyboard(activity);
                    // equalsIgnoreCase("") is true only for an empty string, so a value made only
                    // of spaces passes this check.
                    if (loginIdInput.getText().toString().equalsIgnoreCase("") || passwordInput.getText().toString().equalsIgnoreCase("")) {
                        AppUtils.showSnackbar(rootLayout, "Please Enter Login ID/ Password", 1000, getActivity().getResources().getColor(R.color.warning));
                    } else if (loginIdInput.getText().toString().equalsIgnoreCase("")) {
                        AppUtils.showSnackbar(rootLayout, "Please Enter Login ID", 1000, getActivity().getResources().getColor(R.color.warning));
                    } else if (passwordInput.getText().toString().equalsIgnoreCase("")) {
                        AppUtils.showSnackbar(rootLayout, "Please Enter Password", 1000, getActivity().getResources().getColor(R.color.warning));
                    } else {
                        // The network is checked before the task starts, so offline taps show a
                        // message and no progress dialog.
                        if (AppUtils.isNetworkAvailable(activity)) {
                            // The argument order matches args[0], args[1] and args[2] in
                            // doInBackground. The password is trimmed, but the login ID is sent
                            // exactly as typed.
                            new LoginTask(activity).execute(loginIdInput.getEditableText().toString(),
                                    passwordInput.getText().toString().trim(), pushToken);

                        } else {
                            AppUtils.showSnackbar(rootLayout, getActivity().getResources().getString(R.string.no_internet),
                                    1000, getActivity().getResources().getColor(R.color.warning));
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown in this branch is shown to the user as a snackbar with
                    // its message.
                    AppUtils.showSnackbar(rootLayout, "" + e.getMessage(), 1000, getActivity().getResources().getColor(R.color.warning));
                }
                break;

            case R.id.txtForgetpassword:
                Intent intent = new Intent(activity, ForgotPasswordActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }





    /**
     * The inner class reads and writes fragment fields such as userId, rootLayout and userPinCode.
     * doInBackground runs off the main thread, and the pre- and post-execute steps run on it.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoginTask extends AsyncTask<String, String, String> {

        Dialog progressDialog;
        Context context;

        public LoginTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown on the main thread before the request starts and is dismissed
            // first thing in onPostExecute.
            progressDialog = AppUtils.showProgressDialog(context);

        }

        @Override
        protected String doInBackground(String... args) {
            String result = null;
            try {
                // Form-encoded body. For example, a login ID of "a b" is encoded as LoginId=a+b,
                // because URLEncoder turns a space into a plus sign.
                String data = "LoginId=" + URLEncoder.encode(args[0], "UTF-8") + "&Password=" + URLEncoder.encode(args[1], "UTF-8") + "&UserToken=" + args[2];
                // If anything here throws, result stays null, and onPostExecute then shows Server
                // Not Responding.
                result = AppUtils.postBytes("https://staffportal.example/webapi/api/GetUserAccess", data.getBytes(StandardCharsets.UTF_8));
                // The response carries the password and PIN, so only its presence is logged
                Log.e(TAG, "Result received : " + (result != null));
                System.out.println("API request ---" + "LoginId=" + args[0]);
                System.out.println("API url  ---" + "https://staffportal.example/webapi/api/GetUserAccess");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the isAdded check, so it closes even when the
            // fragment has been detached meanwhile.
            AppUtils.dismissSafely(progressDialog);
            // A detached fragment has no activity, so the getActivity() calls below would fail;
            // the result is dropped instead.
            if (!isAdded()) {
                return;
            }
            try {
                if (result != null && !result.isEmpty()) {
                    // Every key is read with a strict getter. A missing or mistyped key throws
                    // JSONException, which is caught below and printed, and the user then sees no
                    // message.
                    JSONObject jsonObject = new JSONObject(result);
                    boolean status = jsonObject.getBoolean("Status");
                    String msg = jsonObject.getString("Message");
                    if (status) {
                        UserSession session = new UserSession();
                        userPinCode = jsonObject.getString("UserPinCode");
                        // Previously stored users are cleared before the new session is inserted
                        // below.
                        UserDao.getInstance().deleteAll(activity);

                        // Both the empty and the non-empty PIN branches store the same fields and
                        // start the same audit task, so the next screen does not depend on the PIN
                        // here.
                        if (userPinCode.isEmpty()) {
                            userId = jsonObject.getString("UserId");
                            session.setUserId(jsonObject.getString("UserId"));
                            session.setLoginId(jsonObject.getString("LoginId"));
                            session.setEmpId(jsonObject.getString("EmpId"));
                            session.setEmpNo(jsonObject.getString("EmpNo"));
                            session.setPassword(jsonObject.getString("Password"));
                            session.setUserName(jsonObject.getString("UserName"));
                            session.setPhoto(jsonObject.getString("Photo"));
                            session.setQrCode(jsonObject.getString("QRCode"));
                            session.setUserPinCode(jsonObject.getString("UserPinCode"));
                            boolean isTracking = jsonObject.getBoolean("IsTracking");
                            int trackingFlag = 0;
                            // setIsTracking is called only when IsTracking is true, with 1; a
                            // false value leaves the session's own default in place.
                            if (isTracking) {
                                trackingFlag = 1;
                                session.setIsTracking(trackingFlag);
                            }
                            session.setTrackingFrequency(jsonObject.getString("TrackingFrequency"));
                            UserDao.getInstance().insertUser(session, activity);

                            // The audit starts only after the user row is written, and opening the
                            // PIN screen waits for the audit's reply.
                            LoginFragment.AuditTask auditTask = new LoginFragment.AuditTask(activity);
                            // The eleven values map to args[0] through args[10] in AuditTask, in
                            // this order: userId, MAC, brand, device ID, device name, product, app
                            // version, latitude, longitude, Android version and source type.
                            auditTask.execute(userId, macAddress, brand, deviceId, deviceName, product, appVersion, latitude, longitude, androidVersion, "App");

                        } else {
                            userId = jsonObject.getString("UserId");
                            session.setUserId(jsonObject.getString("UserId"));
                            session.setLoginId(jsonObject.getString("LoginId"));
                            session.setEmpId(jsonObject.getString("EmpId"));
                            session.setEmpNo(jsonObject.getString("EmpNo"));
                            session.setPassword(jsonObject.getString("Password"));
                            session.setUserName(jsonObject.getString("UserName"));
                            session.setPhoto(jsonObject.getString("Photo"));
                            session.setQrCode(jsonObject.getString("QRCode"));
                            session.setUserPinCode(jsonObject.getString("UserPinCode"));
                            boolean isTracking = jsonObject.getBoolean("IsTracking");
                            int trackingFlag = 0;
                            if (isTracking) {
                                trackingFlag = 1;
                                session.setIsTracking(trackingFlag);
                            }
                            session.setTrackingFrequency(jsonObject.getString("TrackingFrequency"));
                            UserDao.getInstance().insertUser(session, activity);

                            LoginFragment.AuditTask auditTask = new LoginFragment.AuditTask(activity);
                            auditTask.execute(userId, macAddress, brand, deviceId, deviceName, product, appVersion, latitude, longitude, androidVersion, "App");
                        }
                    } else {
                        // A false Status shows the server's own Message text.
                        AppUtils.showSnackbar(rootLayout, "" + msg, 1000, getActivity().getResources().getColor(R.color.warning));
                    }
                } else {
                    AppUtils.showSnackbar(rootLayout, "Server Not Responding", 1000, getActivity().getResources().getColor(R.color.warning));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the device audit record and opens PinActivity when the reply's Status is true.
     */
    @SuppressLint("StaticFieldLeak")
    private class AuditTask extends AsyncTask<String, String, String> {
        public AuditTask(Context context) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            String result = null;
            try {
                // The fields are joined by position. For example, with no location fix yet, the
                // body contains "&LATITUDE=&LONGITUDE=&" because args[7] and args[8] are still
                // empty strings.
                String data =
                        "Flag=" + "I" + "&USER_ID=" + args[0] +
                                "&MAC_ADDRESS=" + args[1] +
                                "&BRAND_NAME=" + args[2] +
                                "&DEVICE_ID=" + args[3] +
                                "&DEVICE_NAME=" + args[4] +
                                "&PRODUCT=" + args[5] +
                                "&VERSION_NAME=" + args[6] +
                                "&LATITUDE=" + args[7] +
                                "&LONGITUDE=" + args[8] +
                                "&MOBILE_ANDROID_VERSION=" + args[9] +
                                "&SourceType=" + args[10];

                String urlStr = "https://staffportal.example/webapi/api/UserAuditDetail";
                // An exception leaves result null, which onPostExecute reports as Server Not
                // Responding.
                result = AppUtils.postBytes(urlStr, data.getBytes(StandardCharsets.UTF_8));
                Log.e(TAG, "Result : " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // startActivity on a fragment that is no longer attached throws IllegalStateException,
            // so a late reply is dropped.
            if (!isAdded()) {
                return;
            }
            try {
                if (s != null && !s.isEmpty()) {
                    boolean status = new JSONObject(s).getBoolean("Status");
                    // A false Status shows nothing, and the user stays on the login screen.
                    if (status) {
                        startActivity(new Intent(activity, PinActivity.class));
                    }
                } else {
                    AppUtils.showSnackbar(rootLayout, "Server Not Responding", 1000, getActivity().getResources().getColor(R.color.warning));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void startLocationUpdates() {
        try {
            // On API 23 and above this may already show a permission request before the check
            // below runs.
            ensureLocationPermissions();

            // The request goes out only when both permissions are missing, because either one is
            // enough to receive fixes. Its answer arrives in onRequestPermissionsResult with code
            // 0.
            if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

                requestPermissions(
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                        },
                        0);
            } else {
                // The client, request and callback are only built here; the callback is registered
                // later, in resumeLocationUpdates from onResume.
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
                locationRequest = LocationRequest.create();
                // Fixes are asked for every 10 seconds, but updates arriving as often as every 5
                // seconds are accepted.
                locationRequest.setInterval(10000);
                locationRequest.setFastestInterval(5000);
                locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

                locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        // A result can hold a batch of locations; each one updates the coordinates
                        // and starts a LocationTask.
                        for (Location location : locationResult.getLocations()) {

                            lastLocation = location;
                            updateLocation(location);

                            // When a map is set, each fix clears it, adds one marker at the fix,
                            // centers the camera there and animates the zoom to level 15.
                            if (googleMap != null) {
                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
                                CameraUpdate zoomUpdate = CameraUpdateFactory.zoomTo(15);
                                googleMap.clear();
                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.position(new LatLng(location.getLatitude(), location.getLongitude()));
                                markerOptions.visible(true);
                                googleMap.addMarker(markerOptions);
                                googleMap.moveCamera(cameraUpdate);
                                googleMap.animateCamera(zoomUpdate);
                            }

                        }
                    }

                };
                // The settings check runs after the request is built, because it is checked
                // against that request.
                requestLocationSettings(locationRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks Play services whether the device's location settings satisfy the request, and shows the
     * system dialog that can fix them when needed.
     */
    private void requestLocationSettings(LocationRequest locationRequest) {
        try {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest);

            builder.addLocationRequest(locationRequest);

            SettingsClient client = LocationServices.getSettingsClient(activity);
            // The check is asynchronous, and its outcome arrives in onComplete on the listener
            // below.
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
            task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                @Override
                public void onComplete(Task<LocationSettingsResponse> task) {
                    try {
                        // getResult throws the task's ApiException when the settings check failed;
                        // that exception carries the status code used in the switch.
                        LocationSettingsResponse response = task.getResult(ApiException.class);

                        // All location settings are satisfied. The client can initialize
                        // location requests here
                    } catch (ApiException exception) {
                        // Only RESOLUTION_REQUIRED is handled; any other status code falls through
                        // and nothing is shown.
                        switch (exception.getStatusCode()) {
                            case CommonStatusCodes.RESOLUTION_REQUIRED:
                                // Location settings are not satisfied. But could be fixed by showing the
                                // user a dialog
                                try {
                                    // Cast to a resolvable exception
                                    ResolvableApiException resolvable = (ResolvableApiException) exception;
                                    // Show the dialog by calling startResolutionForResult()
                                    resolvable.startResolutionForResult(activity, resolutionRequestCode);
                                } catch (IntentSender.SendIntentException e) {
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 23 and above, this asks again only when the system says a rationale should be shown
     * for both permissions, and it then always returns false. Below API 23 it returns true.
     */
    private boolean checkLocationPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) && shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                requestPermissions(
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                        },
                        0
                );
            }
            return false;
        }
        // permission has been granted, continue as usual
        return true;
    }

    /**
     * Permissions are requested at runtime only from API 23; older versions grant them at install
     * time.
     */
    private void ensureLocationPermissions() {
        //android sdk 23 and above dynamically requesting permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            checkLocationPermissions();
    }

    /**
     * Stores the fix as strings for the next audit call and passes it to a LocationTask, whose
     * result is ignored by the empty callback.
     */
    private void updateLocation(Location location) {
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(String s) {

            }
        };
        try {
            new LocationTask(activity, location, callback).execute();
        } catch (Exception e) {
            // A failure to start the task is logged at debug level and otherwise ignored, so
            // location updates keep flowing.
            Log.d(TAG, "" + e.getMessage());
        }
    }

    /**
     * Registers the callback built earlier. A null Looper makes the fused client deliver results
     * on the calling thread's looper, which here is the main thread, because onResume calls this.
     */
    private void resumeLocationUpdates() {
        if (fusedLocationClient != null) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {

            }
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null /* Looper */);
        }
    }

    /**
     * Removes the same callback object that was registered; a different instance would not stop
     * the updates.
     */
    private void stopLocationUpdates() {
        if (fusedLocationClient != null) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {

            }
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    public void onPause() {
        // Updates stop while the fragment is paused and are registered again in onResume.
        if (fusedLocationClient != null) {
            stopLocationUpdates();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        switch (requestCode) {

            case 0: {
                // An empty array means the request was cancelled; nothing changes then, and
                // locationDenied stays false.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permission.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            ensureLocationPermissions();
                        }
                    }
                    // Either location permission is enough to build the request and callback; only
                    // when both are missing is locationDenied set.
                    if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                            || (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                        startLocationUpdates();
                    } else {
                        locationDenied = true;
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Resuming location updates depending on allowed permissions; a denied location
        // permission is not asked for again on each return to this screen, and one granted
        // meanwhile (in the settings) starts them.
        if (fusedLocationClient == null) {
            try {
                if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

                    // This request also includes storage and camera permissions, but only the two
                    // location permissions decide the outcome in onRequestPermissionsResult.
                    if (!locationDenied) requestPermissions(
                            new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA
                            },
                            0);
                } else {
                    // This path polls faster than startLocationUpdates, every 5 seconds with a
                    // 1-second floor, and it does not register the callback itself; a later
                    // onResume does that, once fusedLocationClient is non-null.
                    fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
                    locationRequest = LocationRequest.create();
                    locationRequest.setInterval(5000);
                    locationRequest.setFastestInterval(1000);
                    locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

                    // This callback only refreshes the latitude and longitude strings; it starts
                    // no LocationTask and does not touch the map.
                    locationCallback = new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            for (Location location : locationResult.getLocations()) {
                                latitude = String.valueOf("" + location.getLatitude());
                                longitude = String.valueOf("" + location.getLongitude());
                            }
                        }

                    };

                    requestLocationSettings(locationRequest);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Reached when a client was built earlier, in onCreateView or a previous resume; the
            // stored request and callback are registered again.
            resumeLocationUpdates();
        }
        super.onResume();
    }
}
