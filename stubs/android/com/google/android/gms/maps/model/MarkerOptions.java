/* Stand-in for Google Maps (com.google.android.gms:play-services-maps). */
package com.google.android.gms.maps.model;

public class MarkerOptions {
    private String title;

    /**
     * Position, snippet and visibility are dropped; only the title is kept.
     */
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        return this;
    }

    public String getTitle() {
        return title;
    }
}
