/*
 * Shows the about screen: a toolbar with a white back arrow that closes the screen, the installed
 * version name read from the package manager, and a handler that opens this app's store listing.
 * onCreate builds the view once, and goToPlayStore runs only when the user triggers it.
 */
package gov.ny.thruway.nysta;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeCompat;

import androidx.core.graphics.BlendModeColorFilterCompat;

public class AboutActivity extends AppCompatActivity
{
    /**
     * Builds a store listing web link from this package's name. When the com.android.vending
     * package has a launch intent that resolves to an activity, the view intent is pinned to that
     * package so the link opens there. Otherwise any app that handles the link, such as a browser,
     * receives it.
     */
    public void goToPlayStore(View view)
    {
        String uri = "https://play.google.com/store/apps/details?id=" + getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        PackageManager pm = getPackageManager();
        Intent marketIntent = pm.getLaunchIntentForPackage("com.android.vending");
        boolean marketFound = false;

        // check that some activity can handle the Play Store launch intent
        if(marketIntent != null)
        {
            // MATCH_DEFAULT_ONLY counts only activities that can take an implicit intent, so a
            // launch intent with no usable handler leaves marketFound false.
            marketFound = pm.queryIntentActivities(marketIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
        }

        if(marketFound)
        {
            // open the link in Google Play
            intent.setPackage("com.android.vending");
        }

        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Set up the toolbar as the action bar with a white navigation icon
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if(ab != null)
        {
            ab.setDisplayHomeAsUpEnabled(true);
            Drawable arrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24dp);
            // SRC_ATOP paints white only where the arrow is drawn, so its shape and transparency
            // are kept.
            arrow.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(this, R.color.white), BlendModeCompat.SRC_ATOP));
            ab.setHomeAsUpIndicator(arrow);
            ab.setDisplayShowHomeEnabled(true);
            ab.setElevation(0);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AboutActivity.this.finish();
            }
        });

        // Display app version info
        TextView version = findViewById(R.id.version);
        // The catch covers a failed package lookup; the text then shows the unknown-version string
        // instead of a version name.
        try
        {
            String v = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            version.setText(getString(R.string.version_name, v));
        }
        catch (Exception ex)
        {
            version.setText(getString(R.string.unknown_version));
        }
    }
}
