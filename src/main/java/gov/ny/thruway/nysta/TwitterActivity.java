/*
 * Shows two account feeds in swipeable tabs and lets the user follow whichever account belongs to
 * the current tab. TabPagerAdapter supplies the pages, and a TabLayoutMediator names each tab by
 * its position. The follow menu action maps the current page to a screen name and user id. It
 * opens the profile in the installed Twitter app if one is present and otherwise in a browser.
 */
package gov.ny.thruway.nysta;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.adapters.TabPagerAdapter;
import app.util.AppUtils;

public class TwitterActivity extends AppCompatActivity {

    public ViewPager2 viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // Elevation is set to 0 so the action bar draws no shadow above the tab strip.
            actionBar.setElevation(0);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.viewPager = findViewById(R.id.view_pager);
        // The activity is passed to the adapter along with the fragment manager and lifecycle that
        // ViewPager2 needs to host fragment pages.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), getLifecycle(), this);
        viewPager.setAdapter(adapter);

        TabLayout tabs = findViewById(R.id.sliding_tabs);

        TabLayoutMediator mediator = new TabLayoutMediator( tabs, this.viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // Assign a title to the tab according to its position
                switch (position) {
                    case 0:
                        tab.setText("@HighwayAuthority");
                        break;
                    case 1:
                        tab.setText("@HighwayAlerts");
                        break;
                    default:
                        // Positions other than 0 and 1 get a generic label; onOptionsItemSelected
                        // also has no account for them.
                        tab.setText("Category");
                        break;
                }
            }
        });
        mediator.attach();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.twitter_actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_follow) {

            // The current page decides which account to follow, so the tab titles above and the
            // cases below must keep the same position order.
            int position = viewPager.getCurrentItem();
            String screenName = "";
            String userId = "";
            switch(position){
                case 1:  //Traffic
                    screenName = "highwayalerts";
                    userId = "1000000002";
                    break;
                case 0:  //General
                    screenName = "highwayauthority";
                    userId = "1000000001";
                    break;
            }

            // For a page with no mapped account, both strings stay empty and the menu item is
            // passed to super instead of being handled.
            if ( !screenName.equals("") && !userId.equals("") ) {
                try {
                    // getPackageInfo throws when the Twitter app is not installed. That exception,
                    // or any failure to start the deep link, falls through to the browser URL in
                    // the catch block.
                    getPackageManager().getPackageInfo("com.twitter.android", 0);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + userId));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    // The fallback uses the screen name in a web URL, while the app deep link uses
                    // the numeric user id.
                    startActivity(AppUtils.buildOpenUrlIntent("https://www.twitter.com/" + screenName, this));
                }
                return true;
            }
            else{
                return super.onOptionsItemSelected(item);
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
