package gov.ny.thruway.nysta;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.camera.ui.JsonRequest;
import app.camera.ui.WeakLocationCallback;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.VolleyManager;

import b.b.c.n;
import b.s.j_2;

import c.a.b.p;
import c.a.b.q;
import c.a.b.u;
import c.c.a.b.j3.j0;
import c.c.a.c.i.d_2;
import c.c.a.c.i.h_2;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.analytics.FirebaseAnalytics;

import gov.ny.thruway.nysta.gson_objects.RoadsideObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Objects;

/**
 * Screen that shows the user's position on a map and the road, direction and mile marker the
 * server reports for it. The map arrives in p(...), y(...) starts location work, u(...) shows the
 * failure state, and q(...) does nothing.
 */
public class RoadsideAssistanceActivity extends n implements d_2,
        c.c.a.c.d.m.d_2.c_2, c.c.a.c.d.m.d_2.b_2 {
    public Toolbar toolbar;
    public View.OnClickListener navigationClickListener;
    public c.c.a.c.i.b_2 googleMap = null;
    public boolean mapReady = false;
    public c.c.a.c.i.b_2.i_2 cameraIdleListener;
    public ProgressBar progressBar;
    public View.OnClickListener callClickListener;

    public c.c.a.c.d.m.d_2 apiClient = null;
    public c.c.a.c.h.d_2 fusedClient;
    public c.c.a.c.h.e_2 locationCallback;
    public WeakLocationCallback locationUpdates;
    public LocationRequest locationRequest;
    public SharedPreferences prefs;
    public boolean permissionGranted;
    public Location lastLocation;
    /**
     * Static, so one random id is made per class load and sent in every roadside request URL from
     * this screen.
     */
    public static final String requestTag = AppUtils.newRandomId();

    public p requestQueue;

    public LatLng defaultLocation = new LatLng(42.605862, -76.174325);
    /**
     * Wide starting view used until a fix is known; moveCameraTo halves it, so the bounds span 200
     * miles out from defaultLocation.
     */
    public double defaultDistance = 400.0; // in miles
    /**
     * Zoom radius once a fix is known; halved to 5 miles (8046.72 m) in moveCameraTo.
     */
    public double nearbyRadius = 10.0;     // in miles

    public RoadsideAssistanceActivity() {
        // Starts true so the first startLocationUpdates goes straight to the permission helper.
        // Only showLocationDisabled clears it, which turns on the real permission check.
        permissionGranted = true;
    }

    /**
     * Needs googleMap set, so callers go through mapReady or p(...). The radius is halved and
     * converted at 1609.344 m per mile, e.g. 10 miles gives 8046.72 m of bounds. Padding is 0, so
     * the bounds fill the screen.
     */
    public final void moveCameraTo(LatLng latLng, double radiusInMiles) {
        int deviceWidth = getResources().getDisplayMetrics().widthPixels;
        int deviceHeight = getResources().getDisplayMetrics().heightPixels;
        // Half the distance, converted from miles to meters
        LatLngBounds bounds = AppUtils.boundsAround(latLng, radiusInMiles / 2.0 * 1609.344);
        googleMap.h(
                j0.g0(bounds, deviceWidth, deviceHeight, 0)
        );
    }

    /**
     * With the GPS provider off this only shows the disabled state. Otherwise, after the
     * permission grant, it recenters only when both a fix and the map exist; if either is missing
     * it silently does nothing.
     */
    public void centerOnLocation() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showLocationDisabled();
        } else {
            c.d.a.a_2.d.d(new c.d.a.a_2.b_2() {
                @Override
                public void a(c.d.a.a_2.c_2 globalSetting, String... permissions) {
                    String message = getResources().
                            getString(R.string.permission_loc_rationale_roadside);
                    String okButton = getResources().
                            getString(R.string.button_ok);
                    c.d.a.a_2.d.f(null, message, okButton, globalSetting);
                }

                @Override
                public void b(c.d.a.a_2.f_2 result) {
                    if (result.a()) {
                        if (lastLocation != null) {
                            LatLng locationLatLng = new LatLng(
                                    lastLocation.getLatitude(),
                                    lastLocation.getLongitude()
                            );
                            if (mapReady) {
                                moveCameraTo(locationLatLng, nearbyRadius);
                            }
                        }
                    } else {
                        showLocationDisabled();
                    }
                }
            }, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Without a fix no request is sent and the failure state is shown. The URL carries requestTag,
     * latitude and longitude as path segments.
     */
    public final void loadRoadsideInfo() {
        if (lastLocation != null) {
            final String url = "https://wwwapps.tollroad.example/appsvcs/api/AppServices/Roadside/"
                    + requestTag + "/" + lastLocation.getLatitude()
                    + "/" + lastLocation.getLongitude();

            JsonRequest<RoadsideObject> request = new JsonRequest<>(url, RoadsideObject.class,
                    new HashMap<String, String>(),
                    new q.b_2<RoadsideObject>() {
                        @Override
                        public void a(RoadsideObject response) {
                            // An error response still shows the coordinates, with the server's
                            // message placed in the not-available text.
                            if (response.hasError()) {
                                String errorMsg = response.getErrorMessage();

                                ((TextView)findViewById(R.id.location_not_available)).
                                        setText(errorMsg);

                                if (progressBar.isShown()) {
                                    progressBar.setVisibility(View.GONE);
                                }

                                TextView latLngTextView = (TextView) findViewById(R.id.location_lat_lng);
                                if (lastLocation != null) {
                                    latLngTextView.setVisibility(View.VISIBLE);
                                    latLngTextView.setText(getString(
                                            R.string.location_lat_lng,
                                            String.valueOf(lastLocation.getLatitude()),
                                            String.valueOf(lastLocation.getLongitude())
                                    ));
                                } else {
                                    latLngTextView.setVisibility(View.GONE);
                                }

                                findViewById(R.id.location_not_available).setVisibility(View.VISIBLE);
                                findViewById(R.id.your_location_group).setVisibility(View.GONE);
                                findViewById(R.id.location_disabled_group).setVisibility(View.GONE);
                                ((TextView)findViewById(R.id.location_not_available)).setText(
                                        getString(R.string.location_info_unavailable_errmsg, errorMsg));
                            } else {
                                String roadName = response.getRoadName();
                                String direction = response.getDirection();
                                double mileMarker = response.getMileMarker();

                                ((TextView)findViewById(R.id.location_road)).setText(roadName);
                                ((TextView)findViewById(R.id.location_direction)).setText(direction);
                                ((TextView)findViewById(R.id.location_mile_marker)).setText(String.valueOf(mileMarker));
                                // Success is shown only after road, direction and mile marker are
                                // filled in.
                                showLocationStatus(true);
                            }
                        }
                    },

                    new q.a_2() {
                        @Override
                        public void b(u error) {
                            ErrorLogger.getInstance().logNonFatal("RoadsideAssistance", error.getMessage());

                            showLocationStatus(false);
                        }
                    }
            );

            // Must match the tag onStop cancels, or replies can arrive after the screen has
            // stopped.
            request.y = "roadside_activity_tag";
            VolleyManager.getInstance(this).getRequestQueue().a(request);

        } else {
            showLocationStatus(false);
        }
    }

    /**
     * Does nothing until the map is ready, which is why p(...) calls it again once the map
     * arrives.
     */
    public void enableMyLocation() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showLocationDisabled();
        } else {
            if (mapReady) {
                c.d.a.a_2.d.d(new c.d.a.a_2.b_2() {
                    @Override
                    public void a(c.d.a.a_2.c_2 globalSetting, String... permissions) {
                        String message = getResources().
                                getString(R.string.permission_loc_rationale_roadside);
                        String okButton = getResources().getString(R.string.button_ok);
                        c.d.a.a_2.d.f(null,
                                message, okButton, globalSetting);
                    }

                    @Override
                    public void b(c.d.a.a_2.f_2 result) {
                        if (result.a()) {
                            Objects.requireNonNull(googleMap);
                            try {
                                // Binder failures are rethrown unchecked, as in p(...).
                                googleMap.a.S0(true);
                            } catch (RemoteException e) {
                                throw new c.c.a.c.i.j.n(e);
                            }
                        } else {
                            // Permission denied.
                            showLocationDisabled();
                        }
                    }

                }, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
    }

    /**
     * Exactly one of the three groups ends up visible. Coordinates are shown whenever a fix
     * exists, whether or not the lookup succeeded.
     */
    public void showLocationStatus(boolean success) {
        if (progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }

        TextView latLngTextView = (TextView) findViewById(R.id.location_lat_lng);
        if (lastLocation != null) {
            latLngTextView.setVisibility(View.VISIBLE);
            latLngTextView.setText(getString(
                    R.string.location_lat_lng,
                    String.valueOf(lastLocation.getLatitude()),
                    String.valueOf(lastLocation.getLongitude())
            ));
        } else {
            latLngTextView.setVisibility(View.GONE);
        }

        if (success) {
            findViewById(R.id.location_not_available).setVisibility(View.GONE);
            findViewById(R.id.your_location_group).setVisibility(View.VISIBLE);
            findViewById(R.id.location_disabled_group).setVisibility(View.GONE);
        } else {
            findViewById(R.id.location_not_available).setVisibility(View.VISIBLE);
            findViewById(R.id.your_location_group).setVisibility(View.GONE);
            findViewById(R.id.location_disabled_group).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.location_not_available)).setText(R.string.location_info_not_available);
        }
    }

    /**
     * Clears permissionGranted, so the next startLocationUpdates checks the actual permission
     * instead of assuming it.
     */
    public void showLocationDisabled() {
        permissionGranted = false;
        if (progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }

        findViewById(R.id.location_lat_lng).setVisibility(View.GONE);
        findViewById(R.id.location_not_available).setVisibility(View.GONE);
        findViewById(R.id.your_location_group).setVisibility(View.GONE);
        findViewById(R.id.location_disabled_group).setVisibility(View.VISIBLE);
    }

    public final void startLocationUpdates() {
        if (prefs == null) {
            prefs = j_2.a(this);
        }
        // Defaults to true when the key is absent. A stored false is reset to true below.
        boolean forceCheck = prefs.getBoolean("CheckGPS", true);

        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showLocationDisabled();
        } else if (permissionGranted || (b.h.c.a_2.a(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == 0)) {
            if (!forceCheck) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("CheckGPS", true);
                editor.apply();
            }
            c.d.a.a_2.d.d(new c.d.a.a_2.b_2() {
                @Override
                public void a(c.d.a.a_2.c_2 globalSetting, String... permissions) {
                    String message = getResources().
                            getString(R.string.permission_loc_rationale_nearby);
                    String okButton = getResources().getString(R.string.button_ok);
                    c.d.a.a_2.d.f(null,
                            message, okButton, globalSetting);
                }

                @Override
                public void b(c.d.a.a_2.f_2 result) {
                    if (result.a()) {
                        permissionGranted = true;
                        // The same locationUpdates instance must be passed to removal in
                        // stopLocationUpdates.
                        fusedClient.e(locationRequest,
                                locationUpdates, null);
                    } else {
                        // Permission denied.
                        showLocationDisabled();
                    }
                }

            }, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            showLocationDisabled();
        }
    }

    public void stopLocationUpdates() {
        // Guarded by apiClient.f(), the same check onResume uses before restarting updates;
        // apiClient is set in onCreate.
        if (apiClient.f()) {
            fusedClient.d(locationUpdates);
        }
    }

    /**
     * With GPS off this opens the location source settings; otherwise it opens this package's app
     * details page. Request code 1 is the one onActivityResult handles.
     */
    public void goToSettings(View v) {
        Intent i;
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        } else {
            i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri packageName = Uri.parse("package:" + getPackageName());
            i.setData(packageName);
        }
        startActivityForResult(i, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only returning from Settings
        if (requestCode == 1) {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Runs only while the provider is still off, so enableMyLocation falls through to
            // showLocationDisabled.
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (mapReady) {
                    enableMyLocation();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roadside_assistance);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        Q(toolbar);

        b.b.c.a_2 actionBar = M();
        if (actionBar != null) {
            actionBar.p(true);
            actionBar.o(true);
        }

        navigationClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };
        toolbar.setNavigationOnClickListener(navigationClickListener);

        c.d.a.a_2.d.e(this);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        ((SupportMapFragment) H().
                H(R.id.map)).Z0(this);

        fusedClient = new c.c.a.c.h.d_2(this);

        locationCallback = new c.c.a.c.h.e_2() {
            @Override
            public void a(LocationResult result) {
                for (Location location : result.l) {
                    // A fix is accepted only if it is the first or lies more than 160.9344 m (0.1
                    // mile) from the last accepted one. Each accepted fix recenters the map and
                    // sends a new roadside request, so smaller moves cause neither.
                    if ((lastLocation == null) || (location.distanceTo(lastLocation) > 160.9344 /*meters*/ )) {
                        lastLocation = location;

                        if (location.hasBearing()) {
                            location.getBearing();
                        }

                        centerOnLocation();

                        loadRoadsideInfo();
                    }
                }
            }
        };

        locationUpdates = new WeakLocationCallback(locationCallback);

        locationRequest = LocationRequest.v();
        locationRequest.x(10000);
        locationRequest.w(5000);
        locationRequest.y(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Only recreate the API Client if needed
        if (apiClient == null) {
            c.c.a.c.d.m.d_2.a_2 builder = new c.c.a.c.d.m.d_2.a_2(this);
            builder.b(this);
            builder.c(this);
            builder.a(c.c.a.c.h.f_2.a);
            apiClient = builder.d();
        }

        Button callBtn = (Button) findViewById(R.id.call_button);
        // Built from a static class holding a weak reference, so the button listener does not keep
        // the activity reachable.
        callClickListener = new RoadsideCallListener(this);
        callBtn.setOnClickListener(callClickListener);
    }

    @Override
    public void onDestroy() {
        // Release loader 0 if one exists
        b.p.a.b_2.c_2 loaderViewModel = ((b.p.a.b_2) b.p.a.a_2.c(this)).b_4;
        // Releasing the loader while one is being created is refused.
        if (loaderViewModel.c) {
            throw new IllegalStateException("Called while creating a loader");
        }
        b.p.a.b_2.a_2 loaderInfo = loaderViewModel.b.g(0, null);
        b.p.b.b_2 loader;
        if (loaderInfo != null) {
            loader = loaderInfo.n;
        } else {
            loader = null;
        }
        if (loader != null) {
            loader.a();
            b.p.a.a_2.c(this).a(0);
        }
        navigationClickListener = null;
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(null);
        }

        cameraIdleListener = null;
        if (googleMap != null) {
            googleMap.j(null);
        }

        callClickListener = null;

        // Updates are removed while apiClient.f() can still pass, before apiClient.e() runs.
        stopLocationUpdates();
        apiClient.g(this);
        apiClient.h(this);
        apiClient.e();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Updates stop whenever the screen leaves the foreground; onResume restarts them.
        stopLocationUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is forwarded, whatever the request code.
        c.d.a.a_2.d.c(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        c.d.a.a_2.d.e(this);

        // Try to restart location updates
        if ((apiClient != null) && apiClient.f()) {
            startLocationUpdates();
        } else if (apiClient != null) {
            apiClient.d();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        apiClient.d();
        // Stored here so onStop can cancel by tag; onStart always runs before onStop.
        requestQueue = VolleyManager.getInstance(this).getRequestQueue();
    }

    @Override
    public void onStop() {
        super.onStop();

        stopLocationUpdates();
        apiClient.e();
        // Drops pending roadside requests so their listeners do not touch views after stop.
        requestQueue.b("roadside_activity_tag");
    }

    @Override
    public void p(c.c.a.c.i.b_2 map) {
        // mapReady and googleMap are set first because moveCameraTo needs the map and
        // enableMyLocation returns early without mapReady.
        mapReady = true;
        googleMap = map;

        moveCameraTo(defaultLocation, defaultDistance);
        enableMyLocation();

        // Four separate UI settings are turned off, each on a freshly fetched settings object.
        h_2 uiSettings = googleMap.g();
        Objects.requireNonNull(uiSettings);
        try {
            uiSettings.a.Z(false);
        } catch (RemoteException e) {
            throw new c.c.a.c.i.j.n(e);
        }

        uiSettings = googleMap.g();
        Objects.requireNonNull(uiSettings);
        try {
            uiSettings.a.c0(false);
        } catch (RemoteException e) {
            throw new c.c.a.c.i.j.n(e);
        }

        uiSettings = googleMap.g();
        Objects.requireNonNull(uiSettings);
        try {
            uiSettings.a.i0(false);
        } catch (RemoteException e) {
            throw new c.c.a.c.i.j.n(e);
        }

        uiSettings = googleMap.g();
        Objects.requireNonNull(uiSettings);
        try {
            uiSettings.a.e0(false);
        } catch (RemoteException e) {
            throw new c.c.a.c.i.j.n(e);
        }

        // Empty listener; it is unset in onDestroy.
        cameraIdleListener = new c.c.a.c.i.b_2.i_2() {};
        googleMap.j(cameraIdleListener);
    }

    @Override
    public void u(c.c.a.c.d.b_2 result) {
        showLocationStatus(false);
    }

    @Override
    public void y(Bundle connectionHint) {
        startLocationUpdates();
        // Updates are started before the permission-gated recenter is attempted.
        centerOnLocation();
    }

    @Override
    public void q(int cause) {
        // nothing to do
    }

    public static class RoadsideCallListener implements View.OnClickListener {
        public WeakReference<Context> contextRef;

        public RoadsideCallListener(Context context) {
            contextRef = new WeakReference<>(context);
        }

        /**
         * Logs the analytics event before dialing. ACTION_DIAL only opens the dialer with the
         * number filled in.
         */
        @Override
        public void onClick(View view) {
            FirebaseAnalytics.getInstance(contextRef.get().getApplicationContext()).
                    a("call_roadside", null);
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:1-800-555-0100"));

            // When no app handles dialing, the click does nothing beyond the analytics event.
            if (intent.resolveActivity(contextRef.get().getPackageManager()) != null) {
                contextRef.get().startActivity(intent);
            }
        }
    }
}
