/*
 * Robolectric tests for the road data load, the alert load with the home-screen message pager, and
 * the in-app update check, all run against MainActivity. Each test starts from an empty
 * RoadDatabase and an empty JobIntentService enqueuer map, then drives the loads through Host
 * while StubServer answers the network requests. Results are read back three ways: from the
 * database tables, from the broadcasts the loads send (flattened by broadcasts()), and from what
 * the pager shows and starts when tapped. loadAlerts swaps in feed bodies for single runs and
 * always clears them afterwards, so tests stay independent.
 */
package gov.ny.thruway.nysta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.preference.PreferenceManager;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.model.service.AlertEntity;
import app.roads.data.RoadDatabase;
import gov.ny.thruway.nysta.services.AlertLoadService;
import stubs.StubServer;

/** Issue 5: the roadside data load, alerts and home-screen messages, the update check. */
@RunWith(RobolectricTestRunner.class)
public class RoadDataTest {
    /**
     * Request paths of the two message feeds, used by loadAlerts as keys into
     * StubServer.overrides.
     */
    private static final String URGENT = "/netdata/urgentmsg/urgentmsg.json", INFO = "/netdata/urgentmsg/info.json";
    private final Application app = RuntimeEnvironment.getApplication();
    private RoadDatabase db;

    /** A fresh database, and no enqueuer kept (in a static map) with an earlier test's JobScheduler. */
    @Before
    public void freshInstall() throws Exception {
        // Nulling the singleton makes getInstance build a new RoadDatabase for this test's
        // application instead of returning the one a previous test filled.
        RoadDatabase.instance = null;
        db = RoadDatabase.getInstance(app);
        // The enqueuer map is a private static field of JobIntentService, so reflection is the
        // only way in; once it is emptied, the next enqueue builds an enqueuer bound to this
        // test's JobScheduler.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    @Test
    public void firstResumeLoadsEveryFeedIntoTheTables() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() runs the activity through onResume, and this check comes before any load, so the
        // resume itself must leave a pending job with id 0.
        assertNotNull(main.getSystemService(JobScheduler.class).getPendingJob(0));

        Host.loadRoadData();

        // Broadcasts are listed in the order they were sent, each as action plus status, so any
        // extra or reordered broadcast changes the string.
        assertEquals("[START_LOAD 0, FINISH_LOAD 1]", broadcasts().toString());
        SQLiteDatabase sql = db.getReadableDatabase();
        // Every listed table must hold at least one row; the table name is the failure message, so
        // an empty table is named in the report.
        for (String table : new String[] {"PLAZAS", "SERVICES", "UNIVERSAL_SERVICES", "RESTAURANTS", "FUEL", "OTHER_SERVICES",
                "REST_AREAS", "INTERCHANGES", "ROADS", "CAMERAS", "COMMUTER_LOTS", "FARM_MARKETS"}) {
            assertTrue(table, DatabaseUtils.queryNumEntries(sql, table) > 0);
        }
        assertEquals("Burger Barn", db.getRestaurantsForPlaza("P01").get(0).getName());
        assertEquals(-74.67172, db.getCamera("C01").longitude, 1e-9);
        // firstLoad reads true when absent, so false here means the load wrote it.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("firstLoad", true));
    }

    @Test
    public void alertLoadRunsEveryFiveMinutesStoresEventsAndShowsTheUrgentMessage() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        JobScheduler jobs = main.getSystemService(JobScheduler.class);
        assertNotNull(jobs.getPendingJob(1));
        // An alert that expired a second ago is stored before the load; the id list expected
        // afterwards has no trace of it.
        AlertEntity expired = new AlertEntity("E00", "Closure", "Ended", "I-90", "East", 1, 42.9, -74.7, 0);
        expired.expiration = System.currentTimeMillis() - 1000;
        db.insertAlert(expired);

        Host.runJob(AlertLoadService.class, new Intent());

        assertEquals("[START_ALERT_LOAD 0, FINISH_ALERT_LOAD 1]", broadcasts().toString());
        assertEquals("[E01, E02, E03]", alertIds());
        // tapPage also clicks the page, and that click is what starts the activity checked next.
        assertEquals("Winter storm warning: expect snow on the Lakeshore Spur tonight", tapPage(main));
        Intent wump = shadowOf(main).getNextStartedActivity();
        assertEquals(WumpActivity.class.getName(), wump.getComponent().getClassName());
        assertEquals("https://www.agency.example/alerts/storm.html", wump.getStringExtra("url"));

