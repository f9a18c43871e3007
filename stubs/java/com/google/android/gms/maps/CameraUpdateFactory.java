// Stand-in for Google Play services' maps CameraUpdateFactory: camera moves to a position or to fit bounds, worked out
// on the Web Mercator projection with 256 dp tiles as the real map does.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(latLng, clampZoom(zoom), current.tilt, current.bearing);
            }
        });
    }

    /** Fits the bounds into the map view less padding; the map must have been laid out (non-zero size). */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                if (width <= 0 || height <= 0) {
                    throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): "
                            + "Map size can't be 0. Most likely, layout has not yet occured for the map view.");
                }
                return fit(bounds, width - 2 * padding, height - 2 * padding, density);
            }
        });
    }

    /** Fits the bounds into a box of the given size in pixels less padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
                                               final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight, float density) {
                return fit(bounds, width - 2 * padding, height - 2 * padding, density);
            }
        });
    }

    static CameraPosition fit(LatLngBounds bounds, int width, int height, float density) {
        double south = mercatorY(bounds.southwest.latitude);
        double north = mercatorY(bounds.northeast.latitude);
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360.0;
        }
        // Fraction of the world's width and height the bounds take up.
        double xFraction = lngSpan / 360.0;
        double yFraction = (north - south) / (2 * Math.PI);
        double tile = 256.0 * density;
        double zoom = MAX_ZOOM;
        if (xFraction > 0) {
            zoom = Math.min(zoom, log2(Math.max(width, 1) / (tile * xFraction)));
        }
        if (yFraction > 0) {
            zoom = Math.min(zoom, log2(Math.max(height, 1) / (tile * yFraction)));
        }
        double centerLat = Math.toDegrees(Math.atan(Math.sinh((south + north) / 2.0)));
        LatLng center = new LatLng(centerLat, bounds.getCenter().longitude);
        return new CameraPosition(center, clampZoom((float) zoom), 0f, 0f);
    }

    static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
