package app.adapters;

import android.content.Context;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.tweet.NewsTimelineFragment;
import app.tweet.TrafficTimelineFragment;

/**
 * Adapter for the tab pager.
 */
public class TabPagerAdapter extends FragmentStateAdapter
{
    /**
     * Must match the cases in createFragment, so each position from 0 to NUM_TABS - 1 needs its
     * own case.
     */
    private static final int NUM_TABS = 2;

    public TabPagerAdapter(b.l.b.c0 fm, b.o.d_2 lifecycle, Context context)
    {
        super(fm, lifecycle);
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    @Override
    public b.l.b.m createFragment(final int position)
    {
        b.l.b.m fragment;

        switch (position) {
            case 0:
                fragment = new NewsTimelineFragment();
                break;
            case 1:
                fragment = new TrafficTimelineFragment();
                break;
            // Any other position gets a bare b.l.b.m instance.
            default:
                fragment = new b.l.b.m();
        }
        return fragment;
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int getItemCount()
    {
        return NUM_TABS;
    }
}
