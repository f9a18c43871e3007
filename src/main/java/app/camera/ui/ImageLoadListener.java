/*
 * Glide request listener that, when an image finishes loading, stores its URL in the activity's
 * preloadedImageUrl so the activity can tell that image is ready. A failed load leaves that field
 * unchanged.
 */
package app.camera.ui;

import gov.ny.thruway.nysta.MainActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageLoadListener implements RequestListener {
    public final MainActivity activity;
    public final String url;

    public ImageLoadListener(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    // Image resource ready.
    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        activity.preloadedImageUrl = url;
        // Returning false lets Glide go on with its normal handling, so the target still receives
        // the loaded image.
        return false;
    }

    // Image load failed.
    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        return false;
    }
}
