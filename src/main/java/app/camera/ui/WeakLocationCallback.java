package app.camera.ui;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.lang.ref.WeakReference;

/**
 * Forwards location results to a callback held through a WeakReference.
 */

public class WeakLocationCallback extends LocationCallback {
    public WeakReference<LocationCallback> callbackRef;

    public WeakLocationCallback(LocationCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    // Location result received.
    @Override
    public void onLocationResult(LocationResult locationResult) {
        // Once the weak reference is cleared, location results are dropped
        // silently instead of reaching the callback.
        if (null != callbackRef && null != callbackRef.get()) {
            callbackRef.get().onLocationResult(locationResult);
        }
    }
}
