/*
 * Robolectric tests of reporting an issue, from the home screen button through the category list,
 * the form, the contact screen and submit, against the stub server. Setup grants fine location and
 * enables GPS, so a simulated fix lets the form preselect the nearest option. Helpers cover the
 * repeated steps: openForm taps a sub-category row, pick opens a selector's list and taps an
 * option, and selector and current read the form's fields and the shown fragment. A sent report is
 * checked by parsing the JSON the stub server recorded, found by the count taken before submit.
 */
package gov.ny.thruway.nysta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.adapters.NavNode;
import app.category.picker.CategoryDialog;
import app.category.picker.CategorySelectView;
import e.a.a.a.report.ReportIssueConfirmFragment;
import e.a.a.a.report.ReportIssueFragment;
import stubs.StubServer;

/** Report an issue: category list, form (selectors, comments, contact, photo, nearby), token and submit. */
@RunWith(RobolectricTestRunner.class)
public class ReportIssueTest {
    /**
     * Opened anew from the home screen before each test.
     */
    private ReportIssueActivity activity;

    @Before
    public void startFromHomeScreen() throws Exception {
        StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // GPS is enabled as well as permitted, so the form's location request can receive the
        // simulated fix.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.report_issue_button).performClick();
        activity = Robolectric.buildActivity(ReportIssueActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void reportIsSentWithTokenAndConfirmed() throws Exception {
        openForm("Pothole");
        assertEquals("Pothole", activity.getSupportActionBar().getSubtitle());

        // The position on the mainline at milepost 180.0 preselects the nearest exit.
        simulateFix(42.89928, -74.60264);
        Host.idleUntil(() -> selector(0).getText().equals("Exit 23 (Cedar Falls)"));

        pick(selector(1), "Right lane");
        ((EditText) activity.findViewById(R.id.comments_text)).setText("Deep pothole");

        // A photo from the gallery: the host hands the result on; a tap shows it full screen.
        File photo = new File(activity.getCacheDir(), "pothole.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        // A gallery activity with a pick filter for content data is registered so the photo
        // button's intent resolves and is recorded for a result.
        ComponentName gallery = new ComponentName("gallery.example", "gallery.example.Pick");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter images = new IntentFilter(Intent.ACTION_PICK);
        images.addCategory(Intent.CATEGORY_DEFAULT);
        images.addDataScheme("content");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(gallery, images);
        activity.findViewById(R.id.take_photo).performClick();
        // The result carries the photo's file URI, which the form shows and later reads to attach
        // the image.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        activity.findViewById(R.id.photo).performClick();
        Intent fullScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), fullScreen.getComponent().getClassName());
        // The full-screen viewer receives the same URI the gallery returned.
        assertEquals(Uri.fromFile(photo), fullScreen.getParcelableExtra("image"));

        // The contact screen saves to the profile and returns to the form.
        ((TextInputLayout) activity.findViewById(R.id.contact_text)).getEditText().performClick();
        idle();
        ((EditText) activity.findViewById(R.id.first_name)).setText("Pat");
        ((EditText) activity.findViewById(R.id.last_name)).setText("Lee");
        ((EditText) activity.findViewById(R.id.email_address)).setText("pat@example.com");
        // Save stores the profile in default preferences and returns to the form, whose contact
        // field shows the name and the email on two lines.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();
        assertEquals("pat@example.com", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("ProfileEmail", null));
        assertEquals("Pat Lee\npat@example.com",
                ((TextInputLayout) activity.findViewById(R.id.contact_text)).getEditText().getText().toString());

        // Counting the stub's recorded requests first lets the report be found at this index and
        // proves exactly one was sent.
        int sent = StubServer.received.size();
        shadowOf(activity).clickMenuItem(R.id.action_submit);
        // Submit is asynchronous, so the test waits for the confirmation fragment to replace the
        // form.
        Host.idleUntil(() -> current() instanceof ReportIssueConfirmFragment);

        View shown = current().getView();
        for (String text : new String[] {"Roadway - Pothole", "Exit 23 (Cedar Falls)", "Right lane", "Deep pothole",
                "Pat Lee\npat@example.com"}) {
            assertTrue(text, Host.hasText(shown, text));
        }
        assertEquals(View.GONE, activity.findViewById(R.id.submit_progress).getVisibility());
        assertEquals(sent + 1, StubServer.received.size());
        JSONObject report = new JSONObject(StubServer.received.get(sent));
        assertEquals("Roadway", report.getString("CATEGORY"));
        assertEquals("Pothole", report.getString("SUBCATEGORY"));
        // Compared as exact JSON text, so both selections and their key order must match.
        assertEquals("{\"111\":\"1112\",\"112\":\"1122\"}", report.getJSONObject("ISSUEITEMS").toString());
        assertEquals(180.0, report.getDouble("MILEPOST"), 0.001);
        assertEquals("Deep pothole", report.getString("COMMENTS"));
        assertEquals("pat@example.com", report.getString("FEEDBACK_USER_EMAIL"));
        // The photo's bytes are sent Base64 encoded with no line breaks.
        assertEquals(Base64.encodeToString(new byte[] {1, 2, 3}, Base64.NO_WRAP), report.getString("IMAGE"));
    }

    @Test
    public void submitNeedsEverySelectorAsksWithoutContactAndKeepsRefusedReports() throws Exception {
        openForm("Pothole");
        int sent = StubServer.received.size();
        // Only the first selector is chosen, leaving the lane selector empty.
        pick(selector(0), "Exit 21 (Ashford)");
        // Kept to prove a refused submit opens no new dialog.
        Dialog picker = ShadowDialog.getLatestDialog();

        shadowOf(activity).clickMenuItem(R.id.action_submit);
        idle();
        // Only the empty selector is marked; the filled one has no error.
        assertEquals("Required field", String.valueOf(selector(1).getError()));
        assertNull(selector(0).getError());
        assertSame(picker, ShadowDialog.getLatestDialog());

        // No phone or email: the user is asked first. A blank comment is then refused by the server.
        pick(selector(1), "Shoulder");
        // With both selectors set but no phone or email, submit asks before sending.
        shadowOf(activity).clickMenuItem(R.id.action_submit);
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        assertTrue(Host.hasText(ask.getWindow().getDecorView(), "No contact information"));
        // The positive button sends anyway; the blank comment is refused, so the form stays, the
        // progress bar hides and no report is recorded.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != ask);
        assertTrue(Host.hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Report not sent"));
        assertTrue(current() instanceof ReportIssueFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.submit_progress).getVisibility());
        assertEquals(sent, StubServer.received.size());
    }

    @Test
    public void nearbyMatchIsFoundPastAnOptionWithSubOptions() throws Exception {
        // "Exit S1 (Fairport)", listed first, has a sub-option: a leaf the search must pass over.
        openForm("Debris on road");
        simulateFix(42.89928, -74.60264);
        // Waits for any preselection, then checks which option was chosen.
        Host.idleUntil(() -> !selector(0).getText().isEmpty());
        // The same fix that preselects Exit 23 for Pothole gives Exit 22 here, because this
        // category lists other options.
        assertEquals("Exit 22 (Birch Hollow)", selector(0).getText());
    }

    @Test
    public void aCategoryHandedInListsItsSubCategoriesWithoutLoading() {
        // A category node with one child is built directly and handed in; the activity lists the
        // child from it, so no loading runs and the progress bar stays hidden.
        NavNode roads = new NavNode(-1, null, 7, "Roads", 0, new ArrayList<>(List.of(new NavNode(7, "Roads", 71, "Pothole", 1, new ArrayList<>()))));
        ReportIssueActivity given = Robolectric.buildActivity(ReportIssueActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReportIssueActivity.class).putExtra("category", roads)).setup().get();
        RecyclerView list = given.findViewById(R.id.list_categories);
        Host.layOut(list);
        Host.row(list, "Pothole");
        assertEquals(View.GONE, given.findViewById(R.id.progress_bar).getVisibility());
    }

