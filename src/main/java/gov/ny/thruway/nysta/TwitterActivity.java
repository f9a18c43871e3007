package gov.ny.thruway.nysta;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import b.b.c.n;

import com.google.android.material.tabs.TabLayout;

import app.adapters.TabPagerAdapter;
import app.util.AppUtils;

/**
 * Shows two account feeds in tabs. The menu follows the account of the visible tab.
 */
public class TwitterActivity extends n {

    public ViewPager2 viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        Q(toolbar);

        b.b.c.a_2 actionBar = M();
        if (actionBar != null) {
            actionBar.p(true);
            actionBar.o(true);
            actionBar.r(0);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.viewPager = (ViewPager2) findViewById(R.id.view_pager);
        TabPagerAdapter adapter = new TabPagerAdapter(H(), n, this);
        viewPager.setAdapter(adapter);

        TabLayout tabs = findViewById(R.id.sliding_tabs);

        c.c.a.d.a0.e_2 mediator = new c.c.a.d.a0.e_2( tabs, (ViewPager2) this.viewPager, new c.c.a.d.a0.e_2.b_2() {
            @Override
            public void a(TabLayout.g_2 tab, int position) {
                // Assign a title to the tab according to its position
                switch (position) {
                    case 0:
                        // Tab positions must match the cases in onOptionsItemSelected: 0 is the
                        // general account, 1 is the alerts account.
                        tab.a("@HighwayAuthority");
                        break;
                    case 1:
                        tab.a("@HighwayAlerts");
                        break;
                    default:
                        tab.a("Category");
                        break;
                }
            }
        });
        mediator.a();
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

            int position = viewPager.getCurrentItem();
            String screenName = "";
            String userId = "";
            // Any position other than 0 or 1 leaves both strings empty and falls through to the
            // default handling.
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

            if ( !screenName.equals("") && !userId.equals("") ) {
                try {
                    // Throws when the Twitter app is not installed, which sends control to the
                    // browser fallback.
                    getPackageManager().getPackageInfo("com.twitter.android", 0);
                    // The app link uses the numeric user id, while the web fallback uses the
                    // screen name.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + userId));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    // Any exception ends here, including one from startActivity, so the profile
                    // opens in the browser instead.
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
