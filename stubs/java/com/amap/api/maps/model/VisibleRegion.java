// Stand-in for the Gaode (AMap) SDK class VisibleRegion, written for this project from its callers
// (not Gaode's code). Only the bounds of the part of the map on screen are read.
package com.amap.api.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
