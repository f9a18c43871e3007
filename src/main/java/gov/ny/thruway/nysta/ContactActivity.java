/*
 * Runs a feedback screen whose single container holds a form fragment first, a contact-editing
 * fragment on request, and a confirmation fragment after a successful submission. Profile values
 * are read from default shared preferences in onCreate and kept in public fields. They are handed
 * to the contact fragment as a Bundle and replaced when that fragment reports a save. On submit,
 * the form Bundle becomes a JSON body posted through Volley, and the reply either brings up the
 * confirmation fragment or hides the progress bar and logs the problem. Every request is tagged so
 * that onStop can cancel any that are still pending.
 */
package gov.ny.thruway.nysta;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import app.camera.ui.ContactFragment;
import app.contact.ContactFormFragment;
import app.contact.SubmissionConfirmFragment;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.VolleyManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form fragment calls back into onContactSelected and onSubmit, and the contact fragment calls
 * back into onContactSaved.
 */
public class ContactActivity extends AppCompatActivity implements ContactFormFragment.ContactSelectedListener, ContactFormFragment.SubmitListener, ContactFragment.ContactSavedListener {

    // form data to send upon form submission
    public Bundle formData;

    // obtained from Shared Preferences
    public String profileFirstName;
    public String profileLastName;
    public String profilePhone;
    public String profileEmail;
    /**
     * Set to true in onCreate whatever is stored, and changed afterwards only by onContactSaved.
     */
    public boolean saveContact;

    // UI elements
    public ProgressBar progressBar;

    // network request queue
    public RequestQueue requestQueue;

