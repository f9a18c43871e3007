package app.camera.ui;

import gov.ny.thruway.nysta.MainActivity;

public class ImageLoadListener implements c.b.a.t.f_2 {
    public final MainActivity activity;
    public final String url;

    public ImageLoadListener(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    // Image resource ready.
    @Override
    public boolean d(Object o, Object o2, c.b.a.t.k.i_2 i_2, c.b.a.p.a_2 a_2, boolean b) {
        // Records url only after a successful load. A failed load leaves the previous value
        // unchanged.
        activity.preloadedImageUrl = url;
        return false;
    }

    // Image load failed.
    @Override
    public boolean j(c.b.a.p.m.r e, Object o, c.b.a.t.k.i_2 i_2, boolean b) {
        return false;
    }
}
