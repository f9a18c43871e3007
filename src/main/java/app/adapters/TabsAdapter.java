package app.adapters;

import android.os.Bundle;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import b.l.b.m;

import app.toll.results.PlazaListFragment;
import app.toll.results.TollsListFragment;
import app.toll.results.TripSummaryFragment;

/**
 * Three fixed tabs: trip summary, tolls list and plaza list, in that order.
 */
public class TabsAdapter extends FragmentStateAdapter {
    public Bundle fragmentArgs;

    public TabsAdapter(b.l.b.c0 fragmentManager,
                       b.o.d_2 lifecycle,
                       Bundle args) {
        super(fragmentManager, lifecycle);
        fragmentArgs = args;
    }

    @Override
    public m p(int position) {
        m result = null;
        switch(position) {
            case 0:
                result = new TripSummaryFragment();
                // All three tab fragments receive the fragmentArgs passed to the constructor.
                result.O0(fragmentArgs);
                break;
            case 1:
                result = new TollsListFragment();
                result.O0(fragmentArgs);
                break;
            case 2:
                result = new PlazaListFragment();
                result.O0(fragmentArgs);
                break;
            default:
                // Only reached for positions outside 0 to 2; this fragment gets no arguments.
                result = new m();
        }

        return result;
    }

    @Override
    public int c() {
        // Must equal the number of cases handled in p.
        return 3;
    }
}
