/*
 * Robolectric tests of the app's launch path and home screen. AppStart.start() returns whichever
 * activity a launch shows. That is the terms screen while the "firstLaunch" preference is unset or
 * true, and the home screen once agreeing has written it false, so the tests read that flag
 * through prefs() to link the two. The home tests build MainActivity through home(), which starts
 * StubServer and warms its photo fetch first. They open the drawer with openByToolbar() and
 * settle(), and check each tap by the intent Robolectric records as started. The photo tests wait
 * for MainActivity's preloaded URL and compare pixels with assertColour().
 */
package gov.ny.thruway.nysta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServer;

/** The start: the terms gate, the home screen and its photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartTest {
    /**
     * Base of the photo URLs the server answers. The home screen is expected to pick names 1.jpg
     * to 40.jpg, so the regex below accepts "7.jpg" and "40.jpg" but not "0.jpg" or "41.jpg".
     */
    private static final String PHOTO = "https://www.roadagency.example/mobileapp/img/";

    /** The drawer rows: label, icon (null for a section header), screen or link. */
    private static final Object[][] DRAWER = {
            {R.string.nav_profile, "ic_nav_profile", ProfileActivity.class},
            {R.string.nav_transalerts, "ic_nav_construction", "https://apps.roadagency.example/tas/index.aspx"},
            {R.string.nav_connect, null, null},
            {R.string.twitter, "ic_nav_twitter", TwitterActivity.class},
            {R.string.instagram, "ic_nav_instagram", "https://www.instagram.com/sampleroadagency"},
            {R.string.facebook, "ic_nav_facebook", "https://www.facebook.com/pages/Sample-Road-Agency/100000000000000"},
            {R.string.nav_links, null, null},
            {R.string.visit_our_website, "ic_nav_website", "https://www.roadagency.example"},
            {R.string.iloveny_link, "ic_nav_iloveny", "https://www.iloveny.com"},
            {R.string.dot_link, "ic_nav_dot", "https://www.dot.ny.gov/index"},
            {R.string.dmv_link, "ic_nav_dmv", "https://dmv.ny.gov"},
            {R.string.see_something_link, "ic_nav_see_something", "http://www.dhses.ny.gov/oct/safeguardny"},
            {R.string.contact_thruway, null, null},
            {R.string.twy_feedback, "ic_nav_feedback", FeedbackActivity.class},
            {R.string.contact_thruway, "ic_nav_contact", ContactActivity.class},
            {R.string.about, null, null},
            {R.string.about, "ic_info_outline_black_24dp", AboutActivity.class},
    };

    /**
     * The application's default preferences, where the terms screen records "firstLaunch".
     * Robolectric gives each test a fresh application, so the flag starts unset.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * The 320 dp square screen makes the terms taller than their scroll view, so the checkbox
     * starts disabled and only scrolling to the end enables it.
     */
    @Test
    @Config(qualifiers = "w320dp-h320dp")
    public void termsReadToTheEndAndAgreedOpenHomeNowAndOnTheNextStart() throws Exception {
        LegalActivity legal = (LegalActivity) AppStart.start();
        CheckBox box = legal.findViewById(R.id.agree_checkbox);
        Button agree = legal.findViewById(R.id.legal_agree);
        assertFalse(box.isEnabled());

        // Scrolling by the content child's full height reaches the bottom whatever the length of
        // the text, because ScrollView clamps any overshoot.
        legal.scrollView.scrollTo(0, legal.scrollView.getChildAt(0).getHeight());
        assertTrue(box.isEnabled());
        assertFalse(agree.isEnabled());
        // Three clicks check, uncheck and check again. This proves the Agree button follows the
        // box both ways and leaves the box checked before agreeing.
        box.performClick();
        assertTrue(agree.isEnabled());
        box.performClick();
        assertFalse(agree.isEnabled());
        box.performClick();

        // Agreeing must save the flag as false, start the home screen and finish the terms screen.
        agree.performClick();
        assertFalse(prefs().getBoolean("firstLaunch", true));
        assertEquals(MainActivity.class.getName(), shadowOf(legal).getNextStartedActivity().getComponent().getClassName());
        assertTrue(legal.isFinishing());
        // A second launch reads the saved flag and goes straight to the home screen.
        assertEquals(MainActivity.class, AppStart.start().getClass());
    }

    /**
     * At the class default of 411 by 731 dp the terms fit without scrolling, so the checkbox is
     * enabled at once.
     */
    @Test
    public void termsThatFitNeedNoScrollAndDeclineLeavesUntilTheNextStart() throws Exception {
        LegalActivity legal = (LegalActivity) AppStart.start();
        assertTrue(legal.findViewById(R.id.agree_checkbox).isEnabled());

        legal.findViewById(R.id.legal_decline).performClick();
        // Declining sends the user to the launcher through a home-category intent and leaves the
        // flag at its default, so the next launch shows the terms again.
        assertTrue(shadowOf(legal).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(legal.isFinishing());
        assertTrue(prefs().getBoolean("firstLaunch", true));
        assertEquals(LegalActivity.class, AppStart.start().getClass());
    }

    @Test
    public void homeToolbarOpensTheDrawerWithEveryItemAndATapClosesItAndOpensItsScreen() throws Exception {
        MainActivity main = home().get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        ListView list = main.findViewById(R.id.nav_view);
        assertEquals(main.getString(R.string.action_iloveny), toolbar.getMenu().findItem(R.id.action_iloveny).getTitle());
        // Every row is counted, headers included.
        assertEquals(DRAWER.length, list.getAdapter().getCount());

        for (int i = 0; i < DRAWER.length; i++) {
            // Calling getView with no recycled view inflates a fresh row for position i, whatever
            // the list has laid out.
            View row = list.getAdapter().getView(i, null, list);
            // Headers and items use different label views, chosen by whether the expected row has
            // an icon name.
            assertEquals(main.getString((Integer) DRAWER[i][0]), ((TextView) row.findViewById(DRAWER[i][1] == null
                    ? R.id.nav_drawer_section_label : R.id.nav_drawer_item_label)).getText().toString());
            if (DRAWER[i][1] == null) {
                // Header rows must be disabled so they ignore taps, and the loop skips the icon
                // and tap checks for them.
                assertFalse(list.getAdapter().isEnabled(i));
                continue;
            }
            Drawable icon = ((ImageView) row.findViewById(R.id.nav_drawer_item_icon)).getDrawable();
            // Robolectric's shadow records which resource the drawable was loaded from, so its
            // entry name, such as "ic_nav_profile", is compared with the expected icon name.
            assertEquals(DRAWER[i][1], main.getResources().getResourceEntryName(shadowOf(icon).getCreatedFromResId()));

            // The drawer is reopened on each pass because the previous item's tap closed it.
            openByToolbar(toolbar, drawer);
            list.performItemClick(row, i, i);
            // The tap must leave the drawer closed once its slide has run.
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(Gravity.START));
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own tap.
            Intent started = shadowOf(main).getNextStartedActivity();
            // A class target opens that screen directly. A string target opens WumpActivity with
            // the address in its "url" extra.
            if (DRAWER[i][2] instanceof Class) {
                assertEquals(((Class<?>) DRAWER[i][2]).getName(), started.getComponent().getClassName());
            } else {
                assertEquals(WumpActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(DRAWER[i][2], started.getStringExtra("url"));
            }
        }
    }

    @Test
    public void homeButtonsAndTheMenuItemOpenTheirScreens() throws Exception {
        MainActivity main = home().get();
        // The two arrays are parallel: the button at index i must start the screen at index i.
        int[] buttons = {R.id.ezpass_tbm_button, R.id.report_issue_button, R.id.traffic_cameras_button, R.id.map_button,
                R.id.roadside_button, R.id.services_button, R.id.toll_calc_button};
        Class<?>[] screens = {EZPassActivity.class, ReportIssueActivity.class, CameraActivity.class, ThruwayMapActivity.class,
                RoadsideAssistanceActivity.class, ServicesActivity.class, TollCalculatorActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // clickMenuItem returns whether the activity handled the item. The I Love NY action opens
        // its site through the "url" extra.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_iloveny));
        assertEquals("https://www.iloveny.com", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void backClosesAnOpenDrawerElseLeaves() throws Exception {
        MainActivity main = home().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        openByToolbar(main.findViewById(R.id.toolbar), drawer);

        // With the drawer open, Back only closes it and the activity keeps running.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());
        // With the drawer closed, Back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homePhotoComesFromTheServerAndTheNextOneShowsAtTheViewsSize() throws Exception {
        ActivityController<MainActivity> controller = home();
        MainActivity main = controller.get();
        // MainActivity sets preloadedImageUrl once it has chosen the next photo, so the test waits
        // until it is set.
        Host.idleUntil(() -> main.preloadedImageUrl != null);
        // The chosen URL must be one of the forty photos under PHOTO.
        assertTrue(main.preloadedImageUrl.matches(PHOTO + "([1-9]|[1-3][0-9]|40)\\.jpg"));
        // Kept by reference so the wait below can tell when a different bitmap replaces it.
        Bitmap first = ((BitmapDrawable) main.frontImage.getDrawable()).getBitmap();

        // Read before resuming, because the test then expects this photo to be the one shown.
        String next = main.preloadedImageUrl;
        controller.pause().resume();
        // Waits for a bitmap other than the first, so what is checked is the newly shown photo and
        // not the one already there.
        Host.idleUntil(() -> main.frontImage.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) main.frontImage.getDrawable()).getBitmap() != first);
        Bitmap shown = ((BitmapDrawable) main.frontImage.getDrawable()).getBitmap();
        // The shown bitmap must match the view's laid-out size in both width and height.
        assertEquals(main.frontImage.getWidth(), shown.getWidth());
        assertEquals(main.frontImage.getHeight(), shown.getHeight());
        // Takes the number from the name, so a URL ending in /img/17.jpg gives 17.
        int n = Integer.parseInt(next.substring(PHOTO.length()).replace(".jpg", ""));
        // Photo n is expected to be coloured at hue n/40, saturation 0.45 and brightness 0.8. For
        // n = 20 that is RGB (112, 204, 204), checked at the centre pixel.
        assertColour(java.awt.Color.getHSBColor(n / 40f, 0.45f, 0.8f).getRGB(), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void aPhotoThatFailsShowsThePlaceholder() throws Exception {
        ActivityController<MainActivity> controller = home();
        MainActivity main = controller.get();
        // Number 41 lies outside the forty photos. It replaces the preloaded URL before the resume
        // shows it.
        main.preloadedImageUrl = PHOTO + "41.jpg";
        controller.pause().resume();
        Host.idleUntil(() -> main.frontImage.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) main.frontImage.getDrawable()).getBitmap();
        // The placeholder's top-left pixel stands for its colour, and the centre of the shown
        // bitmap must be within the assertColour tolerance of it.
        Bitmap placeholder = ((BitmapDrawable) main.getDrawable(2131230941)).getBitmap();
        assertColour(placeholder.getPixel(0, 0), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /** The home screen, as the app starts it once the terms are agreed (a plain intent). */
    private static ActivityController<MainActivity> home() throws Exception {
        // The server is started before the activity is built, so the photo fetch the activity
        // starts has something to answer it.
        StubServer.start();
        // A cold first fetch (TLS, the server's JPEG writer) could outlast Glide's 2.5 s timeout.
        try (InputStream in = new URL(PHOTO + "1.jpg").openStream()) {
            in.readAllBytes();
        }
        // setup() takes the activity through create, start, resume and making it visible. The idle
        // then runs the work it posted to the main looper.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Clicks every ImageButton child of the toolbar, which includes its navigation button, then
     * lets the slide run and checks that the drawer is open.
     */
    private static void openByToolbar(Toolbar toolbar, DrawerLayout drawer) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    /** Lets the drawer slide as frames are drawn: a second of frames, 16 ms apart. */
    private static void settle(DrawerLayout drawer) {
        // Sixty steps of 16 ms make 960 ms. After each step computeScroll advances the drawer's
        // settling slide by hand.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /**
     * Checks blue, green and red in turn (shifts 0, 8 and 16) and ignores alpha. Each channel may
     * differ by at most 12, so 0x70cccc against 0x74c8d0 passes with differences of 4. A
     * difference of 13 in any channel fails, and the message shows both colours in hex.
     */
    private static void assertColour(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue(String.format("%06x vs %06x", expected & 0xffffff, actual & 0xffffff),
                    Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) <= 12);
        }
    }
}
