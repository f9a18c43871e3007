// Stand-in for Google Play services' FusedLocationProviderClient: hands on to android.location.LocationManager
// (GPS and network providers), so a run or test sets positions through it (e.g. Robolectric's ShadowLocationManager).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    /** One LocationManager listener per callback, shared by every client so any of them can remove it. */
    private static final Map<LocationCallback, LocationListener> LISTENERS = new HashMap<>();

    private final LocationManager locationManager;

    public FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        if (looper == null) {
            // With no looper on this thread, callbacks fall back to the main looper here; the real
            // client throws instead.
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // High accuracy listens to GPS as well as the network provider.
        for (String provider : locationManager.getAllProviders()) {
            boolean wanted = LocationManager.NETWORK_PROVIDER.equals(provider)
                    || LocationManager.GPS_PROVIDER.equals(provider)
                    && request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY;
            if (wanted) {
                // Here the fastest interval alone paces updates, with no distance filter; the real
                // client aims for the interval and caps the rate at the fastest interval.
                locationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, listener, looper);
            }
        }
        synchronized (LISTENERS) {
            LISTENERS.put(callback, listener);
        }
        return new Task<>();
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (LISTENERS) {
            listener = LISTENERS.remove(callback);
        }
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return new Task<>();
    }
}
