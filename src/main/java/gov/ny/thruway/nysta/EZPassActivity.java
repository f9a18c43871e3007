/*
 * Shows a menu of rows, each of which opens a fixed web page through an intent built by
 * AppUtils.buildOpenUrlIntent, with this activity as context. All the wiring happens in onCreate,
 * and the toolbar's navigation button closes the screen.
 */
package gov.ny.thruway.nysta;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.AppUtils;

/**
 * Holds no state of its own; each row listener captures only its hard-coded address.
 */
public class EZPassActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezpass);

        // sets up app bar toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is shown here, unlike the contact screen, which uses the theme's default
            // up indicator without a title.
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // finish returns the user to whichever activity started this one, rather than navigating
        // to a fixed parent.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // None of the lookups is null-checked, so the layout must contain every row id or onCreate
        // throws a NullPointerException.
        LinearLayout signUp = findViewById(R.id.sign_up);
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built only when the row is tapped, so nothing is resolved or
                // loaded until then.
                String url = "https://www.thruway.ny.gov/ezpass/signup.html";
                startActivity(AppUtils.buildOpenUrlIntent(url, EZPassActivity.this));
            }
        });

        LinearLayout accessAccount = findViewById(R.id.access_account);
        accessAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://www.e-zpassny.com/vector/account/home/accountLogin.do";
                startActivity(AppUtils.buildOpenUrlIntent(url, EZPassActivity.this));
            }
        });

        LinearLayout discounts = findViewById(R.id.discounts);
        discounts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://www.thruway.ny.gov/ezpass/discount.html";
                startActivity(AppUtils.buildOpenUrlIntent(url, EZPassActivity.this));
            }
        });

        LinearLayout retailers = findViewById(R.id.retailers);
        retailers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://www.thruway.ny.gov/ezpass/otg/index.html";
                startActivity(AppUtils.buildOpenUrlIntent(url, EZPassActivity.this));
            }
        });

        LinearLayout tollsByMail = findViewById(R.id.tolls_by_mail);
        tollsByMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row and the next go to a separate site; the remaining rows follow the same
                // pattern with their own fixed addresses.
                String url = "https://www.tollsbymailny.com";
                startActivity(AppUtils.buildOpenUrlIntent(url, EZPassActivity.this));
            }
        });

        LinearLayout tbmInfo = findViewById(R.id.tbm_info);
        tbmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://www.tollsbymailny.com/en/about/about.shtml";
                startActivity(AppUtils.buildOpenUrlIntent(url, EZPassActivity.this));
            }
        });

        LinearLayout avoidPenalties = findViewById(R.id.avoid_penalties);
        avoidPenalties.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://www.thruway.ny.gov/travelers/tolls/cashless-tolls.html";
                startActivity(AppUtils.buildOpenUrlIntent(url, EZPassActivity.this));
            }
        });

        LinearLayout updateDmv = findViewById(R.id.update_dmv_address);
        updateDmv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This address is on a different public site again, reached the same way as the
                // other rows.
                String url = "https://dmv.ny.gov/address-change/change-address-my-license-registrations";
                startActivity(AppUtils.buildOpenUrlIntent(url, EZPassActivity.this));
            }
        });

    }
}
