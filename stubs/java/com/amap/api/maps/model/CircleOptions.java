// Stand-in for the Gaode (AMap) SDK class CircleOptions, written for this project from its callers
// (not Gaode's code). The stand-in draws no circle, so the options are accepted and not kept.
package com.amap.api.maps.model;

public final class CircleOptions {

    public CircleOptions center(LatLng center) {
        return this;
    }

    public CircleOptions radius(double radius) {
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
