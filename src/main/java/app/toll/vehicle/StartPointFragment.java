/*
 * Shows a sectioned list of roads and their interchanges for picking a toll-trip start point. It
 * saves the chosen interchange's toll id to default shared preferences and reports it to the host
 * activity. On resume the Google API client connects, or, if already connected, the check runs at
 * once; the check looks at the GPS provider, may offer a dialog that leads to location settings,
 * requests fine-location permission and starts fused location updates. The first fix stops the
 * updates and scrolls the list to either the saved start point or the nearest interchange. A
 * broadcast receiver, registered from onResume to onPause, either builds the list or reruns that
 * scroll when a load status arrives.
 */
package app.toll.vehicle;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import com.greysonparrelli.permiso.Permiso;

import app.camera.ui.WeakLocationCallback;
import app.adapters.NoteEntry;
import app.adapters.NoteListAdapter;
import app.model.service.Entity;
import app.model.service.InterchangeEntity;
import app.model.service.RoadEntity;
import app.roads.data.RoadDatabase;
import app.util.ErrorLogger;
import gov.ny.thruway.nysta.R;
import ui.sections.SectionedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The connection and failure callbacks are registered with the client's builder in onCreate and
 * unregistered in onDestroy.
 */
public class StartPointFragment extends ListFragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * A Listener callback for handling start point selections
     *
     */
    public interface OnStartPointSelectedListener {
        /**
         * Receives the toll id of the tapped interchange after it has already been written to
         * preferences under TollCalcStartPoint.
         */
        void onStartPointSelected(String code);
    }

    /**
     * Set in onAttach from the host activity; attaching to an activity that lacks the interface
     * throws.
     */
    public OnStartPointSelectedListener startPointListener;

    /**
     * A flat list from the road database in which road entities and their interchange entities
     * share one sequence; while it is empty, buildList and the receiver treat the list as not yet
     * loaded.
     */
    public ArrayList<Entity> listItems;

    public GoogleApiClient googleApiClient;

    public LocationRequest locationRequest;

    public FusedLocationProviderClient locationClient;

    public LocationCallback locationCallback;

    /**
     * This wrapper, not locationCallback itself, is the object passed to the location client both
     * when requesting and when removing updates, so both calls must use this same instance.
     */
    public WeakLocationCallback locationCallbackHelper;

    /**
     * Lets the first checkGpsAndPermission call through even when locationAllowed is false.
     */
    public boolean firstGpsCheck = true;

    /**
     * Keeps repeated checks from opening a second GPS dialog while one is open; the dismiss button
     * and the dismiss listener both clear it.
     */
    public boolean gpsDialogShowing = false;

    /**
     * Stays null until the location callback delivers a fix and is reset to null whenever GPS or
     * permission is declined, which makes updateSelection skip the distance search.
     */
    public Location currentLocation = null;

    public SharedPreferences prefs;

    /**
     * The same default preferences as prefs, fetched lazily in checkGpsAndPermission; it holds the
     * CheckGPS flag.
     */
    public SharedPreferences gpsPrefs;

    // Constant used as an arbitrary identifier for handling the GPS setting dialog
    private static final int GPS_SETTING_REQUEST_CODE = 1;

    /**
     * A new receiver is created and registered on each onResume and unregistered in onPause.
     */
    public LoadStatusReceiver loadReceiver;

    // Intent Action used for filtering purposes
    private static final String START_LOAD_ACTION = "START_LOAD";

    // Intent Action used for filtering purposes
    private static final String FINISH_LOAD_ACTION = "FINISH_LOAD";

    /**
     * Road entities in list order, filled by buildList.
     */
    public ArrayList<RoadEntity> sectionHeaders;

    /**
     * Maps each road to its interchanges; built in the same pass as sectionHeaders.
     */
    public HashMap<RoadEntity, List<InterchangeEntity>> sectionItems;

    /**
     * True only while buildList runs; the location callback and the receiver skip updateSelection
     * while it is set.
     */
    public boolean buildingList = false;

    /**
     * Starts true and is set true again when permission is granted; together with firstGpsCheck it
     * gates checkGpsAndPermission.
     */
    public boolean locationAllowed = true;

    /**
     * Set in onViewCreated and cleared in onDestroyView, so the receiver only touches the list
     * while the view exists.
     */
    public boolean viewCreated = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is cast; any other context leaves startPointListener null.
        if (context instanceof Activity){
            Activity activity = (Activity) context;
            try {
                startPointListener = (OnStartPointSelectedListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnStartPointSelectedListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listItems = new ArrayList<>();

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Create an instance of FusedLocationProviderClient
        locationClient = LocationServices.getFusedLocationProviderClient(getContext());

        // Define a new location callback
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Each location in a batch overwrites currentLocation, so the last one wins;
                // updates are stopped on the first, so in practice only one fix is used.
                for (Location location : locationResult.getLocations()) {
                    // Update our location
                    currentLocation = location;
                    // Stop checking location
                    stopLocationUpdates();
                    // Update the selection
                    if (!buildingList) {
                        if (getListView() != null) {
                            updateSelection();
                        }
                    }
                }
            }
        };

        // Wrap the location callback in a helper
        locationCallbackHelper = new WeakLocationCallback(locationCallback);

        // Create location request settings
        locationRequest = LocationRequest.create();
        // Asks for a fix every 10 s (10 * 1000 ms), no faster than every 5 s, at high accuracy.
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Build the Google API client
        if (googleApiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getContext());

            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            builder.addApi(LocationServices.API);
            googleApiClient = builder.build();
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_toll_calc_start_point,
                container, false);

        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        // Building here rather than in onCreate means the adapter is set only once the list view
        // exists.
        buildList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after buildList, so a saved start point can be scrolled to before any location fix
        // arrives; with neither a saved start nor a fix it returns at once.
        updateSelection();
    }

    @Override
    public void onResume() {
        super.onResume();

        // An already connected client won't call onConnected again, so the check runs directly
        // here; otherwise connecting leads to onConnected, which runs it.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            checkGpsAndPermission();
        }
        else {
            if (googleApiClient != null) {
                googleApiClient.connect();
            }
        }

        // Set up the toolbar
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            String title = getActivity().getTitle().toString();
            String subtitle = getString(R.string.start_point);
            // Toolbar errors are logged and swallowed so they don't abort the resume.
            try {
                actionBar.setTitle(title);
                actionBar.setSubtitle(subtitle);
            }
            catch (Exception ex) {
                ErrorLogger.getInstance().logException(ex);
            }
        }

        // Create and register the load receiver
        loadReceiver = new LoadStatusReceiver();

        IntentFilter statusIntentFilter = new IntentFilter();
        statusIntentFilter.addAction(START_LOAD_ACTION);
        statusIntentFilter.addAction(FINISH_LOAD_ACTION);

        // Both actions reach the same receiver, which reads only the LOAD_STATUS extra and ignores
        // the action.
        getActivity().registerReceiver(loadReceiver, statusIntentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping updates and unregistering here pairs with onResume, so neither runs while the
        // fragment is paused.
        stopLocationUpdates();
        getActivity().unregisterReceiver(loadReceiver);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The clicked position indexes listItems directly; entries that aren't interchanges leave
        // preferences and the listener untouched.
        Entity item = listItems.get(position);
        String code = "";
        if (item instanceof InterchangeEntity) {
            InterchangeEntity node = (InterchangeEntity)item;
            code = node.tollId;

            // Save the selection
            SharedPreferences.Editor editor = prefs.edit();
            // Saved before the listener fires, so code reacting to the callback can already read
            // the new start point from preferences.
            editor.putString("TollCalcStartPoint", code);
            editor.apply();

            startPointListener.onStartPointSelected(code);
        }
    }

    /**
     * Used to load up the list on screen.
     *
     */
    public final void buildList() {
        // Only a call that finds listItems empty loads data and sets the adapter; any later call
        // just toggles buildingList and leaves the existing adapter and its colours as they are.
        buildingList = true;

        String start = prefs.getString("TollCalcStartPoint", "");
        if (listItems.size() == 0) {
            String end = prefs.getString("TollCalcEndPoint", "");
            listItems = RoadDatabase.getInstance(getContext()).getRoadsWithInterchanges();
            ArrayList<NoteEntry> entries = new ArrayList<NoteEntry>();
            List<SectionedAdapter.Section> sections = new ArrayList<SectionedAdapter.Section>();
            sectionHeaders = new ArrayList<RoadEntity>();
            sectionItems = new HashMap<RoadEntity, List<InterchangeEntity>>();
            RoadEntity lastRoad = null;
            List<InterchangeEntity> lastItemList = new ArrayList<InterchangeEntity>();
            // A single pass over the flat list: a road opens a section whose position is the
            // number of interchange rows added so far (a road following three interchanges starts
            // at 3), and each interchange adds one row.
            for (Entity entity : listItems) {
                if (entity instanceof RoadEntity) {
                    // When a new road starts, the previous road's interchange list is stored and a
                    // fresh list is begun, so an earlier road with no interchanges still maps to
                    // an empty list.
                    if (lastRoad != null) {
                        sectionItems.put(lastRoad, lastItemList);
                        lastItemList = new ArrayList<InterchangeEntity>();
                    }

                    lastRoad = (RoadEntity)entity;
                    sectionHeaders.add(lastRoad);

                    int position = entries.size();
                    sections.add(new SectionedAdapter.Section(position, lastRoad.roadName));
                }
                else if (entity instanceof InterchangeEntity) {
                    InterchangeEntity interchange = (InterchangeEntity)entity;
                    String interchangeId = interchange.tollId;
                    lastItemList.add(interchange);
                    String exitNumber = interchange.exitId;
                    String interchangeName = interchange.title;
                    String label = exitNumber;
                    String subLabel = interchangeName;

                    // With exit number "12" and title "Main St" the row reads "Exit 12" over "Main
                    // St"; a null or blank exit number makes the title the label and leaves the
                    // sub-label empty.
                    if (exitNumber == null || exitNumber.trim().equals("")) {
                        label = interchangeName;
                        subLabel = "";
                    }
                    else {
                        label = "Exit " + label;
                    }
                    // The row keeps the entity's position in listItems; indexOf returns the first
                    // equal element.
                    int index = listItems.indexOf(entity);
                    NoteEntry entry = new NoteEntry(label, subLabel, index);
                    // If an interchange is both the saved start and the saved end, the start
                    // colour wins.
                    if (start.equals(interchangeId)) {
                        entry.setColor(ContextCompat.getColor(getContext(), R.color.start_exit_select));
                    }
                    else if (end.equals(interchangeId)) {
                        entry.setColor(ContextCompat.getColor(getContext(), R.color.end_exit_select));
                    }
                    entries.add(entry);
                }
            }
            // The final road is stored only if it has interchanges, unlike earlier roads, which
            // are stored even when empty.
            if (lastRoad != null) {
                if (lastItemList.size() > 0) {
                    sectionItems.put(lastRoad, lastItemList);
                }
            }
            NoteListAdapter adapter = new NoteListAdapter(getContext(), entries);

            SectionedAdapter sectionedAdapter = new SectionedAdapter(getContext(), adapter,
                    R.layout.list_section, R.id.section_header_text);

            // The array is pre-sized, so toArray fills this array and returns it.
            SectionedAdapter.Section[] dummy = new SectionedAdapter.Section[sections.size()];
            sectionedAdapter.setSections(sections.toArray(dummy));

            setListAdapter(sectionedAdapter);
        }

        buildingList = false;
    }

    /**
     * Updates the UI with the current selection.
     *
     * This method finds the nearest starting position if one has not already been selected.
     */
    public final void updateSelection() {
        String start = prefs.getString("TollCalcStartPoint", "");

        // There is nothing to scroll to without either a saved start or a location fix.
        if (start.equals("") && currentLocation == null) {
            return; // Don't calculate
        }

        // indexAt advances for roads and interchanges alike, so roads count as positions too; a
        // smallestDistance of -1 means no distance has been measured yet.
        int indexSelected = 0;
        int indexAt = 0;
        int indexClosest = 0;
        float smallestDistance = -1f;
        if (listItems.size() > 0) {
            for (Entity entity : listItems) {
                if (entity instanceof InterchangeEntity) {
                    InterchangeEntity interchange = (InterchangeEntity)entity;
                    String interchangeId = interchange.tollId;
                    // The saved start interchange is left out of the distance search; every other
                    // interchange is measured in metres from currentLocation when a fix exists.
                    if (start.equals(interchangeId)) {
                        indexSelected = indexAt;
                    }
                    else if (currentLocation != null) {
                        double lat = interchange.latitude;
                        double lng = interchange.longitude;
                        // Copying currentLocation and overwriting its latitude and longitude gives
                        // a Location at the interchange to pass to distanceTo.
                        Location thisLocation = new Location(currentLocation);
                        thisLocation.setLatitude(lat);
                        thisLocation.setLongitude(lng);
                        double distance = currentLocation.distanceTo(thisLocation);
                        // With distances of 300 m and then 120 m, indexClosest ends on the 120 m
                        // entry; on a tie the earlier entry is kept.
                        if (smallestDistance == -1 || distance < smallestDistance) {
                            indexClosest = indexAt;
                            smallestDistance = (float)distance;
                        }
                    }
                }
                else if (!(entity instanceof RoadEntity)) {
                    // Only roads and interchanges take a list position
                    continue;
                }
                // Reached only for roads and interchanges, since any other entity hits the
                // continue above.
                indexAt++;
            }
            // A saved start takes priority over proximity; if the saved id matches no interchange,
            // indexSelected stays 0 and the list scrolls to the top.
            int scrollIndex = (!start.equals("")) ? indexSelected : indexClosest;

            ListView listView = getListView();
            if (listView != null) {
                // Offsets the row by the section header height so the target sits just below a
                // header.
                int sectionPadding = getResources().getDimensionPixelSize(R.dimen.section_height);
                listView.setSelectionFromTop(scrollIndex, sectionPadding);
            }
        }
    }

    /**
     * Starts checking for the current location.
     *
     * Asks to turn on GPS when it is off and location checks are enabled.
     */
    public final void checkGpsAndPermission() {
        if (gpsPrefs == null) {
            gpsPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        }
        // CheckGPS defaults to true; ticking never-ask-again in the dialog stores false.
        boolean checkGps = gpsPrefs.getBoolean("CheckGPS", true);
        final LocationManager manager = (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );
        boolean gpsOn = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // firstGpsCheck lets the very first call through; after that the check runs only while
        // locationAllowed is true, and otherwise the fix is cleared.
        if (firstGpsCheck || locationAllowed) {
            firstGpsCheck = false;

            // The dialog appears only when none is showing, prompting is enabled and the GPS
            // provider is off.
            if (!gpsDialogShowing && checkGps && !gpsOn) {
                gpsDialogShowing = true;

                final LayoutInflater inflater = LayoutInflater.from(getContext());
                final View dialogView = inflater.inflate(R.layout.dialog_no_gps, null);
                final AppCompatCheckBox neverAskAgain = (AppCompatCheckBox)dialogView.findViewById(R.id.never_ask_again);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                dialogBuilder.setView(dialogView);

                dialogBuilder.setPositiveButton(R.string.go_to_settings_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do stuff to go to settings page
                        dialog.dismiss();
                        Intent gpsOptionsIntent = new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // The result comes back through onActivityResult, which reruns this check
                        // against the new provider state.
                        startActivityForResult(gpsOptionsIntent, GPS_SETTING_REQUEST_CODE);
                    }
                });
                dialogBuilder.setNegativeButton(R.string.button_dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The checkbox state decides whether later calls may prompt again.
                        if (neverAskAgain.isChecked()) {
                            SharedPreferences.Editor editor = gpsPrefs.edit();
                            editor.putBoolean("CheckGPS", false);
                            editor.apply();
                        } else {
                            SharedPreferences.Editor editor = gpsPrefs.edit();
                            editor.putBoolean("CheckGPS", true);
                            editor.apply();
                        }
                        dialog.dismiss();

                        // Declining GPS drops any earlier fix, so updateSelection falls back to
                        // the saved start only.
                        currentLocation = null;

                        gpsDialogShowing = false;
                    }
                });
                // Closing the dialog with back or an outside tap also clears the flag, so a later
                // check can show it again.
                dialogBuilder.setOnDismissListener(dialog -> gpsDialogShowing = false);
                dialogBuilder.show();
            } else if (gpsOn && (locationAllowed || ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                // With GPS on, a prompt flag that was turned off is switched back on, so the
                // dialog can reappear if GPS is later turned off.
                if (!checkGps) {
                    SharedPreferences.Editor editor = gpsPrefs.edit();
                    editor.putBoolean("CheckGPS", true);
                    editor.apply();
                }

                // Launch the request which will prompt if the user has not yet allowed.
                Permiso.getInstance().requestPermissions(new Permiso.IOnPermissionResult() {
                    @Override
                    public void onRationaleRequested(Permiso.IOnRationaleProvided requester, String... permissions) {
                        // The rationale dialog has no title; confirming it hands the request back
                        // to Permiso to continue.
                        Permiso.getInstance().showRationaleInDialog(null, getResources().getString(R.string.permission_loc_rationale_nearby),
                                getResources().getString(R.string.button_ok), requester);
                    }

                    @Override
                    public void onPermissionResult(Permiso.ResultSet result) {
                        // Updates start only after a grant, and the callback's first fix stops
                        // them again.
                        if (result.areAllPermissionsGranted()) { // Handle granted
                            locationAllowed = true;
                            // Start location updates now
                            locationClient.requestLocationUpdates(locationRequest, locationCallbackHelper, null);
                        } else {
                            // A refusal clears the fix so no nearest-interchange scroll happens.
                            currentLocation = null;
                        }
                    }
                }, Manifest.permission.ACCESS_FINE_LOCATION);
            }
            else {
                // Reached when GPS is off but no dialog is shown, or when GPS is on but the
                // permission gate fails.
                currentLocation = null;
            }
        }
        else {
            currentLocation = null;
        }
    }

    /**
     * AppCompat compliant callback for GPS settings dialog
     *
     * @param requestCode
     *      The request code passed to startActivityForResult() - used to distinguish the caller.
     * @param resultCode
     *      The result code set by the child activity.
     * @param data
     *      An Intent, which can return result data to the caller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the GPS settings request is handled; any other request code is ignored.
        switch (requestCode) {
            // Process GPS dialog result
            case GPS_SETTING_REQUEST_CODE:
                checkGpsAndPermission();
                break;
        }
    }

    /**
     * Stops any updates to location.
     *
     */
    public final void stopLocationUpdates() {
        // Called from several lifecycle methods, so repeated calls must be harmless; nothing is
        // removed before the callback exists.
        if (locationCallbackHelper != null) {
            locationClient.removeLocationUpdates(locationCallbackHelper);
        }
    }

    // Google API Client connection methods

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the disconnect in onStop.
        googleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Location work starts only once the client is connected, whichever of onStart or onResume
        // caused the connection.
        checkGpsAndPermission();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Updates are stopped while the connection is suspended.
        stopLocationUpdates();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {

    }

    @Override
    public void onStop() {
        stopLocationUpdates();
        // Updates are removed before disconnecting.
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLocationUpdates();
        // Detaches this fragment from the client built in onCreate.
        googleApiClient.unregisterConnectionCallbacks(this);
        googleApiClient.unregisterConnectionFailedListener(this);
        googleApiClient.disconnect();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    /**
     * Defines a broadcast receiver - receives load status intent actions and performs
     * work on UI elements.
     *
     */
    public class LoadStatusReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Status 0, which is also the default when the extra is missing, is ignored, and only
            // status 1 triggers any work.
            final int status = intent.getIntExtra("LOAD_STATUS", 0);
            if (status != 0) {
                if (status == 1) {
                    if (viewCreated) {
                        // An empty list means nothing has loaded yet, so the list is built;
                        // otherwise the scroll reruns unless a build is in progress.
                        if (getListView() != null && listItems.size() == 0) {
                            buildList();
                        }
                        else {
                            if (getListView() != null && !buildingList) {
                                updateSelection();
                            }
                        }
                    }
                }
            }
        }
    }
}
