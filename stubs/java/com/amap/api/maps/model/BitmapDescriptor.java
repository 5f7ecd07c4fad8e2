// Stand-in for the Gaode (AMap) SDK class BitmapDescriptor, written for this project from its callers
// (not Gaode's code). It keeps nothing of the picture it is made from.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    BitmapDescriptor(Bitmap bitmap) {
    }

}
