// Stand-in for the Gaode (AMap) SDK interface AMapLocationListener, written for this project from its
// callers (not Gaode's code). LocationManagerProxy calls onLocationChanged(AMapLocation).
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
