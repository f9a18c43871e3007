package app.camera.ui;

import android.view.MenuItem;
import android.view.View;

import app.adapters.FavoriteCameraAdapter.CameraRemoveListener;
import gov.ny.thruway.nysta.R;

/**
 * Shows the favorite camera actions popup anchored to the clicked view and passes the chosen item,
 * with this view holder, to the remove listener.
 */
public class OverflowMenuListener implements View.OnClickListener {

    public final CameraViewHolder viewHolder;
    public final CameraRemoveListener camera;

    public OverflowMenuListener(CameraViewHolder viewHolder, CameraRemoveListener camera) {
        this.viewHolder = viewHolder;
        this.camera = camera;
    }

    @Override
    public void onClick(View v) {
        b.b.i.q0 popup = new b.b.i.q0(v.getContext(), v);
        popup.d = new b.b.i.q0.a_2() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return camera.onMenuItemClick(viewHolder, item);
            }
        };
        new b.b.h.f_2(popup.a).inflate(R.menu.favorite_camera_actions,
                popup.b);
        // Only a true result returns normally. Anything else throws IllegalStateException.
        if(popup.c.f()) {
            return;
        }else {
            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
        }
    }
}
