/*
 * Builds and shows a popup with the given text next to an anchor icon, and stores it in the owning
 * adapter's tooltip field so the touch listener and dismiss code can close it. The popup is
 * measured, centered below the anchor, and moved above when too little room is left below. It is
 * then shifted sideways to keep a 16dp margin from the screen edges.
 */
package app.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.util.AppUtils;

import gov.ny.thruway.nysta.R;

import java.util.Objects;

public class TooltipRunnable implements Runnable {
    public final ServiceAreaAdapter owner;
    public final Context context;
    public final String text;
    public final ImageView anchor;

    public TooltipRunnable(ServiceAreaAdapter owner, Context context, String text, ImageView anchor) {
        this.owner = owner;
        this.context = context;
        this.text = text;
        this.anchor = anchor;
    }

    @Override
    public void run() {
        // Fails at once with NullPointerException if no adapter was given, since the popup is
        // stored on it.
        Objects.requireNonNull(owner);

        // Inflated without a parent because the PopupWindow becomes its container.
        View popup = LayoutInflater.from(context).inflate(R.layout.twy_tooltip, null);
        TextView textView = popup.findViewById(R.id.message);
        textView.setText(text);

        // The new popup becomes the adapter's current tooltip, the one that dismissTooltip and
        // DismissTooltipRunnable close.
        owner.tooltip = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Get target view location
        int[] location = new int[2];
        // Window coordinates, matching showAtLocation, which positions the popup within the
        // window.
        anchor.getLocationInWindow(location);

        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();

        // Measure the tooltip size
        popup.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Measured with unspecified specs to get the popup's natural size, since it has not been
        // laid out yet.
        int width = popup.getMeasuredWidth();
        int height = popup.getMeasuredHeight();

        // Standard: center tooltip
        int xOffset = (anchorWidth - width) / 2;
        // By default the centers line up and the top sits at the anchor's bottom. For a 48px
        // anchor and a 120px popup, xOffset is (48 - 120) / 2 = -36.
        int yOffset = anchorHeight;

        // When too low on screen place tooltip above button
        int bottomOfViewOffset = AppUtils.getViewEdgeDistance(context, anchor, 2);
        // Edge 2 is the room below the anchor that the code checks. If it is under the popup
        // height plus 24dp, yOffset becomes minus the height minus a 4dp gap, putting the popup
        // above.
        if (bottomOfViewOffset < height + AppUtils.dpToPx(context, 24)) {
            yOffset = -(height + AppUtils.dpToPx(context, 4));
        }

        // When too much to the left push tooltip to right
        if (location[0] + xOffset < AppUtils.dpToPx(context, 16)) {
            // With the anchor at x 10, a 48px margin and xOffset -36, the left edge would fall at
            // -26. xOffset becomes 38, so the popup starts at 48.
            xOffset = AppUtils.dpToPx(context, 16) - location[0];
        }

        // When too much to the right push tooltip to left
        int rightOfViewOffset = AppUtils.getViewEdgeDistance(context, anchor, 1);
        // Checked after the left clamp, so when both apply, the right-edge rule wins.
        if (rightOfViewOffset + xOffset < AppUtils.dpToPx(context, 16)) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            // Puts the popup's right edge one margin from the screen's right edge, expressed as an
            // offset from the anchor.
            xOffset = screenWidth - location[0] - AppUtils.dpToPx(context, 16) - width;
        }

        owner.tooltip.setAnimationStyle(R.style.TooltipAnimation);
        // START|TOP makes x and y the popup's top-left corner.
        owner.tooltip.showAtLocation(anchor, Gravity.START | Gravity.TOP, location[0] + xOffset, location[1] + yOffset);
    }
}
