/* Stand-in for Google Play services location (com.google.android.gms:play-services-location). */
package com.google.android.gms.location;

public class LocationSettingsRequest {
    public static class Builder {
        /**
         * The request is dropped, unlike the library's builder.
         */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
