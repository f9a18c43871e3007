/*
 * Shows service-area search results in two swipeable tabs, either from a search started inside the
 * app or from a web link that opens the app. onCreate derives resultsType and searchString from
 * the link's last path segment or from the intent extras, and stores them in the static
 * resultsArgs bundle before the pager is built. The static ResultsPagerAdapter hands that same
 * bundle to both tab fragments. onResume then picks the toolbar title and subtitle from
 * resultsType. A plaza tapped in either tab comes back through onPlazaSelected and opens the plaza
 * detail screen.
 */
package gov.ny.thruway.nysta;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.search.PlazaResultsFragment;
import app.search.ServicesResultsFragment;
import app.util.ErrorLogger;

import com.google.android.material.tabs.TabLayout;
import com.greysonparrelli.permiso.Permiso;

public class ServicesResultsActivity extends AppCompatActivity
        implements PlazaResultsFragment.OnPlazaSelectedListener,
        ServicesResultsFragment.OnPlazaSelectedListener {

    /**
     * Set only when the intent carries a data URI; onCreate then switches the pager to tab 1
     * instead of tab 0.
     */
    public boolean launchedFromLink = false;
    // 0 all/search, 1 farm markets, 2 E-ZPass On-the-Go, 3 tourism info centers, 5 commuter lots, 6 welcome centers
    public int resultsType = 0;
    public String searchString = "";
    public ViewPager viewPager;
    public ResultsPagerAdapter pagerAdapter;
    /**
     * Static so that the static ResultsPagerAdapter can read it without a reference to the
     * activity. It holds the arguments from the most recent onCreate, and every fragment the
     * adapter creates shares this one bundle. It is null when the activity starts with neither a
     * data URI nor extras.
     */
    public static Bundle resultsArgs;


    @Override
    public void onPlazaSelected(String plazaId){
        // Both fragment listener interfaces declare this same signature, so this one method serves
        // the Upcoming and All tabs alike. The chosen id is passed on under the "plazaId" extra.
        Intent intent = new Intent(this, PlazaDetailActivity.class);
        intent.putExtra("plazaId", plazaId);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services_results);

        Intent intent = getIntent();
        Uri appLinkData = intent.getData();

        if (appLinkData != null) {
            launchedFromLink = true;
            // The last path segment picks the results type. For example, a link ending in
            // farmmarkets.cgi gives 1 and one ending in commuterlots.cgi gives 5, while an unknown
            // segment falls back to 0.
            String searchType = appLinkData.getLastPathSegment();

            if (searchType != null){
                // A link carries no search text, so the string is cleared and onResume shows no
                // search subtitle for type 0.
                searchString = "";
                switch(searchType){
                    case "index.cgi":
                        resultsType = 0;
                        break;
                    case "farmmarkets.cgi":
                        resultsType = 1;
                        break;
                    case "tourism.html":  // tourism info centers
                        resultsType = 3;
                        break;
                    case "commuterlots.cgi":
                        resultsType = 5;
                        break;
                    default:
                        resultsType = 0;
                }
            }
            else{
                searchString = "";
                resultsType = 0;
            }

            // A new bundle is built with the same keys that an in-app launch passes as extras, so
            // the fragments read their arguments the same way whichever route started the screen.
            resultsArgs = new Bundle();
            resultsArgs.putInt("ResultsType", resultsType);
            resultsArgs.putString("SearchString", searchString);
        }
        else{
            Bundle extras = getIntent().getExtras();
            // When there are no extras this stays null and both fragments receive null arguments,
            // while the fields keep their defaults of 0 and an empty string.
            resultsArgs = extras;
            if (extras != null) {
                resultsType = extras.getInt("ResultsType", 0);
                searchString = extras.getString("SearchString", "");
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The up arrow only finishes this activity rather than navigating to a parent screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Permiso is pointed at this activity here and again in onResume, so permission requests
        // made from the tabs are tied to the visible activity.
        Permiso.getInstance().setActivity(this);

        // This must follow the resultsArgs assignment above, because getItem reads the static
        // bundle when it creates each tab.
        pagerAdapter = new ResultsPagerAdapter(getSupportFragmentManager());
        this.viewPager =  findViewById(R.id.view_pager);
        this.viewPager.setAdapter(this.pagerAdapter);

        TabLayout tabs = findViewById(R.id.sliding_tabs);
        tabs.setupWithViewPager(this.viewPager);

        // Opened from a link: show the second tab
        if (launchedFromLink && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 1) {
            viewPager.setCurrentItem(1);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to Permiso so that it can complete requests it started
        // for this activity.
        Permiso.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        Permiso.getInstance().setActivity(this);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null){

            try
            {
                // Types 1, 5 and 6 each get their own title and no subtitle. Every other value
                // gets the all-service-areas title, and 0, 2 and 3 also get a subtitle. For
                // example, type 3 shows the all-service-areas title with a subtitle formatted from
                // the tourism info centers label.
                switch (resultsType) {
                    case 1:
                        actionBar.setTitle(getString(R.string.taste_ny_farm_markets));
                        break;
                    case 5:
                        actionBar.setTitle(getString(R.string.commuter_lots));
                        break;
                    case 6:
                        actionBar.setTitle(getString(R.string.welcome_centers));
                        break;
                    default:
                        actionBar.setTitle(getString(R.string.all_service_areas));
                        switch (resultsType){
                            case 0:
                                // A plain type 0 with no search text leaves the subtitle unset.
                                if (searchString != null && !searchString.equals(""))
                                    actionBar.setSubtitle(getResources().getString(R.string.service_search_subtitle, searchString));
                                break;
                            case 2:
                                actionBar.setSubtitle(getResources().getString(R.string.service_search_subtitle, getResources().getString(R.string.ezpass_on_the_go)));
                                break;
                            case 3:
                                actionBar.setSubtitle(getResources().getString(R.string.service_search_subtitle, getResources().getString(R.string.tourism_info_centers)));
                                break;
                        }
                        break;
                }
            }
            catch (Exception e) {
                // A failure while building the title, such as a resource or format lookup error,
                // is logged and the toolbar keeps whatever it already showed.
                ErrorLogger.getInstance().logException(e);
            }
        }

    }

    public static class ResultsPagerAdapter extends FragmentPagerAdapter {

        public ResultsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Tab 0 lists the services ahead of the user, tab 1 all of them; both get resultsArgs.
        @Override
        public Fragment getItem(int position) {
            // Position 0 gets a ServicesResultsFragment and every other position gets a
            // PlazaResultsFragment. Since getCount returns 2, only positions 0 and 1 occur.
            Fragment fragment = (position == 0) ? new ServicesResultsFragment() : new PlazaResultsFragment();
            fragment.setArguments(resultsArgs);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
          return (position == 0) ? "Upcoming" : "All";
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

}
