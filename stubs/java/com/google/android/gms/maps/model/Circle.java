// Stand-in for the Google Maps class Circle, written for this project from its callers
// (not Google's code). A circle lives on the GoogleMap that made it until remove().
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Circle {
    private final GoogleMap map;

    public Circle(GoogleMap map, CircleOptions options) {
        this.map = map;
    }

    public void setCenter(LatLng center) {
    }

    public void setRadius(double radius) {
    }

    public void setVisible(boolean visible) {
    }

    public void remove() {
        map.removeItem(this);
    }
}
