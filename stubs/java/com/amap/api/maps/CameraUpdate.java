// Stand-in for the Gaode (AMap) SDK class CameraUpdate, written for this project from its callers
// (not Gaode's code). A change of the camera, made by CameraUpdateFactory and applied by AMap.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;

    CameraUpdate(CameraPosition position, LatLng target, float zoom) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            LatLng newTarget = position.target != null ? position.target : current.target;
            return new CameraPosition(newTarget, position.zoom, position.tilt, position.bearing);
        }
        return new CameraPosition(target != null ? target : current.target, zoom, current.tilt, current.bearing);
    }
}
