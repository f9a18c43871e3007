/*
 * Drives the feedback, contact and profile screens end to end under Robolectric, starting most of
 * them from the home screen's drawer and talking to a local stub server. Before each submit a test
 * records StubServer.received's size, so the entry at that index is the request body that the
 * submit produced. Form state lives in views found by position or id, and the saved profile lives
 * in default shared preferences. The main looper is run by hand with idle, idleFor and
 * Host.idleUntil, because clicks, fragment changes and server answers only take effect when their
 * queued tasks run.
 */
package gov.ny.thruway.nysta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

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

import app.adapters.DrawerItem;
import app.adapters.NavNode;
import app.camera.ui.ContactFragment;
import app.camera.ui.RatingView;
import app.category.picker.CategoryDialog;
import app.category.picker.CategorySelectView;
import app.contact.SubmissionConfirmFragment;
import app.feedback.ConfirmFragment;
import app.feedback.FeedbackEntryFragment;
import stubs.StubServer;

/** Feedback (categories, ratings, nearby plaza, submit), contact us (form, details, submit) and the profile. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Runs before every test. The stub server must be up before any screen loads categories or
     * submits. The granted location permission and the enabled GPS provider let the feedback form
     * listen for a fix, which a test can later simulate.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void feedbackIsSentWithTheNearbyPlazaAndConfirmedWithStars() throws Exception {
        // The profile is saved to default preferences before the screen opens, which makes the
        // contact field start out filled. The expected text further down shows its format: the
        // name on one line and the email on the next.
        prefs().edit().putString("ProfileFirstName", "Pat").putString("ProfileEmail", "pat@example.com").apply();
        FeedbackActivity activity = fromDrawer(R.string.twy_feedback, FeedbackActivity.class);
        RecyclerView list = activity.findViewById(R.id.list_categories);
        // Categories arrive from the stub server off the main thread. The looper is pumped until
        // the adapter holds all three, because opening a category any earlier finds no row.
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        openCategory(activity, list, "Travel Plazas");
        assertEquals("Travel Plazas", activity.getSupportActionBar().getTitle());
        // selector reads child 0 of questions_holder and rating(activity, 1) reads the next child,
        // so these checks also pin the order of the questions.
        assertEquals("Which travel plaza did you visit?", String.valueOf(selector(activity).getHint()));
        assertEquals("Cleanliness", rating(activity, 1).getLabelText());
        assertEquals("Pat\npat@example.com", contactText(activity));

        // The position on the mainline at milepost 180.0 preselects the nearest plaza.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(42.89928);
        fix.setLongitude(-74.60264);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the registered listeners. The selector fills in
        // asynchronously, so the test waits on its text rather than a single idle.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        Host.idleUntil(() -> selector(activity).getText().equals("Stonebridge (I-90 Westbound)"));

        // These answers are set before the trip to the contact editor; the checks after saving
        // prove that they survive it.
        rating(activity, 1).ratingBar.setRating(4);
        ((EditText) activity.findViewById(R.id.comments_text)).setText("Clean restrooms");

        // The contact editor starts from the profile; back on the form the answers are kept.
        contactField(activity).getEditText().performClick();
        // The idle lets the transaction to the contact editor run; until it does, the editor's
        // fields are not in the view tree.
        idle();
        assertEquals("pat@example.com", ((EditText) activity.findViewById(R.id.email_address)).getText().toString());
        ((EditText) activity.findViewById(R.id.last_name)).setText("Lee");
        // Save pops back to the form. The added last name is joined to the first name with a space
        // on the first line.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();
        assertEquals("Pat Lee\npat@example.com", contactText(activity));
        assertEquals("Stonebridge (I-90 Westbound)", selector(activity).getText());
        assertEquals(4f, rating(activity, 1).getRating(), 0f);
        assertEquals("Clean restrooms", ((EditText) activity.findViewById(R.id.comments_text)).getText().toString());
        // Counting first makes the index of this submit's body independent of earlier requests,
        // such as the category load.
        int sent = StubServer.received.size();
        shadowOf(activity).clickMenuItem(R.id.action_submit);
        Host.idleUntil(() -> current(activity) instanceof ConfirmFragment);

        JSONObject body = new JSONObject(StubServer.received.get(sent));
        // Only the rated question carries 4.0. The three questions left untouched are still sent,
        // as "0.0", and every value is a string.
        assertEquals("{\"12\":\"4.0\",\"13\":\"0.0\",\"14\":\"0.0\",\"52\":\"0.0\"}", body.getJSONObject("FEEDBACKITEMS").toString());
        assertEquals("Clean restrooms", body.getString("COMMENTS"));
        assertEquals("pat@example.com", body.getString("FEEDBACK_USER_EMAIL"));
        View shown = current(activity).getView();
        // Every piece of the submission, from the category title to the edited contact, must
        // appear somewhere in the confirmation. hasText compares whole texts exactly.
        for (String text : new String[] {"Travel Plazas", "Which travel plaza did you visit?", "Stonebridge (I-90 Westbound)",
                "Clean restrooms", "Pat Lee\npat@example.com"}) {
            assertTrue(text, Host.hasText(shown, text));
        }
        // In the confirmation's detail holder, child 2 is the first rating row. It is shown as a
        // read-only indicator that holds the submitted value.
        RatingView stars = (RatingView) ((ViewGroup) shown.findViewById(R.id.submission_detail_holder)).getChildAt(2);
        assertEquals("Cleanliness", stars.getLabelText());
        assertEquals(4f, stars.getRating(), 0f);
        assertTrue(stars.ratingBar.isIndicator());
        // The submit spinner is hidden again once the send has succeeded.
        assertEquals(View.GONE, activity.findViewById(R.id.submit_progress).getVisibility());
    }

    @Test
    public void aCategoryHandedInListsItsSubCategoriesWithoutLoading() {
        // The node handed in already carries its one child, so the screen has what it needs to
        // list that child without asking the server.
        NavNode plazas = new NavNode(-1, null, 5, "Travel Plazas", 0, new ArrayList<>(List.of(new NavNode(5, "Travel Plazas", 51, "Restrooms", 1, new ArrayList<>()))));
        FeedbackActivity given = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("category", plazas)).setup().get();
        RecyclerView list = given.findViewById(R.id.list_categories);
        Host.layOut(list);
        // Host.row throws when no row shows the text, so this line is itself the assertion that
        // the child is listed.
        Host.row(list, "Restrooms");
        // The progress bar staying GONE is the sign that no load was started.
        assertEquals(View.GONE, given.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void confirmationShowsANumberOnlyCommentAndPhoneAsText() {
        Bundle args = new Bundle();
        // Only a comment and a phone are passed. A comment made only of digits must still appear
        // as text and never as a rating row.
        args.putString("Comments", "42");
        args.putString("ProfilePhone", "5185550100");
        ConfirmFragment confirm = new ConfirmFragment();
        confirm.setArguments(args);
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its view exists for the checks that follow.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, confirm).commitNow();
        ViewGroup rows = confirm.getView().findViewById(R.id.submission_detail_holder);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // No row may be a RatingView, even though the comment is a number.
            assertFalse(rows.getChildAt(i) instanceof RatingView);
        }
        assertTrue(Host.hasText(rows, "42"));
        assertTrue(Host.hasText(rows, "5185550100"));
    }

    @Test
    public void feedbackNeedsThePlazaAsksWithoutContactAndStaysWhenRefused() throws Exception {
        FeedbackActivity activity = fromDrawer(R.string.twy_feedback, FeedbackActivity.class);
        RecyclerView list = activity.findViewById(R.id.list_categories);
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        openCategory(activity, list, "Travel Plazas");
        int sent = StubServer.received.size();

        // With no plaza chosen, the submit is stopped before any dialog appears: the selector
        // shows the error and no dialog exists yet.
        shadowOf(activity).clickMenuItem(R.id.action_submit);
        idle();
        assertEquals("Required field", String.valueOf(selector(activity).getError()));
        assertNull(ShadowDialog.getLatestDialog());

        // No phone or email: the user is asked first; the blank comment is then refused by the server.
        selector(activity).editText.performClick();
        idle();
        // The picker is a dialog fragment found by its tag. Its list is laid out by hand so that
        // its rows exist to be clicked.
        CategoryDialog picker = (CategoryDialog) activity.getSupportFragmentManager().findFragmentByTag("categoryDialog");
        Host.layOut(picker.recyclerView);
        Host.row(picker.recyclerView, "Ridgeview (I-90 Eastbound)").performClick();
        idle();
        // With a plaza chosen the form passes validation. The missing phone and email now raise a
        // question instead of an error.
        shadowOf(activity).clickMenuItem(R.id.action_submit);
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.hasText(ask.getWindow().getDecorView(), "No contact information"));
        // The positive button means send anyway.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the button's message: a full idle may take in the server's fast answer too.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Right after the button's task has run, the submit spinner is showing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.submit_progress).getVisibility());
        // Once the server's answer is handled, the spinner hides, the form stays in place and
        // received has no new entry.
        Host.idleUntil(() -> activity.findViewById(R.id.submit_progress).getVisibility() == View.GONE);
        assertTrue(current(activity) instanceof FeedbackEntryFragment);
        assertEquals(sent, StubServer.received.size());
    }

    @Test
    public void contactMessageIsSentWithTheDetailsAndConfirmed() throws Exception {
        // No profile is saved in this test, so the contact field starts empty.
        ContactActivity activity = fromDrawer(R.string.contact_thruway, ContactActivity.class);
        ((EditText) activity.findViewById(R.id.comments_text)).setText("Thanks for the quick repair");
        contactField(activity).getEditText().performClick();
        idle();
        // Tapping the contact field puts the editor fragment into the same container as the form.
        assertTrue(current(activity) instanceof ContactFragment);
        ((EditText) activity.findViewById(R.id.first_name)).setText("Sam");
        ((EditText) activity.findViewById(R.id.email_address)).setText("sam@example.com");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();
        // The comment typed before opening the editor is still in place after the save.
        assertEquals("Thanks for the quick repair", ((EditText) activity.findViewById(R.id.comments_text)).getText().toString());
        assertEquals("Sam\nsam@example.com", contactText(activity));

        int sent = StubServer.received.size();
        shadowOf(activity).clickMenuItem(R.id.action_submit);
        Host.idleUntil(() -> current(activity) instanceof SubmissionConfirmFragment);

        // The first name and the email travel as separate fields in the body. The joined display
        // text is only checked on the confirmation.
        JSONObject body = new JSONObject(StubServer.received.get(sent));
        assertEquals("Thanks for the quick repair", body.getString("COMMENTS"));
        assertEquals("Sam", body.getString("FEEDBACK_USER_FNAME"));
        assertEquals("sam@example.com", body.getString("FEEDBACK_USER_EMAIL"));
        View shown = current(activity).getView();
        assertTrue(Host.hasText(shown, "Thanks for the quick repair"));
        assertTrue(Host.hasText(shown, "Sam\nsam@example.com"));
        assertEquals(View.GONE, activity.findViewById(R.id.submit_progress).getVisibility());
    }

    @Test
    public void contactNeedsACommentAndAPhoneOrEmailAndTheEditorRefusesABadEmail() throws Exception {
        ContactActivity activity = fromDrawer(R.string.contact_thruway, ContactActivity.class);
        ((EditText) activity.findViewById(R.id.comments_text)).setText("   ");
        shadowOf(activity).clickMenuItem(R.id.action_submit);
        idle();
        assertEquals(activity.getString(R.string.required_field),
                String.valueOf(((TextInputLayout) activity.findViewById(R.id.comments_layout)).getError()));
        // On this screen, a missing phone and email is an error on the contact field, not a
        // question as it is on the feedback form.
        assertEquals(activity.getString(R.string.contact_required), String.valueOf(contactField(activity).getError()));

        contactField(activity).getEditText().performClick();
        idle();
        ((EditText) activity.findViewById(R.id.first_name)).setText("Sam");
        ((EditText) activity.findViewById(R.id.email_address)).setText("sam@example");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();
        // A refused save keeps the editor open and writes nothing to the profile. The single
        // back-stack entry is the editor sitting over the form.
        assertTrue(current(activity) instanceof ContactFragment);
        assertEquals(activity.getString(R.string.invalid_email),
                String.valueOf(((TextInputLayout) activity.findViewById(R.id.email_address_holder)).getError()));
        assertFalse(prefs().contains("ProfileFirstName"));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void profileIsSavedAndTheNextFormStartsFromIt() throws Exception {
        ProfileActivity profile = fromDrawer(R.string.nav_profile, ProfileActivity.class);
        // The activity exposes its fields as members, so the test sets them directly.
        profile.firstNameField.setText("Alex");
        profile.lastNameField.setText("Kim");
        profile.emailField.setText("alex@example.com");
        profile.phoneField.setText("5185550123");
        shadowOf(profile).clickMenuItem(R.id.action_save);
        // Save first shows a confirmation dialog. By the time its positive button is handled, the
        // values are in preferences and the screen is finishing.
        idle();
        AlertDialog saved = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.hasText(saved.getWindow().getDecorView(), profile.getString(R.string.profile_save_confirmation)));
        saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(profile.isFinishing());
        assertEquals("Kim", prefs().getString("ProfileLastName", null));
        assertEquals("alex@example.com", prefs().getString("ProfileEmail", null));

        ContactActivity contact = fromDrawer(R.string.contact_thruway, ContactActivity.class);
        // The phone is read back from preferences rather than written out, so the check holds
        // whatever form the profile stores it in. The name, email and phone fill three lines.
        assertEquals("Alex Kim\nalex@example.com\n" + prefs().getString("ProfilePhone", null), contactText(contact));
    }

    @Test
    public void profileRefusesBadEmailAndPhoneAndBackAsksBeforeDroppingChanges() throws Exception {
        ProfileActivity profile = fromDrawer(R.string.nav_profile, ProfileActivity.class);
        profile.emailField.setText("alex at example");
        profile.phoneField.setText("call me");
        // A single save flags both bad fields, and nothing reaches preferences.
        shadowOf(profile).clickMenuItem(R.id.action_save);
        idle();
        assertEquals(profile.getString(R.string.invalid_email),
                String.valueOf(((TextInputLayout) profile.findViewById(R.id.email_address_holder)).getError()));
        assertEquals(profile.getString(R.string.invalid_phone),
                String.valueOf(((TextInputLayout) profile.findViewById(R.id.phone_number_holder)).getError()));
        assertFalse(prefs().contains("ProfileEmail"));

        // Leaving with unsaved edits asks first. The negative button drops the edits and closes
        // the screen.
        navigateUp(profile);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.hasText(ask.getWindow().getDecorView(), profile.getString(R.string.unsaved_changes)));
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(profile.isFinishing());
        assertFalse(prefs().contains("ProfileEmail"));

        // Nothing changed: up closes the screen without asking.
        ProfileActivity again = fromDrawer(R.string.nav_profile, ProfileActivity.class);
        navigateUp(again);
        assertTrue(again.isFinishing());
        // The latest dialog is still the earlier one, which shows that no new question was asked.
        assertSame(ask, ShadowDialog.getLatestDialog());
    }

    /** Builds the home screen, taps the drawer item and builds the screen it starts. */
    private static <T extends Activity> T fromDrawer(int label, Class<T> type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.nav_view);
        // Rows without an intent are skipped. The first row whose label equals the string is
        // clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            DrawerItem item = (DrawerItem) list.getAdapter().getItem(i);
            if (item.intent != null && item.label.equals(main.getString(label))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                break;
            }
        }
        // The target is built from the intent that MainActivity started, so any extras the drawer
        // sets reach it. No idle follows setup, so asynchronous loads are still pending when this
        // returns.
        return Robolectric.buildActivity(type, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void openCategory(FeedbackActivity activity, RecyclerView list, String name) {
        Host.layOut(list);
        Host.row(list, name).performClick();
        // idleFor moves the clock 100 ms, so work the click posted with a short delay also runs
        // before the entry fragment is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(current(activity) instanceof FeedbackEntryFragment);
    }

    private static void navigateUp(Activity activity) {
        // The toolbar's up arrow is an ImageButton child. Every such child is clicked, then the
        // looper runs so that a dialog or a finish can follow.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        idle();
    }

    private static CategorySelectView selector(Activity activity) {
        // This works by position: child 0 is cast to the selector, so a form that puts another
        // view first fails with a ClassCastException.
        return (CategorySelectView) ((ViewGroup) activity.findViewById(R.id.questions_holder)).getChildAt(0);
    }

    private static RatingView rating(Activity activity, int i) {
        // i counts from the holder's first child, so the first rating is at index 1.
        return (RatingView) ((ViewGroup) activity.findViewById(R.id.questions_holder)).getChildAt(i);
    }

    private static TextInputLayout contactField(Activity activity) {
        return activity.findViewById(R.id.contact_text);
    }

    private static String contactText(Activity activity) {
        return contactField(activity).getEditText().getText().toString();
    }

    private static Fragment current(FragmentActivity activity) {
        // Returns whichever fragment fills the shared container at the moment: the entry form, the
        // contact editor or a confirmation.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static SharedPreferences prefs() {
        // The profile is kept here under keys such as ProfileFirstName, ProfileLastName,
        // ProfileEmail and ProfilePhone.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        // Runs only the tasks already due. The clock does not move, so delayed posts and answers
        // still being worked on by other threads are not waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
