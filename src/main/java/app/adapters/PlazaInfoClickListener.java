/*
 * Click listener for a plaza's info button that holds the owning ServiceAreaAdapter and the plaza
 * id, and forwards the id to that adapter's listener when tapped.
 */
package app.adapters;

import android.view.View;

public class PlazaInfoClickListener implements View.OnClickListener {
    public final ServiceAreaAdapter owner;
    public final String plazaId;
    public PlazaInfoClickListener(ServiceAreaAdapter adapter, String plazaId) {
        this.owner = adapter;
        this.plazaId = plazaId;
    }

    /**
     * Passes the plaza id on. The owner's listener must not be null when the button is tapped.
     */
    @Override
    public void onClick(View v) {
       owner.listener.onItemClick(plazaId);
    }
}
