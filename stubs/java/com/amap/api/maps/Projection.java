// Stand-in for the Gaode (AMap) SDK class Projection, written for this project from its callers
// (not Gaode's code). Web Mercator with 256-pixel tiles at the camera's zoom: the camera's target is
// the centre of the view, and the map is turned so that the camera's bearing points up.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public final class Projection {
    private static final double MAX_LAT = 85.05112878;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double world;
    private final double cos;
    private final double sin;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        world = 256.0 * Math.pow(2.0, camera.zoom);
        cos = Math.cos(Math.toRadians(camera.bearing));
        sin = Math.sin(Math.toRadians(camera.bearing));
    }

    public Point toScreenLocation(LatLng latLng) {
        double dx = worldX(latLng.longitude) - worldX(camera.target.longitude);
        if (dx > world / 2) {
            dx -= world;
        } else if (dx < -world / 2) {
            dx += world;
        }
        double dy = worldY(latLng.latitude) - worldY(camera.target.latitude);
        double sx = dx * cos + dy * sin;
        double sy = -dx * sin + dy * cos;
        return new Point((int) Math.round(width / 2.0 + sx), (int) Math.round(height / 2.0 + sy));
    }

    public LatLng fromScreenLocation(Point point) {
        double[] xy = toWorld(point.x, point.y);
        return new LatLng(latitude(xy[1]), xy[0] / world * 360.0 - 180.0);
    }

    public VisibleRegion getVisibleRegion() {
        double west = Double.MAX_VALUE;
        double east = -Double.MAX_VALUE;
        double south = 90.0;
        double north = -90.0;
        int[][] corners = {{0, 0}, {width, 0}, {0, height}, {width, height}};
        for (int[] corner : corners) {
            double[] xy = toWorld(corner[0], corner[1]);
            double lng = xy[0] / world * 360.0 - 180.0;
            double lat = latitude(xy[1]);
            west = Math.min(west, lng);
            east = Math.max(east, lng);
            south = Math.min(south, lat);
            north = Math.max(north, lat);
        }
        if (east - west >= 360.0) {
            west = -180.0;
            east = Math.nextDown(180.0);
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    /** World pixel of a screen point, x not wrapped round the globe. */
    private double[] toWorld(double screenX, double screenY) {
        double sx = screenX - width / 2.0;
        double sy = screenY - height / 2.0;
        double dx = sx * cos - sy * sin;
        double dy = sx * sin + sy * cos;
        return new double[] {worldX(camera.target.longitude) + dx, worldY(camera.target.latitude) + dy};
    }

    private double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * world;
    }

    private double worldY(double latitude) {
        double s = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, latitude))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
    }

    private double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / world))));
    }
}
