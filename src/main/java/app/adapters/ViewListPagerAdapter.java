package app.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class ViewListPagerAdapter extends PagerAdapter
{
    /**
     * Each page view is its own key object, so isViewFromObject compares by identity.
     */
    public ArrayList<View> pages;

    public ViewListPagerAdapter()
    {
        this.pages = new ArrayList<>();
    }

    /**
     * Properly delete a page from the view pager.
     */
    @Override
    public void destroyItem(final ViewGroup container, int position, final Object object)
    {
        View v = (View) object;

        container.removeView(v);
    }

    @Override
    public int getCount()
    {
        return this.pages.size();

    }

    @Override
    public int getItemPosition(final Object object)
    {
        int position = pages.indexOf(object);

        // the page is no longer in the list
        if (position == -1) {
            // The -1 from indexOf is turned into POSITION_NONE to report a page that is no longer listed.
            position = POSITION_NONE;
        }
        return position;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position)
    {
        View v = this.pages.get(position);

        container.addView(v);

        return v;
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object)
    {
        return view == object;
    }
}
