/*
 * Robolectric tests of the toll calculator, from its three-row trip form to the results screen.
 * The form saves each choice to the default preferences under TollCalcVehicleClass,
 * TollCalcStartPoint and TollCalcEndPoint. The tests read those keys back, or seed them instead of
 * stepping through every page. StubServer is started before each test to answer the fare service,
 * and Host.loadRoadData() fills the road database only in tests that need interchanges. Helpers
 * open the calculator the way the home button does, tap form rows, and pick radio buttons and list
 * rows by their labels. They run the main looper after each action, so posted fragment and menu
 * work has happened before the asserts.
 */
package gov.ny.thruway.nysta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

import app.adapters.NoteEntry;
import app.roads.data.RoadDatabase;
import app.toll.help.HeightHelpFragment;
import app.toll.results.TollsListFragment;
import app.toll.results.TripSummaryFragment;
import app.toll.vehicle.EndPointFragment;
import app.toll.vehicle.StartPointFragment;
import app.toll.vehicle.TollCalcPreferencesFragment;
import app.toll.vehicle.VehicleClassFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class TollCalcTest {
    /**
     * The preferences the form writes to. A fresh application for each test means it starts empty
     * unless a test seeds it.
     */
    private SharedPreferences prefs;

    @Before
    public void prefs() throws Exception {
        // The server runs before any activity is built, so every service call a test triggers gets
        // an answer.
        StubServer.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tripFormTakesClassStartAndEnd() throws Exception {
        // The interchange lists and the trip results need road data in the database.
        Host.loadRoadData();
        TollCalculatorActivity calc = openCalculator();
        // Submit stays disabled until the class, the start and the end are all chosen.
        assertFalse(submitItem(calc).isEnabled());
        assertEquals("Toll Calculator", calc.getSupportActionBar().getTitle());

        // Vehicle class: over 7 ft 6 in, 5 axles; the height help icon opens its help page.
        clickRow(calc, 0);
        VehicleClassFragment vehicle = (VehicleClassFragment) shown(calc);
        RadioGroup heights = vehicle.getView().findViewById(R.id.radio_group_height);
        RadioGroup axles = vehicle.getView().findViewById(R.id.radio_group_axles);
        // Child 0 is the 2-axle choice, as the low-height test shows. So child 3, disabled before
        // a height is picked, is 5 axles.
        assertFalse(axles.getChildAt(3).isEnabled());
        check(heights, "7 feet 6 inches or higher");
        check(axles, "5 axles");
        // The saved class is the axle count followed by H or L for the height, so 5 axles over 7
        // ft 6 in gives "5H".
        assertEquals("5H", prefs.getString("TollCalcVehicleClass", ""));
        clickHelp(vehicle.getView().findViewById(R.id.height_title));
        Intent help = shadowOf(calc).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // The helpTopic extra tells the help screen which page to show. Building a HelpActivity
        // from this same intent checks that topic 1 shows HeightHelpFragment.
        assertEquals(1, help.getIntExtra("helpTopic", -1));
        HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HeightHelpFragment);
        // Popping the back stack leaves the vehicle page and returns to the form, which the next
        // clickRow needs.
        calc.getSupportFragmentManager().popBackStack();
        idle();

        // Start: scrolled to the interchange nearest the position, a tap saves it and returns.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) calc.getSystemService(LocationManager.class);
        // The permission is granted and GPS is enabled before the start page opens, so the page
        // can receive the simulated fix.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        clickRow(calc, 1);
        StartPointFragment start = (StartPointFragment) shown(calc);
        // The fix is stamped with both the current time and the elapsed realtime, as a complete
        // Location needs.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(42.89928);
        here.setLongitude(-74.66);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(here);
        idle();
        ListView startList = start.getListView();
        // The list selects the interchange nearest the fix, which is the row whose subtitle is
        // Birch Hollow.
        assertEquals(position(startList, "Birch Hollow"), startList.getSelectedItemPosition());
        int m21 = position(startList, "Ashford, Route 5");
        // The tap needs no row view, only the position and the id.
        startList.performItemClick(null, m21, m21);
        idle();
        // The start is saved by interchange id, and the form comes back.
        assertEquals("m21", prefs.getString("TollCalcStartPoint", ""));
        assertTrue(shown(calc) instanceof TollCalcPreferencesFragment);

        // End: the start cannot be picked.
        clickRow(calc, 2);
        EndPointFragment end = (EndPointFragment) shown(calc);
        ListView endList = end.getListView();
        // The chosen start must be disabled in the end list.
        assertFalse(endList.getAdapter().isEnabled(position(endList, "Ashford, Route 5")));
        int m24 = position(endList, "Dunmore");
        endList.performItemClick(null, m24, m24);
        idle();
        assertEquals("m24", prefs.getString("TollCalcEndPoint", ""));
        // With all three keys set, submit is enabled.
        assertTrue(submitItem(calc).isEnabled());
    }

    @Test
    public void submitShowsTripInThreeTabs() throws Exception {
        Host.loadRoadData();
        // Seeding all three keys before opening makes the form complete, so submit works at once.
        // apply() updates the in-memory store before the activity reads it.
        prefs.edit().putString("TollCalcVehicleClass", "2L").putString("TollCalcStartPoint", "m21")
                .putString("TollCalcEndPoint", "m24").apply();
        TollCalculatorActivity calc = openCalculator();
        shadowOf(calc).clickMenuItem(R.id.action_submit);
        // The results screen starts only after the submit's work completes, so the test waits for
        // the intent.
        Host.idleUntil(() -> shadowOf(calc).peekNextStartedActivity() != null);

        // The trip crosses to the results screen as a parcel, as between processes.
        Parcel parcel = Parcel.obtain();
        // Writing the intent out and reading it back means every extra must survive as a parcel,
        // not as a shared object.
        shadowOf(calc).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        // visible() lays out the screen, which the tabs and the summary's map rely on.
        TollCalcResultsActivity results = Robolectric.buildActivity(TollCalcResultsActivity.class, intent)
                .setup().visible().get();
        idle();

        TripSummaryFragment summary = (TripSummaryFragment) tab(results, 0);
        View view = summary.getView();
        assertEquals("m21 - Ashford, Route 5", text(view, R.id.text_from_route_exit));
        assertEquals("m24 - Dunmore", text(view, R.id.text_to_route_exit));
        // The savings line is the difference of the two tolls: $5.40 − $3.00 = $2.40.
        assertEquals("17.5 miles", text(view, R.id.text_distance));
        assertEquals("$5.40", text(view, R.id.text_tbm_tolls));
        assertEquals("$3.00", text(view, R.id.text_ny_ezpass_tolls));
        assertEquals("$2.40", text(view, R.id.text_ezpass_savings));
        assertTrue(summary.geoJsonLayer != null);

        ListView tolls = ((TollsListFragment) tab(results, 1)).getListView();
        // Three toll rows, plus the totals row at index 3.
        assertEquals(4, tolls.getAdapter().getCount());
        View first = tolls.getAdapter().getView(0, null, tolls);
        assertEquals("Exits 21-22", text(first, R.id.text_interchange));
        assertEquals("$0.85", text(first, R.id.text_ny_ezpass_tolls));
        View totals = tolls.getAdapter().getView(3, null, tolls);
        assertEquals("Total tolls", text(totals, R.id.text_interchange));
        assertEquals("$4.20", text(totals, R.id.text_oos_ezpass_tolls));

        // Tab 2 lists one plaza for this trip, and its more-info button opens the plaza detail by
        // id.
        RecyclerView plazas = tab(results, 2).getView().findViewById(R.id.recycler_view);
        assertEquals(1, plazas.getAdapter().getItemCount());
        plazas.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.more_info_button).performClick();
        Intent detail = shadowOf(results).getNextStartedActivity();
        assertEquals(PlazaDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("P01", detail.getStringExtra("plazaId"));
        // Once laid out, the summary's map is centred between the two ends of the trip.
        assertEquals(-74.607575, summary.map.getCameraPosition().target.longitude, 1e-4);
    }

    @Test
    public void lowHeightTakesAtMostFourAxles() throws Exception {
        // Only the vehicle page is used, so no road data is loaded.
        TollCalculatorActivity calc = openCalculator();
        clickRow(calc, 0);
        View form = shown(calc).getView();
        RadioGroup heights = form.findViewById(R.id.radio_group_height);
        RadioGroup axles = form.findViewById(R.id.radio_group_axles);
        check(heights, "7 feet 6 inches or higher");
        // Six axles can be chosen only while the height is high.
        check(axles, "6 axles");
        assertEquals("6H", prefs.getString("TollCalcVehicleClass", ""));

        // Going low moves the choice back to 2 axles, so no class outside the fare table is kept.
        check(heights, "Under 7 feet 6 inches");
        // The saved class drops to "2L" and the 2-axle button is checked. Child 4, the 6-axle
        // choice, is then disabled.
        assertEquals("2L", prefs.getString("TollCalcVehicleClass", ""));
        assertTrue(((RadioButton) axles.getChildAt(0)).isChecked());
        assertFalse(axles.getChildAt(4).isEnabled());
    }

    @Test
    public void serviceErrorShowsItsMessageOtherFailuresAToast() throws Exception {
        TollCalculatorActivity calc = openCalculator();
        // The fare service answers, but the interchanges are not on this device.
        RoadDatabase.getInstance(calc).getWritableDatabase().delete("INTERCHANGES", null, null);
        // onSubmit is called directly with the class, the start and the end, which skips the form.
        calc.onSubmit("2L", "m21", "m24");
        Host.idleUntil(() -> ShadowToast.getLatestToast() != null);
        // A failure that brings no service message shows this generic toast.
        assertEquals("Error loading trip results", ShadowToast.getTextOfLatestToast());

        Host.loadRoadData();
        // A trip from m21 to m21 is expected to bring back the service's own message, shown in a
        // snackbar on the form.
        prefs.edit().putString("TollCalcStartPoint", "m21").putString("TollCalcEndPoint", "m21").apply();
        shadowOf(calc).clickMenuItem(R.id.action_submit);
        Host.idleUntil(() -> calc.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("The start and the end are the same interchange",
                text(calc.findViewById(R.id.parentLayout), com.google.android.material.R.id.snackbar_text));
        // After the error the form stays visible and no results screen is started.
        assertEquals(View.VISIBLE, calc.findViewById(R.id.fragment_container).getVisibility());
        assertTrue(shadowOf(calc).peekNextStartedActivity() == null);
    }

    /**
     * Opens the calculator through the home button, so it gets the same intent the app sends.
     * visible() lays it out, which clickRow and clickHelp rely on.
     */
    private TollCalculatorActivity openCalculator() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.toll_calc_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(TollCalculatorActivity.class, intent).setup().visible().get();
    }

    private static Fragment shown(TollCalculatorActivity calc) {
        return calc.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Invalidating and idling makes the activity rebuild and prepare its menu, so the item's
     * enabled state reflects the current choices.
     */
    private static MenuItem submitItem(TollCalculatorActivity calc) {
        calc.invalidateOptionsMenu();
        idle();
        return shadowOf(calc).getOptionsMenu().findItem(R.id.action_submit);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so only rows
     * on screen can be clicked this way.
     */
    private static void clickRow(TollCalculatorActivity calc, int row) {
        RecyclerView list = ((TollCalcPreferencesFragment) shown(calc)).getListView();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
    }

    /**
     * Clicks every button whose text equals the label exactly. A label with no match clicks
     * nothing and fails no assert here.
     */
    private static void check(RadioGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (button.getText().toString().equals(label)) {
                button.performClick();
            }
        }
    }

    /**
     * A press and a release at one point near the right end and top of the help view. The test
     * expects this to open the height help.
     */
    private static void clickHelp(PreferenceTitle title) {
        View help = title.findViewById(R.id.help_textview);
        float x = help.getRight() - 1;
        help.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        help.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
    }

    /**
     * Finds a row by its NoteEntry note, which is its subtitle. Other item types are skipped, and
     * a missing row fails with that subtitle in the message.
     */
    private static int position(ListView list, String subtitle) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof NoteEntry && subtitle.equals(((NoteEntry) item).note)) {
                return i;
            }
        }
        throw new AssertionError("no row " + subtitle);
    }

    /**
     * Selecting a tab and idling lets its page be created. The page fragments are then found by
     * the tag "f" plus the position, so tab 1 is "f1".
     */
    private static Fragment tab(TollCalcResultsActivity results, int position) {
        ((TabLayout) results.findViewById(R.id.sliding_tabs)).getTabAt(position).select();
        idle();
        return results.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Runs every task queued on the main looper. Under Robolectric's paused looper, posted work
     * such as fragment transactions waits until this runs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
