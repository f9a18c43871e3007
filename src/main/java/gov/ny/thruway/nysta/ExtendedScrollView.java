package gov.ny.thruway.nysta;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/*
Custom scroll view that updates the parent activity when it has
been scrolled to the end
 */
public class ExtendedScrollView extends ScrollView {

    /**
     * Has no methods, but onScrollChanged casts the listener to LegalActivity, so only a
     * LegalActivity may be assigned.
     */
    public interface ScrollViewListener {

    }

    /*****************************************************************************
     * data
     ****************************************************************************/
    public ScrollViewListener scrollListener = null;

    /*****************************************************************************
     * constructor
     ****************************************************************************/
    public ExtendedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*****************************************************************************
     * scroll detection
     ****************************************************************************/

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {

        // execute default method
        super.onScrollChanged(l, t, oldl, oldt);

        // if a scroll change listener has been assigned to this scroll view
        if (scrollListener != null) {

            // calculates how far the bottom of the content lies below the visible area
            int maxBound = getChildAt(getChildCount() - 1).getBottom();

            int scrollPixels = getHeight() + getScrollY();

            // Example: height 800 + scrollY 1200 = 2000. With the last child's bottom at 2000 the
            // difference is 0, which counts as the end. This assumes at least one child.
            int differenceInPixels = maxBound - scrollPixels;

            // now, we've officially scrolled to the end
            boolean atEnd = (differenceInPixels <= 0);

            // alert the activity that we've scrolled to the end
            if (atEnd) {
                // Runs on every scroll event at the end, not just the first. Accept is enabled
                // only if the box was already checked.
                LegalActivity activity = (LegalActivity) scrollListener;
                activity.scrolledToEnd = true;
                activity.findViewById(R.id.agree_checkbox).setEnabled(true);
                if (activity.checkboxChecked) {
                    activity.setAgreeEnabled(true);
                }
            }
        }
    }

    /*****************************************************************************
     * getters and setters
     ****************************************************************************/

    public void setScrollViewListener(ScrollViewListener passedListener) {
        // Passing null turns end detection off.
        scrollListener = passedListener;
    }
}
