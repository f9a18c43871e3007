/*
 * Defers a scroll to pendingPosition until the next layout pass, then clears it so it runs once.
 * The list scrolls only if the target is not already visible below the first visible row.
 */
package ui.sections.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListView;

public class PendingScrollListView extends ListView {
    /**
     * -1 means no scroll is pending.
     */
    public int pendingPosition = -1;

    public PendingScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void layoutChildren() {
        super.layoutChildren();

        int position = pendingPosition;
        if (position == -1) {
            return;
        }
        pendingPosition = -1;

        // The first visible row is excluded, so a target sitting at the top (possibly only partly
        // shown) is still scrolled to.
        boolean isVisible = position >= getFirstVisiblePosition() + 1 && position <= getLastVisiblePosition();
        if (!isVisible) {
            // Places the target a third of the way down the list's height, then lays out again so
            // the new position takes effect in this same pass.
            setSelectionFromTop(position, (int) (getHeight() * 0.33f));
            super.layoutChildren();
        }
    }
}
