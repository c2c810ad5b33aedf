/*
 * Runs the attendance screen: it gets the device location, shows it with a geocoded address and a
 * map marker, asks the server for the employee's check-in and check-out status, and lets the
 * employee swipe to record either one. onCreate reads device and session details and calls
 * requestLocationUpdates. The onResume that follows starts fused location updates once that client
 * exists. Each location result goes through updateLocationUi, whose geocoding callback starts
 * FetchAttendanceTask, and that task's reply decides which swipe button is shown. A swipe posts
 * through SaveAttendanceTask to the same endpoint and, on success, stores the status in
 * preferences, refreshes the widgets and leaves the screen. The coordinate text views double as
 * the values sent on a swipe, and widgetExtra decides whether leaving opens HomeActivity.
 */
package com.teltetix.inventivehr.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.teltetix.inventivehr.MyApplication;
import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activities.HomeActivity;
import com.teltetix.inventivehr.activities.MasterActivity;
import com.teltetix.inventivehr.listeners.ResultCallback;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.common.FontUtils;
import com.teltetix.inventivehr.common.LocationTask;
import com.teltetix.inventivehr.common.SessionHelper;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.model.UserSession;
import com.teltetix.inventivehr.service.AlarmReceiver;
import com.teltetix.inventivehr.service.LocationUpdaterService;
import com.teltetix.inventivehr.swipebutton.SwipeableButton;
import com.teltetix.inventivehr.widgets.HRWidgets;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own map callback, location listener and click listener. Location results
 * come from the FusedLocationProviderClient callback built in requestLocationUpdates, not through
 * onLocationChanged.
 */
