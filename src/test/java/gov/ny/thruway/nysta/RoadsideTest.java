/*
 * Robolectric tests for RoadsideAssistanceActivity, opened the same way the home screen's roadside
 * button opens it. open() sets the GPS provider on or off, starts StubServer and builds the screen
 * from the intent the button started. moveTo() feeds simulated fixes 10 s apart. The tests then
 * check the road, direction and mile-marker texts, the map camera, the 0.1 mile refetch threshold,
 * the dial intent with its analytics log, and the settings intents shown when location is off or
 * the permission is refused. All location state goes through one shadow LocationManager, which the
 * screen reads too.
 */
package gov.ny.thruway.nysta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RoadsideTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same service the screen reads, so provider switches and simulated fixes made
     * through its shadow reach the screen.
     */
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Test
    public void showsRoadForEachPositionAndCalls() throws Exception {
        // Granted before opening so the screen can ask for updates without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // CheckGPS is seeded false; the assertion after opening shows the screen sets it to true.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("CheckGPS", false).apply();
        RoadsideAssistanceActivity screen = open(true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("CheckGPS", false));

        moveTo(screen, 42.89928, -74.60264);
        // The road text appears only after a server round trip, so the test waits for it instead
        // of reading it at once.
        Host.idleUntil(() -> text(screen, R.id.location_road).equals("Mainline (I-90)"));
        assertEquals("Eastbound", text(screen, R.id.location_direction));
        // The mile marker is shown with one decimal place, so 180 reads "180.0".
        assertEquals("180.0", text(screen, R.id.location_mile_marker));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.your_location_group).getVisibility());
        // The camera must sit on the fix to within 1e-4 degrees, about 11 m of latitude.
        LatLng centre = screen.googleMap.getCameraPosition().target;
        assertEquals(42.89928, centre.latitude, 1e-4);
        assertEquals(-74.60264, centre.longitude, 1e-4);

        // A fix far from any road: the screen swaps the location group for the not-available
        // message but still prints the raw coordinates.
        moveTo(screen, 40.7128, -74.006);
        Host.idleUntil(() -> screen.findViewById(R.id.location_not_available).getVisibility() == View.VISIBLE);
        assertEquals("Road information is not available: Point not on Thruway system",
                text(screen, R.id.location_not_available));
        assertEquals(View.GONE, screen.findViewById(R.id.your_location_group).getVisibility());
        assertEquals("Latitude 40.7128, longitude -74.006", text(screen, R.id.location_lat_lng));

        // A dialer is installed.
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        // Registers an activity whose filter takes ACTION_DIAL with a tel: URI in the default
        // category, so the call button's intent resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addDataScheme("tel");
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, dial);
        screen.findViewById(R.id.call_button).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:1-800-555-0100", call.getDataString());
        // The analytics library logs each event under this tag, so the log shows whether the tap
        // was recorded.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.equals("event call_roadside")));
    }

    /** A move of no more than 0.1 mile is ignored; a longer one recentres the map and fetches again. */
    @Test
    public void refetchesOnlyAfterMovingMoreThanATenthOfAMile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RoadsideAssistanceActivity screen = open(true);
        moveTo(screen, 42.89928, -74.60264);
        Host.idleUntil(() -> text(screen, R.id.location_direction).equals("Eastbound"));

        moveTo(screen, 42.9002, -74.60264); // about 100 m north, across the road: the map stays
        // 0.1 mile is about 161 m, so a 100 m move falls short and the camera keeps the first
        // fix's latitude.
        assertEquals(42.89928, screen.googleMap.getCameraPosition().target.latitude, 1e-4);
        moveTo(screen, 42.901, -74.60264);  // about 190 m from the first fix
        // 190 m is past 161 m, so the camera recentres; the fetch this starts later returns
        // Westbound, which the wait below needs.
        assertEquals(42.901, screen.googleMap.getCameraPosition().target.latitude, 1e-4);
        Host.idleUntil(() -> text(screen, R.id.location_direction).equals("Westbound"));
        assertEquals("Latitude 42.901, longitude -74.60264", text(screen, R.id.location_lat_lng));
    }

    /** Location off or the permission refused: the disabled group, whose button opens the matching settings. */
    @Test
    public void locationOffOrRefusedShowsDisabledGroupAndSettings() throws Exception {
        // With GPS off, the disabled group shows at once and its button leads to the location
        // source settings.
        RoadsideAssistanceActivity off = open(false);
        assertEquals(View.VISIBLE, off.findViewById(R.id.location_disabled_group).getVisibility());
        clickSettings(off);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(off).getNextStartedActivityForResult().intent.getAction());

        // GPS is on but no permission is granted in this test, so the screen asks for it; the
        // denial is then passed back by hand.
        RoadsideAssistanceActivity refused = open(true);
        ShadowActivity.PermissionsRequest asked = shadowOf(refused).getLastRequestedPermission();
        refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, refused.findViewById(R.id.location_disabled_group).getVisibility());
        // The progress bar must be hidden once the refusal arrives, so no spinner stays beside the
        // disabled group.
        assertEquals(View.GONE, refused.findViewById(R.id.progress_bar).getVisibility());
        clickSettings(refused);
        Intent settings = shadowOf(refused).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The app-details intent names this app through a package: URI.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void gpsTurnedOnInSettingsAsksForTheLocationOnReturn() throws Exception {
        RoadsideAssistanceActivity screen = open(false);
        clickSettings(screen);
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        // While GPS is off the screen asks for no permission.
        assertNull(shadowOf(screen).getLastRequestedPermission());

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The return is delivered as RESULT_CANCELED, so the screen must act on the return itself
        // and not on an OK result; with GPS now on, it goes on to ask.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** Opens the screen as the home screen's roadside button does, with the GPS provider on or off. */
    private RoadsideAssistanceActivity open(boolean gps) throws Exception {
        // StubServer is started before any screen is built.
        StubServer.start();
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        // The home screen is built and its button tapped; the intent it starts is then used to
        // build the roadside screen, so any extras arrive as they would in the app.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.roadside_button).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        RoadsideAssistanceActivity screen = Robolectric.buildActivity(RoadsideAssistanceActivity.class, started)
                .setup().get();
        // Runs the work that setup posted to the main looper before the screen is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private void moveTo(RoadsideAssistanceActivity screen, double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // Fixes come at the requested 10 s interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Both timestamps are taken after the 10 s advance, so the fix carries the current clock
        // values.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        // Idling delivers the fix and runs whatever the screen posts in reply.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickSettings(Activity screen) {
        // The settings button is taken as the group's second child (index 1), so a change in that
        // layout order breaks this lookup.
        View group = screen.findViewById(R.id.location_disabled_group);
        ((android.view.ViewGroup) group).getChildAt(1).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
