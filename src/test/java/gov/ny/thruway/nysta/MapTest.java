/*
 * Robolectric tests that drive the road map screen and voice mode through the real activities and
 * services, with road data, alerts and lookups supplied by the stub server and Host helpers. The
 * map test loads stored data, opens the map from the home screen, taps each kind of marker and
 * checks the panel it opens. The voice tests start VoiceModeService from the map toggle and make
 * its speech engine ready. They then feed it recognition updates and location fixes, and read back
 * what was spoken. Stopping it from the notification or after failed lookups must also uncheck the
 * map toggle and reset the flags on TwyApp that the service and map share.
 */
package gov.ny.thruway.nysta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import app.map.info.AlertInfoFragment;
import app.map.info.CameraInfoFragment;
import app.map.info.CommuterLotInfoFragment;
import app.map.info.MapInfoInterchangeFragment;
import app.map.info.MapInfoPlazaFragment;
import app.map.info.MapInfoRestAreaFragment;
import app.roads.data.RoadDatabase;
import app.voicemode.VoiceModeErrorListener;
import gov.ny.thruway.nysta.services.ActivityRecognitionService;
import gov.ny.thruway.nysta.services.AlertLoadService;
import gov.ny.thruway.nysta.services.VoiceModeService;
import stubs.StubServer;

