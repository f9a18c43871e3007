package app.adapters;

import android.view.View;

public class ServiceClickListener2 implements View.OnClickListener {
    public final ServiceAreaAdapter owner;
    public final String text;
    public ServiceClickListener2(ServiceAreaAdapter adapter, String text) {
        this.owner = adapter;
        this.text = text;
    }

    /**
     * Passes the plaza id on. The owner's listener must not be null when the button is tapped.
     */
    @Override
    public void onClick(View v) {
       owner.listener.onItemClick(text);
    }
}
