package app.camera.ui;

import app.util.ErrorLogger;

import gov.ny.thruway.nysta.MainActivity;

public class MainActivityImageListener implements c.b.a.t.f_2 {
    public final MainActivity activity;

    public MainActivityImageListener(MainActivity activity) {
        this.activity = activity;
    }

    // Image resource ready.
    @Override
    public boolean d(Object o, Object o2, c.b.a.t.k.i_2 i_2, c.b.a.p.a_2 a_2, boolean b) {
        // On success the activity's front image is loaded. Failures are only logged, with no
        // retry.
        MainActivity.loadFrontImage(activity);
        return false;
    }

    // Image load failed.
    @Override
    public boolean j(c.b.a.p.m.r e, Object o, c.b.a.t.k.i_2 i_2, boolean b) {
        ErrorLogger.getInstance().logException(e);
        return false;
    }
}