public class AttendanceActivity extends MasterActivity implements View.OnClickListener, LocationListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private static final String TAG = AttendanceActivity.class.getSimpleName();
	private TextView latitudeText;
	private Typeface regularTypeface;
	private TextView latitudeLabel;
	private TextView longitudeLabel;
	private TextView longitudeText;
	private TextView addressText;
	private TextClock clockView;
	/**
	 * statusText shows "Online" or "Offline" from a single network check in onCreate; it is not
	 * refreshed later.
	 */
	private TextView toolbarTitle, statusText;
	private TextView checkinMessageText;
	private FrameLayout rootLayout;
	private RelativeLayout mainLayout, statusLayout;
	private TextView checkedAddressText, checkedTimeText;
	private Typeface mediumTypeface;
	private Typeface boldTypeface;
	/**
	 * Both swipe buttons start hidden or shown as the layout defines them, and
	 * FetchAttendanceTask.onPostExecute decides which one becomes visible.
	 */
	private SwipeableButton checkinButton, checkoutButton;
	private String latitudeValue;
	private String longitudeValue;
	private String currentTimeText;
	/**
	 * Set by a swipe to the address text, or to the literal "NULL" when no address has been
	 * geocoded yet.
	 */
	private String checkAddress = "";
	private TextView alertText;
	private String userId;
	private String empId;
	private String employeeName;
	private String employeeCode = null;
	/**
	 * A value of 1 makes a successful check-in swipe start LocationUpdaterService with empId and
	 * trackingFrequency.
	 */
	private int trackingEnabled = 0;
	GoogleMap googleMap;
	/**
	 * Filled from the server's CheckInStatus and CheckOutStatus fields in FetchAttendanceTask and
	 * mirrored into app preferences.
	 */
	private boolean checkedIn, checkedOut;
	/**
	 * Non-null when the launching intent carried a "Widget" extra. It then suppresses opening
	 * HomeActivity on back, makes the done button and a successful save end the process, and lets
	 * updateWidgets broadcast.
	 */
	private String widgetExtra;
	/**
	 * Written on the background thread of SaveAttendanceTask with the request's Flag value.
	 */
	private String lastFlag;
	private String trackingFrequency;
	private LinearLayout noInternetLayout,noGpsLayout,fetchLocationLayout;
	/**
	 * Default shared preferences; the checkout swipe stores "CheckOutAddress" here, and the
	 * both-done status view reads it back.
	 */
	private SharedPreferences prefs;
	/**
	 * The client, request and callback stay null until requestLocationUpdates passes its
	 * permission check. startLocationUpdates and stopLocationUpdates do nothing until then.
	 */
	private FusedLocationProviderClient fusedLocationClient;
	private LocationRequest locationRequest;
	private LocationCallback locationCallback;
	private Location lastLocation;
	/**
	 * Request code passed to startResolutionForResult, so the settings dialog's result comes back
	 * under 1000.
	 */
	int resolutionRequestCode = 1000;
	AlarmManager alarmManager;
	PendingIntent alarmIntent;
	/**
	 * The device fields are filled once in onCreate, with the literal "NULL" for a blank value,
	 * and appended to every request body that both tasks build.
	 */
	private String macAddress = "";
	private String brandName = "";
	private String deviceId = "";
	private String deviceName = "";
	private String product = "";
	private String versionName = "";
	/**
	 * Builds the fused location client, request and callback, then checks device location
	 * settings. It does not subscribe by itself: onResume calls startLocationUpdates, which
	 * registers the callback only once these fields exist.
	 */
	private void requestLocationUpdates() {
		try {
			requestLocationPermission();
			// Only when both fine and coarse are denied does it ask for them with request code 0.
			// The answer comes back through onRequestPermissionsResult, which calls this method
			// again on a grant.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// Updates begin at the next onResume.
				requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
				return;
			} else {
				fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
				locationRequest = LocationRequest.create();
				// Asks for a reading about every 500 ms. Each reading handled below starts one
				// reverse-geocoding LocationTask and, once that reports while online, one server
				// status request.
				locationRequest.setInterval(500);
				locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
				// Each location in the batch becomes lastLocation, refreshes the text fields and
				// address, and, once the map is ready, moves a single marker and the camera to it.
				locationCallback = new LocationCallback() {
					@Override
					public void onLocationResult(LocationResult locationResult) {

						for (Location location : locationResult.getLocations()) {
							lastLocation = location;
							updateLocationUi(location);
							 // The map arrives later through onMapReady(); fixes received before then
							 // update only the text fields.
							 if (googleMap != null){
								CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
								CameraUpdate zoom = CameraUpdateFactory.zoomTo(18);
								/**
								 * To work marker with current location to move.
								 * The following code is applied
								 */
								googleMap.clear();
								MarkerOptions markerOptions = new MarkerOptions();
								markerOptions.position(new LatLng(location.getLatitude(), location.getLongitude()));
								markerOptions.title("Name:"+employeeName);
								markerOptions.snippet("Employee Code :"+employeeCode);
								markerOptions.visible(true);
								googleMap.addMarker(markerOptions);
								//move map camera
								googleMap.moveCamera(center);
								// The move recentres immediately, and the zoom to level 18 is then
								// animated around that centre.
								googleMap.animateCamera(zoom);

							}
						}
						// Hides the "fetching location" panel once a result batch has been
						// handled.
						fetchLocationLayout.setVisibility(View.GONE);
					}
				};
				checkLocationSettings(locationRequest);
			}

		} catch (Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
	}
	/**
	 * Asks the settings client whether the device settings satisfy the request. Success needs no
	 * action; a resolvable failure opens the system dialog that lets the user turn location on.
	 */
	private void checkLocationSettings(LocationRequest locationRequest){
		try {
			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
			builder.addLocationRequest(locationRequest);
			builder.addLocationRequest(locationRequest);
			LocationSettingsRequest mLocationSettingsRequest = builder.build();

			Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(mLocationSettingsRequest);
			task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
				@Override
				public void onComplete(Task<LocationSettingsResponse> task) {
					try {
						// getResult throws ApiException when the settings do not meet the request;
						// the returned response is not needed.
						LocationSettingsResponse response = task.getResult(ApiException.class);
					} catch (ApiException exception) {
						// Only RESOLUTION_REQUIRED leads to a dialog. Any other status code ends
						// here with nothing shown.
						switch (exception.getStatusCode()) {

							// resolution required
							case CommonStatusCodes.RESOLUTION_REQUIRED:

								// Location settings are not satisfied. But could be fixed by showing the
								// user a dialog.
								try {
									// Cast to a resolvable exception.
									ResolvableApiException resolvable = (ResolvableApiException) exception;
									// Show the dialog to the user.
									resolvable.startResolutionForResult(AttendanceActivity.this, resolutionRequestCode);
								} catch (IntentSender.SendIntentException e) {
									// Ignore the error.
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
						}
					}
				}
			});
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void onConnectionSuspended(int cause) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance);
		rootLayout = findViewById(R.id.rootLayout);
		mainLayout = findViewById(R.id.layoutMain);
		statusLayout = findViewById(R.id.layoutStatus);
		fetchLocationLayout = findViewById(R.id.lout_fetch_loc);
		// Toolbar at app
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
		statusText = toolbar.findViewById(R.id.txtStatus);
		FontUtils.setTextViewTypeface(FontUtils.FontAsset.TW_BOLD, toolbarTitle);
		FontUtils.setTextViewTypeface(FontUtils.FontAsset.TW_MEDIUM, statusText);
		toolbarTitle.setText("Attendance");
		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
		// The extra's presence, not its value, is what later code tests.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			widgetExtra = bundle.getString("Widget");
		}
		// Decides the toolbar badge colour and icon; "#cc388E3C" is an ARGB colour with alpha cc.
		if (AppUtils.isNetworkAvailable(this)) {
			statusText.setText("Online");
			statusText.setTextColor(Color.parseColor("#cc388E3C"));
			statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dot_online, 0, 0, 0);
		} else {
			statusText.setText("Offline");
			statusText.setTextColor(Color.parseColor("#FF9d9d9d"));
			statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dot, 0, 0, 0);
		}

		LinearLayout remarkLayout = findViewById(R.id.layoutRemark);
		latitudeText = findViewById(R.id.txtLatitude);
		latitudeLabel = findViewById(R.id.txtLatitudetxt);
		longitudeLabel = findViewById(R.id.txtLongitudetxt);
		longitudeText = findViewById(R.id.txtLongitude);
		addressText = findViewById(R.id.txtAddress);
		LinearLayout controlLayout = findViewById(R.id.controlLayout);
		clockView = findViewById(R.id.textClock);
		checkinMessageText = findViewById(R.id.txtCheckinMsg);
		checkinButton = findViewById(R.id.swipeableCheckinButton);
		checkoutButton = findViewById(R.id.swipeableCheckoutButton);
		alertText = findViewById(R.id.txt_alert);

		TextView dispMsgTxt = findViewById(R.id.txt_no_location);
		noInternetLayout =findViewById(R.id.lout_nointernet);
		noGpsLayout = findViewById(R.id.lout_nogps);

		LinearLayout checkedLayout = findViewById(R.id.layoutChk);
		ImageView chkImg = findViewById(R.id.img_check);


		checkedAddressText = findViewById(R.id.txtCheckedAddress);
		checkedTimeText = findViewById(R.id.txtTime);
		// Font for activity
	    regularTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/os_regular.ttf");
		mediumTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/os_medium.ttf");
		boldTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/os_bold.ttf");
		checkedAddressText.setTypeface(regularTypeface);
		checkedTimeText.setTypeface(boldTypeface);
		// for clock font
		clockView.setTypeface(mediumTypeface);
		checkinMessageText.setTypeface(regularTypeface);
		addressText.setTypeface(regularTypeface);
		latitudeLabel.setTypeface(regularTypeface);
		latitudeText.setTypeface(regularTypeface);
		longitudeLabel.setTypeface(regularTypeface);
		longitudeText.setTypeface(regularTypeface);

		// Runs on every creation of this screen; because the PendingIntent is equal each time, the
		// daily alarm is replaced rather than duplicated.
		scheduleAlarm();

		macAddress = "";
		// Each device value falls back to the literal "NULL" when blank, so the request body never
		// carries an empty field for it.
		if (!AppUtils.isBlank(AppUtils.getWifiMacAddress())) {
			macAddress = AppUtils.getWifiMacAddress();
		} else {
			macAddress = "NULL";
		}

		//to get the branddeviceName
		brandName = "";
		String brand = Build.BRAND;
		if (!AppUtils.isBlank(brand))
		{
			brandName = brand;
		}else
		{
			brandName = "NULL";
		}


		//to get the deviceId
		deviceId = "";
		String devId = Build.ID;
		if (!AppUtils.isBlank(devId)){
			deviceId = devId;
		}else {
			deviceId = "NULL";
		}

		//to get the devicename
		deviceName = "";
		String devicename = Build.DEVICE;
		if (!AppUtils.isBlank(devicename)){
			deviceName = devicename;
		}else {
			deviceName = "NULL";
		}


		//to get the Model
		String model = "";
		String dModel = Build.MODEL;
		if (!AppUtils.isBlank(dModel)){
			model = dModel;
		}

		//to get Product
		product = "";
		String devProduct = Build.PRODUCT;
		if (!AppUtils.isBlank(devProduct)){
			product = devProduct;
		} else {
			product = "NULL";
		}


		//to get osVersion
		String osVersion = "";
		String dosVersion = Build.VERSION.RELEASE;
		if (!AppUtils.isBlank(dosVersion)){
			osVersion = dosVersion;
		}


		//to get the version name
		versionName = "";
		String version = "2.0.30";
		if (!AppUtils.isBlank(version)){
			versionName = version;
		}  else {
			versionName = "NULL";
		}

		// current time for the swipe button labels
		SimpleDateFormat time12 = new SimpleDateFormat("hh:mm aa");
		currentTimeText = time12.format(new Date()).toString();

		// With no stored session, userId, empId and the employee details stay null, and
		// StringBuilder appends them as the text "null" in request bodies.
		UserSession userSession = UserDao.getInstance().getUser(this);
		if (userSession != null) {
			userId = userSession.getUserId();
			empId = userSession.getEmpId();
			employeeName = userSession.getEmployeeName();
			employeeCode = userSession.getEmployeeCode();
			trackingEnabled = userSession.getTrackingEnabled();
			trackingFrequency = userSession.getTrackingFrequency();
		}

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap);
		// The map arrives asynchronously in onMapReady; location results before then skip the
		// marker code.
		mapFragment.getMapAsync(this);

		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		String provider = locationManager.getBestProvider(new Criteria(), true);


		new SessionHelper(null);
		// Tapping the "GPS not enabled" panel retries requestLocationUpdates, which also opens the
		// settings dialog if location is off.
		noGpsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLocationUpdates();
			}
		});
		// Location is requested only when both a network and location services are available.
		// Otherwise the matching warning panel is shown and no reading is taken.
		if (AppUtils.isNetworkAvailable(this)) {
			noInternetLayout.setVisibility(View.GONE);
			  // Enable Location
            if(AppUtils.isLocationEnabled(this)) {
                requestLocationUpdates();
                fetchLocationLayout.setVisibility(View.VISIBLE);
            } else {
                addressText.setText("Your Mobile GPS not Enable");
                noGpsLayout.setVisibility(View.VISIBLE);
            }
		} else {
			noInternetLayout.setVisibility(View.VISIBLE);
		}

		// The check-in swipe reads the coordinates back from the text views, so it only proceeds
		// after at least one reading has been shown. Otherwise it hides the button and shows the
		// fetching panel.
		checkinButton.setOnSwipedListener(new Function0<Unit>() {
			@Override
			public Unit invoke() {
				latitudeValue = latitudeText.getText().toString();
				longitudeValue = longitudeText.getText().toString();
				if(latitudeValue.length() > 0 && longitudeValue.length() > 0) {
					if(AppUtils.isNetworkAvailable(getApplicationContext())) {
						if (addressText.getText().toString().isEmpty()){
							checkAddress = "NULL";
						}else {
							checkAddress = addressText.getText().toString();
						}
						// Arguments follow SaveAttendanceTask's parameter order: Flag, TransType,
						// AttandId, EmpId, Status "I", address, latitude, longitude, EntryBy,
						// Source "App", Remarks "NULL". The type 0 marks a check-in for
						// onPostExecute.
						new SaveAttendanceTask(getApplicationContext(), 0).execute("EMPLOYEE_CHECKIN_ENTRY", "I", "1", empId, "I", checkAddress, latitudeText.getText().toString(), longitudeText.getText().toString(), userId, "App", "NULL");
					} else {
						noInternetLayout.setVisibility(View.VISIBLE);
						checkinButton.setVisibility(View.GONE);
					}
					// The tracking service starts whenever coordinates exist and tracking is 1,
					// even if no network was available to send the check-in.
					if(trackingEnabled == 1) {
						Intent intent = new Intent(getApplicationContext(), LocationUpdaterService.class);
						intent.putExtra("EmpId", empId);
						intent.putExtra("TrackingFrequency", trackingFrequency);
						startService(intent);
					}
				} else {
					checkinButton.setVisibility(View.GONE);
					fetchLocationLayout.setVisibility(View.VISIBLE);
				}
				return null;
			}
		});

		// The checkout swipe mirrors check-in with Flag EMPLOYEE_CHECKOUT_ENTRY, Status "P" and
		// type 1. It always stops the tracking service once coordinates exist.
		checkoutButton.setOnSwipedListener(new Function0<Unit>() {
			@Override
			public Unit invoke() {
				String latVal = latitudeText.getText().toString();
				String lngVal = longitudeText.getText().toString();
				if(latVal.length() > 0 && lngVal.length() > 0) {
					if(AppUtils.isNetworkAvailable(getApplicationContext())) {
						if (addressText.getText().toString().isEmpty()){
							checkAddress = "NULL";
						}else {
							checkAddress = addressText.getText().toString();
							// The address is saved only when one is known, so the completed-day
							// view shows the last stored checkout address, or "" if none was ever
							// saved.
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("CheckOutAddress", addressText.getText().toString());
							editor.apply();
						}
						new SaveAttendanceTask(getApplicationContext(), 1).execute("EMPLOYEE_CHECKOUT_ENTRY", "I", "1", empId, "P", checkAddress, latitudeText.getText().toString(), longitudeText.getText().toString(), userId, "App", "NULL");
					} else {
						checkoutButton.setVisibility(View.GONE);
						noInternetLayout.setVisibility(View.VISIBLE);
					}
					// stop tracking service
					Intent intent = new Intent(getApplicationContext(), LocationUpdaterService.class);
					stopService(intent);
				} else {
					checkoutButton.setVisibility(View.GONE);
					fetchLocationLayout.setVisibility(View.VISIBLE);
				}
				return null;
			}
		});
	}

	@Override
	public void onLocationChanged(Location location) {
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				super.onBackPressed();
				if(widgetExtra == null) {
					startActivity(new Intent(this, HomeActivity.class));
				}
				finish();
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Only request code 0 is handled. Empty results, which the platform delivers when the request
	 * is cancelled, only show a toast. A result with a grant reruns requestLocationUpdates; a
	 * denial is not asked again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 0) {
			if (grantResults.length > 0) {
				boolean granted = false;
				// grantResults and permissions have the same length, so index i matches. Each
				// granted entry reruns the permission helper before the single retry below.
				for (int i = 0; i < permissions.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						requestLocationPermission();
						granted = true;
					}
				}
				if (granted)
					requestLocationUpdates();
			} else {
				Toast.makeText(this, "not found", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (widgetExtra == null) {
			startActivity(new Intent(this, HomeActivity.class));
		}
		finish();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.btnDone:
			if (widgetExtra != null) {
					finish();
			// System.exit stops the process right away, so nothing queued after finish runs.
			System.exit(0);

			} else {
				startActivity(new Intent(this, HomeActivity.class));
			}
			break;
		}
	}

	@Override
	public void onResume() {
		if(AppUtils.isNetworkAvailable(this)) {
			startLocationUpdates();
		} else {
			noInternetLayout.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}
	@Override
	public void onPause() {
		if (fusedLocationClient != null) {
			stopLocationUpdates();
		}
		super.onPause();
	}
	@Override
	public void onConnected(Bundle bundle) {
		fetchLastLocation();
	}
	/**
	 * Uses the cached last location, if any, to fill the screen at once. A failed or null result
	 * instead re-checks the location settings with the current request.
	 */
	private void fetchLastLocation(){
		// Registering with the activity scopes the listener to it, so it is dropped when the
		// activity stops.
		fusedLocationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {
			@Override
			public void onComplete(Task<Location> task) {
				if (task.isSuccessful() && task.getResult() != null) {
					lastLocation = task.getResult();
					updateLocationUi(lastLocation);
				} else {
					Log.w(TAG, "getLastLocation:exception", task.getException());
					checkLocationSettings(locationRequest);
				}
			}
		});
	}
	/**
	 * Below API 23 runtime permissions do not apply and it reports true. Otherwise it requests
	 * both permissions only when a rationale should be shown for both, and reports false in every
	 * other case.
	 */
	private boolean checkLocationPermission() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		} else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) && shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
		} else {
			return false;
		}
		return false;
	}

	/**
	 * The boolean result is discarded; only the possible permission request matters to callers.
	 */
	private void requestLocationPermission() {
		checkLocationPermission();
	}

	/**
	 * Shows the raw coordinates at once, then geocodes asynchronously. When the address arrives,
	 * it writes the address and, if online, starts a status request, so each reading can refresh
	 * which button is shown.
	 */
	private void updateLocationUi(Location location) {
		latitudeText.setText(String.valueOf(location.getLatitude()));
		longitudeText.setText(String.valueOf(location.getLongitude()));
		try {
			ResultCallback resultCallback = new ResultCallback() {
				@Override
				public void onResult(String resultData) {
					addressText.setText(resultData);
					// setting latitude and longitude in text view
					latitudeText.setText(String.valueOf(location.getLatitude() + ""));
					longitudeText.setText(String.valueOf(location.getLongitude() + ""));
					noInternetLayout.setVisibility(View.GONE);
					if(AppUtils.isNetworkAvailable(AttendanceActivity.this)) {
						// Nine arguments map to Flag through EntryBy. FetchAttendanceTask fixes
						// Source and Remarks itself, so no tenth or eleventh argument is needed.
						new FetchAttendanceTask(AttendanceActivity.this).execute("CHECK_EMPLOYEE_CHECKIN_CHECKOUT_ATTENDANCE", "S", "0", empId, "P", "0", "0", "0", userId);
					} else {
						AppUtils.showSnackbar(rootLayout,getResources().getString(R.string.no_internet),1000,getResources().getColor(R.color.warning));
					}
				}
			};
			LocationTask locationTask = new LocationTask(this, location, resultCallback);
			locationTask.execute();
		} catch(Exception e) {
			Log.d(TAG,""+e.getMessage());
		}
	}

	// registers a daily repeating alarm starting at midnight
	private void scheduleAlarm() {
		// The receiver is registered dynamically for the "alarm.running" action that the
		// PendingIntent below also carries.
		AlarmReceiver alarmReceiver=new AlarmReceiver();
		IntentFilter intentFilter= new IntentFilter();
		intentFilter.addAction("alarm.running");
		// From Android 14 (target 34) an app's own broadcast needs an exported flag, or this throws.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(alarmReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(alarmReceiver,intentFilter);
		}


		alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.setAction("alarm.running");
		// Platforms from Android 12 require an explicit mutability flag on a PendingIntent; an
		// immutable one is enough because nothing fills in this intent.
		alarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

		Calendar calendar = Calendar.getInstance();
		// Calendar is lenient by default, so hour 24 rolls over to 00:00 of the next day. At
		// 15:30, for example, the time becomes the following midnight, with the current
		// milliseconds kept.
		calendar.set(Calendar.HOUR_OF_DAY, 24);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		if (Calendar.getInstance().after(calendar)) {
			calendar.add(Calendar.DATE, 1);
		}

		Log.d("TAG", "onCreateView: "+ calendar.getTimeInMillis()/1000);
		// The same request code 0 and the same action give an equal PendingIntent, so each call
		// replaces the previous alarm instead of adding another.
		alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
	}

	/**
	 * Sends one check-in or check-out record and, on a true Status in the reply, records it
	 * locally and leaves the screen. As an inner class it uses the activity's views and device
	 * fields directly.
	 */
	@SuppressLint("StaticFieldLeak")
	private class SaveAttendanceTask extends AsyncTask<String, String, String> {
		/**
		 * 0 marks a check-in and 1 a check-out; onPostExecute uses it to pick the preference key.
		 */
		int checkType;
		Dialog progressDialog;

		public SaveAttendanceTask(Context context, int type) {
			checkType = type;
		}

		@Override
		protected String doInBackground(String... params) {
			lastFlag=params[0];
			String responseString = null;
			try {
				StringBuilder builder = new StringBuilder();
				// The body is form-style key=value pairs joined by "&". For a check-in it starts
				// "Flag=EMPLOYEE_CHECKIN_ENTRY&TransType=I&AttandId=1&EmpId=…", then adds the six
				// device fields at the end.
				builder.append("Flag=").append(params[0]);
				builder.append("&").append("TransType=").append(params[1]);
				builder.append("&").append("AttandId=").append(params[2]);
				builder.append("&").append("EmpId=").append(params[3]);
				builder.append("&").append("Status=").append(params[4]);
				builder.append("&").append("GpiLocation=").append(params[5]);
				builder.append("&").append("Latitude=").append(params[6]);
				builder.append("&").append("Longitude=").append(params[7]);
				builder.append("&").append("EntryBy=").append(params[8]);
				builder.append("&").append("Source=").append(params[9]);
				builder.append("&").append("Remarks=").append(params[10]);
				builder.append("&").append("MACADDRESS=").append(macAddress);
				builder.append("&").append("BRANDNAME=").append(brandName);
				builder.append("&").append("DEVICEID=").append(deviceId);
				builder.append("&").append("DEVICENAME=").append(deviceName);
				builder.append("&").append("VERSIONNAME=").append(versionName);
				builder.append("&").append("PRODUCT=").append(product);

				String urlString = "https://hr.portal.example/hrapi/api/SaveAttandance";
				String body = builder.toString();
				// Any exception while building or posting leaves responseString null, which
				// onPostExecute reports as "Server Not Responding".
				responseString = AppUtils.post(urlString, body.getBytes(StandardCharsets.UTF_8));
				Log.e(TAG, "Result : " + responseString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String responseString) {
			super.onPostExecute(responseString);
			AppUtils.dismissSafely(progressDialog);
			if (responseString != null) {
				try {
					JSONObject responseJson = new JSONObject(responseString.trim());
					boolean status = responseJson.getBoolean("Status");
					if (status) {
						if (checkType == 0) {
							AppUtils.setBooleanPref("CheckInStatus",true);
						}
						if (checkType == 1) {
							AppUtils.setBooleanPref("CheckOutStatus",true);
						}
						updateWidgets();
						// onPostExecute runs on the main thread, so this Handler posts to the main
						// looper. The 2000 ms delay leaves the swiped button's checked state
						// visible before leaving.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (widgetExtra != null){
									System.exit(0);
									finish();
								} else {
									Intent intent = new Intent(AttendanceActivity.this, HomeActivity.class);
									// CLEAR_TOP removes activities above an existing HomeActivity
									// in the task, so returning does not stack another copy on
									// this screen.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}

							}
						}, 2000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				AppUtils.showSnackbar(rootLayout, "Server Not Responding", 1000, getResources().getColor(R.color.warning));
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		    // Shown on the UI thread before doInBackground starts, and dismissed at the start of
		    // onPostExecute.
		    progressDialog = AppUtils.showProgressDialog(AttendanceActivity.this);
		}
	}

	/**
	 * Subscribes the shared callback using the request built in requestLocationUpdates. A null
	 * looper delivers results on the calling thread's looper, here the main thread.
	 */
	private void startLocationUpdates() {
		if (fusedLocationClient != null) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
			}
			fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
		}
	}

	private void stopLocationUpdates() {
		if (fusedLocationClient != null) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
			}
			// Removal must use the same callback instance that was registered, which is why it is
			// kept in a field.
			fusedLocationClient.removeLocationUpdates(locationCallback);
		}
	}

	/**
	 * Only when opened from a widget, it broadcasts an update for every HRWidgets instance, so the
	 * widgets redraw with the new check status.
	 */
	private void updateWidgets() {
		if (widgetExtra != null) {
			Intent intent = new Intent(this, HRWidgets.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			int[] ids = AppWidgetManager.getInstance(MyApplication.getContext())
					.getAppWidgetIds(new ComponentName(MyApplication.getContext(), HRWidgets.class));
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
			this.sendBroadcast(intent);
		}
	}

	/**
	 * Queries the current attendance state through the same endpoint, using the CHECK flag. It
	 * configures the screen from the CheckInStatus and CheckOutStatus booleans plus the matching
	 * times.
	 */
	private class FetchAttendanceTask extends AsyncTask<String, String, String> {

		public FetchAttendanceTask(Context context) {
			WeakReference<Context> context1 = new WeakReference<>(context);
		}

		@Override
		protected String doInBackground(String... params) {
			String responseString = null;
			try {
				StringBuilder builder = new StringBuilder();
				builder.append("Flag=").append(params[0]);
				builder.append("&").append("TransType=").append(params[1]);
				builder.append("&").append("AttandId=").append(params[2]);
				builder.append("&").append("EmpId=").append(params[3]);
				builder.append("&").append("Status=").append(params[4]);
				builder.append("&").append("GpiLocation=").append(params[5]);
				builder.append("&").append("Latitude=").append(params[6]);
				builder.append("&").append("Longitude=").append(params[7]);
				builder.append("&").append("EntryBy=").append(params[8]);
				builder.append("&").append("Source=").append("app");
				builder.append("&").append("Remarks=").append("Nothing");
				builder.append("&").append("MACADDRESS=").append(macAddress);
				builder.append("&").append("BRANDNAME=").append(brandName);
				builder.append("&").append("DEVICEID=").append(deviceId);
				builder.append("&").append("DEVICENAME=").append(deviceName);
				builder.append("&").append("VERSIONNAME=").append(versionName);
				builder.append("&").append("PRODUCT=").append(product);

				String urlString = "https://hr.portal.example/hrapi/api/SaveAttandance";
				String body = builder.toString();
				responseString = AppUtils.post(urlString, body.getBytes(StandardCharsets.UTF_8));
				Log.e(TAG, "Result : " + responseString);
				System.out.println("API request ---"+body);
				System.out.println("API url  ---"+urlString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseString;
		}

		@SuppressLint("SetTextI18n")
		@Override
		protected void onPostExecute(String responseString) {
			super.onPostExecute(responseString);
			Log.e("responsejsonObj",String.valueOf(responseString));
			if (responseString != null) {
				try {
					JSONObject jsonObject = new JSONObject(responseString.trim());
					// Both keys must be present booleans; if either is missing, a JSONException
					// skips the preference writes and every view change.
					checkedIn = jsonObject.getBoolean("CheckInStatus");
					checkedOut = jsonObject.getBoolean("CheckOutStatus");
					AppUtils.setBooleanPref("CheckInStatus",checkedIn);
					AppUtils.setBooleanPref("CheckOutStatus",checkedOut);
					if (!checkedIn && !checkedOut) {
						noGpsLayout.setVisibility(View.GONE);
						noInternetLayout.setVisibility(View.GONE);
						checkinButton.setVisibility(View.VISIBLE);
						setupCheckInButton(checkinButton);
						checkinMessageText.setVisibility(View.GONE);
						toolbarTitle.setText("Check In");
						alertText.setText(R.string.checkin);
					}
					if (checkedIn) {
						noGpsLayout.setVisibility(View.GONE);
						noInternetLayout.setVisibility(View.GONE);
						alertText.setText(R.string.checkout);
						checkoutButton.setVisibility(View.VISIBLE);
						setupCheckOutButton(checkoutButton);
						checkinMessageText.
								setVisibility(View.VISIBLE);
						toolbarTitle.setText("Check Out");
						// When checked in, CheckInTime must also be present; otherwise the
						// exception fires after the earlier views in this block have already
						// changed.
						checkinMessageText.setText("Check in: " + jsonObject.getString("CheckInTime"));
					}
					if (checkedOut) {
						noGpsLayout.setVisibility(View.GONE);
						noInternetLayout.setVisibility(View.GONE);
						alertText.setText(R.string.checkin);
						checkoutButton.setVisibility(View.GONE);
					}
					// When both are true, the earlier blocks have set alertText to the checkout
					// text and then back to the check-in text, but the main layout holding them is
					// hidden here anyway.
					if (checkedIn && checkedOut) {
						noGpsLayout.setVisibility(View.GONE);
						noInternetLayout.setVisibility(View.GONE);
						toolbarTitle.setText("Attendance");
						mainLayout.setVisibility(View.GONE);
						statusLayout.setVisibility(View.VISIBLE);
						checkedAddressText.setText(prefs.getString("CheckOutAddress", ""));
						checkedTimeText.setText("Check Out: "+jsonObject.getString("CheckOutTime"));
					} else {
						noGpsLayout.setVisibility(View.GONE);
						noInternetLayout.setVisibility(View.GONE);
						mainLayout.setVisibility(View.VISIBLE);
						statusLayout.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				AppUtils.showSnackbar(rootLayout, "Server Not Responding", 1000, getResources().getColor(R.color.warning));
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Resets the button to unchecked and enabled each time a status reply arrives. The checked
	 * label uses the time captured in onCreate.
	 */
	void setupCheckInButton(SwipeableButton button) {
		button.setChecked(false);
		button.setEnabled(true);
		button.setTextSize(18);
		button.setUncheckedText("Swipe to Check In");
		button.setCheckedText("Checked In: "+currentTimeText);
		button.setSwipeProgressToFinish(0.1d);
		button.setSwipeProgressToStart(0.3d);
		button.setCheckedTextColor(ContextCompat.getColor(this, R.color.checkedTextColor));
		button.setUncheckedTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
		button.setCheckedBackground(ContextCompat.getDrawable(this, R.drawable.shape_sample_scrolling_view_checked));
		button.setUncheckedBackground(ContextCompat.getDrawable(this, R.drawable.shape_sample_scrolling_view_unchecked));
		button.setCheckedToggleBackground(ContextCompat.getDrawable(this, R.drawable.shape_sample_checked_toggle));
		button.setUncheckedToggleBackground(ContextCompat.getDrawable(this, R.drawable.shape_sample_unchecked_toggle));
		button.setCheckedIcon(ContextCompat.getDrawable(this, R.drawable.ic_done_black));
		button.setUncheckedIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_right));
	}

	/**
	 * Same setup as check-in except the labels, the warning text colour and the red unchecked
	 * toggle.
	 */
	void setupCheckOutButton(SwipeableButton button) {
		button.setChecked(false);
		button.setEnabled(true);
		button.setTextSize(18);
		button.setUncheckedText("Swipe to Check Out");
		button.setCheckedText("Checked Out: "+currentTimeText);
		button.setSwipeProgressToFinish(0.1d);
		button.setSwipeProgressToStart(0.3d);
		button.setCheckedTextColor(ContextCompat.getColor(this, R.color.checkedTextColor));
		button.setUncheckedTextColor(ContextCompat.getColor(this, R.color.warning));
		button.setCheckedBackground(ContextCompat.getDrawable(this, R.drawable.shape_sample_scrolling_view_checked));
		button.setUncheckedBackground(ContextCompat.getDrawable(this, R.drawable.shape_sample_scrolling_view_unchecked));
		button.setCheckedToggleBackground(ContextCompat.getDrawable(this, R.drawable.shape_sample_checked_toggle));
		button.setUncheckedToggleBackground(ContextCompat.getDrawable(this, R.drawable.shape_sample_unchecked_toggle_red));
		button.setCheckedIcon(ContextCompat.getDrawable(this, R.drawable.ic_done_black));
		button.setUncheckedIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_right));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		try {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				View v = getCurrentFocus();

				if (v instanceof EditText) {
					Rect outRect = new Rect();
					v.getGlobalVisibleRect(outRect);
					if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
						v.clearFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
					}
				}
			}
			return super.dispatchTouchEvent(event);
		} catch (Exception e) {
			return false;
		}
	}
}
