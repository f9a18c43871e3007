/*
 * Runs a multi-step feedback flow inside one fragment container. A category list opens an entry
 * screen, the entry screen can open a contact editor, and the final step posts ratings, comments
 * and contact details as JSON, then shows a confirmation on success. The profile fields are shared
 * state: onCategorySelected loads them from preferences, buildProfileBundle hands them to the
 * contact editor, and onContactSaved writes the edits back. submit does not read those fields; it
 * reads everything from the bundle the entry screen passes in. onStart must run before onStop,
 * because onStart sets requestQueue and onStop uses it to cancel tagged requests.
 */
package gov.ny.thruway.nysta;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.greysonparrelli.permiso.Permiso;

import app.camera.ui.ContactFragment;
import app.adapters.NavNode;
import app.feedback.CategoryFragment;
import app.feedback.ConfirmFragment;
import app.feedback.FeedbackEntryFragment;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.VolleyManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity implements CategoryFragment.OnCategorySelectedListener,
                                                FeedbackEntryFragment.ContactListener,
                                                FeedbackEntryFragment.SubmitListener,
                                                ContactFragment.ContactSavedListener {

    /**
     * The last category chosen in onCategorySelected; categoryId holds a copy of its id.
     */
    public NavNode category;
    public FeedbackEntryFragment entryFragment;
    public int categoryId;
    public String profileFirstName;
    public String profileLastName;
    public String profilePhone;
    public String profileEmail;
    /**
     * Set to true on each category selection, then to whatever flag the contact editor returns
     * through onContactSaved.
     */
    public boolean saveContact = false;
    /**
     * Kept so the response listener can hand the exact submitted bundle to the confirmation
     * screen.
     */
    public Bundle feedbackArgs;
    /**
     * Set in each onStart and used only by onStop for cancellation; submit fetches its queue from
     * VolleyManager directly.
     */
    public RequestQueue requestQueue;
    public ProgressBar submitProgress;

    /**
     * The keys written here are the same ones onContactSaved reads back, so the contact editor can
     * round-trip them unchanged.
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

    /**
     * Called on each failure path of submit; the success path leaves the bar alone and replaces
     * the screen with the confirmation.
     */
    public void hideProgress() {
        submitProgress.setVisibility(View.GONE);
    }

    @Override
    public void openContactPicker() {
        // Build bundle
        Bundle args = buildProfileBundle();

        // Create fragment
        ContactFragment frag = new ContactFragment();
        frag.setArguments(args);

        // Add fragment to activity
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, frag);
        // The back stack entry is what lets popBackStack in onContactSaved return to the entry
        // screen.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void submit(Bundle args) {
        // Save feedbackArgs
        feedbackArgs = args;

        // Show the progress bar
        submitProgress.setVisibility(View.VISIBLE);

        // Extract feedback items
        SparseArray<Float> feedbackItemMap = new SparseArray<Float>();
        // A missing count reads as 0, so the loop is skipped and FEEDBACKITEMS is sent as an empty
        // object.
        final int size = feedbackArgs.getInt("ViewSize");
        for (int i = 0; i < size; i++) {
            NavNode category = feedbackArgs.getParcelable("View" + i + "Cat");
            float rating = feedbackArgs.getFloat("View" + i + "Rating", -1);
            // Entries without a category are dropped even if they carry a rating.
            if (category != null) {
                // Items are keyed by id. SparseArray.append replaces an existing key, so
                // if two items share an id, the later rating wins.
                Integer key = category.id;
                // A missing rating comes back as the -1 default and is sent as 0. For example,
                // View0Cat id 12 with rating 4.0 and View1Cat id 7 with no rating give the map {7:
                // 0.0, 12: 4.0}.
                if (rating == -1) {
                    feedbackItemMap.append(key, 0f);
                } else {
                    feedbackItemMap.append(key, rating);
                }
            }
        }

        // Convert feedback items for POST data
        JSONObject feedbackItemsJson = new JSONObject();
        // SparseArray iterates in ascending key order and holds each key once. Because of that,
        // accumulate only ever sets a new property here and never turns one into an array.
        for (int i = 0; i < feedbackItemMap.size(); i++) {
            int key = feedbackItemMap.keyAt(i);
            float rating = feedbackItemMap.valueAt(i);
            try {
                feedbackItemsJson.accumulate(String.valueOf(key), String.format(String.valueOf(rating), "0.0"));
            } catch (Exception ex) {
                ErrorLogger.getInstance().logException(ex);
            }
        }

        // Convert feedback items array for POST data
        JSONArray items = new JSONArray();
        for (int i = 0; i < feedbackItemMap.size(); i++) {
            int key = feedbackItemMap.keyAt(i);
            float rating = feedbackItemMap.valueAt(i);
            try {
                JSONObject json = new JSONObject();
                json.accumulate(String.valueOf(key), String.format(String.valueOf(rating), "0.0"));
                items.put(json);
            } catch (Exception ex) {
                ErrorLogger.getInstance().logException(ex);
            }
        }

        // Get feedback comments
        String comments = feedbackArgs.getString("Comments", "");

        // Get feedback profile for the submission
        String firstName = feedbackArgs.getString("ProfileFirstName", "");
        String lastName = feedbackArgs.getString("ProfileLastName", "");
        String phone = feedbackArgs.getString("ProfilePhone", "");
        String email = feedbackArgs.getString("ProfileEmail", "");

        // Assemble POST JSON
        JSONObject feedbackJson = new JSONObject();
        // If any accumulate call throws, the exception is logged and the request still goes out
        // with only the fields added before it.
        try {
            feedbackJson.accumulate("FEEDBACK_USER_FNAME", firstName);
            feedbackJson.accumulate("FEEDBACK_USER_LNAME", lastName);
            feedbackJson.accumulate("FEEDBACK_USER_EMAIL", email);
            feedbackJson.accumulate("FEEDBACK_USER_PHONE", phone);
            // This is a nested object keyed by id as a string, for example {"12":"4.0"}.
            feedbackJson.accumulate("FEEDBACKITEMS", feedbackItemsJson);
            feedbackJson.accumulate("COMMENTS", comments);
        } catch (JSONException ex) {
            ErrorLogger.getInstance().logException(ex);
        }

        // Send POST request
        String URL_FEEDBACK_SUBMIT = "https://apps.example/irps/api/IRPSFeedback/Mobile/simplePostFeedBackData";
        Request feedbackRequest = new JsonObjectRequest(Request.Method.POST, URL_FEEDBACK_SUBMIT, feedbackJson, new Response.Listener() {
            @Override
            public void onResponse(Object result) {
                JSONObject response = (JSONObject) result;
                try {
                    // A null or non-Integer value makes this cast throw; the catch below then
                    // hides the progress bar and logs the exception.
                    int transId = (int) AppUtils.getJsonValueIgnoreCase(response, "feedback_trans_id");
                    String transMessage = (String) AppUtils.getJsonValueIgnoreCase(response, "feedback_trans_message");
                    Object errorsValue = AppUtils.getJsonValueIgnoreCase(response, "errors");
                    // Only a JSON object counts as errors. A string, an array or an absent value
                    // leaves errors empty, and that is treated as success.
                    String errors = errorsValue instanceof JSONObject ? errorsValue.toString() : "";
                    if (errors.equals("")) {
                        // Open confirmation screen
                        Fragment confirm = new ConfirmFragment();
                        // The confirmation screen receives the same bundle that was submitted.
                        confirm.setArguments(feedbackArgs);
                        FragmentManager fm = FeedbackActivity.this.getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.fragment_container, confirm);
                        ft.addToBackStack(null);
                        ft.commit();
                    } else {
                        // A reported error is only logged; the entry screen stays in place so the
                        // user can submit again.
                        hideProgress();
                        String msg = "Submission Request Exception: " + errors;
                        ErrorLogger.getInstance().logNonFatal("FeedbackActivity", msg);
                    }
                } catch (Exception ex) {
                    hideProgress();
                    ErrorLogger.getInstance().logException(ex);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                hideProgress();
                String msg = "Unknown error";
                NetworkResponse response = e.networkResponse;
                if (response == null) {
                    // The class comparison uses equals rather than instanceof, so subclasses of
                    // these errors fall through to "Unknown error".
                    if (e.getClass().equals(TimeoutError.class)) {
                        // TimeoutError
                        msg = "Request Timeout";
                    } else if (e.getClass().equals(NoConnectionError.class)) {
                        // NoConnectionError
                        msg = "Failed to connect to server";
                    }
                } else {
                    // The body is decoded with the platform default charset and must be a JSON
                    // object with a "message" string.
                    String result = new String(response.data);
                    try {
                        JSONObject responseJson = new JSONObject(result);
                        // If the body is not JSON or lacks "message", a JSONException is thrown
                        // before msg is set, so msg stays "Unknown error".
                        String error = responseJson.getString("message");
                        ErrorLogger.getInstance().logNonFatal("FeedbackActivity", error);
                        // For example, status 404 gives "Response code 404: Resource not found",
                        // while a status not listed, such as 401, gives just "Response code 401".
                        msg = "Response code " + response.statusCode;
                        switch (response.statusCode) {
                            case 400:
                                msg += ": Invalid inputs";
                                break;
                            case 404:
                                msg += ": Resource not found";
                                break;
                            case 500:
                                msg += ": Internal server error";
                                break;
                        }
                    } catch (JSONException ex) {
                        ErrorLogger.getInstance().logException(ex);
                    }
                }
                // For example, a timeout gives "Error submitting request: Request Timeout"; the
                // message is logged, not displayed.
                msg = "Error submitting request: " + msg;
                ErrorLogger.getInstance().logNonFatal("FeedbackActivity", msg);
            }
        });
        // Starts with a 10 s timeout and allows one retry; with a backoff multiplier of 1 the
        // timeout doubles, so the retry waits up to 20 s.
        feedbackRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f)); // add retry policy
        // This tag must match the one onStop cancels, or pending submissions outlive the activity.
        feedbackRequest.setTag("feedback_activity_tag");

        // Execute request
        VolleyManager.getInstance(this).getRequestQueue().add(feedbackRequest);
    }

    @Override
    public void onCategorySelected(NavNode category) {
        if (category != null) {
            this.category = category;
            categoryId = category.id;
            String categoryName = category.name;

            // Get contact info from storage
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            profileFirstName = prefs.getString("ProfileFirstName", "");
            profileLastName = prefs.getString("ProfileLastName", "");
            profilePhone = prefs.getString("ProfilePhone", "");
            profileEmail = prefs.getString("ProfileEmail", "");
            // This resets any choice made earlier in the contact editor.
            saveContact = true;

            // Build argument bundle
            entryFragment = new FeedbackEntryFragment();
            // The entry fragment receives only the category, its id and its name.
            Bundle args = new Bundle();
            args.putParcelable("category", category);
            args.putInt("categoryId", categoryId);
            args.putString("categoryName", categoryName);

            // Create or update the feedback entry fragment from the category list selection
            entryFragment.setArguments(args);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_container, entryFragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Override
    public void onContactSaved(Bundle contact) {
        // Update contact info from the passed in bundle
        profileFirstName = contact.getString("ProfileFirstName");
        profileLastName = contact.getString("ProfileLastName");
        profilePhone = contact.getString("ProfilePhone");
        profileEmail = contact.getString("ProfileEmail");
        saveContact = contact.getBoolean("SaveContact");

        // Return to the feedback fragment
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (current instanceof CategoryFragment || current instanceof ConfirmFragment) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflate the layout
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // Set the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the "back" navigation arrow
            actionBar.setDisplayShowHomeEnabled(true);

            // Show the custom toolbar items
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Disable title - screen title is from the fragment
            actionBar.setHomeAsUpIndicator(0);
        }

        // Handle back button navigation
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide the soft keypad, if present
                Window window = getWindow();
                if (window != null) {
                    View decorView = window.getDecorView();
                    if (decorView != null) {
                        InputMethodManager imManager = (InputMethodManager)
                                getSystemService(INPUT_METHOD_SERVICE);
                        if (imManager != null) {
                            imManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                        }
                    }
                }

                // Navigate
                Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (current instanceof CategoryFragment || current instanceof ConfirmFragment) {
                    FeedbackActivity.this.finish();
                } else {
                    FeedbackActivity.this.getSupportFragmentManager().popBackStack();
                }
            }
        });

        // Registers this activity with the Permiso singleton; onResume repeats this so the
        // singleton points at the visible instance.
        Permiso.getInstance().setActivity(this);

        // Initialize the submit progress bar
        submitProgress = findViewById(R.id.submit_progress);

        // Add the initial fragment to host activity
        if (findViewById(R.id.fragment_container) != null) {
            // However, if we're being restored from a previous state
            // Then we don't need to do anything and should return or else
            // We could end up with overlapping fragments
            if (savedInstanceState != null) {
                // Adding a CategoryFragment here on a restore would stack a second fragment over
                // the restored ones.
                return;
            }

            // Create a new fragment and pass along any intent extras
            Fragment frag = new CategoryFragment();
            // Intent extras are passed to the category list unchanged.
            frag.setArguments(getIntent().getExtras());

            // Add the fragment to activity
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Added without addToBackStack, so it stays the bottom of the stack that onBackPressed
            // checks for.
            ft.add(R.id.fragment_container, frag);
            ft.commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets Permiso resolve the permission requests it made through this activity.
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
        // Fetched on every start so that onStop always has a queue to cancel against.
        requestQueue = VolleyManager.getInstance(this).getRequestQueue();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Volley delivers no callbacks for cancelled requests, so a submission still in flight
        // when the activity stops shows no confirmation or error handling.
        requestQueue.cancelAll("feedback_activity_tag");
    }

}
