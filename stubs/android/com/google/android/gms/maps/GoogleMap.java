/* Stand-in for Google Maps (com.google.android.gms:play-services-maps): keeps the markers it is
 * given and draws nothing. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();

    public void clear() {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void animateCamera(CameraUpdate update) {
    }

    /**
     * Not part of the library's GoogleMap: the live list of markers added since the last clear.
     */
    public List<Marker> getMarkers() {
        return markers;
    }
}
