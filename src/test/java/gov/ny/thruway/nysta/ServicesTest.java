/*
 * Robolectric tests for the services screens: the category list and search on ServicesActivity,
 * the Upcoming and All tabs of ServicesResultsActivity, and the service-area details on
 * PlazaDetailActivity. The road data load runs before every test, so the All tabs and the details
 * read fixed database rows, while the Upcoming tab waits on a simulated GPS fix and StubServer's
 * answer. Helpers open each screen as the app does and then read what a user would see. next()
 * collects the started intent; fragment() and list() find a tab by the pager's fragment tag;
 * card() forces a layout so cards exist; texts() gathers visible text depth-first.
 */
package gov.ny.thruway.nysta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import app.camera.ui.PlazaDetailFragment;
import app.search.ServicesSearchFragment;

/** Issue 9: services by category, services search, the results tabs and a service area's details. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void load() throws Exception {
        // Every test starts from the database the road data load fills, so lists and details read
        // known rows.
        Host.loadRoadData();
    }

    @Test
    public void categoryRowsOpenTheirResults() throws Exception {
        // nextFrom clicks one category row and returns the intent it started; ResultsType is the
        // int extra that picks what the results screen lists.
        Activity services = openServices();
        assertEquals(0, nextFrom(services, R.id.search_all_service_areas).getIntExtra("ResultsType", -1));
        assertEquals(1, nextFrom(services, R.id.search_taste_ny).getIntExtra("ResultsType", -1));
        assertEquals(5, nextFrom(services, R.id.search_commuter_lots).getIntExtra("ResultsType", -1));
        // The tourism row also passes a fixed search string along with its type.
        Intent tourism = nextFrom(services, R.id.search_tourism_info);
        assertEquals(3, tourism.getIntExtra("ResultsType", -1));
        assertEquals("tourism information", tourism.getStringExtra("SearchString"));
        assertEquals(6, nextFrom(services, R.id.search_welcome_centers).getIntExtra("ResultsType", -1));
        // The E-ZPass row opens a page rather than results; opened() reads it from the data URI or
        // the url extra, whichever the intent carries.
        assertEquals("https://www.tollroad.example/ezpass/otg/index.html", opened(nextFrom(services, R.id.search_ezpass)));
        // a feed that lists no markets leaves a full listing to open instead
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("farmMarketFullListing", "https://www.roadfeeds.example/farmmarkets.html").commit();
        // commit() writes the preference before returning, so this click already sees the listing
        // URL and opens it instead of results with type 1.
        assertEquals("https://www.roadfeeds.example/farmmarkets.html", opened(nextFrom(services, R.id.search_taste_ny)));
    }

    @Test
    public void restaurantAndFuelListsSearchForThePick() throws Exception {
        Activity services = openServices();
        // The restaurant list is shown inside the same screen, so the idle lets it attach before
        // android.R.id.list is looked up.
        services.findViewById(R.id.search_restaurants).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = services.findViewById(android.R.id.list);
        // Rows are expected in alphabetical order.
        assertEquals(List.of("Burger Barn", "Coffee Corner", "Pizza Place"), rows(list));
        // Position 1 is the second row, "Coffee Corner", and its name becomes the results screen's
        // search string.
        list.performItemClick(null, 1, 1);
        assertEquals("Coffee Corner", next().getStringExtra("SearchString"));

        // Back leaves the restaurant list so the category rows are on screen again.
        services.onBackPressed();
        services.findViewById(R.id.search_gas_stations).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("FuelCo", "PetroPoint"), rows(services.findViewById(android.R.id.list)));
    }

    @Test
    public void searchSuggestsStoresAndOpensResults() throws Exception {
        AppCompatActivity services = openServices();
        ServicesSearchFragment search = (ServicesSearchFragment) services.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // Expanding the action view is what creates searchView and its text field.
        search.searchMenuItem.expandActionView();
        AutoCompleteTextView field = search.searchView.findViewById(R.id.search_src_text);
        // The test expects the dashes in "g-a-s" not to stop a match: both fuel stations appear,
        // each noted with its category.
        field.setText("g-a-s");
        // Suggestions arrive after filtering, so the test polls the adapter count instead of
        // reading it at once.
        Host.idleUntil(() -> field.getAdapter().getCount() == 2);
        assertEquals("FuelCo", suggestion(field, 0, R.id.main_text));
        assertEquals("Fuel Stations", suggestion(field, 0, R.id.note_text));
        assertEquals("PetroPoint", suggestion(field, 1, R.id.main_text));

        // Clearing the log makes the search event the first FirebaseAnalytics entry.
        ShadowLog.clear();
        // Picking position 1 opens results for PetroPoint, and the same pick comes back below as
        // the only recent search.
        field.getOnItemClickListener().onItemClick(null, null, 1, 1);
        Intent results = next();
        assertEquals(ServicesResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("PetroPoint", results.getStringExtra("SearchString"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("search_term=PetroPoint"));

        // with nothing usable typed, the recent searches are the suggestions
        search.searchMenuItem.expandActionView();
        // Whitespace counts as nothing typed, so the recent search picked above is the only
        // suggestion.
        field.setText("  ");
        Host.idleUntil(() -> field.getAdapter().getCount() == 1);
        assertEquals("PetroPoint", suggestion(field, 0, R.id.main_text));
        assertEquals("Recent", suggestion(field, 0, R.id.note_text));
    }

    @Test
    public void upcomingTabListsWhatTheServerFindsAheadAndAllTabTheDatabase() throws Exception {
        // Only a search string is passed, with no ResultsType, and the title still reads All
        // Service Areas.
        AppCompatActivity results = startResults(new Intent(app, ServicesResultsActivity.class).putExtra("SearchString", "gas"));
        ViewPager pager = results.findViewById(R.id.view_pager);
        assertEquals("Upcoming", pager.getAdapter().getPageTitle(0));
        assertEquals("All", pager.getAdapter().getPageTitle(1));
        assertEquals("All Service Areas", results.getSupportActionBar().getTitle());

        // Westbound at milepost 186: Ridgeview lies behind and serves eastbound, Lakeview is on another road.
        drive(42.9005, -74.48423);
        // The Upcoming list fills only after the fix arrives and the server answers, so the wait
        // covers both the adapter and its item count.
        RecyclerView upcoming = list(results, 0);
        Host.idleUntil(() -> upcoming.getAdapter() != null && upcoming.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Stonebridge Service Area"), titles(upcoming, R.id.text_title));
        // Only the unit is checked, because the number depends on the server's answer.
        assertTrue(((TextView) card(upcoming, 0).findViewById(R.id.text_distance)).getText().toString().endsWith(" miles"));
        RecyclerView all = list(results, 1);
        // The All tab reads the database, so it holds all three service areas wherever the device
        // is.
        assertEquals(3, all.getAdapter().getItemCount());

        // card() lays the list out first, so the button exists to be clicked; the intent carries
        // the area's id as plazaId.
        card(upcoming, 0).findViewById(R.id.more_info_button).performClick();
        Intent detail = next();
        assertEquals(PlazaDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("P02", detail.getStringExtra("plazaId"));
    }

    @Test
    public void allTabListsEachCategoryFromTheDatabase() throws Exception {
        // Types 3 and 2 list different pairs of service areas; commuter lots and welcome centres
        // keep their names in other views, hence the different ids.
        assertEquals(List.of("Ridgeview Service Area", "Stonebridge Service Area"), allTab(3, R.id.text_title));
        assertEquals(List.of("Ridgeview Service Area", "Lakeview Service Area"), allTab(2, R.id.text_title));
        assertEquals(List.of("Birch Hollow Park & Ride (Exit 22)", "Glen Lake Park & Ride (Exit S2)",
                "Dunmore Commuter Lot (Exit 24)"), allTab(5, R.id.text_lot_name));
        assertEquals(List.of("Lakeshore Welcome Center"), allTab(6, R.id.title));
    }

    @Test
    public void upcomingTabOfTypeFourListsThePlazasAhead() throws Exception {
        AppCompatActivity results = startResults(new Intent(app, ServicesResultsActivity.class).putExtra("ResultsType", 4));
        drive(42.9005, -74.48423);
        RecyclerView upcoming = list(results, 0);
        Host.idleUntil(() -> upcoming.getAdapter() != null && upcoming.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Stonebridge Service Area"), titles(upcoming, R.id.text_title));
    }

    @Test
    public void upcomingTabWithThePermissionRefusedShowsOnlyTheNoLocationView() throws Exception {
        // GPS is on but the permission is never granted here, so the screen asks, and the test
        // answers with a denial.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppCompatActivity results = Robolectric.buildActivity(ServicesResultsActivity.class,
                new Intent(app, ServicesResultsActivity.class)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(results).getLastRequestedPermission();
        results.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        View upcoming = fragment(results, 0).getView();
        assertEquals(View.VISIBLE, upcoming.findViewById(R.id.no_location_view).getVisibility());
        // The no-location view replaces the empty view instead of showing beside it.
        assertEquals(View.GONE, upcoming.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void upcomingTabOffTheRoadSaysSo() throws Exception {
        AppCompatActivity results = startResults(new Intent(app, ServicesResultsActivity.class).putExtra("ResultsType", 0));
        // From a point off the road the Upcoming tab still gets an adapter, but its empty view
        // shows the not-on-road string.
        drive(40.7128, -74.006);
        Host.idleUntil(() -> list(results, 0).getAdapter() != null);
        View upcoming = fragment(results, 0).getView();
        TextView empty = upcoming.findViewById(R.id.empty_text);
        assertEquals(app.getString(R.string.not_on_thruway), empty.getText().toString());
        assertEquals(View.VISIBLE, upcoming.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void farmMarketLinkOpensAllTabAndMoreInfoItsServiceArea() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.roadagency.example/services/farmmarkets.cgi"));
        // resolveActivity checks the manifest's intent filters: the farm-market link must open
        // ServicesResultsActivity, and the tourism page must open some activity.
        assertEquals(ServicesResultsActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        assertNotNull(app.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.roadagency.example/travel/tourism.html")), 0));
        // setClass keeps the link's action and data but names the activity, so the screen is built
        // from an explicit intent that still carries the URL.
        AppCompatActivity results = startResults(link.setClass(app, ServicesResultsActivity.class));
        // The link opens straight onto the All tab, item 1, with the farm-market title.
        assertEquals(1, ((ViewPager) results.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("Taste NY Farm Markets", results.getSupportActionBar().getTitle());

        RecyclerView all = list(results, 1);
        assertEquals(List.of("Hillside Orchards", "Green Acres Farm"), titles(all, R.id.text_farm_name));
        // The second farm's more-info button opens its service area, P03.
        card(all, 1).findViewById(R.id.more_info_button).performClick();
        assertEquals("P03", next().getStringExtra("plazaId"));
    }

    @Test
    public void serviceAreaDetailsShowPhotoServicesHoursAndLinks() throws Exception {
        AppCompatActivity detail = Robolectric.buildActivity(PlazaDetailActivity.class,
                new Intent(app, PlazaDetailActivity.class).putExtra("plazaId", "P01")).setup().visible().get();
        assertEquals("Ridgeview Service Area", detail.getSupportActionBar().getTitle());
        assertEquals("Ridgeview (Eastbound)", text(detail, R.id.text_plaza_location1));
        assertEquals("Between exits Exits 21-22", text(detail, R.id.text_plaza_location2));
        // The fuel container's visible text reads as one line, and its first child carries the
        // link checked next.
        assertEquals(List.of("FuelCo Diesel available"), texts(detail.findViewById(R.id.fuel_container)));
        assertEquals("https://www.roadfeeds.example/services/fuelco.html", link(detail.findViewById(R.id.fuel_container), 0));

        ViewGroup restaurants = detail.findViewById(R.id.restaurants_container);
        assertEquals(List.of("Burger Barn", "Open 24 Hours"), texts(restaurants.getChildAt(0)));
        // The expected state comes from the current time in the New York zone as an HHMM int:
        // 21:45 becomes 2145, which on a weekday is below 2200 and so Open.
        Calendar ny = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
        int now = ny.get(Calendar.HOUR_OF_DAY) * 100 + ny.get(Calendar.MINUTE);
        int day = ny.get(Calendar.DAY_OF_WEEK);
        boolean weekend = day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        // Weekdays count as open from 600 up to but not including 2200, weekends from 700 up to
        // but not including 2100, matching the hours text in the assertion.
        boolean open = weekend ? now >= 700 && now < 2100 : now >= 600 && now < 2200;
        assertEquals(List.of("Coffee Corner", open ? "Open" : "| Closed", "Hours: Mon-Fri 6am-10pm; Sat-Sun 7am-9pm"),
                texts(restaurants.getChildAt(1)));

        List<String> others = texts(detail.findViewById(R.id.other_services_container));
        assertEquals("E-ZPass On-the-Go At the fuel counter", others.get(0));
        // Only the start and end of the tourism entry are fixed; its middle text is not checked.
        assertTrue(others.get(1), others.get(1).startsWith("Tourism Information") && others.get(1).endsWith("(Seasonal)"));
        assertEquals("https://www.roadfeeds.example/ezpass/otg.html", link(detail.findViewById(R.id.other_services_container), 0));
        assertEquals(List.of("Accessible Restrooms", "Travel Conditions"), texts(detail.findViewById(R.id.services_container)));
        // link() reads the first URL span of the given child; child 1 here is Travel Conditions.
        assertEquals("https://www.agency.example/travel.html", link(detail.findViewById(R.id.services_container), 1));

        ImageView photo = detail.findViewById(R.id.plaza_image);
        // The photo arrives later, so the test only waits for some drawable to be set.
        Host.idleUntil(() -> photo.getDrawable() != null);

        // An id with no matching row makes the screen finish itself during setup.
        Activity unknown = Robolectric.buildActivity(PlazaDetailActivity.class,
                new Intent(app, PlazaDetailActivity.class).putExtra("plazaId", "P99")).setup().get();
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void restaurantsOpenPastMidnightShowOpenUntilTheyClose() {
        AppCompatActivity detail = Robolectric.buildActivity(PlazaDetailActivity.class,
                new Intent(app, PlazaDetailActivity.class).putExtra("plazaId", "P02")).setup().visible().get();
        Calendar ny = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
        int now = ny.get(Calendar.HOUR_OF_DAY) * 100 + ny.get(Calendar.MINUTE);
        ViewGroup restaurants = detail.findViewById(R.id.restaurants_container);
        // These hours run past midnight: 6am-2am is open at 600 or later or before 200, so 01:30,
        // read as 130, is Open.
        assertEquals(List.of("Pizza Place", now >= 600 || now < 200 ? "Open" : "| Closed", "Hours: Daily 6am-2am"),
                texts(restaurants.getChildAt(1)));
        // For 10pm-8am the rule is 2200 or later or before 800, so noon, read as 1200, shows "|
        // Closed".
        assertEquals(List.of("Coffee Corner", now >= 2200 || now < 800 ? "Open" : "| Closed", "Hours: Daily 10pm-8am"),
                texts(restaurants.getChildAt(2)));
    }

    @Test
    public void openingHoursParseTwelveHourRanges() {
        // parseHours is called on a bare instance; no fragment is attached.
        PlazaDetailFragment fragment = new PlazaDetailFragment();
        // The result is start hour, start minute, end hour, end minute in 24-hour form, so
        // "10:00pm" gives 22, 0.
        assertArrayEquals(new int[] {6, 0, 22, 0}, fragment.parseHours("06:00am-10:00pm"));
        // 12am maps to hour 0 and 12pm stays 12.
        assertArrayEquals(new int[] {0, 30, 12, 15}, fragment.parseHours("12:30am-12:15pm"));
        // Without minutes the string does not parse, and every field comes back -1.
        assertArrayEquals(new int[] {-1, -1, -1, -1}, fragment.parseHours("6am-10pm"));
    }

    // ---- the app's way in, and what the user sees

    private AppCompatActivity openServices() {
        // Services are reached the way the user reaches them, through the main screen's button,
        // and the started intent must target ServicesActivity.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.services_button).performClick();
        Intent intent = next();
        assertEquals(ServicesActivity.class.getName(), intent.getComponent().getClassName());
        AppCompatActivity services = Robolectric.buildActivity(ServicesActivity.class, intent).setup().visible().get();
        // Idles so that work posted during setup is done before the screen is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return services;
    }

    private AppCompatActivity startResults(Intent intent) {
        // GPS is on and the permission granted before the screen is built, so it never stops at a
        // permission prompt.
        gps();
        AppCompatActivity results = Robolectric.buildActivity(ServicesResultsActivity.class, intent)
                .setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return results;
    }

    private List<String> allTab(int type, int id) {
        Intent intent = new Intent(app, ServicesResultsActivity.class).putExtra("ResultsType", type);
        // Tab 1 is All, so the titles come from the database.
        return titles(list(startResults(intent), 1), id);
    }

    /** A device with GPS on and the app allowed to use it. */
    private LocationManager gps() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return manager;
    }

    /** Sets the position the location providers report, as a device on the road would. */
    private void drive(double lat, double lng) {
        LocationManager manager = gps();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // The fix goes through the same shadow LocationManager that gps() switched on, stamped
        // with the wall-clock time.
        shadowOf(manager).simulateLocation(location);
    }

    private Intent nextFrom(Activity activity, int row) {
        activity.findViewById(row).performClick();
        return next();
    }

    private Intent next() {
        // Idles first so that a start posted by the click has already happened.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        return intent;
    }

    private static String opened(Intent intent) {
        // An intent that opens a link carries it as data; otherwise the address comes in the url
        // extra.
        return intent.getData() != null ? intent.getDataString() : intent.getStringExtra("url");
    }

    private static Fragment fragment(AppCompatActivity results, int tab) {
        ViewPager pager = results.findViewById(R.id.view_pager);
        // FragmentPagerAdapter tags each page's fragment "android:switcher:" plus the pager id and
        // the position, so a tab is found only after the pager has added it.
        return results.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + tab);
    }

    private static RecyclerView list(AppCompatActivity results, int tab) {
        return fragment(results, tab).getView().findViewById(R.id.recycler_view);
    }

    /** The card the list shows at a position, laid out as the screen lays it out. */
    private static View card(RecyclerView list, int position) {
        // Measuring and laying out at a fixed 1080 by 20000 px lets the RecyclerView bind every
        // card the tests reach; a position that is not laid out has no view holder, and the lookup
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> titles(RecyclerView list, int id) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) card(list, i).findViewById(id)).getText().toString());
        }
        return titles;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds a fresh row each time, and only that row's
            // first visible text is kept.
            rows.add(texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return rows;
    }

    private static String suggestion(AutoCompleteTextView field, int position, int id) {
        // The row is built through the adapter with the field's parent as its parent view, as the
        // dropdown would build it.
        View row = field.getAdapter().getView(position, null, (ViewGroup) field.getParent());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The visible texts under a view, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden views and everything under them are left out, so a label that is not VISIBLE
        // never appears in the list.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Empty text views are skipped as well; a group's texts follow in depth-first child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static String link(ViewGroup container, int child) {
        CharSequence text = ((TextView) container.getChildAt(child)).getText();
        // The child's text must be Spanned or the cast throws; the first URLSpan's URL is
        // returned, and a child with no span throws at spans[0].
        URLSpan[] spans = ((Spanned) text).getSpans(0, text.length(), URLSpan.class);
        return spans[0].getURL();
    }
}