/** Issue 7: the road map with its info panels, and voice mode. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * Actions the map toggle puts on the intents that start and stop VoiceModeService; the tests
     * compare recorded service intents against them.
     */
    private static final String START = "gov.ny.thruway.nysta.action.startforeground";
    private static final String STOP = "gov.ny.thruway.nysta.action.stopforeground";
    /**
     * Permission grants, started services and system services are all read through this
     * application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() {
        // The database is held in a static field that outlives a test, so it is cleared to make
        // each test build its own rather than reuse the previous test's.
        RoadDatabase.instance = null;
    }

    @Test
    public void mapShowsTheStoredItemsAndATapShowsThatItemsPanel() throws Exception {
        // Roads and alerts are stored before the map opens, so the marker counts awaited below
        // come from the database.
        Host.loadRoadData();
        Host.runJob(AlertLoadService.class, new Intent());
        ThruwayMapActivity map = openMap();
        // 3 events; 3 plazas, 2 rest areas, 10 interchanges, 4 cameras, 3 lots.
        Host.idleUntil(() -> map.alertMarkers.size() == 3 && map.roadsideMarkers.size() == 22);

        // Each row holds the marker title to tap, the panel class expected and the title that
        // panel shows; the interchange marker "Birch Hollow" opens a panel titled "Exit 22", so
        // marker and panel titles need not match.
        Object[][] taps = {{"accident", AlertInfoFragment.class, "accident"},
                {"Ridgeview", MapInfoPlazaFragment.class, "Ridgeview Service Area"},
                {"Maple Grove Rest Area", MapInfoRestAreaFragment.class, "Maple Grove Rest Area"},
                {"Birch Hollow", MapInfoInterchangeFragment.class, "Exit 22"},
                {"Exit 22 Birch Hollow", CameraInfoFragment.class, "Exit 22 Birch Hollow"},
                {"Birch Hollow Park & Ride", CommuterLotInfoFragment.class, "Birch Hollow Park & Ride"}};
        for (Object[] tap : taps) {
            // A tap on the map closes the panel and clears mapInfoHeightSet; without this the wait
            // below would pass at once on the previous panel's flag.
            map.onMapClick(new LatLng(42.6, -75.5));
            assertFalse(map.mapInfoHeightSet);
            // True means the map consumed the marker tap.
            assertTrue(map.onMarkerClick(marker(map, (String) tap[0])));
            // The flag is set only once the panel has laid out and its height is known, so the
            // panel and height checks that follow see the new panel.
            Host.runUntil(() -> map.mapInfoHeightSet);
            Fragment panel = panel(map);
            assertEquals(tap[1], panel.getClass());
            assertEquals(tap[2], ((TextView) panel.requireView().findViewById(R.id.title)).getText().toString());
            // The map keeps the panel's measured height, which must be nonzero once shown.
            assertEquals(panel.requireView().getHeight(), map.mapInfoHeight);
            assertTrue(map.mapInfoHeight > 0);
        }
        // The camera panel plays the stream; the stub has no video, so the no-video text shows.
        map.onMarkerClick(marker(map, "Exit 22 Birch Hollow"));
        // Lets the fragment transaction commit so the container holds the camera panel.
        shadowOf(Looper.getMainLooper()).idle();
        CameraInfoFragment camera = (CameraInfoFragment) panel(map);
        // The stub serves no video, so the player view is hidden and the no-video view shown in
        // its place.
        Host.runUntil(() -> camera.playerView.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, camera.noVideoView.getVisibility());

        map.onMarkerClick(marker(map, "Ridgeview"));
        shadowOf(Looper.getMainLooper()).idle();
        // A tap on the plaza panel starts an activity carrying that plaza's id, "P01" for
        // Ridgeview.
        panel(map).requireView().performClick();
        assertEquals("P01", shadowOf(map).getNextStartedActivity().getStringExtra("plazaId"));

        // Without alerts the alert markers go.
        map.alertsToggle.performClick();
        assertTrue(map.alertMarkers.isEmpty());
        assertEquals(22, map.roadsideMarkers.size());
    }

    @Test
    public void voiceModeSpeaksWhatLiesAheadWhileDrivingUntilTurnedOff() throws Exception {
        // The stub server answers the service's lookups for points ahead.
        StubServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ThruwayMapActivity map = openMap();
        map.voiceToggle.performClick();
        // Robolectric records the service intent instead of running it, so the service is built
        // from that intent below with start id 1.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(START, start.getAction());
        assertEquals(Arrays.asList("travel plaza", "rest area", "interchange", "camera", "park and ride lot", "alert"),
                start.getStringArrayListExtra("ListLayers"));
        ServiceController<VoiceModeService> controller = Robolectric.buildService(VoiceModeService.class, start).create().startCommand(0, 1);
        VoiceModeService service = controller.get();
        // Making the engine ready speaks the greeting, which is the first entry in the spoken list
        // checked later.
        ShadowTextToSpeech speech = engineReady(service);
        assertTrue(((TwyApp) app).voiceModeRunning);

        // Not in a vehicle: no lookup.
        drive(false);
        // With a not-in-vehicle result the fix is ignored and no location is kept.
        moveTo(42.89928, -74.76);
        assertNull(service.lastLocation);
        drive(true);
        // Each fix is 0.02 degrees east of the last, about a mile at this latitude; the first
        // in-vehicle fix asks for more points.
        moveTo(42.89928, -74.74);
        Host.idleUntil(() -> service.morePointsRequested);
        moveTo(42.89928, -74.72);
        // The second in-vehicle fix gives three announcements after the greeting: two items 2.4
        // miles ahead and the alert 5.7 miles ahead.
        Host.idleUntil(() -> speech.getSpokenTextList().size() == 4);
        assertEquals(Arrays.asList("Voice mode on. Drive safely.", "Exit 22, Birch Hollow in 2.4 miles",
                "Birch Hollow Park & Ride in 2.4 miles", "Alert: Accident between Exit 22 and Exit 23, right lane closed, 5.7 miles ahead"),
                speech.getSpokenTextList());
        // Farther on, what was said inside its repeat range stays quiet, what is new is said, and the
        // alert is said again within a mile of it.
        moveTo(42.9, -74.69);
        // Moving to -74.69 adds only the camera line; the interchange and lot already said stay
        // quiet.
        Host.idleUntil(() -> speech.getSpokenTextList().size() == 5);
        moveTo(42.9, -74.6224);
        // At -74.6224 the alert is 0.8 miles ahead, inside a mile, so it is said again, and Exit
        // 23 is new.
        Host.idleUntil(() -> speech.getSpokenTextList().size() == 7);
        assertEquals(Arrays.asList("Traffic camera at Exit 22 in 0.9 miles",
                "Alert: Accident between Exit 22 and Exit 23, right lane closed, 0.8 miles ahead",
                "Exit 23, Cedar Falls, Lakeshore Spur in 3.0 miles"), speech.getSpokenTextList().subList(4, 7));

        // The notification's stop action turns it off, and the map hears that it stopped.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The foreground notification, read by its id.
        Notification notification = shadowOf(notifications).getNotification(101);
        // Its tap opens the map, where voice mode shows as on.
        Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("gov.ny.thruway.nysta.action.map", reopen.getAction());
        // The flag on TwyApp is still set while the service runs, so a map opened from the
        // notification shows the toggle checked.
        assertTrue(Robolectric.buildActivity(ThruwayMapActivity.class, reopen).setup().get().voiceToggle.isChecked());
        // The first notification action is delivered as a second start command, with start id 2,
        // and the service stops itself.
        controller.withIntent(shadowOf(notification.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        // The farewell line and the map update happen on destroy and are posted to the main
        // looper, so it is idled before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Voice mode off", speech.getLastSpokenText());
        assertFalse(map.voiceToggle.isChecked());
        assertFalse(((TwyApp) app).voiceModeRunning);

        // On and off again from the map.
        map.voiceToggle.performClick();
        map.voiceToggle.performClick();
        // Started services are recorded in order, so the two clicks give a start then a stop.
        assertEquals(START, shadowOf(app).getNextStartedService().getAction());
        assertEquals(STOP, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void fiveFailedLookupsInARowStopVoiceModeAndTellTheMap() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ThruwayMapActivity map = openMap();
        map.voiceToggle.performClick();
        // Only create is run, which is enough for the error listener to act on the service.
        VoiceModeService service = Robolectric.buildService(VoiceModeService.class, shadowOf(app).getNextStartedService()).create().get();
        // As Volley reports lookups that fail.
        VoiceModeErrorListener errors = new VoiceModeErrorListener(service);
        // Four failures in a row leave the service running; the fifth stops it.
        for (int i = 0; i < 4; i++) errors.onErrorResponse(new VolleyError("timeout"));
        assertFalse(shadowOf(service).isStoppedBySelf());
        errors.onErrorResponse(new VolleyError("timeout"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(app.getString(R.string.voice_mode_error), ShadowToast.getTextOfLatestToast());
        assertFalse(map.voiceToggle.isChecked());
        // After the error stop, the status on TwyApp reads -1 rather than only being turned off.
        assertEquals(-1, ((TwyApp) app).voiceModeStatus);
    }

    /**
     * Going through the home screen button gives the map the same intent the app builds; the final
     * idle lets work posted during setup run.
     */
    private ThruwayMapActivity openMap() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.map_button).performClick();
        ThruwayMapActivity map = Robolectric.buildActivity(ThruwayMapActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    private static Fragment panel(ThruwayMapActivity map) {
        return map.getSupportFragmentManager().findFragmentById(R.id.map_info_container);
    }

    /**
     * Alert markers are searched before roadside ones and the first title match wins; an unknown
     * title fails the test with that title.
     */
    private static Marker marker(ThruwayMapActivity map, String title) {
        List<Marker> markers = new ArrayList<>(map.alertMarkers);
        markers.addAll(map.roadsideMarkers);
        for (Marker marker : markers) {
            if (title.equals(marker.getTitle())) return marker;
        }
        throw new AssertionError("no marker " + title);
    }

    /** The speech engine binds and has US English (as on a device). */
    private static ShadowTextToSpeech engineReady(VoiceModeService service) {
        // US English is made available before the init callback fires, since the service checks
        // the language on the engine it holds.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech speech = shadowOf(service.tts);
        // The service's own init listener is called with SUCCESS, as a bound engine would report
        // it.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        return speech;
    }

    /** The recognition update Play services would send: in a vehicle (or on foot), 90% sure. */
    private static void drive(boolean inVehicle) {
        // A fresh recognition service is built for each update; it reads the result from the extra
        // key ActivityRecognitionResult is carried under.
        ActivityRecognitionService recognition = Robolectric.buildService(ActivityRecognitionService.class).create().get();
        ActivityRecognitionResult result = new ActivityRecognitionResult(
                new DetectedActivity(inVehicle ? 0 : 2, 90), System.currentTimeMillis(), SystemClock.elapsedRealtime());
        recognition.onHandleIntent(new Intent().putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", result));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void moveTo(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // Fixes come at the requested 10 s interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Runs the service's location callback and any lookup it posts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
