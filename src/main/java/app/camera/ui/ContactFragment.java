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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.nio.charset.Charset;

/**
 * Edits the contact fields, prefilled from the arguments. On save it hands the values to the host
 * through ContactSavedListener.
 */
public class ContactFragment extends b.l.b.m {

    public ContactSavedListener listener;
    public String firstName;
    public String lastName;
    public String phoneNumber;
    public String email;


    @Override
    public void Z(Context context) {
        super.Z(context);
        // Only Activity contexts are checked. Such a host must implement ContactSavedListener, or
        // attaching fails.
        if( context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                this.listener = (ContactSavedListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnContactSavedListener");
            }
        }
    }

    @Override
    public void c0(Bundle savedInstanceState) {
        super.c0(savedInstanceState);
        Q0(true);
    }

    @Override
    public void f0(Menu menu, MenuInflater inflater) {
        inflater.inflate(gov.ny.thruway.nysta.R.menu.profile_actions, menu);
    }

    @Override
    public View g0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(gov.ny.thruway.nysta.R.layout.fragment_contact, container, false);
        final EditText firstName = (TextInputEditText) v.findViewById(gov.ny.thruway.nysta.R.id.first_name);
        final EditText lastName = (TextInputEditText) v.findViewById(gov.ny.thruway.nysta.R.id.last_name);
        final EditText phoneNumber = (TextInputEditText) v.findViewById(gov.ny.thruway.nysta.R.id.phone_number);
        // The phone formatter is attached even without arguments.
        if (phoneNumber != null) {
            phoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        }
        final EditText email = (TextInputEditText) v.findViewById(gov.ny.thruway.nysta.R.id.email_address);

        // Without arguments the fields stay empty and no ASCII filters are installed.
        Bundle bundle = this.r;
        if (bundle != null) {
            String localFirstName = bundle.getString("ProfileFirstName", "");
            this.firstName = localFirstName;

            String localLastName = bundle.getString("ProfileLastName", "");
            this.lastName = localLastName;

            String localPhoneNumber = bundle.getString("ProfilePhone", "");
            this.phoneNumber = localPhoneNumber;

            String localEmail = bundle.getString("ProfileEmail", "");
            this.email = localEmail;
            // The save checkbox defaults to checked when the argument is absent.
            Boolean localSaveContact = bundle.getBoolean("SaveContact", true);

            CheckBox saveContact = (CheckBox) v.findViewById(gov.ny.thruway.nysta.R.id.check_save_to_profile);

            if (firstName != null) {
                firstName.setText(localFirstName);
                // setFilters replaces any filters the layout already set, such as a length limit.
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
    public boolean p0(MenuItem item) {
        if (item.getItemId() == gov.ny.thruway.nysta.R.id.action_save) {
            View m = this.R;
            if (m != null) {
                EditText firstName = (TextInputEditText) m.findViewById(gov.ny.thruway.nysta.R.id.first_name);
                // The lookups are not null-checked, so the layout must contain all of these ids.
                this.firstName = firstName.getText().toString();
                EditText lastName = (TextInputEditText) m.findViewById(gov.ny.thruway.nysta.R.id.last_name);
                this.lastName = lastName.getText().toString();
                EditText phoneNumber = (TextInputEditText) m.findViewById(gov.ny.thruway.nysta.R.id.phone_number);
                this.phoneNumber = phoneNumber.getText().toString();
                EditText emailAddress = (TextInputEditText) m.findViewById(gov.ny.thruway.nysta.R.id.email_address);
                this.email = emailAddress.getText().toString();
                CheckBox saveContact = (CheckBox) m.findViewById(gov.ny.thruway.nysta.R.id.check_save_to_profile);
                // Check for a valid email and/or phone number
                boolean isEmailAndPhoneValid = true;
                View view = this.R;
                // reset error messages
                if (view != null) {
                    ((TextInputLayout) view.findViewById(gov.ny.thruway.nysta.R.id.email_address_holder)).setError(null);
                    ((TextInputLayout) view.findViewById(gov.ny.thruway.nysta.R.id.phone_number_holder)).setError(null);
                }
                // A blank email passes; only a non-blank one is pattern-checked. Both fields are
                // checked before returning, so both errors can show at once.
                if (this.email != null && !this.email.trim().equals("") && !Patterns.EMAIL_ADDRESS.matcher(this.email).matches()) {
                    if (view != null) {
                        ((TextInputLayout) view.findViewById(gov.ny.thruway.nysta.R.id.email_address_holder)).setError(this.P(gov.ny.thruway.nysta.R.string.invalid_email));
                    }
                    isEmailAndPhoneValid = false;
                }
                if (this.phoneNumber != null && !this.phoneNumber.trim().equals("") && !Patterns.PHONE.matcher(this.phoneNumber).matches()) {
                    if (view != null) {
                        ((TextInputLayout) view.findViewById(gov.ny.thruway.nysta.R.id.phone_number_holder)).setError(this.P(gov.ny.thruway.nysta.R.string.invalid_phone));
                    }
                    isEmailAndPhoneValid = false;
                }
                // if any errors, return
                if (!isEmailAndPhoneValid) return false;

                // save to the default profile
                if (saveContact.isChecked()) {
                    // Only a checked box writes the profile, but the values are always sent back.
                    // apply() writes asynchronously.
                    SharedPreferences settings = b.s.j_2.a(this.w());
                    SharedPreferences.Editor prefEditor = settings.edit();
                    prefEditor.putString("ProfileFirstName", this.firstName);
                    prefEditor.putString("ProfileLastName", this.lastName);
                    prefEditor.putString("ProfilePhone", this.phoneNumber);
                    prefEditor.putString("ProfileEmail", this.email);
                    prefEditor.apply();
                }
                // The same keys are used for the arguments, the preferences and the result, so a
                // result bundle can prefill the fragment again.
                Bundle extras = new Bundle();
                extras.putString("ProfileFirstName", this.firstName);
                extras.putString("ProfileLastName", this.lastName);
                extras.putString("ProfilePhone", this.phoneNumber);
                extras.putString("ProfileEmail", this.email);
                extras.putBoolean("SaveContact", saveContact.isChecked());

                // Hides the keyboard before handing the result over.
                if (r() != null && r().getWindow() != null && r().getWindow().getDecorView() != null) {
                    final InputMethodManager imm = (InputMethodManager) r().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(r().getWindow().getDecorView().getWindowToken(), 0);
                }

                //send back
                listener.onContactSaved(extras);
            }
        }
        // Returns false even after a save has been handled.
        return false;
    }


    @Override
    public void w0() {
        P = true;
        b.b.c.n activity = (b.b.c.n) this.r();
        if (activity != null) {
            b.b.c.a_2 bar = activity.M();
            // the action bar may be missing
            if (bar != null) {
                bar.x(this.P(gov.ny.thruway.nysta.R.string.contact_information));
                // Clears any subtitle left by a previous screen.
                bar.w(null);
                final Drawable upArrow = b.h.c.a_2.c_2.b(this.w(), gov.ny.thruway.nysta.R.drawable.material_ic_up_24dp);
                // Tints the up arrow white with SRC_ATOP.
                upArrow.setColorFilter(b.h.b.e_2.m(b.h.c.a_2.b(this.w(), gov.ny.thruway.nysta.R.color.white), b.h.d.a_2.SRC_ATOP));
                bar.u(upArrow);
                bar.r(0.0f);
            }
        }
    }

    public interface ContactSavedListener {
        void onContactSaved(Bundle extras);
    }
}
