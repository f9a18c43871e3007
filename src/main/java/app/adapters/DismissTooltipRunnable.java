/*
 * Delayed task, posted when the finger lifts, that closes the adapter's current tooltip, if any,
 * and clears its reference.
 */
package app.adapters;

public class DismissTooltipRunnable implements Runnable {
    public final ServiceAreaAdapter owner;

    public DismissTooltipRunnable(ServiceAreaAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.tooltip != null) {
            owner.tooltip.dismiss();
            owner.tooltip = null;
        }
    }
}