    /**
     * Uses the same keys that onContactSaved reads back, so the contact fragment can return the
     * values unchanged; a null field is stored as null.
     */
    public Bundle buildProfileBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("ProfileFirstName", profileFirstName);
        bundle.putString("ProfileLastName", profileLastName);
        bundle.putString("ProfilePhone", profilePhone);
        bundle.putString("ProfileEmail", profileEmail);
        bundle.putBoolean("SaveContact", saveContact);
        return bundle;
    }

    /**
     * Called on each failure path of the request callbacks; the success path leaves the bar
     * visible while the confirmation fragment replaces the form.
     */
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onContactSelected() {
        Bundle bundle = buildProfileBundle();
        Fragment contactFragment = new ContactFragment();
        contactFragment.setArguments(bundle);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_container, contactFragment);
        // Adding to the back stack lets onContactSaved and the back button pop back to the form
        // instead of closing the activity.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onSubmit(Bundle bundle) {
        // Kept in a field because the response listener runs later and passes this same Bundle to
        // the confirmation fragment as its arguments.
        formData = bundle;

        progressBar.setVisibility(View.VISIBLE);

        // A missing key falls back to an empty string, so the JSON body always carries all five
        // fields as strings.
        String comments = formData.getString("Comments", "");
        String firstName = formData.getString("ProfileFirstName", "");
        String lastName = formData.getString("ProfileLastName", "");
        String phone = formData.getString("ProfilePhone", "");
        String email = formData.getString("ProfileEmail", "");

        JSONObject object = new JSONObject();

        // accumulate on a fresh object with distinct keys just stores each value; if a
        // JSONException is thrown it is logged and the request is still sent with the fields added
        // so far.
        try {
            object.accumulate("FEEDBACK_USER_FNAME", firstName);
            object.accumulate("FEEDBACK_USER_LNAME", lastName);
            object.accumulate("FEEDBACK_USER_EMAIL", email);
            object.accumulate("FEEDBACK_USER_PHONE", phone);
            object.accumulate("COMMENTS", comments);
        } catch (JSONException e) {
            ErrorLogger.getInstance().logException(e);
        }

        String requestURL = "https://wwwapps.thruway.ny.gov/irps/api/IRPSAppFeedback/Mobile/simplePostAppFeedBackData";

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                requestURL,
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // If the lookup yields null, unboxing into int throws, and a value of
                            // another type makes the cast throw; either case lands in the catch
                            // below, which hides progress and logs.
                            int transactionId = (Integer) AppUtils.getJsonValueIgnoreCase(response, "feedback_trans_id");
                            String transactionMessage = (String) AppUtils.getJsonValueIgnoreCase(response, "feedback_trans_message");
                            Object errorsObj = AppUtils.getJsonValueIgnoreCase(response, "errors");
                            String errorsStr;

                            // Only an errors value that is a JSON object counts as a failure, and
                            // its text is never empty; for example, "errors":{} gives "{}" and
                            // takes the failure branch, while a missing value or a string goes to
                            // the confirmation screen.
                            if (errorsObj instanceof JSONObject) {
                                errorsStr = errorsObj.toString();
                            } else {
                                errorsStr = "";
                            }

                            if (errorsStr.equals("")) {
                                Fragment submitFragment = new SubmissionConfirmFragment();
                                submitFragment.setArguments(formData);

                                FragmentManager fm = getSupportFragmentManager();
                                FragmentTransaction transaction = fm.beginTransaction();
                                transaction.replace(R.id.fragment_container, submitFragment);
                                transaction.addToBackStack(null);
                                transaction.commit();
                            } else {
                                hideProgress();
                                ErrorLogger.getInstance().logNonFatal("ContactActivity", "Submission Request Exception: " + errorsStr);
                            }
                        } catch(Exception e){
                            hideProgress();
                            ErrorLogger.getInstance().logException(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Progress is hidden before any parsing, so it disappears even if the
                        // error body cannot be read.
                        hideProgress();

                        String errorMessage = "Unknown error";

                        NetworkResponse networkResponse = error.networkResponse;
                        // With no network response the failure is at transport level; the
                        // exact-class checks match TimeoutError and NoConnectionError themselves,
                        // and any other class keeps "Unknown error".
                        if (networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                errorMessage = "Request Timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                errorMessage = "Failed to connect to server";
                            }
                        } else {
                            // The body is decoded with the platform default charset; if it is not
                            // JSON with a string "message", the JSONException is logged and
                            // errorMessage stays "Unknown error" despite the status code, so a 500
                            // with an HTML body logs "Unknown error".
                            String result = new String(networkResponse.data);
                            try {
                                JSONObject response = new JSONObject(result);
                                String message = response.getString("message");
                                ErrorLogger.getInstance().logNonFatal("ContactActivity", message);
                                errorMessage = "Response code " + networkResponse.statusCode;

                                // Example: a 404 whose body is {"message":"x"} yields "Response
                                // code 404: Resource not found", while a 401 keeps just "Response
                                // code 401".
                                switch (networkResponse.statusCode) {
                                    case 400:
                                        errorMessage += ": Invalid inputs";
                                        break;
                                    case 404:
                                        errorMessage += ": Resource not found";
                                        break;
                                    case 500:
                                        errorMessage += ": Internal server error";
                                        break;
                                }
                            } catch (JSONException e) {
                                ErrorLogger.getInstance().logException(e);
                            }
                        }

                        // The message only goes to ErrorLogger, and nothing is shown on screen
                        // here.
                        ErrorLogger.getInstance().logNonFatal("ContactActivity", "Error submitting request: " + errorMessage);
                    }
                }
        );

        // Gives a 10-second first timeout and one retry; with a backoff multiplier of 1, Volley
        // adds 10 s × 1 to the timeout, so the retry waits 20 s.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000,
                1,
                1
        ));
        // This must match the tag that onStop cancels, or a request could still deliver callbacks
        // after the activity stops.
        request.setTag("contact_activity_tag");

        VolleyManager.getInstance(this).getRequestQueue().add(request);
    }

    @Override
    public void onContactSaved(Bundle bundle) {
        // A key the fragment omitted gives null for the strings and false for SaveContact; the new
        // values are kept in memory only and are not written back to shared preferences here.
        this.profileFirstName = bundle.getString("ProfileFirstName");
        this.profileLastName = bundle.getString("ProfileLastName");
        this.profilePhone = bundle.getString("ProfilePhone");
        this.profileEmail = bundle.getString("ProfileEmail");
        this.saveContact = bundle.getBoolean("SaveContact");

        // Pops the contact fragment pushed by onContactSelected and shows the form again.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // Only the contact fragment is popped; on the form or confirmation screen the activity
        // finishes, so back from the confirmation does not return to the form.
        if (currentFragment instanceof ContactFragment) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        // sets up app bar toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // removes toolbar title
            actionBar.setHomeAsUpIndicator(0);
        }

        // Hides the soft keyboard first, then navigates the same way as onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Window window = getWindow();
                if (window != null) {
                    View view = window.getDecorView();
                    if (view != null) {
                        InputMethodManager inputManager = (InputMethodManager) ContactActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);

                        if (inputManager != null) {
                            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                }

                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

                if (currentFragment instanceof ContactFragment) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
            }
        });

        progressBar = findViewById(R.id.submit_progress);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        profileFirstName = sharedPref.getString("ProfileFirstName", "");
        profileLastName = sharedPref.getString("ProfileLastName", "");
        profilePhone = sharedPref.getString("ProfilePhone", "");
        profileEmail = sharedPref.getString("ProfileEmail", "");
        saveContact = true;

        // When state is restored, the FragmentManager re-creates the previous fragments itself, so
        // adding the form again would stack a second copy in the container.
        if (findViewById(R.id.fragment_container) != null) {
            if (savedInstanceState != null) {
                return;
            }

            Fragment firstFragment = new ContactFormFragment();

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.fragment_container, firstFragment);
            transaction.commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Assigned here because onStart always runs before onStop, which uses this field to cancel
        // pending requests.
        requestQueue = VolleyManager.getInstance(this).getRequestQueue();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels only requests carrying this activity's tag, so their listeners do not run after
        // the screen is stopped.
        requestQueue.cancelAll("contact_activity_tag");
    }


}
