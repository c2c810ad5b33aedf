/* Stand-in for Google Play services location (com.google.android.gms:play-services-location). */
package com.google.android.gms.location;

/**
 * Has no onLocationAvailability, unlike the library class.
 */
public class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
