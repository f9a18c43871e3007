/*
 * Launch screen that updates the security provider through Play services, routes to the next
 * screen based on a stored preference, and then closes itself. It runs all of its work in onCreate
 * and never stays on screen for long.
 */
package gov.ny.thruway.nysta;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.security.ProviderInstaller;

/**
 * Provides an entry point for the app.
 * <p>
 * Shows the legal screen on first launch,
 * otherwise the main screen.
 *
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // Asks Play services to install or update the security provider before any network
            // use. If this fails, finish only marks the activity for closing, and the routing
            // below still runs.
            ProviderInstaller.installIfNeeded(this.getApplicationContext());
        } catch (Exception e) {
             this.finish();
        }

        // If the key is missing, the default of true applies, so a fresh install is sent to
        // LegalActivity.
        Boolean firstLaunch = settings.getBoolean("firstLaunch", true);
        if (firstLaunch) {
            Intent legalIntent = new Intent(getApplicationContext(), LegalActivity.class);
            startActivity(legalIntent);
        }
        else {
            Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(mainIntent);
        }

        // Finishing the splash removes it from the back stack, so pressing back on the next screen
        // does not return here.
        this.finish();
    }
}
