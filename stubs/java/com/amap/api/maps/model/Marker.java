// Stand-in for the Gaode (AMap) SDK class Marker, written for this project from its callers
// (not Gaode's code). A marker on one AMap; it keeps its state and asks its map to take it off
// or to show its info window.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker {
    private final AMap map;
    private LatLng position;
    private String title;
    private boolean visible;
    private Object object;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        visible = options.visible;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            hideInfoWindow();
        }
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setRotateAngle(float rotateAngle) {
    }

    /** The stand-in draws nothing, so there is no order to change. */
    public void setToTop() {
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
