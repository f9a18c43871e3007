/*
 * Shows an edit screen for first name, last name, phone and email, filled from the fragment
 * arguments, and hands the edited values back to the host activity. Arguments use the keys
 * ProfileFirstName, ProfileLastName, ProfilePhone, ProfileEmail and SaveContact. Tapping the save
 * action reads the fields, checks the email and phone, and may write the four strings to default
 * shared preferences under those same keys. Either way it passes a Bundle with all five keys to
 * the activity's ContactSavedListener. The host activity must implement that interface, and
 * onAttach enforces this before any save can happen.
 */
package app.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputFilter;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.nio.charset.Charset;

public class ContactFragment extends Fragment {

    /**
     * Set in onAttach from the host activity and called once per successful save.
     */
    public ContactSavedListener listener;
    /**
     * These four fields hold the values loaded from the arguments in onCreateView, then the values
     * read from the fields when the user saves.
     */
    public String firstName;
    public String lastName;
    public String phoneNumber;
    public String email;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast happens only when the context is an Activity; otherwise listener stays unset.
        if( context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                this.listener = (ContactSavedListener) activity;
            } catch (ClassCastException e) {
                // Rethrows with a message naming the activity and the required interface, so a
                // wrongly wired host fails as soon as the fragment is attached.
                throw new ClassCastException(activity.toString()
                        + " must implement OnContactSavedListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(gov.ny.thruway.nysta.R.menu.profile_actions, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(gov.ny.thruway.nysta.R.layout.fragment_contact, container, false);
        final EditText firstName = (TextInputEditText) v.findViewById(gov.ny.thruway.nysta.R.id.first_name);
        final EditText lastName = (TextInputEditText) v.findViewById(gov.ny.thruway.nysta.R.id.last_name);
        final EditText phoneNumber = (TextInputEditText) v.findViewById(gov.ny.thruway.nysta.R.id.phone_number);
        if (phoneNumber != null) {
            // The formatter is added before the saved number is set below, so the loaded number is
            // formatted too.
            phoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        }
        final EditText email = (TextInputEditText) v.findViewById(gov.ny.thruway.nysta.R.id.email_address);

        // Without arguments the fields stay as the layout leaves them and get no ASCII filter.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String localFirstName = bundle.getString("ProfileFirstName", "");
            this.firstName = localFirstName;

            String localLastName = bundle.getString("ProfileLastName", "");
            this.lastName = localLastName;

            String localPhoneNumber = bundle.getString("ProfilePhone", "");
            this.phoneNumber = localPhoneNumber;

            String localEmail = bundle.getString("ProfileEmail", "");
            this.email = localEmail;
            // The checkbox defaults to checked when the key is absent.
            Boolean localSaveContact = bundle.getBoolean("SaveContact", true);

            CheckBox saveContact = (CheckBox) v.findViewById(gov.ny.thruway.nysta.R.id.check_save_to_profile);

            if (firstName != null) {
                firstName.setText(localFirstName);
                // setFilters replaces the field's whole filter array, so any filter declared in
                // the layout for this field no longer applies.
                firstName.setFilters(new InputFilter[]{new AsciiInputFilter(Charset.forName("US-ASCII").newEncoder())});
            }
            if (lastName != null) {
                lastName.setText(localLastName);
                lastName.setFilters(new InputFilter[]{new AsciiInputFilter(Charset.forName("US-ASCII").newEncoder())});
            }
            if (phoneNumber != null) {
                phoneNumber.setText(localPhoneNumber);
                phoneNumber.setFilters(new InputFilter[]{new AsciiInputFilter(Charset.forName("US-ASCII").newEncoder())});
            }
            if (email != null) {
                email.setText(localEmail);
                email.setFilters(new InputFilter[]{new AsciiInputFilter(Charset.forName("US-ASCII").newEncoder())});
            }
            if (saveContact != null) {
                saveContact.setChecked(localSaveContact);
            }
        }

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every path through this method returns false, whether the save succeeds, fails
        // validation or another item is chosen.
        if (item.getItemId() == gov.ny.thruway.nysta.R.id.action_save) {
            View root = this.getView();
            if (root != null) {
                EditText firstName = (TextInputEditText) root.findViewById(gov.ny.thruway.nysta.R.id.first_name);
                // Each field is read straight from the live view, so what the user typed wins over
                // any values loaded earlier.
                this.firstName = firstName.getText().toString();
                EditText lastName = (TextInputEditText) root.findViewById(gov.ny.thruway.nysta.R.id.last_name);
                this.lastName = lastName.getText().toString();
                EditText phoneNumber = (TextInputEditText) root.findViewById(gov.ny.thruway.nysta.R.id.phone_number);
                this.phoneNumber = phoneNumber.getText().toString();
                EditText emailAddress = (TextInputEditText) root.findViewById(gov.ny.thruway.nysta.R.id.email_address);
                this.email = emailAddress.getText().toString();
                CheckBox saveContact = (CheckBox) root.findViewById(gov.ny.thruway.nysta.R.id.check_save_to_profile);
                // Check for a valid email and/or phone number
                boolean isEmailAndPhoneValid = true;
                // Looks up the same root again; both lookups give the same view.
                View view = this.getView();
                // reset error messages
                if (view != null) {
                    ((TextInputLayout) view.findViewById(gov.ny.thruway.nysta.R.id.email_address_holder)).setError(null);
                    ((TextInputLayout) view.findViewById(gov.ny.thruway.nysta.R.id.phone_number_holder)).setError(null);
                }
                // An empty or whitespace-only email is allowed; only a non-blank value must match
                // the email pattern. For example, "a@b" gets an error, while "" is accepted.
                if (this.email != null && !this.email.trim().equals("") && !Patterns.EMAIL_ADDRESS.matcher(this.email).matches()) {
                    if (view != null) {
                        ((TextInputLayout) view.findViewById(gov.ny.thruway.nysta.R.id.email_address_holder)).setError(this.getString(gov.ny.thruway.nysta.R.string.invalid_email));
                    }
                    isEmailAndPhoneValid = false;
                }
                // The phone is checked the same way, and independently of the email, so both
                // errors can show at once.
                if (this.phoneNumber != null && !this.phoneNumber.trim().equals("") && !Patterns.PHONE.matcher(this.phoneNumber).matches()) {
                    if (view != null) {
                        ((TextInputLayout) view.findViewById(gov.ny.thruway.nysta.R.id.phone_number_holder)).setError(this.getString(gov.ny.thruway.nysta.R.string.invalid_phone));
                    }
                    isEmailAndPhoneValid = false;
                }
                // if any errors, return
                if (!isEmailAndPhoneValid) return false;

                // save to the default profile
                if (saveContact.isChecked()) {
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getContext());
                    SharedPreferences.Editor prefEditor = settings.edit();
                    prefEditor.putString("ProfileFirstName", this.firstName);
                    prefEditor.putString("ProfileLastName", this.lastName);
                    prefEditor.putString("ProfilePhone", this.phoneNumber);
                    prefEditor.putString("ProfileEmail", this.email);
                    // apply() writes in the background, so the listener is called without waiting
                    // for the write to finish.
                    prefEditor.apply();
                }
                Bundle extras = new Bundle();
                extras.putString("ProfileFirstName", this.firstName);
                extras.putString("ProfileLastName", this.lastName);
                extras.putString("ProfilePhone", this.phoneNumber);
                extras.putString("ProfileEmail", this.email);
                extras.putBoolean("SaveContact", saveContact.isChecked());

                // Hides the keyboard before control goes back to the activity.
                if (getActivity() != null && getActivity().getWindow() != null && getActivity().getWindow().getDecorView() != null) {
                    final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                }

                //send back
                listener.onContactSaved(extras);
            }
        }
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The cast assumes the host is an AppCompatActivity; activity is null only when the
        // fragment is detached.
        AppCompatActivity activity = (AppCompatActivity) this.getActivity();
        if (activity != null) {
            ActionBar bar = activity.getSupportActionBar();
            // the action bar may be missing
            if (bar != null) {
                bar.setTitle(this.getString(gov.ny.thruway.nysta.R.string.contact_information));
                bar.setSubtitle(null);
                final Drawable upArrow = ContextCompat.getDrawable(this.getContext(), gov.ny.thruway.nysta.R.drawable.material_ic_up_24dp);
                // Tints the up arrow white using SRC_ATOP blending, which keeps the icon's shape
                // and replaces its colour.
                upArrow.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(this.getContext(), gov.ny.thruway.nysta.R.color.white), BlendModeCompat.SRC_ATOP));
                bar.setHomeAsUpIndicator(upArrow);
                // Zero elevation removes the action bar shadow while this screen is shown.
                bar.setElevation(0.0f);
            }
        }
    }

    /**
     * Implemented by the host activity; the bundle carries the four strings and the SaveContact
     * flag.
     */
    public interface ContactSavedListener {
        void onContactSaved(Bundle extras);
    }
}
