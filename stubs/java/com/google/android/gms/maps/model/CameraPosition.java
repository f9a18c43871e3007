// Stand-in for Google Play services' maps CameraPosition: where the map camera looks.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;

    public CameraPosition(LatLng target) {
        if (target == null) {
            throw new NullPointerException("camera target must not be null.");
        }
        this.target = target;
    }
}
