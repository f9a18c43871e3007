// Stand-in for Google Play services' GoogleMap: keeps the camera target and padding the app sets; it renders nothing
// (SupportMapFragment shows a plain view), so taps never reach the click listeners, and it calls the camera idle
// listener after each camera move.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap {
    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0));
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private OnCameraIdleListener cameraIdleListener;

    private final Runnable cameraIdle = new Runnable() {
        @Override
        public void run() {
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        }
    };

    /** Made by SupportMapFragment for its view. */
    GoogleMap(View view) {
        this.view = view;
    }

    public final Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    public final Polyline addPolyline(PolylineOptions options) {
        // Points are dropped here; the real map draws the line and the returned Polyline controls
        // it.
        return new Polyline();
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public final void moveCamera(CameraUpdate update) {
        int width = view.getWidth() - paddingLeft - paddingRight;
        int height = view.getHeight() - paddingTop - paddingBottom;
        cameraPosition = update.move.apply(width, height);
        handler.removeCallbacks(cameraIdle);
        handler.post(cameraIdle);
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    /** As on the real map, needs a location permission. */
    public final void setMyLocationEnabled(boolean enabled) {
        if (enabled && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }
}
