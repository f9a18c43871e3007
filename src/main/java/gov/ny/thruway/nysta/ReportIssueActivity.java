/*
 * Runs the issue-report flow in one activity: the category list is added on first creation, a
 * category choice opens ReportIssueFragment, the contact button opens ContactFragment, and saving
 * returns to the form. onSubmit stores the form's Bundle in reportArgs and posts a token request.
 * TokenSuccessCallback then calls submitRequest, which reads the chosen answers and an optional
 * photo from reportArgs and posts them as JSON with the bearer token. A response without an errors
 * object shows ReportIssueConfirmFragment, and any failure hides the progress bar and shows a
 * dialog. Both requests share one tag, so onStop can cancel them together.
 */
package gov.ny.thruway.nysta;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import app.adapters.NavNode;
import app.camera.ui.ContactFragment;
import app.camera.ui.TokenFailureCallback;
import app.camera.ui.TokenSuccessCallback;
import app.sections.ItemClickListener;
import app.sections.ItemRow;
import app.sections.CategoryItem;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.Marker;
import app.util.VolleyManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.greysonparrelli.permiso.Permiso;

import e.a.a.a.report.ReportIssueCategoryFragment;
import e.a.a.a.report.ReportIssueConfirmFragment;
import e.a.a.a.report.ReportIssueFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the report flow (category list, issue entry, contact, confirmation) in
 * R.id.fragment_container, like FeedbackActivity. A submit first gets an access token, then posts
 * the report with it.
 */
