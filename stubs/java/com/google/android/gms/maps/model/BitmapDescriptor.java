// Stand-in for Google Play services' maps BitmapDescriptor: the marker image a BitmapDescriptorFactory call names
// (the stand-in map draws no markers, so it holds nothing).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
