// Stand-in for the Gaode (AMap) SDK class CircleOptions, written for this project from its callers
// (not Gaode's code). The stand-in keeps centre and radius; colours and stroke are accepted and not drawn.
package com.amap.api.maps.model;

public final class CircleOptions {
    LatLng center;
    double radius;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }
}
