/*
 * Shows one toll help page chosen by the integer "helpTopic" extra: 0 for vehicle type, 1 for
 * height and 2 for axles. Any other value, including -1 when the extra is missing, leaves the
 * container empty. The toolbar arrow and Back both finish the activity.
 */
package gov.ny.thruway.nysta;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.toll.help.AxlesHelpFragment;
import app.toll.help.HeightHelpFragment;
import app.toll.help.VehicleTypeHelpFragment;

public class HelpActivity extends AppCompatActivity {

    /**
     * If there is no intent, this keeps Java's default of 0, which selects the vehicle type page.
     */
    public int helpTopic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflate the layout
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // Set the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Show the "back" navigation arrow
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Make the icon white
            Drawable drawable = ContextCompat.getDrawable(this, 2131230954);
            drawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(this, R.color.white), BlendModeCompat.SRC_ATOP));
            actionBar.setHomeAsUpIndicator(drawable);

            // Show the custom toolbar items
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Handle back button navigation
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes outright, without popping the back stack entry added below.
                finish();
            }
        });

        // Retrieve the help topic from the intent
        Intent intent = getIntent();
        if (intent != null) {
            helpTopic = intent.getIntExtra("helpTopic", -1);
        }
        // Each case replaces the container with one page and adds a back stack entry; Back still
        // finishes the activity rather than popping it.
        switch (helpTopic) {
            case 0:
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                VehicleTypeHelpFragment vehicleTypeFrag = new VehicleTypeHelpFragment();
                ft.replace(R.id.fragment_container, vehicleTypeFrag);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case 1:
                FragmentManager fm1 = getSupportFragmentManager();
                FragmentTransaction ft1 = fm1.beginTransaction();
                HeightHelpFragment heightFrag = new HeightHelpFragment();
                ft1.replace(R.id.fragment_container, heightFrag);
                ft1.addToBackStack(null);
                ft1.commit();
                break;
            case 2:
                FragmentManager fm2 = getSupportFragmentManager();
                FragmentTransaction ft2 = fm2.beginTransaction();
                AxlesHelpFragment axlesFrag = new AxlesHelpFragment();
                ft2.replace(R.id.fragment_container, axlesFrag);
                ft2.addToBackStack(null);
                ft2.commit();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The topic page is the only fragment, so Back closes the screen as the arrow does.
        finish();
    }

}
