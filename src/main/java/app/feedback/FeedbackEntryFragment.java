package app.feedback;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import app.camera.ui.AsciiInputFilter;
import app.camera.ui.NearbyLoader;
import app.camera.ui.NearbyResult;
import app.camera.ui.RatingView;
import app.camera.ui.WeakLocationCallback;
import app.adapters.NavNode;
import app.category.picker.CategoryAdapter;
import app.category.picker.CategorySelectView;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.greysonparrelli.permiso.Permiso;

import gov.ny.thruway.nysta.FeedbackActivity;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedbackEntryFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LoaderManager.LoaderCallbacks<Object> {
    /**
     * Created once when the class loads and shared by every instance, so all nearby requests in
     * one process carry the same id in their path.
     */
    public static final String apiKey = AppUtils.newRandomId();

    public NavNode category;
    public String categoryName;

    public int categoryId;
    public List<View> questionViews;
    public HashMap<String, NavNode> savedCategories = new HashMap<>();

    public HashMap<String, Float> savedRatings = new HashMap<>();
    public int viewCount = 0;

    public String firstName;
    public String lastName;
    public String phone;
    public String email;
    public String comments;

    public boolean hasSavedState = false;

    public SubmitListener submitListener;
    public ContactListener contactListener;

    public FusedLocationProviderClient fusedLocationClient;
    public WeakLocationCallback locationUpdateHandle;

    public GoogleApiClient apiClient;

    public LocationRequest locationRequest;
    public LocationCallback locationCallback;
    public Location lastLocation = null;

    public SharedPreferences prefs;
    public boolean gpsDialogShown = false;

    public boolean viewsInflated = false;
    public boolean gpsCheckPending = true;
    public boolean locationAllowed = true;
    public boolean restoredFromState = false;


    /**
     * Interface to tell activity that form is being submitted
     */
    public interface SubmitListener {
        void submit(Bundle params);
    }

    /**
     *  Interface to tell activity to open contact info picker
     */
    public interface ContactListener {
        void openContactPicker();
    }

    /**
     * Restore saved form state, if there is any
     * @param savedInstanceState Application state before being destroyed
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
            hasSavedState = true;
        }
    }

    /**
     * Returning from location settings - check location settings again
     * @param requestCode Code the activity was started with
     * @param resultCode Result of the activity
     * @param data Returned data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1 is the request code that checkLocationSettings uses to open the location settings
        // screen. Setting gpsCheckPending makes the next check run in full even if location was
        // cleared before.
        if (requestCode == 1) {
            gpsCheckPending = true;
            if (apiClient != null && apiClient.isConnected()) {
                checkLocationSettings();
            }
            else {
                if (apiClient != null) {
                    apiClient.connect();
                }
            }
        }
    }

    /**
     * When fragment is attached to Activity, make sure Activity implements required listeners
     * @param context Activity fragment is inserted into
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A context that is not an Activity leaves both listeners null. The contact field click
        // and submission call them without a check.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            try {
                submitListener = (SubmitListener) activity;
                contactListener = (ContactListener) activity;
            } catch (ClassCastException ex) {
                // The attaching activity must implement both SubmitListener and ContactListener.
                // The original exception is replaced by one naming the activity.
                throw new ClassCastException(activity.toString() +
                        " must implement OnSubmitListener and OnContactSelectedListener");
            }
        }
    }

    /**
     * Called by the system when the FeedbackEntryFragment is created
     * @param savedInstanceState Application state before being destroyed. May contain the
     *                           contact details and comments entered before
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Tell Fragment Manager that we will handle menu items
        setHasOptionsMenu(true);

        //Contains views for the form questions
        questionViews = new ArrayList<>();

        //If we have state from a previous entry, restore it now
        if(savedInstanceState != null) {
            // Missing keys become "". restoredFromState also keeps the nearby lookup from
            // overriding restored answers.
            restoredFromState = true;
            firstName = savedInstanceState.getString("firstName", "");
            lastName = savedInstanceState.getString("lastName", "");
            phone = savedInstanceState.getString("phone", "");
            email = savedInstanceState.getString("email", "");
            comments = savedInstanceState.getString("comments", "");
        }

        //Location services setup
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());

        locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        // Only the first fix is used, because updates are stopped right away. The
                        // nearby loader starts only once the question views exist and the form was
                        // not rebuilt from a bundle, so a restored selection is not replaced by a
                        // nearby match.
                        for (Location location : locationResult.getLocations()) {
                            lastLocation = location;
                            stopLocationUpdates();
                            if (lastLocation != null && viewsInflated && categoryId >= 0 && !restoredFromState) {
                                LoaderManager.getInstance(FeedbackEntryFragment.this).initLoader(0, null, FeedbackEntryFragment.this);
                            }
                        }
                    }
                };


        //Wrap the callback before handing it to the location client
        locationUpdateHandle = new WeakLocationCallback(locationCallback);

        locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        //Google API Client
        if (apiClient == null) {
            GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(getContext());
            apiClientBuilder.addConnectionCallbacks(this);
            apiClientBuilder.addOnConnectionFailedListener(this);
            //Add location services API
            apiClientBuilder.addApi(LocationServices.API);

            apiClient = apiClientBuilder.build();
        }
    }


    /**
     * View for FeedbackEntryFragment is created. Create UI widgets for the form based on
     * restored NavNodes.
     * @param inflater LayoutInflater for inflating the view
     * @param container Container for the fragment
     * @param savedInstanceState Application state before being destroyed.
     * @return View for the FeedbackEntryFragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(gov.ny.thruway.nysta.R.layout.fragment_feedback_entry,
                container, false);

        //Restore NavNode for sub-questions on this category
        if (savedInstanceState != null) {
            restoreCategory(savedInstanceState);
        }

        else {
            Bundle args = getArguments();
            if (args != null) {
                restoreCategory(args);
            }
        }

        if (questionViews == null) {
            questionViews = new ArrayList<>();
        }

        else {
            // Cleared so views from an earlier inflation are not kept. Views are saved and
            // restored by position, so index i in questionViews must match index i in
            // category.children.
            questionViews.clear();
        }

        // Reset before the loop. categoryId becomes the id of the first child that has
        // sub-nodes, and stays -1 when no child does. -1 means no nearby lookup: the location
        // callback needs it >= 0, and onCreateLoader builds no uri for it.
        categoryId = -1;

        //Create view for each sub-question
        if (category != null) {
            LinearLayout view = rootView.findViewById(gov.ny.thruway.nysta.R.id.questions_holder);

            if (view != null) {
                List<NavNode> nodes = category.children;
                for (NavNode node : nodes) {
                    //If we have sub-sub-questions, make this a category selector so user can specify
                    List<NavNode> subNodes = node.children;
                    View childView;
                    if (subNodes != null && subNodes.size() != 0) {
                        if (categoryId == -1) {
                            categoryId = node.id;
                        }
                        String hint = node.name;
                        CategorySelectView categorySelectView;
                        categorySelectView = new CategorySelectView(getContext());
                        if (savedInstanceState != null) {
                            // The view id is read back by position in category.children, under the
                            // "Answer" keys that onSaveInstanceState writes, so a recreated view gets the id it had
                            // before.
                            categorySelectView.setId(savedInstanceState.getInt("Answer" + nodes.indexOf(node)));
                        } else {
                            categorySelectView.setId(AppUtils.nextId());
                        }

                        // The adapter gets its own list, so changes it makes to the list leave
                        // node.children unchanged.
                        ArrayList<NavNode> copy = new ArrayList<>(subNodes);
                        CategoryAdapter adapter = new CategoryAdapter(getContext(), copy);

                        categorySelectView.setListAdapter(adapter);
                        categorySelectView.setHint(hint);

                        childView = categorySelectView;
                    } else {
                        //Make a star rating with title and rating bar
                        RatingView ratingField = new RatingView(getContext());
                        if (savedInstanceState != null) {
                            ratingField.setId(savedInstanceState.getInt("Answer" + nodes.indexOf(node)));
                        } else {
                            ratingField.setId(AppUtils.nextId());
                        }

                        ratingField.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams ratingParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                        // 8 dp top margin, converted to pixels for this device, separates each
                        // rating row from the one above.
                        int margin = AppUtils.dpToPx(getContext(), 8);

                        ratingParams.setMargins(0, margin, 0, 0);
                        ratingField.setLayoutParams(ratingParams);
                        ratingField.setCategory(node);

                        childView = ratingField;
                    }

                    view.addView(childView);
                    questionViews.add(childView);
                }
            }

            viewsInflated = true;
        }

        restoreViews(savedInstanceState);
        restoreComments(savedInstanceState);

        InputFilter[] filters = new InputFilter[1];
        filters[0] = new AsciiInputFilter(Charset.forName("US-ASCII").newEncoder());

        //Apply custom ASCII input filter to comments field
        final TextInputEditText commentsInput = rootView.findViewById(gov.ny.thruway.nysta.R.id.comments_text);
        // Comments are limited through a filter built on a US-ASCII encoder.
        commentsInput.setFilters(filters);

        //Contact edit text brings up Contacts picker
        TextInputLayout contactInput = rootView.findViewById(gov.ny.thruway.nysta.R.id.contact_text);
        EditText contactEditText = contactInput.getEditText();
        contactEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactListener.openContactPicker();
            }
        });

        //Set initial focus on text fields now
        LinearLayout questionHolder = rootView.findViewById(gov.ny.thruway.nysta.R.id.questions_holder);
        // Focus goes to the question holder first, not to the comments or contact fields.
        if(questionHolder != null) {
            questionHolder.requestFocus();
        }

        return rootView;
    }

    /**
     * Restore category from a bundle
     * @param savedInstanceState Application state before being destroyed. Should contain the
     *                           NavNode for this category
     */
    public void restoreCategory(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                category = savedInstanceState.getParcelable("category");
                if (category != null) {
                    categoryName = category.name;
                }
            } catch (Exception ex) {
                ErrorLogger.getInstance().logException(ex);
            }
        }
    }

    /**
     * Restore values in question views
     * @param savedInstanceState Application state before being destroyed
     */
    public void restoreViews(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                viewCount = savedInstanceState.getInt("mViewsSize");
                // Restores only as many views as both the bundle and the current form have. Keys
                // are positional ("View0Cat", "View0Rating", ...), matching the order used in onSaveInstanceState.
                for (int i = 0; i < viewCount && i < questionViews.size(); i++) {
                    NavNode node = savedInstanceState.getParcelable("View" + i + "Cat");
                    View view = questionViews.get(i);
                    if (view instanceof CategorySelectView) {
                        CategorySelectView select = (CategorySelectView) view;
                        select.setSelectedCategory(node);
                    }

                    else if (view instanceof RatingView) {
                        float rating;
                        rating = savedInstanceState.getFloat("View" + i + "Rating");
                        RatingView ratingField = (RatingView)view;
                        ratingField.setCategory(node);
                        ratingField.setRating(rating);
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.getInstance().logException(ex);
            }
        } else {
            // Without a bundle, values come from the maps that onPause filled. The loop is bounded by
            // the saved count, the current views and the map size, so a form with fewer views than
            // before does not index past its end.
            for (int i = 0; i < viewCount && i < questionViews.size()
                    && i < savedCategories.size(); i++) {
                NavNode node = savedCategories.get("View" + i + "Cat");
                View view = questionViews.get(i);
                if (view instanceof CategorySelectView) {
                    CategorySelectView select = (CategorySelectView) view;
                    select.setSelectedCategory(node);
                }

                else if (view instanceof RatingView) {
                    float rating = savedRatings.get("View" + i + "Rating");
                    RatingView ratingField = (RatingView)view;
                    ratingField.setCategory(node);
                    ratingField.setRating(rating);
                }
            }
        }
    }


    /**
     * Restore comments from saved state
     * @param savedInstanceState Application state before being destroyed
     */
    public void restoreComments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                // May set comments to null when the key is absent. onResume shows null as "".
                comments = savedInstanceState.getString("comments");
            } catch (Exception ex) {
                ErrorLogger.getInstance().logException(ex);
            }
        }
    }

    /**
     * Restore/inflate category nodes and views
     * @param savedInstanceState Application state before being destroyed
     */
    public void restoreState(Bundle savedInstanceState) {
        // Called with a bundle from onActivityCreated and with null from onResume. With null, only the in-memory answers
        // are applied.
        restoreCategory(savedInstanceState);
        restoreViews(savedInstanceState);
        restoreComments(savedInstanceState);
        if (savedInstanceState != null) {
            firstName = savedInstanceState.getString("firstName");
            lastName = savedInstanceState.getString("lastName");
            phone = savedInstanceState.getString("phone");
            email = savedInstanceState.getString("email");
        }
    }

    /**
     * Check location settings and restore the form and contact info
     */
    @Override
    public void onResume() {
        super.onResume();

        if (apiClient != null && apiClient.isConnected()) {
            checkLocationSettings();
        }
        else {
            if(apiClient != null) {
                apiClient.connect();
            }
        }

        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();

        if (appCompatActivity != null) {
            ActionBar actionbar = appCompatActivity.getSupportActionBar();

            if (actionbar != null) {
                actionbar.setTitle(categoryName);
                actionbar.setSubtitle(null);
                actionbar.setHomeAsUpIndicator(0);
            }

            // With no bundle restore pending, answers come from the maps that onPause filled. The
            // contact fields are then replaced by the activity's profile bundle, which uses the
            // same Profile* keys that submitFeedback sends. Missing keys become "".
            if(!hasSavedState) {
                restoreState(null);

                Bundle previousData = ((FeedbackActivity) getActivity()).buildProfileBundle();

                firstName = previousData.getString("ProfileFirstName", "");
                lastName = previousData.getString("ProfileLastName", "");
                phone = previousData.getString("ProfilePhone", "");
                email = previousData.getString("ProfileEmail", "");
            }

            View view = getView();
            if (view != null) {
                for (int i = 0; i < viewCount && i < questionViews.size()
                        && i < savedCategories.size(); i++) {
                    NavNode node = savedCategories.get("View" + i + "Cat");
                    View viewItem = questionViews.get(i);
                    if (viewItem instanceof CategorySelectView) {
                        CategorySelectView select = (CategorySelectView) viewItem;
                        select.setSelectedCategory(node);
                    }

                    else if (viewItem instanceof RatingView) {
                        float rating = savedRatings.get("View" + i + "Rating");
                        RatingView ratingField = (RatingView)viewItem;
                        ratingField.setCategory(node);
                        ratingField.setRating(rating);
                    }
                }

                TextInputEditText commentsText;
                commentsText = view.findViewById(gov.ny.thruway.nysta.R.id.comments_text);
                // null comments show as an empty field.
                commentsText.setText(this.comments == null ? "" : this.comments);

                TextInputLayout contactInput;
                contactInput = view.findViewById(gov.ny.thruway.nysta.R.id.contact_text);

                // Contact counts as blank only when all four fields are null or whitespace. In
                // that case the field shows "Anonymous".
                boolean contactBlank = (firstName == null || firstName.trim().equals("") ) &&
                                    (lastName == null || lastName.trim().equals("")) &&
                                    (phone == null || phone.trim().equals("")) &&
                                    (email == null || email.trim().equals(""));

                String contactInfo;
                if (!contactBlank) {
                    //Name
                    String name = (firstName + " " + lastName).trim();

                    //Create list of non-blank contact info
                    List<String> contactDetails = new ArrayList<>();
                    // Empty parts are skipped. For example, first "A", last "", email "a@b", phone
                    // "" gives the name "A" and the text "A\na@b".
                    for (String part : new String[]{name, email, phone}) {
                        if (!part.equals("")) {
                            contactDetails.add(part);
                        }
                    }

                    //Join the contact info together with newline delimiter
                    CharSequence delimiter = "\n";
                    contactInfo = TextUtils.join(delimiter, contactDetails);
                } else {
                    contactInfo = "Anonymous";
                }

                contactInput.getEditText().setText(contactInfo);
            }

            // Cleared so later resumes use the in-memory answers and profile data instead of
            // waiting for a bundle restore.
            hasSavedState = false;
        }
    }

    /**
     * Keep current answers and comments, then stop location updates
     */
    @Override
    public void onPause() {
        View view = getView();
        if (view != null) {
            TextInputEditText commentsText = view.findViewById(gov.ny.thruway.nysta.R.id.comments_text);
            comments = commentsText.getText().toString();
            // Snapshot of the current answers, kept in memory for onResume and restoreViews(null).
            // Selectors store only their chosen node. Rating fields store both their node and
            // their rating under the same positional keys.
            viewCount = questionViews.size();
            savedCategories.clear();
            savedRatings.clear();
            for (int i = 0; i < viewCount; i++) {
                View viewItem = questionViews.get(i);
                if (viewItem instanceof CategorySelectView) {
                    savedCategories.put("View" + i + "Cat", ((CategorySelectView) viewItem).getSelectedCategory());
                } else if (viewItem instanceof RatingView) {
                    RatingView ratingField = (RatingView) viewItem;
                    savedCategories.put("View" + i + "Cat", ratingField.getCategory());
                    savedRatings.put("View" + i + "Rating", ratingField.getRating());
                }
            }
        }

        // Updates stop whenever the fragment leaves this state, so a fix cannot arrive while the
        // form is not shown.
        stopLocationUpdates();
        super.onPause();
    }

    /**
     * Stop location updates and disconnect the GoogleApiClient
     */
    @Override
    public void onStop() {
        super.onStop();

        stopLocationUpdates();
        apiClient.disconnect();
    }

    /**
     * Stop location updates, unregister from the GoogleApiClient and disconnect it
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        stopLocationUpdates();
        apiClient.unregisterConnectionCallbacks(this);
        apiClient.unregisterConnectionFailedListener(this);
        apiClient.disconnect();
    }

    /**
     * Called when GoogleApiClient connected
     * @param bundle Bundle passed by the client
     */
    @Override
    public void onConnected(Bundle bundle) {
        checkLocationSettings();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        stopLocationUpdates();
    }

    /**
     * Connect the GoogleApiClient
     */
    @Override
    public void onStart() {
        super.onStart();
        apiClient.connect();
    }

    /**
     * Save state
     * @param savedInstanceState Current application state to be saved
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        TextInputEditText commentsText = null;
        View view = getView();
        if (view != null) {
            commentsText = view.findViewById(gov.ny.thruway.nysta.R.id.comments_text);
            comments = commentsText.getText().toString();
        }

        int index = 0;
        savedInstanceState.putParcelable("category", category);
        savedInstanceState.putString("title", categoryName);
        savedInstanceState.putString("subtitle", null);
        savedInstanceState.putString("firstName", firstName);
        savedInstanceState.putString("lastName", lastName);
        savedInstanceState.putString("phone", phone);
        savedInstanceState.putString("email", email);
        savedInstanceState.putString("comments", comments);

        viewCount = questionViews.size();

        // Written under "mViewsSize", which restoreViews reads. submitFeedback uses a different
        // key, "ViewSize", for the same count.
        savedInstanceState.putInt("mViewsSize", viewCount);
        for (int i = 0; i < questionViews.size(); i++) {
            View viewItem = questionViews.get(i);
            if (viewItem instanceof CategorySelectView) {
                CategorySelectView select = (CategorySelectView) viewItem;
                NavNode node = select.getSelectedCategory();
                // The "Answer" key index is this question's position in category.children (the
                // selected node is a grandchild), which onCreateView looks up when it rebuilds the views.
                index = i;
                savedInstanceState.putInt("Answer" + index, viewItem.getId());
                savedInstanceState.putParcelable("View" + i + "Cat", node);
            }
            else if (viewItem instanceof RatingView) {
                //Did the user enter a rating for this?
                NavNode node = ((RatingView) viewItem).getCategory();
                index = category.children.indexOf(node);
                savedInstanceState.putInt("Answer" + index, viewItem.getId());
                savedInstanceState.putParcelable("View" + i + "Cat",
                        ((RatingView) viewItem).getCategory());
                savedInstanceState.putFloat("View" + i + "Rating",
                        ((RatingView) viewItem).getRating());
            }
        }
    }

    /**
     * Create an options menu from XML layout
     * @param menu Menu to which the app bar will be added
     * @param inflater Inflater used to retrieve layout XML
     */
    @Override
    public void onCreateOptionsMenu(Menu menu,
                              MenuInflater inflater) {
        inflater.inflate(gov.ny.thruway.nysta.R.menu.issue_actions, menu);
    }

    /**
     * User selected an option from the options menu
     * @param item MenuItem that was selected
     * @return true if the form was submitted right away
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int menuItemId = item.getItemId();

        if (menuItemId == gov.ny.thruway.nysta.R.id.action_submit) {
            //Did all category selection fields have selected categories?
            boolean allSelected = true;

            // Only category selectors are required. Rating fields may be left at any value.
            viewCount = questionViews.size();

            for (int i = 0; i < viewCount; i++) {
                View viewItem = questionViews.get(i);
                if (viewItem instanceof CategorySelectView) {
                    CategorySelectView select = (CategorySelectView) viewItem;
                    if (select.getSelectedCategory() == null) {
                        allSelected = false;
                        select.setError("Required field");
                    } else {
                        select.setError(null);
                    }
                }


            }

            if (!allSelected) {
                return false;
            }

            // Are phone and email both blank?
            boolean contactBlank = (phone == null || phone.trim().equals("")) &&
                    (email == null || email.trim().equals(""));

            //No contact info, offer to collect or continue anonymous
            if (contactBlank) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(gov.ny.thruway.nysta.R.string.submit_without_contact_title);

                String message = getString(gov.ny.thruway.nysta.R.string.submit_without_contact, "feedback");
                builder.setMessage(message);

                builder.setPositiveButton(gov.ny.thruway.nysta.R.string.contact_dialog_submit,
                        (dialog, which) -> submitFeedback());

                builder.setNegativeButton(gov.ny.thruway.nysta.R.string.contact_dialog_cancel,
                        (dialog, which) -> dialog.dismiss());

                builder.show();
                // Returns false while the dialog is open. Submission then happens only from its
                // positive button.
                return false;
            } else {
                submitFeedback(); // Call method to submit feedback
            }

            return true;
        }

        return false;
    }

    /**
     * Submit user information and collected answers
     */
    public final void submitFeedback() {
        TextInputEditText commentsText;
        //Submit user answers from UI widgets
        Bundle answers = new Bundle();

        answers.putString("Category", this.categoryName);
        answers.putString("SubCategory", null);

        NavNode node;
        View view = getView();
        if (view != null) {
            commentsText = view.findViewById(gov.ny.thruway.nysta.R.id.comments_text);
            comments = commentsText.getText().toString();
            viewCount = questionViews.size();
            for (int i = 0; i < viewCount; i++) {
                View viewItem = questionViews.get(i);
                if (viewItem instanceof CategorySelectView) {
                    CategorySelectView select = (CategorySelectView) viewItem;
                    node = select.getSelectedCategory();
                    answers.putParcelable("View" + i + "Cat", node);
                } else if (viewItem instanceof RatingView) {
                    node = ((RatingView) viewItem).getCategory();
                    answers.putParcelable("View" + i + "Cat", node);
                    answers.putFloat("View" + i + "Rating", ((RatingView) viewItem).getRating());
                }
            }

            // The count is sent only when the view exists. Without it, the bundle holds no
            // per-view answers either.
            answers.putInt("ViewSize", viewCount);
        }

        // Comments come from the text field when the view exists, and otherwise from the last
        // value kept in the comments field.
        answers.putString("Comments", comments);
        answers.putString("ProfileFirstName", firstName);
        answers.putString("ProfileLastName", lastName);
        answers.putString("ProfilePhone", phone);
        answers.putString("ProfileEmail", email);

        submitListener.submit(answers);
    }

    /**
     * Checks if GPS is enabled, if not, ask user to go to settings. Upon returning, check to see if
     * they enabled it.
     */
    public final void checkLocationSettings() {
        if(prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        }

        boolean checkGps = prefs.getBoolean("CheckGPS", true);

        LocationManager manager;
        manager = (LocationManager)(getActivity().getSystemService(Context.LOCATION_SERVICE));
        boolean gpsStatus = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        //No location last time user tried to get it, and don't want to check again
        if (!gpsCheckPending && !locationAllowed) {
            clearLocation();
        } else {
            gpsCheckPending = false;
            // gpsDialogShown keeps dialogs from stacking. The dismiss button resets it, but the
            // settings button does not. After returning from settings with GPS still off, the
            // dialog is skipped and the location is cleared.
            if(!gpsDialogShown && checkGps && !gpsStatus) {
                gpsDialogShown = true;

                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                View dialogView = layoutInflater.inflate(gov.ny.thruway.nysta.R.layout.dialog_no_gps, null);

                final AppCompatCheckBox neverAskAgain = dialogView.findViewById(gov.ny.thruway.nysta.R.id.never_ask_again);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setView(dialogView)
                        .setPositiveButton(gov.ny.thruway.nysta.R.string.go_to_settings_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 1);
                            }
                        })
                        .setNegativeButton(gov.ny.thruway.nysta.R.string.button_dismiss, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The checkbox decides the stored "CheckGPS" value either way.
                                // Leaving it unchecked turns the prompt back on after an earlier
                                // opt-out.
                                if (neverAskAgain.isChecked()) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("CheckGPS", false);
                                    editor.apply();
                                } else {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("CheckGPS", true);
                                    editor.apply();
                                }
                                dialog.dismiss();
                                clearLocation();
                                gpsDialogShown = false;
                            }
                        });

                builder.show();
            } else if (gpsStatus && (locationAllowed || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                SharedPreferences.Editor editor;
                // A stored opt-out is cleared once GPS is on, so the prompt can appear again later
                // if GPS is switched off.
                if(!checkGps) {
                    //User has GPS and location allowed, so make sure they don't
                    //get this dialog every time now
                    editor = prefs.edit();
                    editor.putBoolean("CheckGPS", true);
                    editor.apply();
                }

                Permiso.getInstance().requestPermissions(new Permiso.IOnPermissionResult() {
                    @Override
                    public void onRationaleRequested(Permiso.IOnRationaleProvided requester, String... permissions) {
                        Permiso.getInstance().showRationaleInDialog(null, getResources().getString(gov.ny.thruway.nysta.R.string.permission_loc_rationale_nearby),
                                getResources().getString(gov.ny.thruway.nysta.R.string.button_ok), requester);
                    }

                    @Override
                    public void onPermissionResult(Permiso.ResultSet report) {
                        // On success, updates start with locationRequest through
                        // locationUpdateHandle. Any other report clears the location.
                        if (report.areAllPermissionsGranted()) {
                            locationAllowed = true;
                            fusedLocationClient.requestLocationUpdates(locationRequest, locationUpdateHandle, null /* looper */);
                        } else {
                            clearLocation();
                        }
                    }
                }, Manifest.permission.ACCESS_FINE_LOCATION);
            } else {
                clearLocation();
            }
        }
    }

    /**
     * Location has either been denied or not permitted for this location
     */
    public final void clearLocation() {
        // Leaves locationAllowed false, which stops later checks until gpsCheckPending is set
        // again.
        locationAllowed = false;
        lastLocation = null;
    }

    /**
     * Stop location updates from Google
     */
    public final void stopLocationUpdates() {
        // Skipped until the callback exists. This method runs from several lifecycle paths and from the
        // location callback itself.
        if (locationUpdateHandle != null) {
            fusedLocationClient.removeLocationUpdates(locationUpdateHandle);
        }
    }

    /**
     * Called when connecting to the GoogleApiClient failed
     * @param result Result of the failed connection
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }


    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        //Called when we want to get nearby issues to display in a category dropdown
        String uri = null;
        // Without a fix or a category selector, NearbyLoader gets a null uri. Otherwise the path
        // ends in apiKey, latitude, longitude and categoryId. For example, latitude 42.5,
        // longitude -73.75 and categoryId 7 end in "/42.5/-73.75/7".
        if (lastLocation != null && categoryId != -1) {
            StringBuilder sb = new StringBuilder();
            sb.append("https://services.example/appsvcs/api/AppServices/Nearby/");
            sb.append(apiKey);
            sb.append("/");
            sb.append(lastLocation.getLatitude());
            sb.append("/");
            sb.append(lastLocation.getLongitude());
            sb.append("/");
            sb.append(String.valueOf(categoryId));
            uri = sb.toString();
        }

        return new NearbyLoader(getContext(), uri);
    }

    /**
     * Called when a Loader finished loading data
     * @param loader Loader used to call onLoadFinished
     * @param data Data to deliver to the client
     */
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        onNearbyResult((NearbyResult) data);
    }

    /**
     * Process data when nearby events json API is queried
     * @param result Data loaded by the nearby loader
     */
    public void onNearbyResult(NearbyResult result) {
        if (result != null) {
            // Errors are only logged. The form stays as it is.
            if (result.isErrorAnyFound()) {
                String error = result.getErrorMessage();
                ErrorLogger.getInstance().logNonFatal("FeedbackEntryFrag", "Error getting nearby data: " + error);
            } else {
                int id = result.getCategoryId();
                NavNode currentCategory = null;

                //Find the sub-category matching the nearby result
                List<NavNode> children = category.children;
                // Only the tree of the child that categoryId came from is searched for the returned id.
                for (NavNode child : children) {
                    if (child.id == categoryId) { currentCategory = child.findNode(id); break; }
                }
                if(currentCategory != null) {
                    if (questionViews != null) {
                        // Only the first category selector gets the nearby match. The method
                        // returns right after setting it.
                        for (View viewItem : questionViews) {
                            if (viewItem instanceof CategorySelectView) {
                                CategorySelectView select = (CategorySelectView) viewItem;
                                select.setSelectedCategory(currentCategory);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }
}
