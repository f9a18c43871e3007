/*
 * Shows the device's position on a map and asks a web service for the road, direction and mile
 * marker at that position, with a button that opens the dialer for roadside help. onStart connects
 * the GoogleApiClient, and onConnected then requests fused location updates behind a Permiso
 * permission request and centers the map. Each location result that is the first one, or lies more
 * than 160.9344 m (a tenth of a mile) from the last accepted fix, replaces lastLocation, recenters
 * the camera and sends a Volley request; the reply fills the text views through
 * showLocationStatus. Map work waits on mapReady, which onMapReady sets. onPause and onStop remove
 * location updates, and onStop also cancels requests tagged roadside_activity_tag.
 */
package gov.ny.thruway.nysta;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.camera.ui.JsonRequest;
import app.camera.ui.WeakLocationCallback;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.VolleyManager;

import androidx.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.greysonparrelli.permiso.Permiso;

import gov.ny.thruway.nysta.gson_objects.RoadsideObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Objects;

/**
 * Screen that shows the user's position on a map and the road, direction and mile marker the
 * server reports for it. The map arrives in onMapReady, onConnected starts location work,
 * onConnectionFailed shows the failure state, and onConnectionSuspended does nothing.
 */
public class RoadsideAssistanceActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
    public Toolbar toolbar;
    /**
     * Kept in a field so onDestroy can drop the reference and detach it from the toolbar.
     */
    public View.OnClickListener navigationClickListener;
    /**
     * Stays null until onMapReady stores the map, and mapReady turns true at the same moment, so
     * the other methods check the flag before they touch the map.
     */
    public GoogleMap googleMap = null;
    public boolean mapReady = false;
    /**
     * Stored only so onDestroy can clear it and unset it from the map.
     */
    public GoogleMap.OnCameraIdleListener cameraIdleListener;
    public ProgressBar progressBar;
    public View.OnClickListener callClickListener;

    /**
     * Built in onCreate and connected in onStart and onResume, and its connection callbacks drive
     * startLocationUpdates. Methods such as stopLocationUpdates dereference it without a null
     * check, so it must be set before they run.
     */
    public GoogleApiClient apiClient = null;
    public FusedLocationProviderClient fusedClient;
    public LocationCallback locationCallback;
    /**
     * Wraps locationCallback. This wrapper, not locationCallback itself, is the object registered
     * with fusedClient and later removed from it, so both calls must pass this same instance or
     * the removal will not match the registration.
     */
    public WeakLocationCallback locationUpdates;
    public LocationRequest locationRequest;
    public SharedPreferences prefs;
    /**
     * Starts true from the constructor, so the first startLocationUpdates goes straight to the
     * Permiso request. showLocationDisabled sets it false, after which the system permission check
     * decides whether to ask again.
     */
    public boolean permissionGranted;
    /**
     * Last accepted fix, or null until the first location result arrives. loadRoadsideInfo shows
     * the not-available state while it is null, and centerOnLocation leaves the camera alone.
     */
    public Location lastLocation;
    /**
     * Static, so one random id is made per process and shared by every instance. It is sent as a
     * path segment of every roadside URL.
     */
    public static final String requestTag = AppUtils.newRandomId();

    /**
     * Fetched in onStart so that onStop can cancel the tagged roadside requests.
     */
    public RequestQueue requestQueue;

    /**
     * onMapReady frames this point with defaultDistance until a fix arrives. After that,
     * centerOnLocation frames the fix with the much smaller nearbyRadius.
     */
    public LatLng defaultLocation = new LatLng(42.605862, -76.174325);
    public double defaultDistance = 400.0; // in miles
    public double nearbyRadius = 10.0;     // in miles

    public RoadsideAssistanceActivity() {
        permissionGranted = true;
    }

    /**
     * Needs googleMap set, so callers go through mapReady or onMapReady. The radius is halved and
     * converted at 1609.344 m per mile, e.g. 10 miles gives 8046.72 m of bounds. Padding is 0, so
     * the bounds fill the screen.
     */
    public final void moveCameraTo(LatLng latLng, double radiusInMiles) {
        int deviceWidth = getResources().getDisplayMetrics().widthPixels;
        int deviceHeight = getResources().getDisplayMetrics().heightPixels;
        // Half the distance, converted from miles to meters
        LatLngBounds bounds = AppUtils.boundsAround(latLng, radiusInMiles / 2.0 * 1609.344);
        // Fits the bounds to the display's full pixel size rather than to the map view's own size.
        googleMap.moveCamera(
                CameraUpdateFactory.newLatLngBounds(bounds, deviceWidth, deviceHeight, 0)
        );
    }

    /**
     * Called from onConnected and from each accepted location result. It moves the camera to a
     * nearbyRadius view of lastLocation only when GPS is on, the permission is granted, a fix
     * exists and the map is ready. When GPS is off or the permission is denied, it switches to the
     * disabled view instead.
     */
    public void centerOnLocation() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showLocationDisabled();
        } else {
            Permiso.getInstance().requestPermissions(new Permiso.IOnPermissionResult() {
                @Override
                public void onRationaleRequested(Permiso.IOnRationaleProvided globalSetting, String... permissions) {
                    // Runs when a rationale is needed. The dialog hands the user's answer back
                    // through globalSetting, and Permiso uses it to continue or end the request.
                    String message = getResources().
                            getString(R.string.permission_loc_rationale_roadside);
                    String okButton = getResources().
                            getString(R.string.button_ok);
                    Permiso.getInstance().showRationaleInDialog(null, message, okButton, globalSetting);
                }

                @Override
                public void onPermissionResult(Permiso.ResultSet result) {
                    if (result.areAllPermissionsGranted()) {
                        // With no fix yet, or no map yet, the camera stays where it is. The next
                        // accepted location result calls this method again.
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
     * Builds the URL from requestTag and the fix's latitude and longitude as path segments, e.g.
     * .../Roadside/<requestTag>/40.5/-73.9. Without a fix it shows the not-available state at once
     * and sends nothing.
     */
    public final void loadRoadsideInfo() {
        if (lastLocation != null) {
            final String url = "https://wwwapps.tollroad.example/appsvcs/api/AppServices/Roadside/"
                    + requestTag + "/" + lastLocation.getLatitude()
                    + "/" + lastLocation.getLongitude();

            JsonRequest<RoadsideObject> request = new JsonRequest<>(url, RoadsideObject.class,
                    new HashMap<String, String>(),
                    new Response.Listener<RoadsideObject>() {
                        @Override
                        public void onResponse(RoadsideObject response) {
                            // A server-side error still arrives as a parsed response, so this
                            // branch builds the failure view itself. It matches
                            // showLocationStatus(false), except that the server's message is
                            // placed in location_info_unavailable_errmsg instead of the fixed
                            // text.
                            if (response.hasError()) {
                                String errorMsg = response.getErrorMessage();

                                ((TextView)findViewById(R.id.location_not_available)).
                                        setText(errorMsg);

                                if (progressBar.isShown()) {
                                    progressBar.setVisibility(View.GONE);
                                }

                                TextView latLngTextView = findViewById(R.id.location_lat_lng);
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
                                // On success the road, direction and mile marker fill their views,
                                // and then showLocationStatus(true) reveals your_location_group.
                                // The mile marker is printed with String.valueOf on a double, e.g.
                                // 123.4.
                                String roadName = response.getRoadName();
                                String direction = response.getDirection();
                                double mileMarker = response.getMileMarker();

                                ((TextView)findViewById(R.id.location_road)).setText(roadName);
                                ((TextView)findViewById(R.id.location_direction)).setText(direction);
                                ((TextView)findViewById(R.id.location_mile_marker)).setText(String.valueOf(mileMarker));
                                showLocationStatus(true);
                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A Volley failure is logged as non-fatal and falls back to the
                            // generic not-available view.
                            ErrorLogger.getInstance().logNonFatal("RoadsideAssistance", error.getMessage());

                            showLocationStatus(false);
                        }
                    }
            );

            // This tag must match the one onStop cancels. Otherwise a request still in flight
            // would call back and update views after the activity has stopped.
            request.setTag("roadside_activity_tag");
            VolleyManager.getInstance(this).getRequestQueue().add(request);

        } else {
            showLocationStatus(false);
        }
    }

    /**
     * Does nothing until the map is ready, which is why onMapReady calls it again once the map
     * arrives.
     */
    public void enableMyLocation() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showLocationDisabled();
        } else {
            if (mapReady) {
                Permiso.getInstance().requestPermissions(new Permiso.IOnPermissionResult() {
                    @Override
                    public void onRationaleRequested(Permiso.IOnRationaleProvided globalSetting, String... permissions) {
                        String message = getResources().
                                getString(R.string.permission_loc_rationale_roadside);
                        String okButton = getResources().getString(R.string.button_ok);
                        Permiso.getInstance().showRationaleInDialog(null,
                                message, okButton, globalSetting);
                    }

                    @Override
                    public void onPermissionResult(Permiso.ResultSet result) {
                        if (result.areAllPermissionsGranted()) {
                            // mapReady was checked before the request, so onMapReady has already
                            // stored googleMap; requireNonNull fails fast if that ever stops being
                            // true.
                            Objects.requireNonNull(googleMap);
                            // setMyLocationEnabled needs the fine-location permission, which is
                            // why it is called only in the granted branch.
                            googleMap.setMyLocationEnabled(true);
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
     * Hides the spinner if it is visible and shows the coordinates line only when a fix exists.
     * Then exactly one of location_not_available and your_location_group is shown, and
     * location_disabled_group is hidden in both cases.
     */
    public void showLocationStatus(boolean success) {
        if (progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }

        TextView latLngTextView = findViewById(R.id.location_lat_lng);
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
     * Sets permissionGranted to false, so the next startLocationUpdates relies on the system
     * permission check instead of the flag. All groups except location_disabled_group are hidden,
     * including the coordinates line.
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

    /**
     * Runs from onConnected, and from onResume when the client is already connected. If GPS is
     * off, or the flag is false and the system check also denies the permission, it shows the
     * disabled view. Otherwise Permiso confirms ACCESS_FINE_LOCATION, and only then is
     * locationUpdates registered with fusedClient.
     */
    public final void startLocationUpdates() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        // CheckGPS defaults to true. A stored false is reset to true before the permission
        // request, and nothing else here uses the value.
        boolean forceCheck = prefs.getBoolean("CheckGPS", true);

        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showLocationDisabled();
        } else if (permissionGranted || (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            if (!forceCheck) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("CheckGPS", true);
                editor.apply();
            }
            Permiso.getInstance().requestPermissions(new Permiso.IOnPermissionResult() {
                @Override
                public void onRationaleRequested(Permiso.IOnRationaleProvided globalSetting, String... permissions) {
                    String message = getResources().
                            getString(R.string.permission_loc_rationale_nearby);
                    String okButton = getResources().getString(R.string.button_ok);
                    Permiso.getInstance().showRationaleInDialog(null,
                            message, okButton, globalSetting);
                }

                @Override
                public void onPermissionResult(Permiso.ResultSet result) {
                    if (result.areAllPermissionsGranted()) {
                        permissionGranted = true;
                        // A null looper makes the callbacks run on the calling thread's looper,
                        // which is the main thread here, so the callback can touch views directly.
                        fusedClient.requestLocationUpdates(locationRequest,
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
        // Guarded by apiClient.isConnected(), the same check onResume uses before restarting
        // updates; apiClient is set in onCreate.
        if (apiClient.isConnected()) {
            // Removes the same wrapper instance that startLocationUpdates registered.
            fusedClient.removeLocationUpdates(locationUpdates);
        }
    }

    /**
     * When GPS is off it opens the system location settings. Otherwise it opens this app's details
     * page, where the location permission can be granted.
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
        // Request code 1 is the value onActivityResult checks when the user comes back.
        startActivityForResult(i, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only returning from Settings
        if (requestCode == 1) {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Runs once the provider is on, so enableMyLocation asks for the permission and turns
            // on the map's location layer.
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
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

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        navigationClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };
        toolbar.setNavigationOnClickListener(navigationClickListener);

        // Permiso needs the current activity before any request is made; onResume sets it again.
        Permiso.getInstance().setActivity(this);

        progressBar = findViewById(R.id.progress_bar);

        ((SupportMapFragment) getSupportFragmentManager().
                findFragmentById(R.id.map)).getMapAsync(this);

        fusedClient = new FusedLocationProviderClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                for (Location location : result.getLocations()) {
                    // Accepts the first fix, or any fix more than 160.9344 m (0.1 mile) from the
                    // last accepted one. For example, a fix 50 m away is ignored, while one 200 m
                    // away replaces lastLocation, recenters the map and starts a new server
                    // lookup. Each location in a batch is compared with the updated lastLocation,
                    // so one batch can start several lookups.
                    if ((lastLocation == null) || (location.distanceTo(lastLocation) > 160.9344 /*meters*/ )) {
                        lastLocation = location;

                        centerOnLocation();

                        loadRoadsideInfo();
                    }
                }
            }
        };

        locationUpdates = new WeakLocationCallback(locationCallback);

        locationRequest = LocationRequest.create();
        // Asks for a fix about every 10 s at high accuracy, and accepts fixes as often as every 5
        // s.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Only recreate the API Client if needed
        if (apiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            builder.addApi(LocationServices.API);
            apiClient = builder.build();
        }

        Button callBtn = findViewById(R.id.call_button);
        // The listener holds the activity only through a WeakReference, so the button's listener
        // does not keep the activity reachable on its own.
        callClickListener = new RoadsideCallListener(this);
        callBtn.setOnClickListener(callClickListener);
    }

    /**
     * Releases loader 0, clears the toolbar and map listeners, and removes location updates. It
     * then detaches this activity from apiClient before disconnecting, so no connection callback
     * reaches a destroyed activity.
     */
    @Override
    public void onDestroy() {
        // Release loader 0 if one exists
        Loader<Object> loader = LoaderManager.getInstance(this).getLoader(0);
        if (loader != null) {
            loader.abandon();
            LoaderManager.getInstance(this).destroyLoader(0);
        }
        navigationClickListener = null;
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(null);
        }

        cameraIdleListener = null;
        if (googleMap != null) {
            googleMap.setOnCameraIdleListener(null);
        }

        callClickListener = null;

        // Updates are removed while apiClient.isConnected() can still pass, before disconnect runs.
        stopLocationUpdates();
        apiClient.unregisterConnectionCallbacks(this);
        apiClient.unregisterConnectionFailedListener(this);
        apiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to Permiso, which passes it on to the pending
        // IOnPermissionResult. Without this forwarding, none of the onPermissionResult callbacks
        // in this class would run.
        Permiso.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        Permiso.getInstance().setActivity(this);

        // Try to restart location updates
        if ((apiClient != null) && apiClient.isConnected()) {
            startLocationUpdates();
        } else if (apiClient != null) {
            // Connecting leads to onConnected, and onConnected starts the updates in this path.
            apiClient.connect();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // connect is asynchronous, and onConnected or onConnectionFailed reports the result later.
        apiClient.connect();
        requestQueue = VolleyManager.getInstance(this).getRequestQueue();
    }

    @Override
    public void onStop() {
        super.onStop();

        stopLocationUpdates();
        apiClient.disconnect();
        // Cancels pending roadside lookups so that their listeners do not update views after the
        // activity has stopped.
        requestQueue.cancelAll("roadside_activity_tag");
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The flag and the map are set before moveCameraTo and enableMyLocation, because
        // moveCameraTo dereferences googleMap and enableMyLocation returns early while mapReady is
        // false.
        mapReady = true;
        googleMap = map;

        // Frames defaultLocation over 400 miles (moveCameraTo halves that to 200 miles, or
        // 321868.8 m) until an accepted fix narrows the view.
        moveCameraTo(defaultLocation, defaultDistance);
        enableMyLocation();

        UiSettings uiSettings = googleMap.getUiSettings();
        Objects.requireNonNull(uiSettings);
        // The map is for display only: gestures, the map toolbar, zoom controls and rotation are
        // all turned off.
        uiSettings.setAllGesturesEnabled(false);

        uiSettings = googleMap.getUiSettings();
        Objects.requireNonNull(uiSettings);
        uiSettings.setMapToolbarEnabled(false);

        uiSettings = googleMap.getUiSettings();
        Objects.requireNonNull(uiSettings);
        uiSettings.setZoomControlsEnabled(false);

        uiSettings = googleMap.getUiSettings();
        Objects.requireNonNull(uiSettings);
        uiSettings.setRotateGesturesEnabled(false);

        // The listener body is empty; it is stored so that onDestroy can unset it.
        cameraIdleListener = new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
            }
        };
        googleMap.setOnCameraIdleListener(cameraIdleListener);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Shows the generic not-available view. This method does not retry, but onResume calls
        // connect again while the client is not connected.
        showLocationStatus(false);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Location updates are requested first, and then centerOnLocation moves the camera if an
        // earlier fix is already stored.
        startLocationUpdates();
        centerOnLocation();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // nothing to do
    }

    /**
     * Dial-button handler. It logs a call_roadside analytics event, then opens the dialer with a
     * fixed number filled in. ACTION_DIAL does not place the call itself.
     */
    public static class RoadsideCallListener implements View.OnClickListener {
        public WeakReference<Context> contextRef;

        public RoadsideCallListener(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void onClick(View view) {
            FirebaseAnalytics.getInstance(contextRef.get().getApplicationContext()).
                    logEvent("call_roadside", null);
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:1-800-555-0100"));

            // resolveActivity returns null when no installed app handles ACTION_DIAL, and then the
            // tap only logs the event.
            if (intent.resolveActivity(contextRef.get().getPackageManager()) != null) {
                contextRef.get().startActivity(intent);
            }
        }
    }
}
