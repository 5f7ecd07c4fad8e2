// Stand-in for the Gaode (AMap) SDK class LocationManagerProxy, written for this project from its
// callers (not Gaode's code). The device side: it holds the listeners the app registers and hands
// them the fixes it is given through reportLocation (by the app's simulator or a test), on the main
// looper. It makes up no position. A listener registered for "gps" gets only fixes whose provider is
// "gps"; one registered for "lbs" (network) gets every fix, gps ones only while setGpsEnable(true).
package com.amap.api.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocationManagerProxy {
    private static final String LBS = "lbs";
    private static LocationManagerProxy sInstance;

    private final Map<AMapLocationListener, String> listeners = new LinkedHashMap<AMapLocationListener, String>();
    private boolean gpsEnabled;

    private LocationManagerProxy() {
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationManagerProxy();
        }
        return sInstance;
    }

    public void setGpsEnable(boolean enabled) {
        gpsEnabled = enabled;
    }

    /** Gaode's mixed (network, and gps when enabled) fixes; minTime and minDistance are not applied. */
    public void requestLocationData(String provider, long minTimeMs, float minDistanceM, AMapLocationListener listener) {
        register(provider, listener);
    }

    /** Fixes of one provider; minTime and minDistance are not applied. */
    public void requestLocationUpdates(String provider, long minTimeMs, float minDistanceM, AMapLocationListener listener) {
        register(provider, listener);
    }

    private synchronized void register(String provider, AMapLocationListener listener) {
        if (listener != null) {
            listeners.put(listener, provider);
        }
    }

    public synchronized void removeUpdates(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Hands {@code location} to every listener registered for its provider, on the main looper.
     * For the app's location simulator and for tests.
     */
    public static void reportLocation(final AMapLocation location) {
        final LocationManagerProxy proxy = getInstance(null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                proxy.deliver(location);
            }
        });
    }

    private void deliver(AMapLocation location) {
        Map<AMapLocationListener, String> now;
        synchronized (this) {
            now = new LinkedHashMap<AMapLocationListener, String>(listeners);
        }
        for (AMapLocationListener listener : now.keySet()) {
            String requested;
            synchronized (this) {
                requested = listeners.get(listener);
            }
            if (requested != null && accepts(requested, location.getProvider())) {
                listener.onLocationChanged(location);
            }
        }
    }

    private boolean accepts(String requested, String provider) {
        boolean gps = LocationManager.GPS_PROVIDER.equals(provider);
        if (LBS.equals(requested)) {
            return !gps || gpsEnabled;
        }
        return requested.equals(provider);
    }
}
