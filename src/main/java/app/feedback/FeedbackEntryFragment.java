package app.feedback;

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

import androidx.appcompat.widget.AppCompatCheckBox;

import app.camera.ui.AsciiInputFilter;
import app.camera.ui.NearbyLoader;
import app.camera.ui.NearbyResult;
import app.camera.ui.StarRatingField;
import app.camera.ui.WeakLocationCallback;
import app.adapters.NavNode;
import app.category.picker.CategoryAdapter;
import app.category.picker.CategorySelectView;
import app.util.AppUtils;
import app.util.ErrorLogger;

import b.b.c.k_2;
import b.b.c.n;
import b.l.b.m;
import b.s.j_2;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import gov.ny.thruway.nysta.FeedbackActivity;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedbackEntryFragment extends m implements c.c.a.c.d.m.d_2.b_2,
        c.c.a.c.d.m.d_2.c_2, b.p.a.a_2.a_3 {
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

    public c.c.a.c.h.d_2 fusedLocationClient;
    public WeakLocationCallback locationUpdateHandle;

    public c.c.a.c.d.m.d_2 apiClient;

    public LocationRequest locationRequest;
    public c.c.a.c.h.e_2 locationCallback;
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
    public void W(Bundle savedInstanceState) {
        P = true;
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
    public void X(int requestCode, int resultCode, Intent data) {
        super.X(requestCode, resultCode, data);
        // 1 is the request code that checkLocationSettings uses to open the location settings
        // screen. Setting gpsCheckPending makes the next check run in full even if location was
        // cleared before.
        if (requestCode == 1) {
            gpsCheckPending = true;
            if (apiClient != null && apiClient.f()) {
                checkLocationSettings();
            }
            else {
                if (apiClient != null) {
                    apiClient.d();
                }
            }
        }
    }

    /**
     * When fragment is attached to Activity, make sure Activity implements required listeners
     * @param context Activity fragment is inserted into
     */
    @Override
    public void Z(Context context) {
        super.Z(context);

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
    public void c0(Bundle savedInstanceState) {
        super.c0(savedInstanceState);

        //Tell Fragment Manager that we will handle menu items
        Q0(true);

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
        fusedLocationClient = new c.c.a.c.h.d_2(w());

        locationCallback = new c.c.a.c.h.e_2() {
                    @Override
                    public void a(LocationResult locationResult) {
                        // Only the first fix is used, because updates are stopped right away. The
                        // nearby loader starts only once the question views exist and the form was
                        // not rebuilt from a bundle, so a restored selection is not replaced by a
                        // nearby match.
                        for (Location location : locationResult.l) {
                            lastLocation = location;
                            stopLocationUpdates();
                            if (lastLocation != null && viewsInflated && categoryId >= 0 && !restoredFromState) {
                                b.p.a.a_2.c(FeedbackEntryFragment.this).d(0, null, FeedbackEntryFragment.this);
                            }
                        }
                    }
                };


        //Wrap the callback before handing it to the location client
        locationUpdateHandle = new WeakLocationCallback(locationCallback);

        locationRequest = LocationRequest.v();
        locationRequest.x(10000);
        locationRequest.w(5000);
        locationRequest.y(100);

        //Google API Client
        if (apiClient == null) {
            c.c.a.c.d.m.d_2.a_2 apiClientBuilder = new c.c.a.c.d.m.d_2.a_2(w());
            apiClientBuilder.b(this);
            apiClientBuilder.c(this);
            //Add location services API
            apiClientBuilder.a(c.c.a.c.h.f_2.a);

            apiClient = apiClientBuilder.d();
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
    public View g0(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(gov.ny.thruway.nysta.R.layout.fragment_feedback_entry,
                container, false);

        //Restore NavNode for sub-questions on this category
        if (savedInstanceState != null) {
            restoreCategory(savedInstanceState);
        }

        else {
            Bundle args = r;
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

        // Reset before the loop. categoryId becomes the routeNumber of the first child that has
        // sub-nodes, and stays -1 when no child does. -1 means no nearby lookup: the location
        // callback needs it >= 0, and f builds no uri for it.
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
                            categoryId = node.routeNumber;
                        }
                        String hint = node.description;
                        CategorySelectView categorySelectView;
                        categorySelectView = new CategorySelectView(w());
                        if (savedInstanceState != null) {
                            // The view id is read back by position in category.children, under the
                            // "Answer" keys that x0 writes, so a recreated view gets the id it had
                            // before.
                            categorySelectView.setId(savedInstanceState.getInt("Answer" + nodes.indexOf(node)));
                        } else {
                            categorySelectView.setId(AppUtils.nextId());
                        }

                        // The adapter gets its own list, so changes it makes to the list leave
                        // node.children unchanged.
                        List<NavNode> copy = new ArrayList<>(subNodes);
                        CategoryAdapter adapter = new CategoryAdapter(w(), copy);

                        categorySelectView.setListAdapter(adapter);
                        categorySelectView.setHint(hint);

                        childView = categorySelectView;
                    } else {
                        //Make a star rating with title and rating bar
                        StarRatingField ratingField = new StarRatingField(w());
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
                        int margin = AppUtils.dpToPx(w(), 8);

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
                    categoryName = category.description;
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
                // are positional ("View0Cat", "View0Rating", ...), matching the order used in x0.
                for (int i = 0; i < viewCount && i < questionViews.size(); i++) {
                    NavNode node = savedInstanceState.getParcelable("View" + i + "Cat");
                    View view = questionViews.get(i);
                    if (view instanceof CategorySelectView) {
                        CategorySelectView select = (CategorySelectView) view;
                        select.setSelectedCategory(node);
                    }

                    else if (view instanceof StarRatingField) {
                        float rating;
                        rating = savedInstanceState.getFloat("View" + i + "Rating");
                        StarRatingField ratingField = (StarRatingField)view;
                        ratingField.setCategory(node);
                        ratingField.setRating(rating);
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.getInstance().logException(ex);
            }
        } else {
            // Without a bundle, values come from the maps that r0 filled. The loop is bounded by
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

                else if (view instanceof StarRatingField) {
                    float rating = savedRatings.get("View" + i + "Rating");
                    StarRatingField ratingField = (StarRatingField)view;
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
                // May set comments to null when the key is absent. w0 shows null as "".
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
        // Called with a bundle from W and with null from w0. With null, only the in-memory answers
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
    public void w0() {
        P = true;

        if (apiClient != null && apiClient.f()) {
            checkLocationSettings();
        }
        else {
            if(apiClient != null) {
                apiClient.d();
            }
        }

        n appCompatActivity = (n) r();

        if (appCompatActivity != null) {
            b.b.c.a_2 actionbar = appCompatActivity.M();

            if (actionbar != null) {
                actionbar.x(categoryName);
                actionbar.w(null);
                actionbar.t(0);
            }

            // With no bundle restore pending, answers come from the maps that r0 filled. The
            // contact fields are then replaced by the activity's profile bundle, which uses the
            // same Profile* keys that submitFeedback sends. Missing keys become "".
            if(!hasSavedState) {
                restoreState(null);

                Bundle previousData = ((FeedbackActivity) r()).R();

                firstName = previousData.getString("ProfileFirstName", "");
                lastName = previousData.getString("ProfileLastName", "");
                phone = previousData.getString("ProfilePhone", "");
                email = previousData.getString("ProfileEmail", "");
            }

            View view = R;
            if (view != null) {
                for (int i = 0; i < viewCount && i < questionViews.size()
                        && i < savedCategories.size(); i++) {
                    NavNode node = savedCategories.get("View" + i + "Cat");
                    View viewItem = questionViews.get(i);
                    if (viewItem instanceof CategorySelectView) {
                        CategorySelectView select = (CategorySelectView) viewItem;
                        select.setSelectedCategory(node);
                    }

                    else if (viewItem instanceof StarRatingField) {
                        float rating = savedRatings.get("View" + i + "Rating");
                        StarRatingField ratingField = (StarRatingField)viewItem;
                        ratingField.setCategory(node);
                        ratingField.setRating(rating);
                    }
                }

                TextInputEditText comments;
                comments = view.findViewById(gov.ny.thruway.nysta.R.id.comments_text);
                // null comments show as an empty field.
                comments.setText(this.comments == null ? "" : this.comments);

                TextInputLayout contact;
                contact = view.findViewById(gov.ny.thruway.nysta.R.id.contact_text);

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

                    //Email
                    String e = email;

                    //Phone
                    String p = phone;

                    //Create list of non-blank contact info
                    List<String> contactDetails = new ArrayList<>();
                    // Empty parts are skipped. For example, first "A", last "", email "a@b", phone
                    // "" gives the name "A" and the text "A\na@b".
                    for (String part : new String[]{name, e, p}) {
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

                contact.getEditText().setText(contactInfo);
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
    public void r0() {
        View view = R;
        if (view != null) {
            TextInputEditText commentsText = view.findViewById(gov.ny.thruway.nysta.R.id.comments_text);
            comments = commentsText.getText().toString();
            // Snapshot of the current answers, kept in memory for w0 and restoreViews(null).
            // Selectors store only their chosen node. Rating fields store both their node and
            // their rating under the same positional keys.
            viewCount = questionViews.size();
            savedCategories.clear();
            savedRatings.clear();
            for (int i = 0; i < viewCount; i++) {
                View viewItem = questionViews.get(i);
                if (viewItem instanceof CategorySelectView) {
                    savedCategories.put("View" + i + "Cat", ((CategorySelectView) viewItem).getSelectedCategory());
                } else if (viewItem instanceof StarRatingField) {
                    StarRatingField ratingField = (StarRatingField) viewItem;
                    savedCategories.put("View" + i + "Cat", ratingField.getCategory());
                    savedRatings.put("View" + i + "Rating", ratingField.getRating());
                }
            }
        }

        // Updates stop whenever the fragment leaves this state, so a fix cannot arrive while the
        // form is not shown.
        stopLocationUpdates();
        P = true;
    }

    /**
     * Stop location updates and disconnect the GoogleApiClient
     */
    @Override
    public void z0() {
        P = true;

        stopLocationUpdates();
        apiClient.e();
    }

    /**
     * Stop location updates, unregister from the GoogleApiClient and disconnect it
     */
    @Override
    public void h0() {
        P = true;

        stopLocationUpdates();
        apiClient.g(this);
        apiClient.h(this);
        apiClient.e();
    }

    /**
     * Called when GoogleApiClient connected
     * @param bundle Bundle passed by the client
     */
    @Override
    public void y(Bundle bundle) {
        checkLocationSettings();
    }

    @Override
    public void q(int i) {
        stopLocationUpdates();
    }

    /**
     * Connect the GoogleApiClient
     */
    @Override
    public void y0() {
        P = true;
        apiClient.d();
    }

    /**
     * Save state
     * @param savedInstanceState Current application state to be saved
     */
    @Override
    public void x0(Bundle savedInstanceState) {
        TextInputEditText commentsText = null;
        View view = R;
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
                // The "Answer" key index is this node's position in category.children, which g0
                // looks up by node when it rebuilds the views.
                index = category.children.indexOf(node);
                savedInstanceState.putInt("Answer" + index, viewItem.getId());
                savedInstanceState.putParcelable("View" + i + "Cat", node);
            }
            else if (viewItem instanceof StarRatingField) {
                //Did the user enter a rating for this?
                NavNode node = ((StarRatingField) viewItem).getCategory();
                index = category.children.indexOf(node);
                savedInstanceState.putInt("Answer" + index, viewItem.getId());
                savedInstanceState.putParcelable("View" + i + "Cat",
                        ((StarRatingField) viewItem).getCategory());
                savedInstanceState.putFloat("View" + i + "Rating",
                        ((StarRatingField) viewItem).getRating());
            }
        }
    }

    /**
     * Create an options menu from XML layout
     * @param menu Menu to which the app bar will be added
     * @param inflater Inflater used to retrieve layout XML
     */
    @Override
    public void f0(Menu menu,
                              MenuInflater inflater) {
        inflater.inflate(gov.ny.thruway.nysta.R.menu.issue_actions, menu);
    }

    /**
     * User selected an option from the options menu
     * @param item MenuItem that was selected
     * @return true if the form was submitted right away
     */
    @Override
    public boolean p0(MenuItem item) {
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
                k_2.a_2 builder = new k_2.a_2(w());
                builder.b(gov.ny.thruway.nysta.R.string.submit_without_contact_title);

                String message = Q(gov.ny.thruway.nysta.R.string.submit_without_contact, "feedback");
                builder.a.f = message;

                builder.setPositiveButton(gov.ny.thruway.nysta.R.string.contact_dialog_submit,
                        (dialog, which) -> submitFeedback());

                builder.setNegativeButton(gov.ny.thruway.nysta.R.string.contact_dialog_cancel,
                        (dialog, which) -> dialog.dismiss());

                builder.c();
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
        View view = R;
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
                } else if (viewItem instanceof StarRatingField) {
                    node = ((StarRatingField) viewItem).getCategory();
                    answers.putParcelable("View" + i + "Cat", node);
                    answers.putFloat("View" + i + "Rating", ((StarRatingField) viewItem).getRating());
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
            prefs = j_2.a(w());
        }

        boolean checkGps = prefs.getBoolean("CheckGPS", true);

        LocationManager manager;
        manager = (LocationManager)(r().getSystemService(Context.LOCATION_SERVICE));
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

                LayoutInflater layoutInflater = LayoutInflater.from(w());
                View dialogView = layoutInflater.inflate(gov.ny.thruway.nysta.R.layout.dialog_no_gps, null);

                final AppCompatCheckBox neverAskAgain = dialogView.findViewById(gov.ny.thruway.nysta.R.id.never_ask_again);

                k_2.a_2 builder = new k_2.a_2(w());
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
                                    SharedPreferences.Editor spe = prefs.edit();
                                    spe.putBoolean("CheckGPS", false);
                                    spe.apply();
                                } else {
                                    SharedPreferences.Editor spe = prefs.edit();
                                    spe.putBoolean("CheckGPS", true);
                                    spe.apply();
                                }
                                dialog.dismiss();
                                clearLocation();
                                gpsDialogShown = false;
                            }
                        });

                builder.c();
            } else if (gpsStatus && (locationAllowed || b.h.c.a_2.a(w(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED)) {
                SharedPreferences.Editor spe;
                // A stored opt-out is cleared once GPS is on, so the prompt can appear again later
                // if GPS is switched off.
                if(!checkGps) {
                    //User has GPS and location allowed, so make sure they don't
                    //get this dialog every time now
                    spe = prefs.edit();
                    spe.putBoolean("CheckGPS", true);
                    spe.apply();
                }

                c.d.a.a_2.d.d(new c.d.a.a_2.b_2() {
                    @Override
                    public void a(c.d.a.a_2.c_2 token, String... permissions) {
                        c.d.a.a_2.d.f(null, L().getString(gov.ny.thruway.nysta.R.string.permission_loc_rationale_nearby),
                                L().getString(gov.ny.thruway.nysta.R.string.button_ok), token);
                    }

                    @Override
                    public void b(c.d.a.a_2.f_2 report) {
                        // On success, updates start with locationRequest through
                        // locationUpdateHandle. Any other report clears the location.
                        if (report.a()) {
                            locationAllowed = true;
                            fusedLocationClient.e(locationRequest, locationUpdateHandle, null /* looper */);
                        } else {
                            clearLocation();
                        }
                    }
                }, "android.permission.ACCESS_FINE_LOCATION");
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
        // Guarded by apiClient.f(). This method runs from several lifecycle paths and from the
        // location callback itself.
        if (apiClient.f()) {
            fusedLocationClient.d(locationUpdateHandle);
        }
    }

    /**
     * Called when connecting to the GoogleApiClient failed
     * @param result Result of the failed connection
     */
    @Override
    public void u(c.c.a.c.d.b_2 result) {
    }


    @Override
    public b.p.b.b_2<NearbyResult> f(int id, Bundle args) {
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

        return new NearbyLoader(w(), uri);
    }

    /**
     * Called when a Loader finished loading data
     * @param loader Loader used to call onLoadFinished
     * @param data Data to deliver to the client
     */
    @Override
    public void d(b.p.b.b_2 loader, Object data) {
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
                // Only the first child's tree is searched for the returned category id.
                if(children.size() > 0) {
                    currentCategory = children.get(0).findNode(id);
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
    public void l(b.p.b.b_2 loader) {

    }
}
