/*
 * Opens each information screen and checks what it shows and which intent its links start. A
 * screen is reached from the home screen, through a drawer row or a button, or from a hand-built
 * intent. fromHome captures the intent that MainActivity started, and open builds that target as a
 * visible screen after confirming its class, so a wrong match fails at once. Links are read from
 * the shadow's next started intent. Registering packages or intent filters with the shadow package
 * manager switches the screens between in-app pages, a browser and an installed app.
 */
package gov.ny.thruway.nysta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.ListFragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.adapters.DrawerItem;
import stubs.StubServer;

/** Timelines, E-ZPass links, About, Help, the road-message page and the avoid-penalties page. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    /**
     * The application under test. Tests change its shadow package manager to make other apps
     * appear installed.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void drawerTwitterShowsEachAccountsTimelineInItsTabAndFollowOpensItsPage() throws Exception {
        TwitterActivity screen = open(TwitterActivity.class, fromHome(main -> drawerItem(main, R.string.twitter)));
        TabLayout tabs = screen.findViewById(R.id.sliding_tabs);
        assertEquals("@HighwayAuthority", tabs.getTabAt(0).getText().toString());
        assertEquals("@HighwayAlerts", tabs.getTabAt(1).getText().toString());

        // The first timeline row is read once the stub server's answer has filled the tab's list.
        assertEquals("Ridgeview travel plaza now has a farm market every weekend through October.", firstTweet(screen, 0));
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_follow));
        // Without the account app installed, Follow opens an in-app page and passes the account's
        // page in the url extra.
        assertEquals("https://www.twitter.com/highwayauthority", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));

        tabs.getTabAt(1).select();
        assertEquals("I-90 Westbound before the Eastfield Toll Barrier: disabled vehicle.", firstTweet(screen, 1));
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_follow));
        assertEquals("https://www.twitter.com/highwayalerts", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));

        // With the account app installed, Follow opens the account in it by its user id.
        PackageInfo twitterApp = new PackageInfo();
        twitterApp.packageName = "com.twitter.android";
        // Installing a package under that name is enough to switch Follow to the app's own link,
        // which opens the selected tab's account.
        shadowOf(app.getPackageManager()).installPackage(twitterApp);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_follow));
        assertEquals("twitter://user?user_id=1000000002", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void ezpassRowsOpenTheirPagesInTheAppOrInABrowser() throws Exception {
        EZPassActivity screen = open(EZPassActivity.class, fromHome(main -> main.findViewById(R.id.ezpass_tbm_button).performClick()));
        assertEquals("E-ZPass & Tolls by Mail", screen.getSupportActionBar().getTitle());
        // rows and urls are parallel arrays: row i must start the in-app page with url i, so both
        // arrays must keep the same order and length.
        int[] rows = {R.id.sign_up, R.id.access_account, R.id.discounts, R.id.retailers, R.id.tolls_by_mail, R.id.tbm_info,
                R.id.avoid_penalties, R.id.update_dmv_address};
        String[] urls = {"https://www.thruway.ny.gov/ezpass/signup.html",
                "https://www.e-zpassny.com/vector/account/home/accountLogin.do", "https://www.thruway.ny.gov/ezpass/discount.html",
                "https://www.thruway.ny.gov/ezpass/otg/index.html", "https://www.tollsbymailny.com",
                "https://www.tollsbymailny.com/en/about/about.shtml", "https://www.thruway.ny.gov/travelers/tolls/cashless-tolls.html",
                "https://dmv.ny.gov/address-change/change-address-my-license-registrations"};
        for (int i = 0; i < rows.length; i++) {
            screen.findViewById(rows[i]).performClick();
            Intent started = shadowOf(screen).getNextStartedActivity();
            // With no browser registered, every row starts WumpActivity explicitly.
            assertEquals(WumpActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(urls[i], started.getStringExtra("url"));
        }

        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browse");
        // Registering an activity with a default https VIEW filter makes a browser resolvable. The
        // row then starts an implicit VIEW intent with no component, in place of the in-app page.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        screen.findViewById(R.id.tolls_by_mail).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.tollsbymailny.com", started.getDataString());
        assertNull(started.getComponent());
    }

    @Test
    public void drawerAboutShowsTheVersionAndOpensTheListingPinnedToTheStoreWhenInstalled() throws Exception {
        AboutActivity screen = open(AboutActivity.class, fromHome(main -> drawerItem(main, R.string.about)));
        assertEquals("Version 1.0", ((TextView) screen.findViewById(R.id.version)).getText().toString());
        View button = findByText(screen.getWindow().getDecorView(), screen.getString(R.string.view_in_store));
        String listing = "https://play.google.com/store/apps/details?id=gov.ny.thruway.nysta";

        // With no store app resolvable, the listing opens as a plain link with no package set.
        button.performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(listing, started.getDataString());
        assertNull(started.getPackage());

        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        // Registering the store package's launcher activity makes the screen pin the listing
        // intent to that package.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, launcher);
        button.performClick();
        started = shadowOf(screen).getNextStartedActivity();
        assertEquals(listing, started.getDataString());
        assertEquals("com.android.vending", started.getPackage());
    }

    @Test
    public void helpShowsThePageOfEachTopic() throws Exception {
        // The topic index sent as helpTopic selects the text at the same index in this array.
        int[] texts = {R.string.help_vehicle_type_text, R.string.help_height_text, R.string.help_axles_text};
        for (int topic = 0; topic < texts.length; topic++) {
            HelpActivity screen = open(HelpActivity.class, new Intent(app, HelpActivity.class).putExtra("helpTopic", topic));
            assertTrue(findByText(screen.findViewById(R.id.fragment_container), screen.getString(texts[topic])).isShown());
            // Back finishes the activity for every topic.
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void roadMessagePageLoadsItsUrlAndClosesOnAnInvalidOne() throws Exception {
        String url = "https://www.roadagency.example/alerts/closure.html";
        WumpActivity screen = open(WumpActivity.class, new Intent(app, WumpActivity.class).putExtra("url", url));
        // The WebView's shadow records the last URL it was asked to load.
        assertEquals(url, shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
        assertFalse(screen.isFinishing());

        // A string that does not parse as a URL loads nothing and finishes the screen.
        WumpActivity invalid = open(WumpActivity.class, new Intent(app, WumpActivity.class).putExtra("url", "not a url"));
        assertNull(shadowOf((WebView) invalid.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(invalid.isFinishing());
    }

    @Test
    public void avoidPenaltiesPageShowsItsTextAndTheToolbarCloses() throws Exception {
        AvoidPenaltiesActivity screen = open(AvoidPenaltiesActivity.class, new Intent(app, AvoidPenaltiesActivity.class));
        assertTrue(findByText(screen.getWindow().getDecorView(), screen.getString(R.string.avoid_penalties_text)).isShown());
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // Clicking the toolbar's ImageButton children presses the up arrow.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(screen.isFinishing());
    }

    /** Builds the home screen, does what the user does there and returns the intent it starts. */
    private static Intent fromHome(Consumer<MainActivity> action) throws Exception {
        // The stub server must be running before MainActivity starts its loads. The idle lets
        // start-up tasks run so the drawer and buttons are ready.
        StubServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        action.accept(main);
        return shadowOf(main).getNextStartedActivity();
    }

    private static void drawerItem(MainActivity main, int label) {
        ListView list = main.findViewById(R.id.nav_view);
        // The scan starts from the bottom and looks only at enabled rows. A disabled row with a
        // matching label is passed over, and the lowest enabled match is clicked.
        for (int i = list.getCount() - 1; i >= 0; i--) {
            if (list.getAdapter().isEnabled(i) && main.getString(label).equals(
                    ((DrawerItem) list.getAdapter().getItem(i)).label)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails early when the captured intent targets a different screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // visible() attaches the window so that isShown can be true. The idle then runs the work
        // posted during start-up.
        T screen = Robolectric.buildActivity(type, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The first tweet of a tab's timeline once the stub server's answer is in. */
    private static String firstTweet(TwitterActivity screen, int tab) throws Exception {
        Host.idleUntil(() -> {
            // Tab fragments are looked up by the tag "f" plus the tab index. All four checks are
            // needed, because the list view must have a laid-out first child before its text can
            // be read.
            ListFragment f = (ListFragment) screen.getSupportFragmentManager().findFragmentByTag("f" + tab);
            return f != null && f.getListAdapter() != null && f.getListAdapter().getCount() > 0
                    && f.getListView().getChildCount() > 0;
        });
        ListView list = ((ListFragment) screen.getSupportFragmentManager().findFragmentByTag("f" + tab)).getListView();
        return ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString();
    }

    private static View findByText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the string, ignoring case. Requiring
        // exactly one match keeps a test from acting on the wrong view.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals("views showing: " + text, 1, found.size());
        return found.get(0);
    }
}
