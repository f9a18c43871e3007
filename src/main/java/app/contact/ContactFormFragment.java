package app.contact;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.camera.ui.AsciiInputFilter;

import app.util.ErrorLogger;

import gov.ny.thruway.nysta.ContactActivity;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Collects a comment plus contact details. The host must implement both listener interfaces below
 * and be a ContactActivity, because onResume casts to it.
 */
public class ContactFormFragment extends Fragment {

    /**
     * True if the fragment is restoring state, false otherwise.
     */
    public boolean restoringState;
    /**
     * Fields can become null through restoreState. The checks in onOptionsItemSelected and onResume treat null like empty
     * for phone, email and names.
     */
    public String firstName = "";
    public String lastName = "";
    public String phone = "";
    public String email = "";
    public String comments = "";

    public SubmitListener submitListener;
    public ContactSelectedListener contactListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The flag stops onResume from overwriting restored values with the host profile.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
            restoringState = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Listeners are assigned only when attached to an Activity.
        if (context instanceof Activity){
            Activity activity = (Activity) context;
            try {
                submitListener = (SubmitListener) activity;
                contactListener = (ContactSelectedListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnSubmitListener and "
                            + "OnContactSelectedListener");
            }
        }
    }

    public interface SubmitListener {
        /**
         * Method to implement by the host activity to get notified when the
         * user submits the form.
         *
         * @param profile Bundle with the comments and contact details.
         */
        void onSubmit(Bundle profile);
    }

    public interface ContactSelectedListener {
        /**
         * Method to implement by the host activity to get notified when the
         * contact field has been clicked.
         */
        void onContactSelected();
    }

    /**
     * A null bundle changes no field. A present bundle missing a key sets that field to null,
     * since no default is given.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                comments = savedInstanceState.getString("comments");
            } catch (Exception e)
            {
                // A failure reading comments is logged, and the contact fields are still restored.
                ErrorLogger.getInstance().logException(e);
            }

        }

        if (savedInstanceState != null) {
            firstName = savedInstanceState.getString("firstName");
            lastName = savedInstanceState.getString("lastName");
            phone = savedInstanceState.getString("phone");
            email = savedInstanceState.getString("email");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Same keys as onSaveInstanceState, but here a missing key yields "".
        if (savedInstanceState != null) {
            // profile
            firstName = savedInstanceState.getString("firstName" ,
                    "");

            lastName = savedInstanceState.getString("lastName" ,
                    "");

            phone = savedInstanceState.getString("phone" ,
                    "");

            email = savedInstanceState.getString("email" ,
                    "");

            // comments
            comments = savedInstanceState.getString("comments" ,
                    "");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(gov.ny.thruway.nysta.R.layout.fragment_contact_entry,
                container, false);

        // Allow only US-ASCII characters
        TextInputEditText issueText = view.findViewById(gov.ny.thruway.nysta.R.id.comments_text);
        issueText.setFilters(new InputFilter[] { new AsciiInputFilter(Charset.forName("US-ASCII").newEncoder() )});

        TextInputLayout contact = view.findViewById(gov.ny.thruway.nysta.R.id.contact_text);
        // The contact field is edited through the host, so its TextInputLayout must wrap an
        // EditText.
        contact.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactListener.onContactSelected();
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(gov.ny.thruway.nysta.R.menu.issue_actions, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false when validation fails or for any other item, and true after onSubmit.
        if (item.getItemId() == gov.ny.thruway.nysta.R.id.action_submit) {
            boolean passedValidation = true;

            View view = getView();
            if (view != null) {
                // Comment validation
                TextInputLayout commentsError = view.findViewById(gov.ny.thruway.nysta.R.id.comments_layout);
                TextInputEditText commentEntry = view.findViewById(gov.ny.thruway.nysta.R.id.comments_text);
                // A comment of only whitespace counts as empty.
                if (commentEntry.getText() == null || commentEntry.getText().toString().trim().equals("")) {
                    commentsError.setError(getString(gov.ny.thruway.nysta.R.string.required_field));
                    passedValidation = false;
                }
                else {
                    commentsError.setError(null);
                }

                // Contact info validation
                TextInputLayout contactError = view.findViewById(gov.ny.thruway.nysta.R.id.contact_text);
                // Phone or email is required; names alone do not pass. This checks the fields, not
                // the text shown in the contact view.
                if ((phone == null || phone.trim().equals(""))
                        && (email == null || email.trim().equals(""))) {
                    contactError.setError(getString(gov.ny.thruway.nysta.R.string.contact_required));
                    passedValidation = false;
                }
                else {
                    contactError.setError(null);
                }
            }

            // Both checks run before this return, so both errors can show at once.
            if (!passedValidation) return false;

            // Report the submission comment and profile information back to the
            // parent activity.
            Bundle profile = new Bundle();
            if (view != null) {
                // The comment is taken untrimmed from the view at submit time.
                comments = ((TextInputEditText) view.findViewById(gov.ny.thruway.nysta.R.id.comments_text)).getText().toString();
            }
            // Keys must match those SubmissionConfirmFragment reads and those read from buildProfileBundle
            // in onResume.
            profile.putString("Comments", comments);
            profile.putString("ProfileFirstName", firstName);
            profile.putString("ProfileLastName", lastName);
            profile.putString("ProfilePhone", phone);
            profile.putString("ProfileEmail", email);

            submitListener.onSubmit(profile);

            return true;
        }

        return false;
    }

    @Override
    public void onPause() {
        View view = getView();
        if (view != null) {
            // Keeps the typed comment so onResume can put it back into the view.
            comments = ((TextInputEditText) view.findViewById(gov.ny.thruway.nysta.R.id.comments_text)).getText().toString();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        AppCompatActivity hostActivity = (AppCompatActivity) getActivity();
        if (hostActivity != null) {
            ActionBar actionBar = hostActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(gov.ny.thruway.nysta.R.string.contact_thruway));
                actionBar.setHomeAsUpIndicator(0);
            }

            // Load the profile unless the state was restored
            if (!restoringState) {
                // With null this changes no field, so comments keep their last value while the
                // contact fields reload below.
                restoreState(null);

                // buildProfileBundle must return a non-null Bundle.
                Bundle profile = ((ContactActivity)hostActivity).buildProfileBundle();
                firstName = profile.getString("ProfileFirstName" ,
                        "");

                lastName = profile.getString("ProfileLastName" ,
                        "");

                phone = profile.getString("ProfilePhone" ,
                        "");

                email = profile.getString("ProfileEmail" ,
                        "");
            }

            // Update views
            View view = getView();
            if (view != null) {
                // Comments
                TextInputEditText commentEntry = view.findViewById(gov.ny.thruway.nysta.R.id.comments_text);
                commentEntry.setText(comments == null ? "" : comments);

                // Contact info
                TextInputLayout issueContact = view.findViewById(gov.ny.thruway.nysta.R.id.contact_text);
                // The field counts as empty only when all four parts are blank.
                boolean empty = firstName == null || firstName.trim().equals("");
                empty = empty && (lastName == null || lastName.trim().equals(""));
                empty = empty && (phone == null || phone.trim().equals(""));
                empty = empty && (email == null || email.trim().equals(""));
                // Order is name, email, phone. With first "A", no last name, email "a@b" and no
                // phone, the text is "A\na@b". Null clears the field.
                String contactText = empty ? null :
                        TextUtils.join("\n",
                                new ArrayList<String>(){{
                                    for(String item : new String[] {(firstName + " " + lastName).trim(), email, phone}) {
                                    if(!item.equals("")) {
                                        add(item);
                                    }
                                }
                                }});
                issueContact.getEditText().setText(contactText);
            }

            // Cleared so later calls reload the profile from the host.
            restoringState = false;
        }
    }

    /**
     * Keys must match those read in restoreState and onCreate. The comment is refreshed from the view
     * before saving.
     */
    @Override public void onSaveInstanceState(Bundle savedInstanceState) {
        // Read fields in case they haven't already
        View view = getView();
        if (view != null) {
            comments = ((TextInputEditText) view.findViewById(gov.ny.thruway.nysta.R.id.comments_text)).getText().toString();
        }

        // Save fields
        savedInstanceState.putString("firstName", firstName);
        savedInstanceState.putString("lastName", lastName);
        savedInstanceState.putString("phone", phone);
        savedInstanceState.putString("email", email);
        savedInstanceState.putString("comments", comments);
    }
}
