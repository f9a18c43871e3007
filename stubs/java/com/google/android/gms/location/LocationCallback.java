// Stand-in for Google Play services' LocationCallback: receives the updates FusedLocationProviderClient delivers.
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
