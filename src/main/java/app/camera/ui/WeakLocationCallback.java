package app.camera.ui;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.lang.ref.SoftReference;

/**
 * Forwards location results to a callback held through a SoftReference.
 */

public class WeakLocationCallback extends LocationCallback {
    public SoftReference<LocationCallback> callbackRef;

    public WeakLocationCallback(LocationCallback callback) {
        callbackRef = new SoftReference(callback);
    }

    // Location result received.
    @Override
    public void onLocationResult(LocationResult locationResult) {
        // Once the soft reference is cleared under memory pressure, location results are dropped
        // silently instead of reaching the callback.
        if (null != callbackRef && null != callbackRef.get()) {
            callbackRef.get().onLocationResult(locationResult);
        }
    }
}
