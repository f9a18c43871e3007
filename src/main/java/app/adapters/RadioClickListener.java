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
     * Records the id and redraws the rows, so the checkmark moves to this one.
     */
    @Override
    public void onClick(View v) {
        adapter.selectedId = id;
        adapter.notifyDataSetChanged();
        if (adapter.listener != null) {
            adapter.listener.onSelected(position);
        }
    }
}