public class ReportIssueActivity extends AppCompatActivity implements ReportIssueCategoryFragment.OnCategorySelectedListener,
                                                ItemClickListener,
                                                ReportIssueFragment.ContactListener,
                                                ReportIssueFragment.SubmitListener,
                                                ContactFragment.ContactSavedListener {

    /**
     * Contact details for this report, loaded from the default SharedPreferences in onCreate and
     * replaced by onContactSaved; buildProfileBundle hands them to ContactFragment.
     */
    public String profileFirstName;
    public String profileLastName;
    public String profilePhone;
    public String profileEmail;
    /**
     * Starts true in onCreate and afterwards takes whatever ContactFragment saved.
     */
    public boolean saveContact;
    /**
     * The Bundle from the last onSubmit; submitRequest reads every report value from it, so it
     * must be set before the token arrives.
     */
    public Bundle reportArgs;
    /**
     * Set in onStart and used by onStop to cancel tagged requests; the requests themselves are
     * added through VolleyManager directly.
     */
    public RequestQueue requestQueue;
    /**
     * Found in onCreate, shown in onSubmit and hidden by showSubmitFailure.
     */
    public ProgressBar submitProgress;

    /**
     * Owner of the token callbacks; they hand the token back to this activity.
     */
    public static class TokenRequestOwner implements Marker {
        /**
         * Held so the token callbacks can reach the activity and its submitRequest.
         */
        public final ReportIssueActivity activity;

        public TokenRequestOwner(ReportIssueActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Uses the same keys that onContactSaved reads, so values saved on the contact screen come
     * back under matching names.
     */
    public Bundle buildProfileBundle() {
        Bundle args = new Bundle();
        args.putString("ProfileFirstName", profileFirstName);
        args.putString("ProfileLastName", profileLastName);
        args.putString("ProfilePhone", profilePhone);
        args.putString("ProfileEmail", profileEmail);
        args.putBoolean("SaveContact", saveContact);
        return args;
    }

    public void hideProgress() {
        submitProgress.setVisibility(View.GONE);
    }

    public static void logSubmitException(ReportIssueActivity activity, Exception e) {
        Log.e("ReportIssueActivity", "Report not sent", e);
    }

    /**
     * Logs under the ReportIssueActivity tag; callers pair it with the ErrorLogger call and
     * showSubmitFailure.
     */
    public static void logSubmitError(ReportIssueActivity activity, String msg) {
        Log.e("ReportIssueActivity", "Report not sent: " + msg);
    }

    /**
     * Hides the progress bar and tells the user that the report was not sent; the form stays.
     */
    public static void showSubmitFailure(ReportIssueActivity activity) {
        activity.hideProgress();
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.submit_failed_title)
                .setMessage(R.string.submit_failed)
                .setPositiveButton(R.string.button_ok, null)
                .show();
    }

    @Override
    public void onItemClick(ItemRow row) {
        // Every row sent here must be a CategoryItem, or the cast throws ClassCastException.
        onCategorySelected(((CategoryItem) row).category);
    }

    @Override
    public void onCategorySelected(NavNode category) {
        // A null category does nothing, leaving the list on screen.
        if (category != null) {
            ReportIssueFragment issueFragment = new ReportIssueFragment();
            Bundle args = new Bundle();
            // Passed as a fragment argument, so it survives the fragment being recreated.
            args.putParcelable("category", category);
            issueFragment.setArguments(args);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_container, issueFragment);
            // Added to the back stack so Back and navigateBack pop to the category list.
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Override
    public void onContactSelected() {
        ContactFragment frag = new ContactFragment();
        frag.setArguments(buildProfileBundle());

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, frag);
        // On the back stack, so the popBackStack in onContactSaved returns to the report form.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onContactSaved(Bundle contact) {
        // These overwrite the in-memory profile only; nothing here writes SharedPreferences.
        profileFirstName = contact.getString("ProfileFirstName");
        profileLastName = contact.getString("ProfileLastName");
        profilePhone = contact.getString("ProfilePhone");
        profileEmail = contact.getString("ProfileEmail");
        saveContact = contact.getBoolean("SaveContact");

        // Return to the report form
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Shows the progress bar and asks for an access token. TokenSuccessCallback then calls
     * submitRequest; both callbacks report failures through showSubmitFailure.
     */
    @Override
    public void onSubmit(Bundle data) {
        // Kept in a field because the report is built later, in submitRequest, after the token
        // reply.
        reportArgs = data;
        submitProgress.setVisibility(View.VISIBLE);

        TokenRequestOwner owner = new TokenRequestOwner(this);
        StringRequest tokenRequest = new StringRequest(Request.Method.POST, "https://apps.example/irps/token",
                new TokenSuccessCallback(this, owner), new TokenFailureCallback(this, owner)) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // StringRequest sends getParams as a form-encoded body on POST; this is the OAuth
                // client-credentials grant.
                params.put("grant_type", "client_credentials");
                return params;
            }
        };
        // The first try waits 10 s and the one retry waits 20 s, since the backoff multiplier of 1
        // adds the current timeout to itself.
        tokenRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        // The shared tag lets onStop cancel this request and the report request with one call.
        tokenRequest.setTag("report_issue_activity_tag");
        VolleyManager.getInstance(this).getRequestQueue().add(tokenRequest);
    }

    /**
     * Posts the report held in reportArgs with the access token. Keys are those of
     * ReportIssueFragment.submitReport; the photo goes as Base64 JPEG bytes. A failure to read
     * the photo or build the body is thrown to TokenSuccessCallback, which reports it.
     */
    public void submitRequest(String accessToken) throws IOException, JSONException {
        JSONObject items = new JSONObject();
        // ViewSize and the View<i>Cat keys come from the submitted Bundle; with a size of 0, items
        // stays an empty object.
        int size = reportArgs.getInt("ViewSize");
        for (int i = 0; i < size; i++) {
            // For a size of 2 the keys are View0Cat and View1Cat; a missing or null entry is
            // skipped.
            NavNode selected = reportArgs.getParcelable("View" + i + "Cat");
            if (selected != null) {
                // keyed by the question (the parent id), valued by the chosen answer's id
                items.put(String.valueOf(selected.parentId), String.valueOf(selected.id));
            }
        }

        // Stays empty when no photo was chosen, so IMAGE is sent as an empty string.
        String image = "";
        Uri imageUri = reportArgs.getParcelable("Image");
        if (imageUri != null) {
            // try-with-resources closes the stream even if reading fails; an IOException
            // propagates to the caller.
            try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Copied up to 8 KB at a time until read returns -1, so a 3 MB photo takes at
                // least 384 reads.
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    bytes.write(buffer, 0, n);
                }
                // NO_WRAP omits the line breaks that Base64.DEFAULT inserts every 76 characters;
                // the text is about 4/3 the size of the bytes, so 3 MB becomes about 4 MB.
                image = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            }
        }

        JSONObject reportJson = new JSONObject();
        // Contact values come from reportArgs, not from the profile fields, and default to an
        // empty string when the Bundle lacks them.
        reportJson.put("FEEDBACK_USER_FNAME", reportArgs.getString("ProfileFirstName", ""));
        reportJson.put("FEEDBACK_USER_LNAME", reportArgs.getString("ProfileLastName", ""));
        reportJson.put("FEEDBACK_USER_EMAIL", reportArgs.getString("ProfileEmail", ""));
        reportJson.put("FEEDBACK_USER_PHONE", reportArgs.getString("ProfilePhone", ""));
        reportJson.put("CATEGORY", reportArgs.getString("Category", ""));
        reportJson.put("SUBCATEGORY", reportArgs.getString("SubCategory", ""));
        reportJson.put("ISSUEITEMS", items);
        // -1.0 is sent when the Bundle holds no Milepost double.
        reportJson.put("MILEPOST", reportArgs.getDouble("Milepost", -1.0));
        reportJson.put("COMMENTS", reportArgs.getString("Comments", ""));
        reportJson.put("IMAGE", image);

        // Built once here and captured by getHeaders, which Volley calls whenever it sends the
        // request, retries included.
        final String authorization = "Bearer " + accessToken;
        JsonObjectRequest reportRequest = new JsonObjectRequest(Request.Method.POST,
                "https://apps.example/irps/api/IRPSIssue/Mobile/simplePostIssueData", reportJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // As for feedback, only an "errors" object means the report was refused.
                        Object errorsValue = AppUtils.getJsonValueIgnoreCase(response, "errors");
                        if (errorsValue instanceof JSONObject) {
                            String msg = "Submission Request Exception: " + errorsValue;
                            ErrorLogger.getInstance().logNonFatal("ReportIssueActivity", msg);
                            logSubmitError(ReportIssueActivity.this, msg);
                            showSubmitFailure(ReportIssueActivity.this);
                        } else {
                            Fragment confirm = new ReportIssueConfirmFragment();
                            // The confirmation receives the same Bundle that was submitted.
                            confirm.setArguments(reportArgs);
                            FragmentManager fm = getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.replace(R.id.fragment_container, confirm);
                            // The entry is kept on the back stack, but navigateBack finishes the
                            // activity from the confirmation screen instead of popping it.
                            ft.addToBackStack(null);
                            ft.commit();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An HTTP 500 reply gives "Response code 500", while a timeout with no
                        // response gives the error's class name, such as TimeoutError.
                        String msg = "Error submitting request: " + (error.networkResponse != null
                                ? "Response code " + error.networkResponse.statusCode : error.getClass().getSimpleName());
                        ErrorLogger.getInstance().logNonFatal("ReportIssueActivity", msg);
                        logSubmitError(ReportIssueActivity.this, msg);
                        showSubmitFailure(ReportIssueActivity.this);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", authorization);
                return headers;
            }
        };
        // Same timing as the token request: 10 s, then one retry at 20 s.
        reportRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        reportRequest.setTag("report_issue_activity_tag");
        VolleyManager.getInstance(this).getRequestQueue().add(reportRequest);
    }

    /**
     * The category list and the confirmation screen are end points, as in FeedbackActivity.
     */
    public void navigateBack() {
        // Decides by the fragment shown now, so Up and Back behave the same.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (current instanceof ReportIssueCategoryFragment || current instanceof ReportIssueConfirmFragment) {
            finish();
        } else {
            // From the issue form or the contact screen, this returns one step.
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_issue);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide the soft keypad, if present
                Window window = getWindow();
                if (window != null) {
                    InputMethodManager imManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imManager != null) {
                        imManager.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
                    }
                }
                navigateBack();
            }
        });

        // Set here and again in onResume, so Permiso holds this activity whenever it is in front.
        Permiso.getInstance().setActivity(this);

        submitProgress = findViewById(R.id.submit_progress);

        // The profile comes from storage; the contact screen may change it for this report.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        profileFirstName = prefs.getString("ProfileFirstName", "");
        profileLastName = prefs.getString("ProfileLastName", "");
        profilePhone = prefs.getString("ProfilePhone", "");
        profileEmail = prefs.getString("ProfileEmail", "");
        // Saving defaults to on for each new report; the stored preferences are not read for it.
        saveContact = true;

        // After recreation the fragment manager restores the existing fragments.
        if (savedInstanceState == null) {
            Fragment frag = new ReportIssueCategoryFragment();
            // The launching Intent's extras become the category list's arguments unchanged;
            // getExtras returns null when the Intent has none.
            frag.setArguments(getIntent().getExtras());
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Added rather than replaced and kept off the back stack, so Back from the list
            // finishes the activity through navigateBack.
            ft.add(R.id.fragment_container, frag);
            ft.commit();
        }
    }

    /**
     * ReportIssueFragment starts the camera (0) and the gallery (1) from this activity, so their
     * results arrive here and are handed on. Only picked photos go on: a cancelled pick would
     * look like a return from the location settings, which the fragment also handles under 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A gallery pick with request 1 and RESULT_OK reaches the fragment, but request 1 with
        // RESULT_CANCELED is dropped.
        if ((requestCode == 0 || requestCode == 1) && resultCode == Activity.RESULT_OK
                && current instanceof ReportIssueFragment) {
            current.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards every permission result to Permiso, whatever the request code.
        Permiso.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        Permiso.getInstance().setActivity(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Comes from the same VolleyManager call that onSubmit and submitRequest use to add their
        // requests.
        requestQueue = VolleyManager.getInstance(this).getRequestQueue();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen mid-submit drops the token and report requests.
        requestQueue.cancelAll("report_issue_activity_tag");
    }
}
