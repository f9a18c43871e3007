// Stand-in for Google Play services' maps CameraUpdateFactory: camera moves to a position or to the centre of bounds,
// worked out on the Web Mercator projection as the real map does.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** The stand-in map has no zoom, so only the position is taken. */
    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(int width, int height) {
                return new CameraPosition(latLng);
            }
        });
    }

    /** Centres the bounds in the map view; the map must have been laid out (non-zero size). */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(int width, int height) {
                if (width <= 0 || height <= 0) {
                    throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): "
                            + "Map size can't be 0. Most likely, layout has not yet occured for the map view.");
                }
                // Padding goes unused here; the real update also zooms so the bounds fit inside
                // it.
                return centre(bounds);
            }
        });
    }

    /** Centres the bounds in a box of the given size in pixels. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
                                               final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(int mapWidth, int mapHeight) {
                // The box size and padding go unused, with no zoom to fit; the real update zooms
                // so the bounds fill the box.
                return centre(bounds);
            }
        });
    }

    /** The bounds' centre on the projection: halfway between their edges in Mercator y. */
    static CameraPosition centre(LatLngBounds bounds) {
        double south = mercatorY(bounds.southwest.latitude);
        double north = mercatorY(bounds.northeast.latitude);
        double centerLat = Math.toDegrees(Math.atan(Math.sinh((south + north) / 2.0)));
        return new CameraPosition(new LatLng(centerLat, bounds.getCenter().longitude));
    }

    static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }
}
