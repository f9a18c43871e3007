/*
 * Shows the terms text and enables Agree only when the checkbox is checked and scrolledToEnd is
 * true. After the first layout, scrolledToEnd is set when the text fits without scrolling. Agree
 * records acceptance in default preferences under "firstLaunch" and opens MainActivity; Decline
 * sends the user to the home screen. Both finish this activity.
 */
package gov.ny.thruway.nysta;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

public class LegalActivity extends AppCompatActivity implements ExtendedScrollView.ScrollViewListener {

    public ExtendedScrollView scrollView;
    public boolean scrolledToEnd = false;
    public boolean checkboxChecked = false;

    /**
     * Looks the button up on each call instead of caching it.
     */
    public final void setAgreeEnabled(boolean enabled) {
        Button buttonAgree = findViewById(R.id.legal_agree);
        buttonAgree.setEnabled(enabled);
    }

    public void onDecline(View view) {

        // ACTION_MAIN with CATEGORY_HOME opens the device's home screen; preferences are not
        // written on this path.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMain);
        finish();
    }

    public void onAgree(View view) {

        // Save the "firstLaunch" flag in shared preferences to indicate that
        // the terms have been accepted
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // apply writes in the background, so MainActivity may start before the value reaches disk.
        editor.putBoolean("firstLaunch", false);
        editor.apply();

        // Open the MainActivity
        Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(mainActivity);
        finish();
    }

    public void onCheckboxClicked(View view) {
        // Is the view now checked?
        checkboxChecked = ((CheckBox) view).isChecked();
        if (checkboxChecked && scrolledToEnd) {
            setAgreeEnabled(true);
        } else {
            setAgreeEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the title
            actionBar.setDisplayShowTitleEnabled(true);
        }

        scrollView = findViewById(R.id.legal_scroll);
        scrollView.setScrollViewListener(this);
        // Runs once, after the first layout, and then removes itself so later layouts do not
        // repeat the check.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = scrollView.getMeasuredHeight();
                int childHeight = scrollView.getChildAt(0).getHeight();
                // For example, a 1600 px viewport around 1200 px of text gives 400 ≥ 0, so the
                // text counts as read. When the text is taller, nothing changes here.
                if (height - childHeight >= 0) {
                    // User doesn't have to scroll to read the complete text...
                    scrolledToEnd = true;
                    findViewById(R.id.agree_checkbox).setEnabled(true);
                    // Covers the case where the box was already checked before this layout pass
                    // ran.
                    if (checkboxChecked) {
                        Button buttonAgree = findViewById(R.id.legal_agree);
                        buttonAgree.setEnabled(true);
                    }
                }
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
}
