/*
 * Shows roadside data and alerts as map markers, and opens a detail panel for the marker tapped.
 * The map and the two loaders finish in no fixed order, so alerts and roadside data are kept in
 * fields and drawn by whichever comes last: the loader callbacks or onMapReady. Each marker
 * carries its entity as its tag, and onMarkerClick copies that entity into a record for the
 * matching panel fragment. The voice toggle starts or stops VoiceModeService, and changes the code
 * makes itself go through setVoiceToggle so they never reach the service.
 */
package gov.ny.thruway.nysta;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.camera.ui.RoadsideLoaderCallbacks;
import app.camera.ui.AlertLoaderCallbacks;
import app.map.info.AlertInfoFragment;
import app.map.info.BaseMapInfoFragment;
import app.map.info.CameraInfoFragment;
import app.map.info.CommuterLotInfoFragment;
import app.map.info.MapHost;
import app.map.info.MapInfoInterchangeFragment;
import app.map.info.MapInfoPlazaFragment;
import app.map.info.MapInfoRestAreaFragment;
import app.model.service.AlertEntity;
import app.model.service.CameraEntity;
import app.model.service.CommuterLotEntity;
import app.model.service.InterchangeEntity;
import app.model.service.RestAreaEntity;
import app.model.service.ServicePlaza;
import app.roads.data.ResultLists;
import app.sync.records.AlertRecord;
import app.sync.records.LotRecord;
import app.sync.records.InterchangeRecord;
import app.sync.records.RestAreaRecord;
import app.sync.records.CameraRecord;
import app.sync.records.PlazaRecord;

import gov.ny.thruway.nysta.services.VoiceModeService;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Map of the road with markers for alerts, service areas, rest areas, interchanges, cameras and
 * park-and-ride lots. Tapping a marker shows its info panel below the map, and the map is padded
 * by the panel's height. A toggle turns voice mode on and off.
 */
