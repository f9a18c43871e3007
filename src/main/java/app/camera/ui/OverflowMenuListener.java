/*
 * Shows a popup menu anchored to the clicked overflow view. The chosen item goes, together with
 * the row's view holder, to the remove listener.
 */
package app.camera.ui;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.adapters.FavoriteCameraAdapter.CameraRemoveListener;
import gov.ny.thruway.nysta.R;

public class OverflowMenuListener implements View.OnClickListener {

    public final CameraViewHolder viewHolder;
    public final CameraRemoveListener removeListener;

    public OverflowMenuListener(CameraViewHolder viewHolder, CameraRemoveListener removeListener) {
        this.viewHolder = viewHolder;
        this.removeListener = removeListener;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The listener's return value tells the popup whether the click was handled.
                return removeListener.onMenuItemClick(viewHolder, item);
            }
        });
        // The menu is inflated before show, so its items are present when the popup opens.
        popup.getMenuInflater().inflate(R.menu.favorite_camera_actions,
                popup.getMenu());
        // show() throws IllegalStateException when the popup cannot be shown without an anchor.
        popup.show();
    }
}
