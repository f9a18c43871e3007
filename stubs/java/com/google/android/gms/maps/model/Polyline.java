// Stand-in for Google Play services' maps Polyline: a line added to the map; the stand-in map draws none.
package com.google.android.gms.maps.model;

public final class Polyline {
}
