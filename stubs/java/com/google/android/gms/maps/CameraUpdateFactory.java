// Stand-in for the Google Maps class CameraUpdateFactory, written for this project from its
// callers (not Google's code).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        if (position == null) {
            throw new NullPointerException("null camera position");
        }
        return new CameraUpdate(position, null, 0f);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        if (target == null) {
            throw new NullPointerException("null camera target");
        }
        return new CameraUpdate(null, target, zoom);
    }
}
