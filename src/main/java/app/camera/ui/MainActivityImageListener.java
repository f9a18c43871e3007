package app.camera.ui;

import app.util.ErrorLogger;

import gov.ny.thruway.nysta.MainActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class MainActivityImageListener implements RequestListener {
    public final MainActivity activity;

    public MainActivityImageListener(MainActivity activity) {
        this.activity = activity;
    }

    // Image resource ready.
    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // On success the next random front image is preloaded. Failures are only logged, with no
        // retry.
        MainActivity.preloadNextFrontImage(activity);
        return false;
    }

    // Image load failed.
    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        ErrorLogger.getInstance().logException(e);
        return false;
    }
}
