/*
 * Supplies the three pages of a ViewPager2: trip summary, tolls list and plaza list. Each page is
 * created when the pager asks for it, and all three get the same fragmentArgs bundle as arguments.
 */
package app.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.toll.results.PlazaListFragment;
import app.toll.results.TollsListFragment;
import app.toll.results.TripSummaryFragment;

public class TabsAdapter extends FragmentStateAdapter {
    public Bundle fragmentArgs;

    public TabsAdapter(FragmentManager fragmentManager,
                       Lifecycle lifecycle,
                       Bundle args) {
        super(fragmentManager, lifecycle);
        fragmentArgs = args;
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment result = null;
        switch(position) {
            case 0:
                result = new TripSummaryFragment();
                // The same Bundle passed to the constructor is used as the arguments of each
                // result page.
                result.setArguments(fragmentArgs);
                break;
            case 1:
                result = new TollsListFragment();
                result.setArguments(fragmentArgs);
                break;
            case 2:
                result = new PlazaListFragment();
                result.setArguments(fragmentArgs);
                break;
            default:
                // While getItemCount returns 3 this branch is not reached; it yields a blank
                // Fragment with no arguments.
                result = new Fragment();
        }

        return result;
    }

    @Override
    public int getItemCount() {
        // Must equal the number of cases handled in createFragment.
        return 3;
    }
}
