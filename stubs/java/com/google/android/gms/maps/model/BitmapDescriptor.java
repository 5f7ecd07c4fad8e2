// Stand-in for the Google Maps class BitmapDescriptor, written for this project from its callers
// (not Google's code): it keeps nothing of the Bitmap it is made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    BitmapDescriptor(Bitmap bitmap) {
    }

}
