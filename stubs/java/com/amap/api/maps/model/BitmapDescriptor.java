// Stand-in for the Gaode (AMap) SDK class BitmapDescriptor, written for this project from its callers
// (not Gaode's code). It keeps the picture a marker or a line texture is drawn with.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

}
