package app.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.tweet.MainTimelineFragment;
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

    public TabPagerAdapter(FragmentManager fm, Lifecycle lifecycle, Context context)
    {
        super(fm, lifecycle);
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    @Override
    public Fragment createFragment(final int position)
    {
        Fragment fragment;

        switch (position) {
            case 0:
                fragment = new MainTimelineFragment();
                break;
            case 1:
                fragment = new TrafficTimelineFragment();
                break;
            // Any other position gets a bare Fragment instance.
            default:
                fragment = new Fragment();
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
