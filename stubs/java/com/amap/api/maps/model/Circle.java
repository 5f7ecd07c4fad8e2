// Stand-in for the Gaode (AMap) SDK class Circle, written for this project from its callers
// (not Gaode's code). The radius is in metres.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Circle {
    private final AMap map;
    private LatLng center;
    private double radius;
    private boolean visible = true;

    public Circle(AMap map, CircleOptions options) {
        this.map = map;
        center = options.center;
        radius = options.radius;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
