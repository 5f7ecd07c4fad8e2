// Stand-in for the Gaode (AMap) SDK class LatLngBounds, written for this project from its callers
// (not Gaode's code). A box from its south-west to its north-east corner; when the west edge is
// east of the east edge the box crosses the 180th meridian.
package com.amap.api.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        return point != null
                && point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
                && containsLongitude(point.longitude);
    }

    public boolean intersects(LatLngBounds other) {
        if (other == null || other.northeast.latitude < southwest.latitude
                || other.southwest.latitude > northeast.latitude) {
            return false;
        }
        // Two arcs of the circle of longitudes meet when one holds an end of the other.
        return containsLongitude(other.southwest.longitude) || containsLongitude(other.northeast.longitude)
                || other.containsLongitude(southwest.longitude) || other.containsLongitude(northeast.longitude);
    }

    private boolean containsLongitude(double lng) {
        if (southwest.longitude <= northeast.longitude) {
            return lng >= southwest.longitude && lng <= northeast.longitude;
        }
        return lng >= southwest.longitude || lng <= northeast.longitude;
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }
}
