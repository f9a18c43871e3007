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
    public boolean onResourceReady(Object o, Object o2, Target i_2, DataSource a_2, boolean b) {
        // Records url only after a successful load. A failed load leaves the previous value
        // unchanged.
        activity.preloadedImageUrl = url;
        return false;
    }

    // Image load failed.
    @Override
    public boolean onLoadFailed(GlideException e, Object o, Target i_2, boolean b) {
        return false;
    }
}
