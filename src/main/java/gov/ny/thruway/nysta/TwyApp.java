package gov.ny.thruway.nysta;

import android.content.Context;

import b.r.b_2;

import c.f.e.a.a.k_2;
import c.f.e.a.a.q;
import c.f.e.a.c.z0;

/**
 * Application class. onCreate runs once per process, before any activity.
 */
public class TwyApp extends b_2 {

    public boolean initialized = false;
    public boolean debugEnabled = false;
    public boolean networkReady = false;
    public int sessionCount = 0;
    public String userToken = null;


    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();

        q configuration =
                new q(
                    context, // Application context
                    null,
                    null,
                    null,
                    null,
                    null
                );

        // Create the shared instance once
        synchronized (k_2.class) {
            // Checked under the class lock, so k_2.h is created only once even if another thread
            // reaches this at the same time.
            if (k_2.h == null) {
                k_2.h = new k_2(configuration);
            }
        }

        // Initialize on a background thread
        Runnable cameraDbInit = new Runnable() {
            @Override
            public void run() {
                z0.a();
            }
        };
        // onCreate returns without waiting, so nothing may assume z0.a() has finished when the
        // first activity starts.
        new Thread(cameraDbInit).start();
    }



}
