/*
 * Turns a location name or a latitude/longitude pair, sent as Intent extras, into an address using
 * the platform Geocoder on the IntentService worker thread. The result goes back through the
 * ResultReceiver carried in the same extras. Success sends code 0 with the joined address lines
 * and the Address. Failure sends code 1 with an error message and a null address. Any exception
 * thrown along the way goes to AppUtils.setCrashHandler, and in that case no result is sent.
 */
package com.teltetix.inventivehr.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.listeners.ResultCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocodeAddressIntentService extends IntentService {
    private static final String TAG = GeocodeAddressIntentService.class.getSimpleName();
    /**
     * Read from the extras just before any result is sent; if that extra is missing, send throws
     * NullPointerException, which the outer catch hands to the crash handler.
     */
    protected ResultReceiver receiver;
    private static ResultCallback callback;

    public GeocodeAddressIntentService() { super("erpAppAddressIntentService"); }

    /**
     * Packs the message and the address, null on failure, under fixed key strings that the
     * receiving side must read back exactly.
     */
    private void deliverResult(int resultCode, String message, Address address) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.inventia.TeltetixHR.RESULT_ADDRESS", address);
        bundle.putString("com.inventia.TeltetixHR.RESULT_DATA_KEY", message);
        receiver.send(resultCode, bundle);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Geocoder geocoder;
            List<Address> addresses = null;
            String errorMessage = "";
            Bundle extras = intent.getExtras();
            // Without extras there is no fetch type and no receiver, so the intent is dropped and
            // no result is sent.
            if (extras == null) {
                return;
            }
            Log.e(TAG, "onHandleIntent");
            geocoder = new Geocoder(this, Locale.ENGLISH);
            // A missing extra gives 0, which falls through to the Unknown Type branch and ends as
            // code 1.
            int fetchType = extras.getInt("com.inventia.TeltetixHR.FETCH_TYPE_EXTRA", 0);
            Log.e(TAG, "fetchType == " + fetchType);

            // Fetch type 1 looks up by location name, 2 by latitude and longitude.
            if (fetchType == 1) {
                String name = extras.getString("com.inventia.TeltetixHR.LOCATION_NAME_DATA_EXTRA");
                try {
                    // Asks for at most one match; a null name makes Geocoder throw
                    // IllegalArgumentException, which only the outer catch handles here.
                    addresses = geocoder.getFromLocationName(name, 1);

                } catch (IOException e) {
                    errorMessage = "Service not available";
                    Log.e(TAG, errorMessage, e);
                }
            } else if (fetchType == 2) {

                // Missing coordinates default to 0 and 0, a valid point, so they lead to a lookup
                // rather than an error.
                double latitude = extras.getDouble("com.inventia.TeltetixHR.LOCATION_LATITUDE_DATA_EXTRA", 0);
                double longitude = extras.getDouble("com.inventia.TeltetixHR.LOCATION_LONGITUDE_DATA_EXTRA", 0);

                try {

                    synchronized (this) {
                        addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    }

                } catch (IOException ioException) {
                    // Catch network or other I/O problems.
                    errorMessage = "Service Not Available";
                    Log.e(TAG, errorMessage, ioException);
                } catch (IllegalArgumentException illegalArgumentException) {
                    // Catch invalid latitude or longitude values.
                    errorMessage = "Invalid Latitude or Longitude Used";
                    Log.e(TAG, errorMessage + ". " +
                            "Latitude = " + latitude + ", Longitude = " + longitude, illegalArgumentException);
                }
            } else {
                errorMessage = "Unknown Type";
                Log.e(TAG, errorMessage);
            }

            receiver = extras.getParcelable("com.inventia.TeltetixHR.RECEIVER");
            // An empty message here means no exception was caught, so the lookup ran but matched
            // nothing. For example, an unknown place name yields code 1 with Not Found.
            if (addresses == null || addresses.size() == 0) {
                if (errorMessage.isEmpty()) {
                    errorMessage = "Not Found";
                    Log.e(TAG, errorMessage);
                }
                deliverResult(1, errorMessage, null);
            } else {
                Address address = addresses.get(0);
                ArrayList<String> addressFragments = new ArrayList<String>();
                // A max index of -1, meaning the address has no lines, makes the loop add nothing,
                // so the joined text is empty.
                if (address.getMaxAddressLineIndex() == 0) {
                    addressFragments.add(address.getAddressLine(0));
                } else {
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        addressFragments.add(address.getAddressLine(i));
                    }
                }
                Log.i(TAG, "Address Found");

                // Joins the lines with the platform line separator; for example, two lines become
                // the first line, a line break, then the second line.
                String addressString = TextUtils.join(System.getProperty("line.separator"), addressFragments);
                if (callback != null && addressString != null) {
                    callback.onResult(addressString);
                }
                deliverResult(0, addressString, address);
            }
        } catch (Exception e) {
            // The exception message, which may be null, is passed on, and the receiver gets
            // nothing from this path.
            AppUtils.setCrashHandler(this, TAG, e.getMessage());
        }
    }
}
