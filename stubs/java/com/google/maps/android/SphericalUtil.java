// Stand-in for android-maps-utils' SphericalUtil: great-circle offsets on a sphere of the earth's mean radius.
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

public class SphericalUtil {
    static final double EARTH_RADIUS = 6371009.0;

    private SphericalUtil() {
    }

    /** The point reached from `from` after `distance` meters on a great circle starting at `heading` degrees from north. */
    public static LatLng computeOffset(LatLng from, double distance, double heading) {
        double angular = distance / EARTH_RADIUS;
        double bearing = Math.toRadians(heading);
        double lat1 = Math.toRadians(from.latitude);
        double lng1 = Math.toRadians(from.longitude);
        double sinLat2 = Math.sin(lat1) * Math.cos(angular) + Math.cos(lat1) * Math.sin(angular) * Math.cos(bearing);
        double lat2 = Math.asin(sinLat2);
        double lng2 = lng1 + Math.atan2(Math.sin(bearing) * Math.sin(angular) * Math.cos(lat1),
                Math.cos(angular) - Math.sin(lat1) * sinLat2);
        return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lng2));
    }
}
