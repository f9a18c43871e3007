// Stand-in for Google Play services' maps PolylineOptions: the points of a line to add to the map; the stand-in map
// draws no lines, so they are not kept.
package com.google.android.gms.maps.model;

public final class PolylineOptions {
    public PolylineOptions addAll(Iterable<LatLng> points) {
        return this;
    }
}
