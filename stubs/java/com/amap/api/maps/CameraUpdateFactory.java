// Stand-in for the Gaode (AMap) SDK class CameraUpdateFactory, written for this project from its
// callers (not Gaode's code).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position, null, 0f);
    }

    /** Centres on {@code target} at {@code zoom}, keeping tilt and bearing. */
    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(null, target, zoom);
    }
}
