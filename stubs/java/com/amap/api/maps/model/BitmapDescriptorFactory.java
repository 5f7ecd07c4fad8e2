// Stand-in for the Gaode (AMap) SDK class BitmapDescriptorFactory, written for this project from its
// callers (not Gaode's code). fromAsset reads the app's assets through the context that the first
// MapView hands over (setContext); it answers null when there is no such asset, as the callers expect.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapDescriptorFactory {
    private static Context sContext;

    /** Called by MapView: the context assets are read from. */
    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromAsset(String assetName) {
        if (sContext == null || assetName == null) {
            return null;
        }
        try {
            InputStream in = sContext.getAssets().open(assetName);
            try {
                return fromBitmap(BitmapFactory.decodeStream(in));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
