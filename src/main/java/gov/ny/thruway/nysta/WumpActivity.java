package gov.ny.thruway.nysta;

import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.ErrorLogger;

/**
 * Displays the page at the url passed in the intent in a web view
 */
public class WumpActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the layout
        setContentView(R.layout.activity_wump);

        // Set up the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // The navigation icon closes the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webview = findViewById(R.id.webview);

        // Get the intent and extract the string url for the intent
        Bundle extras = getIntent().getExtras();
        // Without extras nothing is loaded and the activity stays open with an empty web view.
        if (extras != null) {
            try {
                // A non-String "url" extra throws here and is logged, and the activity finishes. A
                // null or invalid URL also finishes it.
                String url = (String) extras.get("url");
                if (URLUtil.isValidUrl(url)) webview.loadUrl(url);
                else finish();
            } catch (Exception e) {
                ErrorLogger.getInstance().logException(e);
                finish();
            }
        }
    }
}
