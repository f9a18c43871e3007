package app.adapters;

import android.view.View;

public class RadioClickListener implements View.OnClickListener {
    public final RadioListAdapter adapter;
    public final long id;
    public final int position;

    public RadioClickListener(RadioListAdapter adapter, long id, int position) {
        this.adapter = adapter;
        this.id = id;
        this.position = position;
    }

    /**
     * Only the id is recorded. The adapter is not told to redraw, so the checkmark moves only
     * after rows are rebound.
     */
    @Override
    public void onClick(View v) {
        adapter.selectedId = id;
        if (adapter.listener != null) {
            adapter.listener.onSelected(position);
        }
    }
}
