package gov.ny.thruway.nysta;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class RecyclerViewLinearLayoutManager extends LinearLayoutManager {
    public RecyclerViewLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Orientation and reverse flag are passed as 1 and false.
     */
    public RecyclerViewLinearLayoutManager(Context context) {
        super(context, 1, false);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return true;
    }
}
