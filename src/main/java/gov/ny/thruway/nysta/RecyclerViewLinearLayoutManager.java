/*
 * LinearLayoutManager that reports predictive item animations as supported and defaults to a
 * vertical, non-reversed layout.
 */
package gov.ny.thruway.nysta;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class RecyclerViewLinearLayoutManager extends LinearLayoutManager {
    /**
     * Constructor used when the manager is named in an XML layout attribute.
     */
    public RecyclerViewLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Lays items out vertically, not reversed.
     */
    public RecyclerViewLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returns true unconditionally, whatever the base class would decide.
        return true;
    }
}
