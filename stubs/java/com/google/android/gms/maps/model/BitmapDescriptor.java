// Stand-in for the Google Maps class BitmapDescriptor, written for this project from its callers
// (not Google's code): it keeps the Bitmap it was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

}
