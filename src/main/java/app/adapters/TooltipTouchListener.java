/*
 * Turns touches on a service icon into tooltip behavior. A press held past the system long-press
 * timeout runs the tooltip task. Moving beyond the adapter's touch slop cancels the pending task
 * or closes a shown tooltip, and lifting the finger closes the tooltip after 150ms. The
 * coordinates, tooltip and dismiss task live on the adapter, so all icons share one set.
 */
package app.adapters;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class TooltipTouchListener implements View.OnTouchListener {
    public final ServiceAreaAdapter owner;
    public final Handler handler;
    public final Runnable longPressTask;

    public TooltipTouchListener(ServiceAreaAdapter owner, Handler handler, Runnable longPressTask) {
        this.owner = owner;
        this.handler = handler;
        this.longPressTask = longPressTask;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The masked action drops the pointer index bits, so comparisons with the action constants
        // hold during multi-touch.
        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                owner.downX = event.getRawX();
                owner.downY = event.getRawY();
                // The task runs unless lift, cancel or a move past the slop removes it first.
                // Returning true is what sends the rest of the gesture to this listener.
                handler.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                // Consume the event
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel any pending runnables and dismiss tooltip
                handler.removeCallbacks(longPressTask);
                if (owner.tooltip != null) {
                    owner.dismissTooltip();
                }

                return false;
            case MotionEvent.ACTION_MOVE:
                owner.moveX = event.getRawX();
                owner.moveY = event.getRawY();
                // Past the threshold when either axis moves more than touchSlop: a press at x 100
                // moved to x 135 with a slop of 30 gives 35 > 30.
                boolean pastThreshold =
                        Math.abs(owner.moveX - owner.downX) > owner.touchSlop
                                || Math.abs(owner.moveY - owner.downY) > owner.touchSlop;

                if (owner.tooltip != null) {
                    // Tooltip is showing, only dismiss once threshold is passed
                    if (owner.tooltip.isShowing() && pastThreshold) {
                        handler.removeCallbacks(longPressTask);
                        owner.dismissTooltip();
                    }
                } else {
                    // No tooltip showing, cancel the pending long press once threshold is passed
                    if (pastThreshold) {
                        handler.removeCallbacks(longPressTask);
                    }
                }

                return false;
            case MotionEvent.ACTION_UP:
                // Removing the task keeps a short tap from showing a tooltip after the finger
                // lifts.
                handler.removeCallbacks(longPressTask);

                // If tooltip showing, dismiss after a short delay
                if (owner.tooltip != null) {
                    // Stored on the adapter and posted on its handler, the same pair that
                    // dismissTooltip uses to cancel it.
                    owner.dismissTask = new DismissTooltipRunnable(owner);
                    owner.handler.postDelayed(owner.dismissTask, 150);

                    return false;
                }

                break;
            default:
                return false;
        }

        // Only a press returns true.
        return false;
    }
}
