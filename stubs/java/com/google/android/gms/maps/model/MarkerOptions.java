// Stand-in for the Google Maps class MarkerOptions, written for this project from its callers
// (not Google's code). Icon and anchor are accepted and not kept.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    boolean visible = true;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
