package gov.ny.thruway.nysta;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import b.b.c.n;
import b.l.b.c0;
import b.l.b.h0;

import app.search.PlazaResultsFragment;
import app.search.ServicesResultsFragment;
import app.util.ErrorLogger;

import com.google.android.material.tabs.TabLayout;

/**
 * Lists service results in two tabs. resultsType and searchString come either from an opened link
 * or from the starting intent's extras.
 */
public class ServicesResultsActivity extends n
        implements PlazaResultsFragment.OnPlazaSelectedListener,
        ServicesResultsFragment.OnPlazaSelectedListener {

    /**
     * Set only when the intent carries data. It makes onCreate open the second tab.
     */
    public boolean launchedFromLink = false;
    // 0 all/search, 1 farm markets, 2 E-ZPass On-the-Go, 3 tourism info centers, 5 commuter lots, 6 welcome centers
    public int resultsType = 0;
    public String searchString = "";
    public ViewPager viewPager;
    public ResultsPagerAdapter pagerAdapter;
    /**
     * Static, so every instance shares it and the most recent onCreate replaces it. Without a link
     * it is the extras bundle itself, and it is null if that intent had no extras.
     */
    public static Bundle resultsArgs;


    @Override
    public void onPlazaSelected(String plazaId){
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
            // Only the final path segment decides the type. The rest of the link is ignored.
            String searchType = appLinkData.getLastPathSegment();

            if (searchType != null){
                searchString = "";
                // Links never produce 2 (E-ZPass On-the-Go) or 6 (welcome centers). Unknown pages
                // fall back to 0 with no search text.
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

            resultsArgs = new Bundle();
            resultsArgs.putInt("ResultsType", resultsType);
            resultsArgs.putString("SearchString", searchString);
        }
        else{
            Bundle extras = getIntent().getExtras();
            resultsArgs = extras;
            if (extras != null) {
                // Missing keys keep the defaults: 0 and an empty string.
                resultsType = extras.getInt("ResultsType", 0);
                searchString = extras.getString("SearchString", "");
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        Q(toolbar);
        b.b.c.a_2 actionBar = M();
        if (actionBar != null) {
            actionBar.p(true);
            actionBar.o(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Called again in onResume, so it also runs each time the screen returns to the
        // foreground.
        c.d.a.a_2.d.e(this);

        pagerAdapter = new ResultsPagerAdapter(H());
        this.viewPager =  findViewById(R.id.view_pager);
        this.viewPager.setAdapter(this.pagerAdapter);

        TabLayout tabs = findViewById(R.id.sliding_tabs);
        tabs.setupWithViewPager(this.viewPager);

        // Opened from a link: show the second tab
        if (launchedFromLink && viewPager.getAdapter() != null && viewPager.getAdapter().c() > 1) {
            // ResultsPagerAdapter always reports 2 pages, so a link always lands on the "All" tab
            // at position 1.
            viewPager.setCurrentItem(1);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Gets the same arguments, after the base class has handled them.
        c.d.a.a_2.d.c(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        c.d.a.a_2.d.e(this);

        b.b.c.a_2 actionBar = M();

        if (actionBar != null){

            try
            {
                // Types 1, 5 and 6 get their own title and no subtitle. Every other value,
                // including 4, shows the all-service-areas title. Type 0 adds the search text as
                // subtitle only when it is non-empty, and 2 and 3 add their category name.
                switch (resultsType) {
                    case 1:
                        actionBar.x(getString(R.string.taste_ny_farm_markets));
                        break;
                    case 5:
                        actionBar.x(getString(R.string.commuter_lots));
                        break;
                    case 6:
                        actionBar.x(getString(R.string.welcome_centers));
                        break;
                    default:
                        actionBar.x(getString(R.string.all_service_areas));
                        switch (resultsType){
                            case 0:
                                if (searchString != null && !searchString.equals(""))
                                    actionBar.w(getResources().getString(R.string.service_search_subtitle, searchString));
                                break;
                            case 2:
                                actionBar.w(getResources().getString(R.string.service_search_subtitle, getResources().getString(R.string.ezpass_on_the_go)));
                                break;
                            case 3:
                                actionBar.w(getResources().getString(R.string.service_search_subtitle, getResources().getString(R.string.tourism_info_centers)));
                                break;
                        }
                        break;
                }
            }
            catch (Exception e) {
                // Failures while setting titles are only logged. The screen stays open with
                // whatever titles were already set.
                ErrorLogger.getInstance().logException(e);
            }
        }

    }

    public static class ResultsPagerAdapter extends h0 {

        public ResultsPagerAdapter(c0 fm) {
            super(fm);
        }

        @Override
        public CharSequence e(int position) {
          // Position 0 is "Upcoming"; every other position is "All".
          return (position == 0) ? "Upcoming" : "All";
        }

        @Override
        public int c() {
            return 2;
        }

    }

}
