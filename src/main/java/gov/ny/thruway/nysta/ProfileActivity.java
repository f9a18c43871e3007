/*
 * Profile editing form whose values live in the default SharedPreferences under four keys: first
 * name, last name, email and phone. onCreate fills the fields from those keys. The toolbar's back
 * icon compares the field text with the stored values and either finishes or offers to save or
 * discard. The save menu action and the dialog's save button both go through saveProfile, which
 * validates email and phone, writes all four keys and shows a confirmation whose OK button
 * finishes.
 */
package gov.ny.thruway.nysta;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class ProfileActivity extends AppCompatActivity {
    public TextInputEditText firstNameField;
    public TextInputEditText lastNameField;
    public TextInputEditText emailField;
    public TextInputEditText phoneField;

    public SharedPreferences preferences;

    /**
     * Positive button of the unsaved-changes dialog. It dismisses that dialog before saving,
     * because a successful save opens its own confirmation dialog. It is cleared in onDestroy.
     */
    public DialogInterface.OnClickListener saveChangesListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            saveProfile();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            // The up-indicator drawable is tinted white with SRC_ATOP before being installed.
            Drawable upDrawable = ContextCompat.getDrawable(this, 2131230954);

            upDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(this, R.color.white), BlendModeCompat.SRC_ATOP));

            actionBar.setHomeAsUpIndicator(upDrawable);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setElevation(0);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstName = firstNameField.getText().toString();
                String lastName = lastNameField.getText().toString();
                String email = emailField.getText().toString();
                String phone = phoneField.getText().toString();

                // Each stored value defaults to "", so an untouched empty form finishes at once.
                // Example: with "Ann" stored and "Ann " in the field, the strings differ and the
                // dialog appears.
                if (firstName.equals(preferences.getString("ProfileFirstName", "")) &&
                    lastName.equals(preferences.getString("ProfileLastName", "")) &&
                    email.equals(preferences.getString("ProfileEmail", "")) &&
                    phone.equals(preferences.getString("ProfilePhone", ""))) {
                    finish();
                } else {
                    AlertDialog.Builder saveChangesDialog = new AlertDialog.Builder(ProfileActivity.this);

                    // Set the dialog message directly on the builder's parameters
                    saveChangesDialog.setMessage(R.string.unsaved_changes);

                    saveChangesDialog.setPositiveButton(R.string.save_changes, saveChangesListener)
                        .setNegativeButton(R.string.discard_changes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Discarding finishes without writing anything.
                                finish();
                            }
                        });

                    saveChangesDialog.show();
                }
            }
        });

        firstNameField = findViewById(R.id.first_name);
        lastNameField = findViewById(R.id.last_name);
        emailField = findViewById(R.id.email_address);
        phoneField = findViewById(R.id.phone_number);

        // Added before the stored phone is set, so the loaded value also passes through the
        // watcher.
        phoneField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        // Assigned in onCreate before any click can reach the navigation listener, which reads it.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        firstNameField.setText(preferences.getString("ProfileFirstName", ""));
        lastNameField.setText(preferences.getString("ProfileLastName", ""));
        emailField.setText(preferences.getString("ProfileEmail", ""));
        phoneField.setText(preferences.getString("ProfilePhone", ""));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_actions, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        saveChangesListener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // The superclass handler runs only after a successful save, and false is returned
            // either way. Leaving the screen comes from the confirmation dialog's OK button.
            if (saveProfile()) {
                super.onOptionsItemSelected(item);
            }

            return false;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns true only when both checks pass and the values were written. Error messages are
     * cleared first, so errors from an earlier attempt do not linger.
     */
    public final boolean saveProfile() {
        String email = emailField.getText().toString();
        String phone = phoneField.getText().toString();
        boolean validInput = true;

        ((TextInputLayout) findViewById(R.id.email_address_holder)).setError(null);
        ((TextInputLayout) findViewById(R.id.phone_number_holder)).setError(null);

        if (!email.trim().equals("") && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            validInput = false;
            ((TextInputLayout) findViewById(R.id.email_address_holder)).setError(getString(R.string.invalid_email));
        }

        // Checked even when the email failed, so both errors can show at once.
        if (!phone.trim().equals("") && !Patterns.PHONE.matcher(phone).matches()) {
            validInput = false;
            ((TextInputLayout) findViewById(R.id.phone_number_holder)).setError(getString(R.string.invalid_phone));
        }

        if (validInput) {
            // Reloads the preferences if the field is unset.
            if (preferences == null) {
                preferences = PreferenceManager.getDefaultSharedPreferences(this);
            }

            SharedPreferences.Editor editor = preferences.edit();

            // The raw field text is stored untrimmed, so a whitespace-only email passes validation
            // and is saved as-is.
            editor.putString("ProfileFirstName", firstNameField.getText().toString());
            editor.putString("ProfileLastName", lastNameField.getText().toString());
            editor.putString("ProfileEmail", emailField.getText().toString());
            editor.putString("ProfilePhone", phoneField.getText().toString());

            // apply commits in memory at once and writes to disk in the background.
            editor.apply();

            AlertDialog.Builder confirmationMessage = new AlertDialog.Builder(this);

            // Set the dialog message directly on the builder's parameters
            confirmationMessage.setMessage(R.string.profile_save_confirmation);

            confirmationMessage.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Acknowledging the confirmation closes the profile screen.
                        finish();
                    }
                });

            confirmationMessage.show();

            return true;
        } else {
            return false;
        }
    }
}