public class ThruwayMapActivity extends AppCompatActivity implements MapHost, OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Bottom padding in pixels that applyMapInfoHeight gives the map, but only while
     * mapInfoHeightSet is true; onMapClick clears that flag.
     */
    public int mapInfoHeight;
    public boolean mapInfoHeightSet;
    public boolean alertsApplied;
    /**
     * Kept even while the map is not ready or alerts are hidden, so addAlertMarkers can rebuild
     * the red markers from it at any time.
     */
    public ArrayList<AlertEntity> alerts = new ArrayList<>();
    /**
     * Mirrors the alerts toggle; it also decides whether "alert" is one of the layers sent to
     * voice mode.
     */
    public boolean showAlerts = true;

    /**
     * Null until onMapReady, and every method that draws checks for that first, except addMarker,
     * whose callers check.
     */
    public GoogleMap map;
    /**
     * The last roadside data loaded, kept so that onMapReady can draw it when the data came first;
     * onRoadsideDataReset sets it back to null.
     */
    public ResultLists roadsideData;
    /**
     * The markers this activity added, kept so that each redraw removes the old ones first instead
     * of stacking duplicates.
     */
    public final ArrayList<Marker> alertMarkers = new ArrayList<>();
    public final ArrayList<Marker> roadsideMarkers = new ArrayList<>();
    public CompoundButton voiceToggle;
    public CompoundButton alertsToggle;

    // Voice mode stopped (Status 2, or 3 after an hour without driving, or 4 off the road) or failed.
    public final BroadcastReceiver voiceModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // setVoiceToggle unchecks the toggle without calling onCheckedChanged, so no stop
            // intent is sent for a service that has already stopped.
            setVoiceToggle(false);
            int status = intent.getIntExtra("Status", 0);
            // An error takes its text from the ErrorMessage extra, status 3 and 4 take their own
            // strings, and anything else gives null and so no toast; for example status 2, or 0
            // when the extra is missing.
            String message = "VOICE_MODE_ERROR".equals(intent.getAction()) ? intent.getStringExtra("ErrorMessage")
                    : status == 3 ? getString(R.string.voice_mode_stopped_inactive)
                    : status == 4 ? getString(R.string.voice_mode_stopped_off_road) : null;
            if (message != null) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thruway_map);

        voiceToggle = findViewById(R.id.voice_mode_toggle);
        // Taken from the application's flag, so a voice mode still running from an earlier visit
        // shows as on; setVoiceToggle also attaches the listener.
        setVoiceToggle(((TwyApp) getApplication()).voiceModeRunning);
        alertsToggle = findViewById(R.id.alerts_toggle);
        // Checked before the listener is attached, so setting up the screen fires no
        // onCheckedChanged.
        alertsToggle.setChecked(showAlerts);
        alertsToggle.setOnCheckedChangeListener(this);

        IntentFilter filter = new IntentFilter("VOICE_MODE_STOP");
        filter.addAction("VOICE_MODE_ERROR");
        // Registered for the activity's whole life and unregistered only in onDestroy, so the
        // toggle stays correct while the activity is in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(voiceModeReceiver, filter);

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        // LoaderManager keys loaders by id, so the alert and roadside loaders need different ids;
        // each set of callbacks gets this activity.
        LoaderManager.getInstance(this).initLoader(1, null, new AlertLoaderCallbacks(this));
        LoaderManager.getInstance(this).initLoader(2, null, new RoadsideLoaderCallbacks(this));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(voiceModeReceiver);
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMarkerClickListener(this);
        map.setOnMapClickListener(this);
        // Starts over New York State.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(42.6, -75.5), 6.5f));
        // Applies a panel height that may have been recorded before the map existed.
        applyMapInfoHeight();
        addAlertMarkers();
        // onRoadsideDataLoaded resets the field before it stores its argument again, so passing
        // the field itself still works.
        if (roadsideData != null) {
            onRoadsideDataLoaded(roadsideData);
        }
    }

    /**
     * Padding keeps the map's controls and centre above the panel; for example, mapInfoHeight 300
     * with the flag set gives 300 pixels of bottom padding, and without the flag it gives 0.
     */
    public void applyMapInfoHeight() {
        if (map != null) {
            map.setPadding(0, 0, 0, mapInfoHeightSet ? mapInfoHeight : 0);
        }
    }

    public void addAlertMarkers() {
        // Old markers are removed even when nothing will be redrawn, so turning alerts off clears
        // them.
        for (Marker marker : alertMarkers) {
            marker.remove();
        }
        alertMarkers.clear();
        if (map == null || !showAlerts) {
            return;
        }
        for (AlertEntity alert : alerts) {
            alertMarkers.add(addMarker(alert.latitude, alert.longitude, alert.eventType, BitmapDescriptorFactory.HUE_RED, alert));
        }
    }

    /**
     * The reset removes the markers of a previous load first; the data is stored even without a
     * map so that onMapReady can draw it later.
     */
    public void onRoadsideDataLoaded(ResultLists data) {
        onRoadsideDataReset();
        roadsideData = data;
        if (map == null) {
            return;
        }
        // Each kind of item gets its own hue, and its entity goes in as the tag that onMarkerClick
        // reads back.
        for (ServicePlaza plaza : data.plazas) {
            roadsideMarkers.add(addMarker(plaza.getLatitude(), plaza.getLongitude(), plaza.getTitle(), BitmapDescriptorFactory.HUE_GREEN, plaza));
        }
        for (RestAreaEntity restArea : data.restAreas) {
            roadsideMarkers.add(addMarker(restArea.latitude, restArea.longitude, restArea.title, BitmapDescriptorFactory.HUE_AZURE, restArea));
        }
        for (InterchangeEntity interchange : data.interchanges) {
            roadsideMarkers.add(addMarker(interchange.latitude, interchange.longitude, interchange.title, BitmapDescriptorFactory.HUE_VIOLET, interchange));
        }
        // Cameras are titled by their description, unlike the other kinds, which use their title.
        for (CameraEntity camera : data.cameras) {
            roadsideMarkers.add(addMarker(camera.latitude, camera.longitude, camera.description, BitmapDescriptorFactory.HUE_ORANGE, camera));
        }
        for (CommuterLotEntity lot : data.commuterLots) {
            roadsideMarkers.add(addMarker(lot.latitude, lot.longitude, lot.title, BitmapDescriptorFactory.HUE_BLUE, lot));
        }
    }

    public void onRoadsideDataReset() {
        for (Marker marker : roadsideMarkers) {
            marker.remove();
        }
        roadsideMarkers.clear();
        roadsideData = null;
    }

    /**
     * Needs a ready map: map.addMarker runs without a null check.
     */
    public Marker addMarker(double latitude, double longitude, String title, float hue, Object item) {
        Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
                .title(title).icon(BitmapDescriptorFactory.defaultMarker(hue)));
        marker.setTag(item);
        return marker;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Object item = marker.getTag();
        BaseMapInfoFragment panel;
        if (item instanceof AlertEntity) {
            AlertEntity a = (AlertEntity) item;
            AlertInfoFragment alertPanel = new AlertInfoFragment();
            // Panels get a record built from the entity's fields, not the entity itself.
            alertPanel.alert = new AlertRecord(a.eventType, a.eventDesc, a.route, a.direction, a.milepost, a.expiration, a.eventLastUpdated);
            panel = alertPanel;
        } else if (item instanceof ServicePlaza) {
            ServicePlaza p = (ServicePlaza) item;
            MapInfoPlazaFragment plazaPanel = new MapInfoPlazaFragment();
            plazaPanel.plaza = new PlazaRecord(p.getPlazaId(), p.getTitle(), p.getDirection(), p.getRestaurants(), p.getFuel());
            panel = plazaPanel;
        } else if (item instanceof RestAreaEntity) {
            RestAreaEntity r = (RestAreaEntity) item;
            MapInfoRestAreaFragment restAreaPanel = new MapInfoRestAreaFragment();
            // Mileposts are passed as text; String.valueOf turns a number such as 12.5 into
            // "12.5".
            restAreaPanel.restArea = new RestAreaRecord(r.restAreaId, r.title, r.direction, String.valueOf(r.milepost));
            panel = restAreaPanel;
        } else if (item instanceof InterchangeEntity) {
            InterchangeEntity i = (InterchangeEntity) item;
            MapInfoInterchangeFragment interchangePanel = new MapInfoInterchangeFragment();
            interchangePanel.interchange = new InterchangeRecord(i.type, i.tollId, i.exitId, i.roadName, String.valueOf(i.milepost), i.title);
            panel = interchangePanel;
        } else if (item instanceof CameraEntity) {
            CameraEntity c = (CameraEntity) item;
            CameraInfoFragment cameraPanel = new CameraInfoFragment();
            cameraPanel.camera = new CameraRecord(c.cameraId, c.description, c.videoUrl, c.isActive(), c.directionDesc);
            panel = cameraPanel;
        } else if (item instanceof CommuterLotEntity) {
            CommuterLotEntity l = (CommuterLotEntity) item;
            CommuterLotInfoFragment lotPanel = new CommuterLotInfoFragment();
            // The lighted and paved flags become localised strings, and a null comment becomes "",
            // so the record never gets null there.
            lotPanel.lot = new LotRecord(l.title, l.exitId,
                    getString(l.lighted ? R.string.lot_lighted : R.string.lot_not_lighted),
                    getString(l.paved ? R.string.lot_paved : R.string.lot_not_paved),
                    String.valueOf(l.numSpaces), l.runBy, l.comments == null ? "" : l.comments);
            panel = lotPanel;
        } else {
            return false;
        }
        // replace keeps at most one panel in the container, so tapping another marker swaps the
        // panel.
        getSupportFragmentManager().beginTransaction().replace(R.id.map_info_container, panel).commit();
        return true;
    }

    @Override
    public void onMapClick(LatLng point) {
        // A tap on the map itself closes the panel and gives the map its full height back.
        Fragment panel = getSupportFragmentManager().findFragmentById(R.id.map_info_container);
        if (panel != null) {
            getSupportFragmentManager().beginTransaction().remove(panel).commit();
        }
        // The flag is cleared even when no panel was open, so the padding always drops to 0.
        mapInfoHeightSet = false;
        applyMapInfoHeight();
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (button == alertsToggle) {
            showAlerts = isChecked;
            addAlertMarkers();
            // A running voice mode gets the new set of layers.
            if (voiceToggle.isChecked()) {
                // Calling with true takes the start branch again and re-sends the start action
                // with the layer list that now matches showAlerts.
                onCheckedChanged(voiceToggle, true);
            }
            return;
        }
        Intent intent = new Intent(this, VoiceModeService.class);
        // Stopping is sent through startService with the stop action, not stopService.
        if (!isChecked) {
            intent.setAction("gov.ny.thruway.nysta.action.stopforeground");
            startService(intent);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Voice mode follows the location, so it starts only once the permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            // No service was started, so the toggle is set back off without firing this listener.
            setVoiceToggle(false);
        } else {
            // The layers shown on the map, as the voice mode service matches announcement categories.
            ArrayList<String> layers = new ArrayList<>(Arrays.asList("travel plaza", "rest area", "interchange", "camera", "park and ride lot"));
            // With alerts hidden the service gets five layers; with alerts shown it gets six,
            // "alert" last.
            if (showAlerts) {
                layers.add("alert");
            }
            intent.setAction("gov.ny.thruway.nysta.action.startforeground");
            intent.putStringArrayListExtra("ListLayers", layers);
            // startForegroundService is used because the start action asks the service to run in
            // the foreground.
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * The listener is detached while the toggle is checked in code, so code-driven changes never
     * start or stop the service; it is attached again afterwards.
     */
    public void setVoiceToggle(boolean checked) {
        voiceToggle.setOnCheckedChangeListener(null);
        voiceToggle.setChecked(checked);
        voiceToggle.setOnCheckedChangeListener(this);
    }
}