        // With the job cancelled, five minutes of main-looper time must bring job 1 back while the
        // activity is resumed.
        jobs.cancel(1);
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertNotNull(jobs.getPendingJob(1));
        // After pause the same cancel and five-minute idle leave nothing pending, so the repeat
        // stops with the screen.
        screen.pause();
        jobs.cancel(1);
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertNull(jobs.getPendingJob(1));
    }

    @Test
    public void withoutAnUrgentMessageThePagerShowsTheInfoMessageInsideItsTimes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A literal "null" body for the urgent feed leaves no urgent message, so the pager falls
        // back to the info feed.
        loadAlerts(URGENT, "null");
        assertEquals("Exit 22 ramp work this week, expect short delays", tapPage(main));
        assertEquals("https://www.agency.example/alerts/exit22.html", shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        // This info message's start and expiration both lie in the past, so the adapter is
        // expected to hold no pages.
        loadAlerts(URGENT, "null", INFO, "{\"ID\": 13, \"SHORTDESC\": \"Over\", \"STARTDATETIME\": \"01/01/2020 1:00:00AM\","
                + " \"EXPIRATIONDATETIME\": \"01/02/2020 1:00:00AM\", \"MESSAGEURL\": \"\"}");
        assertEquals(0, main.messageAdapter.getCount());
    }

    @Test
    public void offlineLoadsEndAtOnceWithNothingFetched() throws Exception {
        // A null active network is how the shadow ConnectivityManager reports no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        Host.loadRoadData();
        Host.runJob(AlertLoadService.class, new Intent());

        // Offline, neither load sends a START broadcast; the road load ends with status 3 and the
        // alert load with 1, and both tables stay empty.
        assertEquals("[FINISH_LOAD 3, FINISH_ALERT_LOAD 1]", broadcasts().toString());
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "PLAZAS"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "ALERTS"));
    }

    @Test
    public void updateBelowTheMinimumStartsTheImmediateFlowAndOneAboveItDoesNot() throws Exception {
        assertTrue(versionCheck(0));  // the stub's minimumversionrequired is 1
        assertFalse(versionCheck(1));
    }

    /** Runs MainActivity's version check against Play's fake, which offers version 2; true when the flow starts. */
    private boolean versionCheck(long installed) throws Exception {
        StubServer.start();
        // Sets the version code the app reads for itself, the value compared against the stub's
        // minimum.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(installed);
        FakeAppUpdateManager play = new FakeAppUpdateManager(app);
        play.setUpdateAvailable(2);
        // updateMode is static, so it is reset here; otherwise the wait below could pass at once
        // on an earlier test's value.
        MainActivity.updateMode = 0;
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
        // The fake is put in before setup() because the check runs during the activity's startup.
        screen.get().updateManager = play;
        screen.setup();
        // The flow flag is read only after the check has written a non-zero mode.
        Host.idleUntil(() -> MainActivity.updateMode != 0);
        return play.isImmediateFlowVisible();
    }

    /** Runs the alert load with the stub server answering the given paths with the given bodies. */
    private static void loadAlerts(String... pathsAndBodies) throws Exception {
        // Arguments are taken in pairs, path then body; an odd count throws at i + 1 before the
        // job runs.
        for (int i = 0; i < pathsAndBodies.length; i += 2) StubServer.overrides.put(pathsAndBodies[i], pathsAndBodies[i + 1]);
        try {
            Host.runJob(AlertLoadService.class, new Intent());
        } finally {
            // Cleared in finally, so a failed load leaves no overrides behind for later loads or
            // tests.
            StubServer.overrides.clear();
        }
    }

    /** The shown message pager's first page: its title text, after a tap on it. */
    private static String tapPage(MainActivity main) {
        // Checked first because a hidden pager can still hold pages.
        assertEquals(View.VISIBLE, main.messagePager.getVisibility());
        View page = main.messageAdapter.pages.get(0);
        page.performClick();
        return ((TextView) page.findViewById(R.id.title)).getText().toString();
    }

    private String alertIds() {
        List<String> ids = new ArrayList<>();
        // Ids come in the order getAlerts returns them, and the expected strings depend on that
        // order.
        for (AlertEntity alert : db.getAlerts()) ids.add(alert.getId());
        return ids.toString();
    }

    /** The broadcasts sent, with their status. */
    private List<String> broadcasts() {
        List<String> seen = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // LOAD_STATUS is read first, then ALERT_LOAD_STATUS, then -1: a finished road load
            // reads "FINISH_LOAD 1", and an intent with neither extra ends in -1.
            seen.add(i.getAction() + " " + i.getIntExtra("LOAD_STATUS", i.getIntExtra("ALERT_LOAD_STATUS", -1)));
        }
        return seen;
    }
}
