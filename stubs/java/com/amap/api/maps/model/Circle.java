// Stand-in for the Gaode (AMap) SDK class Circle, written for this project from its callers
// (not Gaode's code).
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Circle {
    private final AMap map;

    public Circle(AMap map, CircleOptions options) {
        this.map = map;
    }

    public void setCenter(LatLng center) {
    }

    public void setRadius(double radius) {
    }

    public void setVisible(boolean visible) {
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
