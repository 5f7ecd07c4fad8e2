// Stand-in for the Google Maps class BitmapDescriptorFactory, written for this project from its
// callers (not Google's code).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
