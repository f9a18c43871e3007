// Stand-in for Google Play services' maps BitmapDescriptor: the marker image a BitmapDescriptorFactory call names
// (the stand-in map draws no markers, so it only keeps the hue).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