    /**
     * The fix is delivered at once without idling, so callers wait for the form to react.
     */
    private void simulateFix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /** Waits for the category list and taps the row of the sub-category. */
    private void openForm(String subCategory) throws Exception {
        // Waits for the categories to load, then lays the list out so its rows exist to tap.
        RecyclerView list = activity.findViewById(R.id.list_categories);
        Host.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        Host.layOut(list);
        Host.row(list, subCategory).performClick();
        // Advances 100 ms so the transition to the form fragment completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(current() instanceof ReportIssueFragment);
    }

    /** Opens the selector's full-screen list and taps the option. */
    private void pick(CategorySelectView selector, String option) {
        selector.editText.performClick();
        idle();
        // Tapping the field shows the option list as a fragment found by this tag.
        CategoryDialog dialog = (CategoryDialog) activity.getSupportFragmentManager().findFragmentByTag("categoryDialog");
        Host.layOut(dialog.recyclerView);
        Host.row(dialog.recyclerView, option).performClick();
        idle();
        assertEquals(option, selector.getText());
    }

    /**
     * Selectors are the children of the questions holder in form order: index 0 holds the exits,
     * index 1 the lane.
     */
    private CategorySelectView selector(int i) {
        return (CategorySelectView) ((ViewGroup) activity.findViewById(R.id.questions_holder)).getChildAt(i);
    }

    /**
     * The fragment shown in the main container: the form, the contact screen or the confirmation.
     */
    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
