package gov.ny.thruway.nysta;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class RecyclerViewLinearLayoutManager extends LinearLayoutManager {
    public RecyclerViewLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Orientation and reverse flag are passed as 1 and false. The context argument is not used.
     */
    public RecyclerViewLinearLayoutManager(Context context) {
        super(1, false);
    }

    @Override
    public boolean W() {
        return true;
    }
}
