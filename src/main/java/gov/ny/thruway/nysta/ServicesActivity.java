/*
 * Hosts the services search screen. onCreate puts a ServicesSearchFragment into
 * fragment_container, and the fragment callbacks implemented here act on a chosen category, search
 * string, service or plaza. Depending on the choice, they swap in a list fragment on the back
 * stack, start ServicesResultsActivity with its options in the extras, start PlazaDetailActivity,
 * or open a URL built by AppUtils. Permiso is pointed at this activity in onCreate and onResume
 * and receives the permission results here, so Permiso requests made while this screen is shown
 * can complete.
 */
package gov.ny.thruway.nysta;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.search.PlazaResultsFragment;
import app.search.ServicesListFragment;
import app.search.ServicesResultsFragment;
import app.search.ServicesSearchFragment;
import app.util.AppUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.greysonparrelli.permiso.Permiso;

import java.util.ArrayList;

public class ServicesActivity extends AppCompatActivity implements ServicesSearchFragment.OptionSelectedListener,
        ServicesListFragment.OnServiceSelectedListener, PlazaResultsFragment.OnPlazaSelectedListener,
        ServicesResultsFragment.OnPlazaSelectedListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);

        Permiso.getInstance().setActivity(this);
        // Check whether the layout has the fragment_container.
        // If so, add the first fragment
        if (findViewById(R.id.fragment_container) != null) {
            // Nothing to do when restored from a previous state
            if (savedInstanceState != null) {
                // Returning here keeps the fragment that the fragment manager restored, rather
                // than adding a second ServicesSearchFragment on top of it.
                return;
            }

            // Create an instance of ServicesSearchFragment
            ServicesSearchFragment firstFragment = new ServicesSearchFragment();

            // Add the fragment to the fragment_container
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, firstFragment);
            transaction.commit();

            FragmentManager.OnBackStackChangedListener listener = new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    getSupportFragmentManager().
                            findFragmentById(R.id.fragment_container);
                }
            };

            FragmentManager backStackManager = getSupportFragmentManager();
            backStackManager.addOnBackStackChangedListener(listener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Permiso.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        Permiso.getInstance().setActivity(this);
    }

    /**
     * Maps the selected index to a destination. ResultsType in the extras tells
     * ServicesResultsActivity which list to build: 0, 1, 5 or 6, or 3 together with a fixed search
     * string. Indexes 2 and 3 stay in this activity and differ only in serviceType, 0 or 1. Any
     * index outside 1 to 8, including 0, does nothing.
     */
    @Override
    public void onCategorySelected(int selectedIndex){
        Intent i = null;
        Bundle args = new Bundle();
        switch (selectedIndex) {
            case 1:
                args.putInt("ResultsType",0);
                i = new Intent(this, ServicesResultsActivity.class);
                i.putExtras(args);
                startActivity(i);
                break;
            case 2:
                args.putInt("serviceType", 0);
                ServicesListFragment fragServices = new ServicesListFragment();
                fragServices.setArguments(args);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replace whatever is in the fragment_container view with this fragment,
                // and add the transaction to the back stack
                fragmentTransaction.replace(R.id.fragment_container, fragServices);
                // Putting the transaction on the back stack lets Back return to the search
                // fragment instead of leaving the activity.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 3:
                args.putInt("serviceType",1);
                ServicesListFragment fragFuel = new ServicesListFragment();
                fragFuel.setArguments(args);
                FragmentManager fragMgr = getSupportFragmentManager();
                FragmentTransaction trans = fragMgr.beginTransaction();
                // Replace whatever is in the fragment_container view with this fragment,
                // and add the transaction to the back stack
                trans.replace(R.id.fragment_container, fragFuel);
                trans.addToBackStack(null);
                trans.commit();
                break;
            case 4:
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                // A stored farmMarketFullListing URL wins and is opened directly. If the
                // preference is absent, the list opens as ResultsType 1 instead.
                String farmMarketsUrl = prefs.getString("farmMarketFullListing", null);
                if (farmMarketsUrl != null) {
                    startActivity(AppUtils.buildOpenUrlIntent(farmMarketsUrl, this));
                } else {
                    args.putInt("ResultsType",1);
                    i = new Intent(this, ServicesResultsActivity.class);
                    i.putExtras(args);
                    startActivity(i);
                }
                break;
            case 5:
                startActivity(AppUtils.buildOpenUrlIntent("https://www.tollroad.example/ezpass/otg/index.html",
                        this));
                break;
            case 6:
                args.putInt("ResultsType",5);
                i = new Intent(this, ServicesResultsActivity.class);
                i.putExtras(args);
                startActivity(i);
                break;
            case 7:
                args.putInt("ResultsType", 3);
                args.putString("SearchString","tourism information");
                i = new Intent(this, ServicesResultsActivity.class);
                i.putExtras(args);
                startActivity(i);
                break;
            case 8:
                args.putInt("ResultsType", 6);
                i = new Intent(this, ServicesResultsActivity.class);
                i.putExtras(args);
                startActivity(i);
                break;
        }
    }

    @Override
    public void onPlazaSelected(String itemId) {
        Intent i = new Intent(this, PlazaDetailActivity.class);
        i.putExtra("plazaId", itemId);
        startActivity(i);
    }

    @Override
    public void onSearch(int searchType, String searchString) {
        // Only searchType 0 is handled, and any other type is ignored. Unlike the category
        // launches, the extras carry SearchString with no ResultsType.
        if (searchType == 0) {
            Bundle args = new Bundle();
            args.putString("SearchString", searchString);
            Intent i = new Intent(this, ServicesResultsActivity.class);
            i.putExtras(args);
            startActivity(i);
        }
    }

    @Override
    public void onServiceSelected(int serviceId, String serviceText) {
        Bundle args = new Bundle();
        args.putString("SearchString", serviceText);
        Intent i = new Intent(this, ServicesResultsActivity.class);
        i.putExtras(args);
        startActivity(i);
    }
}
